/*
 * Shows one device's location fixes for a chosen day as markers on a Baidu map and lets the user
 * edit a circular geofence around a tapped point. A day choice (today, yesterday, the date picker,
 * or a Locations table change) fills dataPosList through a per-day query, and justDrawMap turns
 * that list into markers, makes the last shown fix the focus and puts a floating info view over
 * it. Marker taps and the prev/next buttons then move that info view along showDataPosList. While
 * the fence panel is visible, map taps set currentPt and the centre marker and circle are redrawn
 * from the seek bar and checkbox; OK commits the edited values as the originals that Cancel
 * restores. Sync broadcasts spin the refresh icon, and a separate button posts an immediate locate
 * request to the app server.
 */
package com.teldatix.guardiancloud.location;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.DeviceSettingsActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.NoDoubleClickUtils;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.DataPos;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content observer, the broadcast receiver and the map view are set up in onCreate and
 * released in onDestroy, so any new registration needs a matching release there.
 */
public class BaiduMapActivity extends BaseActivity {

	private static final String TAG = "BaiduMapActivity";
	/**
	 * Bundle key under which the focused fix's id is passed to DeviceSettingsActivity.
	 */
	private static final String ID = "locatin_id";
	private static final String LAT = "locatin_lat";
	private static final String LOC = "locatin_loc";

	/**
	 * What-codes for mHandler. POS_ONCHANGE, SHOW_PROGRESS_DIALOG and DIS_PROGRESS_DIALOG are
	 * handled in handleMessage; MSG_SHOW_PATH is only removed in onPause.
	 */
	private static final int POS_ONCHANGE = 4;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DIS_PROGRESS_DIALOG = 3;
	private static final int MSG_SHOW_PATH = 1;

	private static int indexList;

	HealthDayService hds;

	MyBroadcastReceiver myBroadcastReceiver;

	ImageView refreshMenu;

	ImageView prev_img, next_img;
	CheckBox chart_mode_chk;

	MapView mMapView = null;
	private BaiduMap mBaiduMap;
	/**
	 * Icons are loaded once per activity instance and recycled in onDestroy. bdA is used for every
	 * track marker and bdGeo for the fence centre.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.pos_marker);
	BitmapDescriptor bdF = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_markf);
	BitmapDescriptor bdGeo = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_geo);

	/**
	 * Fence centre marker and circle. Both are set to null whenever mBaiduMap.clear() has removed
	 * them, so later calls add fresh overlays instead of touching removed ones.
	 */
	private Marker mMarkerGeo = null;
	private Overlay mOverlayFence = null;

	/**
	 * currentPt is the fence centre being edited. originalPt, originalChk and originalRandius hold
	 * the last committed or server-loaded values that Cancel restores.
	 */
	private LatLng currentPt = null;
	private LatLng originalPt = null;
	private boolean originalChk = false;

	TextView mAddressTv;
	Date mQueryDate = null;
	/**
	 * Taken from the first Locations row for this device in onCreate; its datetime picks the day
	 * shown first and its id is passed to DeviceSettingsActivity.
	 */
	DataPos mFocusDataPos = null;
	// 单击地图覆盖物 当前的索引
	DataPos mIndexDataPos = null;
	ProgressDialog dialog;
	/**
	 * All of the selected day's fixes with usable coordinates, in ascending datetime order.
	 * showDataPosList is the subset drawn as markers: every fix, or only type 1 fixes when
	 * chart_mode_chk is checked.
	 */
	List<DataPos> dataPosList = null;
	List<DataPos> showDataPosList = new ArrayList<>();
	WSettings mWSettings = null;
	TextView customTitle;

	LinearLayout geofenceLayout;

	Button fenceOk, fenceCancle;
	TextView lonEdit, latEdit;
	TextView fenceRandiusTxt;
	SeekBar fenceRandiusSb;
	CheckBox fenceStatusChk;
	TextView fenceInfoTxt, mTip1Txt, mTip2Txt;
	String addressFormat, posTypeFormat, fenceRandiusFormat;
	Button locationTimerBtn;
	private View pop = null;
	TextView pos_type_info ;

