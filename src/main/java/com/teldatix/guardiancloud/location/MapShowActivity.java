/*
 * Shows one position on a map. It reads latitude, longitude and device id from the launching
 * intent, centres and zooms the map on that point and places a single marker there. The marker is
 * a rounded bitmap built from the HEADPATH image when one loads, and a default drawable otherwise.
 * The map view's pause, resume and destroy follow the activity lifecycle, each guarded because
 * onCreate can finish before the view exists.
 */
package com.teldatix.guardiancloud.location;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;

public class MapShowActivity extends BaseActivity
{
	static final String TAG = "MainActivity";
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	int mDid = 0;
	String mAddress = "";

	String mHeadPath = null;

	WSettings mWSettings = null;

	/**
	 * Default marker icon, created when the activity is constructed.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_markf);
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View mAtBar = initActionbar(R.layout.custom_actionbar_layout);
		TextView mTitle = (TextView) mAtBar.findViewById(R.id.custom_actionbar_title);
		mTitle.setText(R.string.sport_location_item_txt);
		
		ImageView mBack = (ImageView) mAtBar.findViewById(R.id.custom_actionbar_back);
		/* 添加监听事件 */
		mBack.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				finish();
			}

		});
		
		Intent intent = getIntent();
		// All three extras are required. If one is missing the activity finishes, and the return
		// skips the rest of onCreate, leaving mMapView null.
		if (!(intent.hasExtra("POS_LAT") && intent.hasExtra("POS_LOC") && intent.hasExtra("DEV_DID"))) {
			finish();
			return;
		}
		Bundle bd = intent.getExtras();
		LatLng center = new LatLng(bd.getDouble("POS_LAT"), bd.getDouble("POS_LOC"));
		mDid = bd.getInt("DEV_DID");
		mHeadPath = bd.getString("HEADPATH", null);
		mAddress = bd.getString("ADDRESS", "");
		// The cursor may be null or empty; only the first row is used, and the cursor is closed in
		// either case.
		Cursor cursor = HealthControl.getInstance().queryWSettingsByDevId(mDid);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mWSettings = new WSettings(cursor);
			}
			cursor.close();
		}

		// The map starts centred on the point; the animations below then zoom to level 16 and
		// recentre.
		BaiduMapOptions options = new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(center).build());
		mMapView = new MapView(this, options);

		setContentView(mMapView);
		mBaiduMap = mMapView.getMap();

		// 可以改变地图状态，影响地图的中心点和缩放大小
		MapStatusUpdate ms = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.animateMapStatus(ms);

		// 可以动态改变中心点
		MapStatusUpdate center_update = MapStatusUpdateFactory.newLatLng(center);
		mBaiduMap.animateMapStatus(center_update);

		// Falls back to markerIcon when there is no path or the rounded bitmap comes back null.
		if (mHeadPath != null) {
			Bitmap bitmap = Util.getRoundedCornerBitmap(mHeadPath);
			if (bitmap != null) {
				markItemIcon(center, BitmapDescriptorFactory.fromBitmap(bitmap));
			} else {
				markItemIcon(center, markerIcon);
			}
		} else {
			markItemIcon(center, markerIcon);
		}
	}

	/**
	 * Fills the circle in semi-transparent green (ARGB alpha 0x50) with a 3-pixel red outline, and
	 * returns the overlay so the caller can remove it.
	 */
	public Overlay drawCircle(LatLng mGeoPoint, int radius)
	{
		CircleOptions circleOptions = new CircleOptions().fillColor(0x5000FF00).center(mGeoPoint)
				.stroke(new Stroke(3, Color.RED)).radius(radius);
		Overlay overlay = mBaiduMap.addOverlay(circleOptions);
		return overlay;
	}

	/**
	 * Adds a fixed marker at zIndex 9, so it draws above overlays with a lower zIndex.
	 */
	public void markItemIcon(LatLng mGeoPoint, BitmapDescriptor markerIcon)
	{
		// 构建MarkerOption对象，用于在地图上添加Marker
		MarkerOptions markOverlayOptions = new MarkerOptions().position(mGeoPoint).icon(markerIcon).zIndex(9)
				.draggable(false);
		mBaiduMap.addOverlay(markOverlayOptions);
	}

	@Override
	protected void onPause()
	{
		
		super.onPause();
		// Forwards the pause to the map view so it stops its own work.
		if (mMapView != null) mMapView.onPause();
	}

	@Override
	protected void onResume()
	{
		
		super.onResume();
		if (mMapView != null) mMapView.onResume();
	}

	@Override
	protected void onDestroy()
	{
		
		super.onDestroy();
		if (mMapView != null) mMapView.onDestroy();
	}
}
