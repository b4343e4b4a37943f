/*
 * Lists the cities the Baidu offline map engine can download and the maps already stored locally,
 * in two panels of which one is visible at a time. onCreate creates the MKOfflineMap engine with
 * this activity as its listener, then initView fills both lists. TaskAdapter rows start or remove
 * downloads, and LocalMapAdapter rows resume a download or open a finished map. Removals and
 * download progress callbacks both go through updateView, which re-reads the engine's update info
 * into localMapList.
 */
package com.teldatix.guardiancloud.location;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.R;

import java.util.ArrayList;

public class OfflineMapActivity extends BaseActivity implements MKOfflineMapListener {
	private LayoutInflater mFactory;
	/**
	 * Offline map engine owned by this activity: created and initialised in onCreate, released in
	 * onDestroy.
	 */
	private MKOfflineMap mOffline = null;

	/**
	 * Stored-map entries shown by LocalMapAdapter; initView and updateView replace it with a
	 * non-null list, which is empty when the engine returns null.
	 */
	private ArrayList<MKOLUpdateElement> localMapList = null;
	private LocalMapAdapter lAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View customActionbar = initActionbar(R.layout.custom_actionbar_layout);
		TextView actionBarTitle = (TextView) customActionbar
				.findViewById(R.id.custom_actionbar_title);
		actionBarTitle.setText(R.string.action_offlinemap);
		ImageView actionBarBack = (ImageView) customActionbar.findViewById(R.id.custom_actionbar_back);
		actionBarBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OfflineMapActivity.this.finish();
			}
		});
		
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.offline_map_layout);

		// init registers this activity as the MKOfflineMapListener; it has to run before initView,
		// which queries the engine for both lists.
		mOffline = new MKOfflineMap();
		mOffline.init(this);
		initView();
		
		
	}

	/**
	 * Binds the downloadable-city list only when the engine returns one, otherwise that ListView
	 * keeps no adapter; the screen opens on the city panel.
	 */
	private void initView() {
		ListView listView = (ListView) findViewById(R.id.allcitylist);
		ArrayList<MKOLSearchRecord> allCitiesRecords = new ArrayList<MKOLSearchRecord>();
		allCitiesRecords = mOffline.getOfflineCityList();
		if (allCitiesRecords != null) {
			TaskAdapter allCitisAapter = this.new TaskAdapter(allCitiesRecords);
			listView.setAdapter(allCitisAapter);
		}

		LinearLayout city_layout = (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout localmap_layout = (LinearLayout) findViewById(R.id.localmap_layout);
		localmap_layout.setVisibility(View.GONE);
		city_layout.setVisibility(View.VISIBLE);

		// Null is turned into an empty list so LocalMapAdapter.getCount and getItem can read
		// localMapList without checks.
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		ListView localMapListView = (ListView) findViewById(R.id.localmaplist);
		lAdapter = new LocalMapAdapter();
		localMapListView.setAdapter(lAdapter);
	}

	public void clickCityListButton(View v) {
		LinearLayout city_layout = (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout localmap_layout = (LinearLayout) findViewById(R.id.localmap_layout);

		localmap_layout.setVisibility(View.GONE);
		city_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the stored-map panel; the View argument is not read, which lets the download button
	 * call it with null.
	 */
	public void clickLocalMapListButton(View v) {
		LinearLayout city_layout = (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout localmap_layout = (LinearLayout) findViewById(R.id.localmap_layout);
		localmap_layout.setVisibility(View.VISIBLE);
		city_layout.setVisibility(View.GONE);

	}

	/**
	 * Adapter over the engine's downloadable cities; each row shows the city name and size and
	 * carries remove and download buttons tagged with the city ID.
	 */
	class TaskAdapter extends BaseAdapter {
		ArrayList<MKOLSearchRecord> allCitiesRecords = null;

		public TaskAdapter(ArrayList<MKOLSearchRecord> allCitiesRecords) {
			this.allCitiesRecords = allCitiesRecords;
		}

		@Override
		public int getCount() {
			return allCitiesRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return allCitiesRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row may be reused, so the tags and listeners below are set again on every
			// bind to match the current record.
			if(convertView == null){
				view = mFactory.inflate(R.layout.offline_map_item_layout,
							parent, false);
			}else{
				view = convertView;
			}
			
			MKOLSearchRecord record = allCitiesRecords.get(position);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(record.cityName);
			TextView update = (TextView) view.findViewById(R.id.update);
			update.setText(formatDataSize(record.size));
			Button remove = (Button) view.findViewById(R.id.remove);
			Button display = (Button) view.findViewById(R.id.display);

			// The city ID is stored as a boxed Integer in each button tag and unboxed in the click
			// handlers.
			remove.setTag(record.cityID);
			display.setTag(record.cityID);
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cityID = (Integer) (v.getTag());
					Log.i("baidu", "=====cityID=====" + cityID);
					mOffline.remove(cityID);
					updateView();
				}
			});
			display.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cityID = (Integer) v.getTag();
					Log.i("baidu", "=====cityID=====" + cityID);
					// start returns false when the engine does not accept the download; only a
					// true result switches to the stored-map panel, where the city's ratio is then
					// listed.
					boolean action = mOffline.start(cityID);
					Log.i("baidu", "=====cityID=====" + cityID + "==aciton="
							+ action);
					if (!action) {
						Toast.makeText(OfflineMapActivity.this, "暂不能下载，请稍候再试！",
								Toast.LENGTH_SHORT).show();
					} else {
						clickLocalMapListButton(null);
					}
				}
			});
			return view;
		}
	}

	/**
	 * Adapter over localMapList; it reads the field on every call, so updateView can replace the
	 * list and then notify.
	 */
	public class LocalMapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return localMapList.size();
		}

		@Override
		public Object getItem(int index) {
			return localMapList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			MKOLUpdateElement e = (MKOLUpdateElement) getItem(index);
			view = View.inflate(OfflineMapActivity.this, R.layout.location_offline_localmap_list, null);
			initViewItem(view, e);
			return view;
		}

		void initViewItem(View view, final MKOLUpdateElement e) {
			Button display = (Button) view.findViewById(R.id.display);
			Button remove = (Button) view.findViewById(R.id.remove);
			TextView title = (TextView) view.findViewById(R.id.title);

			TextView update = (TextView) view.findViewById(R.id.update);
			TextView ratio = (TextView) view.findViewById(R.id.ratio);
			// A ratio other than 100 counts as unfinished: for example 42 shows "42%" with the
			// download label, while 100 shows the view label.
			ratio.setText(e.ratio + "%");
			title.setText(e.cityName);
			if (e.update) {
				update.setText(R.string.offline_map_update_txt);
			} else {
				update.setText(R.string.offline_map_new_txt);
			}
			if (e.ratio != 100) {
				display.setText(R.string.offline_map_download_btn_txt);
			} else {
				display.setText(R.string.offline_map_view_btn_txt);
			}

			// The city name travels in the button tag and is read back when an unfinished download
			// is resumed.
			display.setTag(new String(e.cityName));
			remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOffline.remove(e.cityID);
					updateView();
				}
			});
			display.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unfinished: searches the city by the tagged name and restarts the download
					// for e.cityID, showing a toast when start returns false. Finished: opens
					// BaseMapDemo with the element's longitude under "x" and latitude under "y".
					if (e.ratio != 100) {
						Log.i("baidu", "e.ratio=====" + e.ratio);

						String cityName = (String) v.getTag();
						mOffline.searchCity(cityName);
						boolean action = mOffline.start(e.cityID);
						if (!action) {
							Toast.makeText(OfflineMapActivity.this,
									"暂不能下载，请稍候再试！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Intent intent = new Intent();
						intent.putExtra("x", e.geoPt.longitude);
						intent.putExtra("y", e.geoPt.latitude);
						intent.setClass(OfflineMapActivity.this,
								BaseMapDemo.class);
						startActivity(intent);
					}
				}
			});

		}
	}

	/**
	 * Re-reads all update info from the engine and notifies LocalMapAdapter; lAdapter is set in
	 * initView, so this relies on initView having run.
	 */
	public void updateView() {
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		lAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Sizes under 1048576 are shown as whole kilobytes by integer division, larger ones in
	 * megabytes with one decimal: 1536 gives "1K", 2621440 gives "2.5M".
	 */
	public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / 1048576.0);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		mOffline.destroy();
		super.onDestroy();
	}

	/**
	 * For TYPE_DOWNLOAD_UPDATE, state is passed to getUpdateInfo and the stored-map list is
	 * refreshed only when an element comes back; TYPE_NEW_OFFLINE is only logged, and other types
	 * are ignored.
	 */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		Log.i("baidu", "=====type=====" + type);
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if (update != null) {
				Log.i("baidu", "=====updateView=====");
				updateView();
			}
		}
			break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		}
	}

}