	/**
	 * Also watches URIs below the Locations URI (notifyForDescendants is true). Every change is
	 * funnelled into the debounced POS_ONCHANGE message.
	 */
	public void registObserver() {
		getContentResolver().registerContentObserver(HealthSettings.Locations.CONTENT_URI,
				true, mLocationObserver);
	}
	public void unRegistObserver() {
		getContentResolver().unregisterContentObserver(mLocationObserver);
	}
	private final ContentObserver mLocationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Removing the pending message before reposting coalesces bursts into one reload one
			// second after the last change. Example: changes at 0, 300 and 600 ms give a single
			// posDbUpdate at about 1600 ms.
			mHandler.removeMessages(POS_ONCHANGE);
			mHandler.sendEmptyMessageDelayed(POS_ONCHANGE, 1000);

		}
	};
	private int originalRandius;

	/**
	 * Built during field initialisation on the thread that creates the activity, so handleMessage
	 * runs there and can touch views directly.
	 */
	@SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POS_ONCHANGE:
				posDbUpdate();
				break;
			case SHOW_PROGRESS_DIALOG:
				// The dialog is created once and reused. DIS_PROGRESS_DIALOG also drops a
				// still-queued show, so a late show cannot reopen the dialog after it was
				// dismissed.
				if (null == dialog){
	                dialog = new ProgressDialog(BaiduMapActivity.this);
	                dialog.setCancelable(true); // 打开返回键取消
	                dialog.setIndeterminate(false);
	                dialog.setMessage("请稍侯...");
	            }
                dialog.show();
				break;
			case DIS_PROGRESS_DIALOG:
				removeMessages(SHOW_PROGRESS_DIALOG);
                if (dialog != null)
                	dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The Calendar starts at the current time and only the date fields are replaced; the day
	 * window itself is then derived in initDataPosList.
	 */
	DatePickerDialog.OnDateSetListener mDateSet = (view, year, monthOfYear, dayOfMonth) -> {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Date d = c.getTime();
        mQueryDate = d;
        initDataPosList(d);
        justDrawMap();

    };
	/**
	 * The item index selects the action: 0 loads today, 1 loads the current time minus one
	 * calendar day, and any other index opens the date picker.
	 */
	private void showSelectDialog(Context context) {
		CharSequence[] items = new CharSequence[3];
		items[0] = context.getString(R.string.date_human_use_today);
		items[1] = context.getString(R.string.date_human_use_yesterday);
		items[2] = context.getString(R.string.select_date);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.historical_track);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	 if (which == 0) {
            		 mQueryDate = new Date();
            		 initDataPosList(mQueryDate);
            		 justDrawMap();
                 } else if(which == 1) {
                	 Calendar c = Calendar.getInstance();
                	 c.add(Calendar.DATE, -1);
                	 Date d = c.getTime();
                	 mQueryDate = d;
                	 initDataPosList(mQueryDate);
                	 justDrawMap();
                 }else {
                	 showDatePickerDialog();
                 }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
	}

	/**
     * 选择日期
     */
    public void showDatePickerDialog() {
        // The picker opens preset to today's date.
        Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSet, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

	/**
	 * Both menu entries open another screen with the same DEV_DID extra. Every item returns true,
	 * so each click counts as handled.
	 */
	public void onPopupButtonClick(View button) {
        PopupMenu popup = new PopupMenu(this, button);
        popup.getMenuInflater().inflate(R.menu.baidumap_location_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	if (item.getItemId() == R.id.action_list) {
            		Intent intent = new Intent();
					intent.setClass(BaiduMapActivity.this, LocationListActivity.class);
					intent.putExtra("DEV_DID", mDid);
					startActivity(intent);
				}else if (item.getItemId() == R.id.action_offlinemap) {
					Intent intent = new Intent();
					intent.setClass(BaiduMapActivity.this, OfflineMapActivity.class);
					intent.putExtra("DEV_DID", mDid);
					startActivity(intent);
				}
                return true;
            }
        });

        popup.show();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_baidumap_layout);

		View v = initActionbar(R.layout.custom_actionbar_map_layout);
		customTitle = (TextView) v.findViewById(R.id.custom_actionbar_title);

		customTitle.setText(R.string.sport_location_item_txt);
		ImageView imgBack = (ImageView) v
				.findViewById(R.id.custom_actionbar_back);
		imgBack.setOnClickListener(v1 -> finish());

		ImageView menu = (ImageView) v
				.findViewById(R.id.custom_actionbar_img_menu);
		menu.setOnClickListener(v1 -> onPopupButtonClick(v1));

		ImageView custom_actionbar_menu_2 = (ImageView) v
				.findViewById(R.id.custom_actionbar_menu_2);
		custom_actionbar_menu_2.setOnClickListener(v1 -> showSelectDialog(BaiduMapActivity.this));




		refreshMenu = (ImageView) v
				.findViewById(R.id.custom_actionbar_menu_3);
		// The argument 5 is passed through to the inherited showSyncSelectDialog.
		refreshMenu.setOnClickListener(v1 -> showSyncSelectDialog(BaiduMapActivity.this, 5));

		mMapView = (MapView) findViewById(R.id.bmapsView);

		// 禁用缩放功能
		mMapView.showZoomControls(false);

		mBaiduMap = mMapView.getMap();

		mAddressTv = (TextView) findViewById(R.id.sport_location_item_address);
		addressFormat = getString(R.string.sport_location_concrete_address);
		posTypeFormat = getString(R.string.pos_type_details);
		fenceRandiusFormat =  getString(R.string.fence_radius);


		geofenceLayout = (LinearLayout) findViewById(R.id.geofence_layout);

        lonEdit = (TextView) findViewById(R.id.geofence_edit_long);
        latEdit = (TextView) findViewById(R.id.geofence_edit_lat);

        fenceRandiusTxt = (TextView) findViewById(R.id.geofence_txt_randius);
        fenceRandiusSb = (SeekBar) findViewById(R.id.geofence_sb_randius);

        // The label and originalRandius start from the seek bar's initial progress until
        // successQuery loads a stored fence.
        fenceRandiusTxt.setText(String.format(fenceRandiusFormat, fenceRandiusSb.getProgress()));
        originalRandius = fenceRandiusSb.getProgress();
		fenceRandiusSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Also fires for programmatic setProgress calls (Cancel, successQuery). Passing
			// through markGeoFenceItemIcon redraws the circle with the new radius whenever the
			// fence is checked.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (currentPt != null)
					markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
				fenceRandiusTxt.setText(String.format(fenceRandiusFormat, progress));


			}
		});

        fenceStatusChk = (CheckBox) findViewById(R.id.geofence_check_enable);
        // Checking draws a circle at currentPt, or nothing while no point is picked; unchecking
        // removes the circle.
        fenceStatusChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HealthDayLog.i(TAG, "=======isChecked===" + isChecked);
				if (isChecked) {
					enableGeoFence(currentPt);
				} else {
					disableGeoFence();
				}
			}
		});
		fenceCancle = (Button) findViewById(R.id.geofence_cancle);
		fenceCancle.setText(android.R.string.cancel);
		// The panel is hidden first. When originalChk is false, markGeoFenceItemIcon then sees a
		// hidden panel and an unchecked box and removes the marker and circle instead of redrawing
		// them.
		fenceCancle.setOnClickListener(v12 -> {
            geofenceLayout.setVisibility(View.INVISIBLE);
            currentPt = originalPt;
            fenceRandiusSb.setProgress(originalRandius);
            fenceStatusChk.setChecked(originalChk);
            markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
        });
		fenceOk = (Button) findViewById(R.id.geofence_ok);
		fenceOk.setText(android.R.string.ok);
		// Nothing is committed until a point has been picked and the device settings have a
		// positive locate span. The current values then become the originals that Cancel later
		// restores.
		fenceOk.setOnClickListener(v13 -> {
            if (currentPt == null) {
                Toast.makeText(this, R.string.geo_fence_note, Toast.LENGTH_LONG).show();
                return;
            }
            if (mWSettings == null || mWSettings.getLocateSpan() <= 0) {
                Toast.makeText(this, R.string.enable_timing_locate, Toast.LENGTH_LONG).show();
                return;
            }
            originalPt = currentPt;
            originalChk = fenceStatusChk.isChecked();
            originalRandius = fenceRandiusSb.getProgress();
            addFence(mDid, currentPt, fenceStatusChk.isChecked(), fenceRandiusSb.getProgress());
        });
		fenceInfoTxt = (TextView) findViewById(R.id.geofence_info);
		locationTimerBtn = (Button) findViewById(R.id.location_timer_set);
		// The focused fix's id is only added when one exists; the device id is read from
		// mWSettings.
		locationTimerBtn.setOnClickListener(v14 -> {
            Intent intent = new Intent();

            Bundle user_data = new Bundle();
            if (mFocusDataPos != null) {
                user_data.putInt(ID, (int) mFocusDataPos.id);
            }
            user_data.putInt("DEV_DID", mWSettings.getDid());
            intent.putExtras(user_data);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, DeviceSettingsActivity.class);
            startActivity(intent);
        });
		watch_img = (ImageView) findViewById(R.id.watch_img);
		// NoDoubleClickUtils drops rapid repeated taps, so each burst of taps sends one locate
		// request.
		watch_img.setOnClickListener(v15 -> {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                doRealTime(mDid);
            }
        });
		prev_img = (ImageView) findViewById(R.id.prev_img);
		prev_img.setOnClickListener(v16 -> onPrevClick());
		next_img = (ImageView) findViewById(R.id.next_img);
		next_img.setOnClickListener(v17 -> onNextClick());
		chart_mode_chk = (CheckBox) findViewById(R.id.chart_mode_chk);
		// Toggling re-filters and redraws from the already loaded dataPosList without querying
		// again.
		chart_mode_chk.setOnCheckedChangeListener((buttonView, isChecked) -> justDrawMap());
		pos_type_info = (TextView) findViewById(R.id.pos_type_info);

		// Map listeners are attached before the mDid check, which closes the screen without
		// loading any data when no device id is set.
		initListener();

		if (mDid <= 0) {
			finish();
			return;
		}

		int zoom = 16;
		mQueryDate = new Date();
		boolean posFence = "SHOW".equals(getIntent().getStringExtra("posFence"));
		// Only the first row returned is used; no sort order is given for this query.
		Cursor c = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Locations.CONTENT_URI);
		if (c != null) {
			if (c.moveToFirst()) {
				mFocusDataPos = new DataPos(c);
				c.close();
			} else {
				c.close();
			}
		}
		// Without any stored fix the map zooms out to level 5 and no track is drawn. With a fix it
		// zooms to 16 and loads that fix's day.
		if (mFocusDataPos == null) {
			zoom = 5;
		}else {
			zoom = 16;
			double lat = mFocusDataPos.latitude;
			if (lat != -999) {
				double lng = mFocusDataPos.longitude;
			}
			mQueryDate = new Date(mFocusDataPos.datetime);
			initDataPosList(mQueryDate);
			justDrawMap();
		}

		// 设置地图缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoom);
		mBaiduMap.animateMapStatus(msu);

		// May finish the activity when no settings row exists; the steps below still run in that
		// case.
		updateWSettings();
		// The panel starts visible only when the caller sets the posFence extra to "SHOW".
		if (posFence) {
			geofenceLayout.setVisibility(View.VISIBLE);
		}

		// Registration happens only for a valid device id. onDestroy undoes both.
		registObserver();
		registerService();
	}

	/**
	 * Loads this device's settings row into mWSettings. With no row, or no cursor at all, it shows
	 * a toast, asks the service to fetch the settings from the web and closes this screen, so the
	 * map is never left open without settings.
	 */
	public void updateWSettings() {
		HealthDayService service = HealthDayService.getInstance();
		Cursor wsettings = HealthControl.getInstance()
				.queryWSettingsByDevId(mDid);

		if (wsettings != null) {
			if (wsettings.moveToFirst()) {
				mWSettings = new WSettings(wsettings);
				wsettings.close();
			} else {
				Toast.makeText(this, R.string.get_settings, Toast.LENGTH_SHORT)
						.show();
				service.queryWebSettings(mDid);

				BaiduMapActivity.this.finish();
				wsettings.close();
			}
		} else {
			Toast.makeText(this, R.string.get_settings, Toast.LENGTH_SHORT)
					.show();
			service.queryWebSettings(mDid);

			BaiduMapActivity.this.finish();
		}
	}

	/**
	 * Finds the shown fix in showDataPosList by id and steps one entry back; at index 0 it only
	 * shows first_tip. Example: ids [5, 8, 9] with 8 shown moves to 5. If the shown id is not in
	 * the list, nothing happens.
	 */
	public void onPrevClick() {
		for (int i = 0; i < showDataPosList.size(); i++) {
			if (showDataPosList.get(i).id==mIndexDataPos.id) {
				if (i > 0) {
					updatePop(showDataPosList.get(i-1));
				} else {
					Toast.makeText(this, R.string.first_tip, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Mirror of onPrevClick: steps one entry forward, and on the last entry shows last_tip
	 * instead. Example: ids [5, 8, 9] with 8 shown moves to 9.
	 */
	public void onNextClick() {

		for (int i = 0; i < showDataPosList.size(); i++) {
			if (showDataPosList.get(i).id==mIndexDataPos.id) {
				if (i < showDataPosList.size()-1) {
					updatePop(showDataPosList.get(i+1));
				} else {
					Toast.makeText(this, R.string.last_tip, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Reloads the fixes for the current date, not for mQueryDate. It builds a separate list and
	 * only replaces dataPosList, mQueryDate, the title and the map when at least one usable fix
	 * exists, so a change that leaves today empty keeps the current view.
	 */
	public void posDbUpdate() {
		Date ret = new Date();
		long time1 = Util.getStartDate(new Date()).getTime();
		// Both bounds are strict and 86400000 ms is one day. Example: a start of 1000 matches
		// datetimes from 1001 to 86400999, so a fix exactly at either bound is not included.
		String query = "did=" + mDid + " and "
				+ "(datetime>" + time1 + " and datetime<" + (time1 + 86400000)
				+ ")";
		Cursor cursor = HealthControl.getInstance().getDataByURI(
				HealthSettings.Locations.CONTENT_URI, query, "datetime ASC");
		List<DataPos> list = null;
		if (cursor != null) {
			list = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				DataPos dataPos = new DataPos(cursor);
				if (dataPos.latitude != -999 && dataPos.longitude != -999)
					list.add(dataPos);
			}
			cursor.close();
		}
		if (list != null && list.size() > 0) {
			dataPosList = list;
			mQueryDate = ret;
			customTitle.setText(Util.formatDate(BaiduMapActivity.this, ret.getTime()));
			justDrawMap();
		}
	}

	/**
	 * Sets the title first, then replaces dataPosList with that day's usable fixes in ascending
	 * time. If the query returns no cursor, dataPosList is left as it was. Callers follow it with
	 * justDrawMap to show the result.
	 */
	public void initDataPosList(Date ret) {
		customTitle.setText(Util.formatDate(this, ret.getTime()));
		long time1 = Util.getStartDate(ret).getTime();
		String query = "did=" + mDid + " and "
				+ "(datetime>" + time1 + " and datetime<" + (time1 + 86400000)
				+ ")";
		Cursor cursor = HealthControl.getInstance().getDataByURI(HealthSettings.Locations.CONTENT_URI, query, "datetime ASC");
		if (cursor != null) {
			dataPosList = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				DataPos dataPos = new DataPos(cursor);
				// Rows with -999 in either coordinate are left out, so every list entry can be
				// placed on the map.
				if (dataPos.latitude != -999 && dataPos.longitude != -999)
					dataPosList.add(dataPos);
			}
			cursor.close();
		}
	}

	/**
	 * Rebuilds every map overlay from dataPosList. mBaiduMap.clear() also removes the fence marker
	 * and circle, which is why their fields are nulled here and the fence is redrawn at the end.
	 * The last entry that passes the filter becomes mIndexDataPos and gets the info view, the
	 * address line and the map centre.
	 */
	private void justDrawMap() {

		if (mMapView == null) {
			showDataPosList.clear();
			return;
		}
		mBaiduMap.clear();
		mMarkerGeo = null;
		mOverlayFence = null;
		if (dataPosList == null || dataPosList.size() == 0) {
			showDataPosList.clear();
			mAddressTv.setText(String.format(addressFormat, ""));
			pos_type_info.setText(R.string.item_no_value);
			if (pop != null) {
				pop.setVisibility(View.INVISIBLE);
			}
			return;
		}

    	boolean onlyGps = chart_mode_chk.isChecked();
    	Marker mMarker = null;
        LatLng latlng = null;
        mIndexDataPos = null;
        showDataPosList.clear();
        int mLbsCount = 0;

        for (int i = 0; i < dataPosList.size(); i++) {
        	DataPos dataPos = dataPosList.get(i);
        	// The counter covers the whole day regardless of the GPS-only filter. posTypeFormat
        	// receives the total, this count and the remainder. Example: 10 fixes, 3 of them type
        	// 1, give (10, 3, 7).
        	if (dataPos.type == 1) {// type=0：LBS，type=1：GPS
    			mLbsCount++;
    		}
        	if (!onlyGps || dataPos.type==1) {
        		showDataPosList.add(dataPos);
        		mIndexDataPos = dataPos;

        		latlng = new LatLng(dataPos.latitude, dataPos.longitude);
        		OverlayOptions option = new MarkerOptions()
                		.position(latlng)
            			.icon(bdA)
            			.title(String.valueOf(dataPos.id))
            			.zIndex(9).draggable(true);
        		mMarker = (Marker) mBaiduMap.addOverlay(option);
        	}
		}

        pos_type_info.setText(String.format(posTypeFormat, dataPosList.size(),  mLbsCount,  dataPosList.size()-mLbsCount));

        // With a non-empty dataPosList these stay null only when the GPS-only filter hides every
        // entry.
        if (latlng == null || mMarker == null || mIndexDataPos == null) {
        	mAddressTv.setText(String.format(addressFormat, ""));
			if (pop != null) {
				pop.setVisibility(View.INVISIBLE);
			}
		}else {
			// initPop creates the info view on first use only; updatePop(mMarker) then positions
			// it over the last marker and fills it.
			initPop(latlng);
			updatePop(mMarker);
			mAddressTv.setText(String.format(addressFormat, mIndexDataPos.address));
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latlng);
			mBaiduMap.animateMapStatus(mapStatusUpdate);		//把地图中心移动到该位置
		}
        if (currentPt != null) {
			markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
		}
	}

	/**
	 * Creates the floating info view once, anchored in map coordinates, and leaves it hidden.
	 * Later calls do nothing, so the position passed here matters only the first time; updatePop
	 * sets it afterwards.
	 */
	private void initPop(LatLng point) {
		Log.i("baidu", "=====initPop===="+point);
		if (pop == null) {
			pop = View.inflate(this, R.layout.pos_map_info, null);
			MapViewLayoutParams params = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(point).width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT).build();
			mMapView.addView(pop, params);
			pop.setVisibility(View.INVISIBLE);
			mTip1Txt = (TextView) pop.findViewById(R.id.tip1_text);
			mTip2Txt = (TextView) pop.findViewById(R.id.tip2_text);
		}
	}

	/**
	 * Moves the info view to the marker with a yOffset of -40 and fills it from the
	 * showDataPosList entry whose id text equals the marker title. If no entry matches, the view
	 * moves but its texts and visibility stay as they were. Unlike the DataPos overload, it does
	 * not recentre the map.
	 */
	private void updatePop(final Marker mMarker) {// 对应 paopao 数据信息的显示
		Log.i("test", "updatePop====marker");
		if (pop == null) {
			return;
		}
		MapViewLayoutParams params = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(mMarker.getPosition()).width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT).yOffset(-40).build();
		mMapView.updateViewLayout(pop, params);
		for (int i = 0; i < showDataPosList.size(); i++) {
			DataPos pos = showDataPosList.get(i);
			if (String.valueOf(pos.id).equals(mMarker.getTitle())) {
				mIndexDataPos = pos;
				mTip1Txt.setText(pos.type==1?"GPS":"LBS");
				mTip2Txt.setText(Util.formatDateTime(BaiduMapActivity.this, pos.datetime, " "));
				pop.setVisibility(View.VISIBLE);
				mAddressTv.setText(String.format(addressFormat, pos.address));
				break;
			}
		}
	}

	/**
	 * Expects pop and its text views to exist, which justDrawMap ensures whenever a marker is
	 * shown. Besides filling the info view, it recentres the map on the fix.
	 */
	private void updatePop(final DataPos dataPos) {// 对应 paopao 数据信息的显示
		LatLng point = new LatLng(dataPos.latitude, dataPos.longitude);
		MapViewLayoutParams params = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(point).width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT).yOffset(-40).build();
		mMapView.updateViewLayout(pop, params);
		mIndexDataPos = dataPos;
		mTip1Txt.setText(dataPos.type==1?"GPS":"LBS");
		mTip2Txt.setText(Util.formatDateTime(BaiduMapActivity.this, dataPos.datetime, " "));
		pop.setVisibility(View.VISIBLE);
		mAddressTv.setText(String.format(addressFormat, dataPos.address));

		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
		mBaiduMap.animateMapStatus(mapStatusUpdate);		//把地图中心移动到该位置
	}

	/**
	 * Click, long press and double click behave alike: only while the fence panel is visible do
	 * they set currentPt and refresh the fence display. Marker taps report the tap as handled and
	 * show that marker's fix.
	 */
	private void initListener() {
		// 设置地图单击事件监听
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point){
            	if (geofenceLayout.getVisibility() == View.VISIBLE) {
            		currentPt = point;
            		updateMapState();
            	}
            }
            /**
             * 地图内 Poi 单击事件回调函数
             * @param poi 点击的 poi 信息
             */
            @Override
            public void onMapPoiClick(MapPoi poi) {
            }
        });

        // 设置地图长按事件监听
        mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point){
            	if (geofenceLayout.getVisibility() == View.VISIBLE) {
           		 currentPt = point;
           		 updateMapState();
           	    }
            }
        });

        // 设置地图双击事件监听
        mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
            @Override
            public void onMapDoubleClick(LatLng point){
            	if (geofenceLayout.getVisibility() == View.VISIBLE) {
              		 currentPt = point;
              		 updateMapState();
              	  }
            }
        });
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				updatePop(marker);
				return true;
			}
		});
	}

	/**
	 * Writes the picked coordinates into the panel and moves the fence marker. It is called only
	 * from the map listeners, right after currentPt has been set.
	 */
	private void updateMapState() {
 		    String mStateTxt = currentPt == null ? "点击、长按、双击地图以获取经纬度和地图状态"
 	            : String.format("当前经度 ： %f 当前纬度：%f",
 	            		currentPt.longitude,currentPt.latitude);
 	    lonEdit.setText(String.format("%f", currentPt.longitude));
 	    latEdit.setText(String.format("%f", currentPt.latitude));
 	    markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
     	fenceInfoTxt.setText(mStateTxt);
     }

	/**
	 * The returned overlay is kept in mOverlayFence so that disableGeoFence or the next redraw can
	 * remove it.
	 */
	private void enableGeoFence(final LatLng mGeoPoint) {
		if (mGeoPoint == null) {
			return;
		}

		mOverlayFence = drawCircle(mGeoPoint, fenceRandiusSb.getProgress());

	}

	private void disableGeoFence() {
		if (mOverlayFence != null) {
			mOverlayFence.remove();
			mOverlayFence = null;
		}
	}

	/**
	 * With the panel INVISIBLE and the fence unchecked, it removes both marker and circle.
	 * Otherwise it moves or creates the centre marker, always drops the old circle, and draws a
	 * new one at the current seek bar radius only when the fence is checked. This remove-then-add
	 * step is how radius and position changes reach the map.
	 */
	public void markGeoFenceItemIcon(final LatLng mGeoPoint, int resId) {

		if (geofenceLayout.getVisibility() == View.INVISIBLE && !fenceStatusChk.isChecked()) {
			if (mMarkerGeo != null) {
				mMarkerGeo.remove();
				mMarkerGeo = null;
			}
			if (mOverlayFence != null) {
				mOverlayFence.remove();
				mOverlayFence = null;
			}
			return ;
		}

		if (mOverlayFence != null) {
			mOverlayFence.remove();
			mOverlayFence = null;
		}
		if (mMarkerGeo != null) {
			mMarkerGeo.setPosition(mGeoPoint);
		}else {
			OverlayOptions option = new MarkerOptions()
              .position(mGeoPoint)
              .icon(bdGeo)
              .zIndex(9)
              .draggable(true);
			mMarkerGeo = (Marker) mBaiduMap.addOverlay(option);
		}

		if (fenceStatusChk.isChecked()) {
			mOverlayFence = drawCircle(mGeoPoint, fenceRandiusSb.getProgress());
		}

	}

	/**
	 * Adds the circle and returns its overlay so the caller can remove it later; the radius is
	 * taken as given from the seek bar progress.
	 */
	public Overlay drawCircle(final LatLng mGeoPoint, final int radius)
	{
		// Show the center of geo fence on the map with a circle
		OverlayOptions circleOption = new CircleOptions()
            .fillColor(0x5000FF00) // 填充色（0xAARRGGBB）
            .center(mGeoPoint) /* 中心点坐标 */
            .stroke(new Stroke(3, 0xFFFF0000)) /* 边界宽度和颜色 */
            .radius(radius) /* 半径 */
            ;
		return mBaiduMap.addOverlay(circleOption);
	}

	/**
	  * 绘制线
	  * @param mGeoPtList 坐标点列表
	  */
	  public void addCustomPath(List<LatLng> mGeoPtList) {

	      if (mGeoPtList.size() == 1) { // a segment needs 2 points at least
	          return;
	      }

	      OverlayOptions pathOption = new PolylineOptions()
	          .width(10) // width of line
	          .color(0xAAFF0000) // color of line
	          .points(mGeoPtList); /* 设置坐标数组 // setting a list of points */

	      mBaiduMap.addOverlay(pathOption); // 在地图上添加Polyline
	  }

	  /**
	   * The returned overlay is not kept, so a marker added here only goes away on the next
	   * mBaiduMap.clear(), as in justDrawMap.
	   */
	  public void markItemIcon(final LatLng mGeoPoint, final BitmapDescriptor bitmapDesc)
	  {
	      OverlayOptions option = new MarkerOptions()
	          .position(mGeoPoint)
	          .icon(bitmapDesc)
	          .zIndex(9)
	          .draggable(true);

	      mBaiduMap.addOverlay(option);
	  }

	  @Override
	  protected void onDestroy() {
		  // The pending reload is dropped first so posDbUpdate cannot run after the map is torn
		  // down. The bitmaps are recycled only after the map view is destroyed.
		  mHandler.removeMessages(POS_ONCHANGE);
	     unRegistObserver();
		  unRegisterService();

	     if(mMapView!=null)
	            mMapView.onDestroy();

	     bdGeo.recycle();
	     bdA.recycle();
	     bdF.recycle();
	     super.onDestroy();
	  }

	  @Override
	  protected void onPause() {
		 Log.i("baidu", "===onPause==");
		  // Drops a queued MSG_SHOW_PATH before pausing the map view.
		  mHandler.removeMessages(MSG_SHOW_PATH);
	      // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
	      mMapView.onPause();
	      super.onPause();
	  }

	  @Override
	  protected void onResume() {
	      // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
	      mMapView.onResume();
		  Log.i("baidu", "===onResume==");
		  updatePosFence();
	      super.onResume();
	  }

	/**
	 * Builds the fence request body from the given values plus the app id. Returns null if any put
	 * fails, so callers must check the result.
	 */
	public String buildFence(String did, final LatLng mGeoFence, final int radius, final int status) {
		String jsonData=null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("imei", did);
			obj.put("lng", mGeoFence.longitude);
			obj.put("lat", mGeoFence.latitude);
			obj.put("radius", radius);
			obj.put("status", status);
			obj.put("appid", Util.getAppId());
			jsonData = obj.toString();
			HealthDayLog.i(TAG, "=buildFence===="+jsonData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * Applies fences from a JSON array to the panel. Each element overwrites currentPt, the
	 * originals, the seek bar and the checkbox, so the last element with parsable numbers wins. A
	 * number parse failure skips only that element, while a missing key or malformed JSON stops
	 * processing of the remaining elements.
	 */
	public void successQuery(String jsonDevice) {
		String saveDate;
    	double lng;
    	double lat;
    	int radius;
    	int status;
		if (jsonDevice != null) {
			JSONArray array;
			try {
				array = new JSONArray(jsonDevice);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					// The value is not used, but a missing imei key still throws and ends the
					// loop.
					jsonObject.getString("imei");
					saveDate = jsonObject.getString("savedate");
					String lngstr = jsonObject.getString("lng");
					String latstr = jsonObject.getString("lat");
					String randius = jsonObject.getString("radius");
					String statusStr = jsonObject.getString("status");
					try {
						lng = Double.parseDouble(lngstr);
						lat = Double.parseDouble(latstr);
						radius = Integer.parseInt(randius);
						status = Integer.parseInt(statusStr);
						currentPt = new LatLng(lat, lng);
						originalPt = new LatLng(lat, lng);

						lonEdit.setText(String.format("%f", currentPt.longitude));
						latEdit.setText(String.format("%f", currentPt.latitude));

						// setProgress fires onProgressChanged, which updates the radius label and
						// the marker.
						fenceRandiusSb.setProgress(radius);
						originalRandius = radius;
						// Only status 1 checks the fence; any other value unchecks it. The
						// checkbox listener fires only when the state actually changes.
						if (status == 1) {
							fenceStatusChk.setChecked(true);
							originalChk = true;
							markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
						}else {
							fenceStatusChk.setChecked(false);
							originalChk = false;
							markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
						}
					} catch (NumberFormatException e) {
						HealthDayLog.e(TAG, "jsonObject get lng="+ lngstr +", lat=" + latstr +", " +e.toString());
						continue;
					}

					Util.StrToDate(saveDate, "yyyy-MM-dd HH:mm:ss");

				}
			} catch (JSONException e1) {
				HealthDayLog.i(TAG, "========e1===" + e1.toString());
				e1.printStackTrace();
			}
		}
	}

    private void addFence(int did, final LatLng point, final boolean check, final int radius) {
    }

	private void updatePosFence() {
    }

	 /**
	  * Two MyPoint values are equal only when both int coordinates match; null or an object of
	  * another type is never equal.
	  */
	 class MyPoint {
		 public MyPoint(int lat, int lon) {
			 this.mLat = lat;
			 this.mLon = lon;
		 }

		 int mLat;
		 int mLon;

		 @Override
		 public boolean equals(Object o) {
			 if (MyPoint.class.isInstance(o)) {
				 MyPoint point = (MyPoint) o;
				 if (mLat == point.mLat && mLon == point.mLon) {
					 return true;
				 }
			 }
			 return false;
		 }
	 }

	 ImageView watch_img;
	//立即定位
	private void doRealTime(int did) {

		String jsonData;
		try {
			JSONObject obj = HealthDayApplication.getBaseJson(108);

			final JSONObject body = new JSONObject();
			body.put("did", did);
			body.put("type", 1);
			obj.put("body", body);

			jsonData = obj.toString();
			HealthDayLog.i(TAG, "doRealTime jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		HttpUtil.post(BaiduMapActivity.this,Util.URI_APP_SERVER, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							// new String(byte[]) decodes the response with the platform default
							// charset.
							String response = new String(responseBody);
							JSONObject rootObject = new JSONObject(response);
							HealthDayLog.i(TAG, "doRealTime  success="+response);
							// Status 0 shows success, 12 shows watch_not_online and any other
							// value shows failure. A missing status or malformed JSON falls into
							// the catch and shows the parsing error.
							int status = rootObject.getInt("status");
							if (status == 0) {
								showToast(R.string.request_locate_success);
							} else if (status == 12) {
								showToast(R.string.watch_not_online);
							} else {
								showToast(R.string.request_locate_failed);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Covers transport errors and non-2xx responses alike with one network
						// error toast.
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
					}

				});
	}

	/**
	 * The linear interpolator keeps the spin at constant speed. The null check covers broadcasts
	 * that arrive before onCreate has bound the icon.
	 */
	public void startRotateAnim(){
    	Animation rotate= AnimationUtils.loadAnimation(this, R.anim.rotate_img);
    	LinearInterpolator lir = new LinearInterpolator();
    	rotate.setInterpolator(lir);
    	if (refreshMenu != null)
    		refreshMenu.startAnimation(rotate);
    }
    public void stopRotateAnim(){

    	if (refreshMenu != null)
    		refreshMenu.clearAnimation();

    }

    /**
     * Listens for SYNC_START and SYNC_END broadcasts to start and stop the refresh icon animation.
     */
    private void registerService() {
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("SYNC_START");
		myIntentFilter.addAction("SYNC_END");

		// 注册广播
		registerReceiver(myBroadcastReceiver, myIntentFilter);
    }

    private void unRegisterService() {
    	// The receiver exists only after onCreate reached registerService, so the null check
    	// covers screens closed earlier for a missing device id.
    	if (myBroadcastReceiver != null) {
    		this.unregisterReceiver(myBroadcastReceiver);
    	}
    }

	/**
	 * registerReceiver without a handler delivers onReceive on the main thread, so the animation
	 * can be driven directly. Other actions are ignored.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i("bbbr", "MyBroadcastReceiver==="+intent);
			String action = intent.getAction();
			if("SYNC_START".equals(action)){
				startRotateAnim();
			}else if ("SYNC_END".equals(action)) {
				stopRotateAnim();
			}	
		}
	}
}
