/*
 * Builds the map view in code instead of from a layout, so its starting position comes from
 * MapStatus options given at construction. The activity forwards resume, pause and destroy to the
 * MapView, which the map SDK needs to run and release the map.
 */
package com.teldatix.guardiancloud.location;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

/**
 * A plain map centred on the point OfflineMapActivity passes for a downloaded city (extras "x" =
 * longitude, "y" = latitude), at city zoom, so the offline map can be looked at.
 */
public class BaseMapDemo extends AppCompatActivity {
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        MapStatus.Builder status = new MapStatus.Builder().zoom(12.0f);
        // Both extras must be present. Otherwise no target is set, and the map opens at zoom 12 on
        // the SDK's default centre.
        if (getIntent().hasExtra("x") && getIntent().hasExtra("y")) {
            // LatLng takes latitude first, so y goes first; for example, x=116.4 and y=39.9 give
            // LatLng(39.9, 116.4).
            status.target(new LatLng(getIntent().getDoubleExtra("y", 0), getIntent().getDoubleExtra("x", 0)));
        }
        mMapView = new MapView(this, new BaiduMapOptions().mapStatus(status.build()));
        setContentView(mMapView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
