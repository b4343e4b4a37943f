/*
 * Turns a typed city and place into map coordinates. The search button calls search, which starts
 * an asynchronous geocode on the GeoCoder built in onCreate, and the SDK answers through
 * onGetGeoCodeResult on this activity. A usable answer ends the screen with the result intent, and
 * a failed one leaves it open. The GeoCoder lives as long as the activity and is released in
 * onDestroy.
 */
package com.teldatix.guardiancloud.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.teldatix.guardiancloud.R;

/**
 * Place search for BaiduMapPlace and EnvoyMapSelectFragment (started for a result): the user types
 * a city and a place, the geocoder finds it, and the screen returns RESULT_OK with LatLng_lat,
 * LatLng_lng (map coordinates) and LocateAddr. A place not found is toasted and the screen stays.
 */
public class BaiduMapSearchPlace extends AppCompatActivity implements OnGetGeoCoderResultListener {
    private GeoCoder mSearch;
    private EditText mCityEdit;
    private EditText mPlaceEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.baidu_map_search_place_title);
        }
        setContentView(R.layout.map_search_place);
        mCityEdit = (EditText) findViewById(R.id.city_edit);
        mPlaceEdit = (EditText) findViewById(R.id.place_edit);
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // This activity is the geocoder's only listener, so forward answers from search come back
        // to onGetGeoCodeResult.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    private void search() {
        String place = mPlaceEdit.getText().toString().trim();
        // An empty or blank place starts no search and shows nothing. The city is passed as typed,
        // even when empty.
        if (TextUtils.isEmpty(place)) {
            return;
        }
        mSearch.geocode(new GeoCodeOption().city(mCityEdit.getText().toString().trim()).address(place));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null answer, an SDK error and an answer without a location all count as not found. The
        // screen stays open so the user can edit and retry.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getLocation() == null) {
            Toast.makeText(this, R.string.baidu_map_search_place_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("LatLng_lat", result.getLocation().latitude);
        data.putExtra("LatLng_lng", result.getLocation().longitude);
        // When the geocoder returns no address, this falls back to the place text the user typed.
        data.putExtra("LocateAddr", TextUtils.isEmpty(result.getAddress())
                ? mPlaceEdit.getText().toString().trim() : result.getAddress());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only forward geocoding is requested, so reverse answers are ignored.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen without setting a result, so the caller receives
        // RESULT_CANCELED and no extras.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the SDK geocoder created in onCreate.
        mSearch.destroy();
        super.onDestroy();
    }
}
