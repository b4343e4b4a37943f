/*
 * Shows one device's recorded locations for a chosen day as markers on a Baidu map, and lets the
 * user place, size, enable and upload a single circular geofence. onCreate wires the views, reads
 * an optional "PosFence" extra and the first stored location row, then initDataPosList loads that
 * day's rows into dataPosList and justDrawMap redraws the markers, the info popup and the fence
 * from them. Map taps move currentPt, and markGeoFenceItemIcon turns it into the fence marker and
 * circle; OK posts the fence through addFence, while Cancel restores the original* fields. A
 * ContentObserver on the locations table triggers posDbUpdate through mHandler after a one-second
 * debounce. A broadcast receiver spins the refresh icon while a sync runs.
 */
package com.teldatix.guardiancloud.location;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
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
import com.teldatix.guardiancloud.bean.Fence;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings.Locations;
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

public class FenseActivity extends BaseActivity {
    private static final String TAG = "FenseActivity";
    private static final int MSG_SHOW_PATH = 1;
    private static final String LOC = "locatin_loc";
    private static final String LAT = "locatin_lat";
    /**
     * Bundle key for the id of the focused location row, which is handed to
     * DeviceSettingsActivity; the other two keys are not read or written in this class.
     */
    private static final String ID = "locatin_id";
    private static final int SHOW_PROGRESS_DIALOG = 2;// 显示进度对话框
    private static final int DIS_PROGRESS_DIALOG = 3;// 取消进度对话框
    /**
     * Message that makes mHandler run posDbUpdate; the content observer posts it with a delay so
     * that a burst of database changes causes a single reload.
     */
    private static final int POS_ONCHANGE = 4;
    TextView customTitle;
    ImageView refreshMenu;
    /**
     * Format strings loaded once in onCreate: addressFormat takes the address text, posTypeFormat
     * takes three counts (all rows, GPS rows, other rows), and fenceRandiusFormat takes the seek
     * bar value.
     */
    String addressFormat;
    String posTypeFormat;
    String fenceRandiusFormat;
    ImageView watch_img;
    ImageView prev_img;
    ImageView next_img;
    CheckBox chart_mode_chk;
    TextView pos_type_info;
    // 地图调用
    MapView mMapView = null;
    /**
     * Icon for every location marker drawn by justDrawMap; bdGeo marks the fence centre. All three
     * descriptors are recycled in onDestroy, so nothing may draw with them after that.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.pos_marker);
    BitmapDescriptor bdF = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_markf);
    BitmapDescriptor bdGeo = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_geo);
    // 围栏中心的唯一标记，点击地图时移动该标记
    private Marker mMarkerGeo = null;
    /**
     * Circle overlay for the fence, or null when none is drawn; markGeoFenceItemIcon removes it
     * and draws a new one on every call, and justDrawMap nulls it after clearing the map.
     */
    private Overlay mOverlayFence = null;
    // 百度地图对象
    private BaiduMap mBaiduMap;
    ProgressDialog dialog;

    /**
     * Fence passed in through the intent; when it is non-null, justDrawMap still recentres on the
     * fence even when the day has no location rows.
     */
    Fence mFence = null;
    /**
     * Fence id sent in the addFence request body; read from the "posFenceId" extra, which defaults
     * to 1 when absent.
     */
    int mFenceId = 0;

    /**
     * Fence centre being edited, in map coordinates; set by map taps, by the intent fence, by
     * successQuery and by Cancel.
     */
    private LatLng currentPt = null;
    /**
     * Last loaded or saved fence state (centre, enabled flag, radius); Cancel copies these back
     * into the editor, and OK overwrites them before uploading.
     */
    private LatLng originalPt = null;
    private boolean originalChk = false;
    private int originalRandius;

    MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Day currently shown, and the reference date from which initDataPosList derives the 24-hour
     * query window.
     */
    Date mQueryDate = null;
    /**
     * First row the startup query returns for this device, or null when the device has no records
     * yet.
     */
    DataPos mFocusDataPos = null;
    /**
     * Row the info popup currently describes; onPrevClick and onNextClick step from it by matching
     * its id in showDataPosList.
     */
    DataPos mIndexDataPos = null;
    /**
     * All rows of the queried day with valid coordinates, in ascending datetime order.
     */
    List<DataPos> dataPosList = null;
    // 展示的数据
    List<DataPos> showDataPosList = new ArrayList<DataPos>();
    HealthDayService hds;
    WSettings mWSettings = null;
    /**
     * Info popup view, added to mMapView only once by initPop and then repositioned by both
     * updatePop overloads.
     */
    private View pop = null;
    TextView mAddressTv;
    TextView mTip1Txt;
    TextView mTip2Txt;
    private final ContentObserver mLocationObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Dropping the pending message before re-posting restarts the one-second delay, so a
            // run of inserts a few hundred milliseconds apart leads to one posDbUpdate, one second
            // after the last change.
            mHandler.removeMessages(POS_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(POS_ONCHANGE, 1000);
        }
    };

    public void registObserver() {
        // Registered with notifyForDescendants set to true, so changes to URIs below
        // Locations.CONTENT_URI also fire; onDestroy removes the registration.
        ContentResolver cr = getContentResolver();
        cr.registerContentObserver(Locations.CONTENT_URI, true,
                mLocationObserver);
    }

    public void unRegistObserver() {
        ContentResolver cr = getContentResolver();
        cr.unregisterContentObserver(mLocationObserver);
    }

    /**
     * Created without an explicit Looper while the activity is being constructed, so messages are
     * handled on the main thread and may touch views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    // The dialog is built lazily on first use and reused on later shows.
                    if (null == dialog) {
                        dialog = new ProgressDialog(FenseActivity.this);
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage("请稍侯...");
                    }
                    dialog.show();
                    break;
                case DIS_PROGRESS_DIALOG:
                    // Dropping a queued show request keeps a delayed show from popping the dialog
                    // up after it has already been dismissed.
                    removeMessages(SHOW_PROGRESS_DIALOG);// 移除上一次显示对话框的请求
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case POS_ONCHANGE:
                    posDbUpdate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the date from now with the year, month and day replaced, so the time of day is kept;
     * initDataPosList only uses the start of that day to set its window.
     */
    DatePickerDialog.OnDateSetListener mDateSet = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mQueryDate = calendar.getTime();
            initDataPosList(mQueryDate);
            justDrawMap();
        }
    };

    private void showSelectDialog(Context mContext) {
        // Item index 0 is today, 1 is yesterday (now minus one calendar day), and 2 opens the date
        // picker, whose listener performs the reload instead.
        CharSequence[] items = {
                mContext.getString(R.string.date_human_use_today),
                mContext.getString(R.string.date_human_use_yesterday),
                mContext.getString(R.string.select_date),};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.historical_track);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    mQueryDate = new Date();
                    initDataPosList(mQueryDate);
                    justDrawMap();
                } else if (which == 1) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    mQueryDate = calendar.getTime();
                    initDataPosList(mQueryDate);
                    justDrawMap();
                } else {
                    showDatePickerDialog();
                }
            }
        });
        AlertDialog mAlertDialog = builder.create();
        // Taps outside the list do not dismiss it; the list must be answered or closed with back.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    public void showDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens preset to today's date.
        DatePickerDialog dialog = new DatePickerDialog(this, mDateSet,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    // 弹框窗口
    public void onPopupButtonClick(View v) {
        // Both menu entries start another screen for the same device, passing mDid under the
        // "DEV_DID" extra.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.baidumap_location_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_list) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(FenseActivity.this,
                            LocationListActivity.class);
                    mIntent.putExtra("DEV_DID", mDid);
                    startActivity(mIntent);
                } else if (item.getItemId() == R.id.action_offlinemap) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(FenseActivity.this,
                            OfflineMapActivity.class);
                    mIntent.putExtra("DEV_DID", mDid);
                    startActivity(mIntent);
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
        View customLayout = initActionbar(R.layout.custom_actionbar_map_layout);
        customTitle = (TextView) customLayout
                .findViewById(R.id.custom_actionbar_title);
        customTitle.setText(R.string.sport_location_item_txt);
        ImageView backMenu = (ImageView) customLayout
                .findViewById(R.id.custom_actionbar_back);
        backMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView actionSettingsMenu = (ImageView) customLayout
                .findViewById(R.id.custom_actionbar_img_menu);
        actionSettingsMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupButtonClick(v);
            }
        });
        ImageView menu = (ImageView) customLayout
                .findViewById(R.id.custom_actionbar_menu_2);
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog(FenseActivity.this);
            }
        });
        refreshMenu = (ImageView) customLayout
                .findViewById(R.id.custom_actionbar_menu_3);
        refreshMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSyncSelectDialog(FenseActivity.this, 5);
            }
        });
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapsView);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // 实例化UI控件
        mAddressTv = (TextView) findViewById(R.id.sport_location_item_address);
        addressFormat = getString(R.string.sport_location_concrete_address);
        posTypeFormat = getString(R.string.pos_type_details);
        fenceRandiusFormat = getString(R.string.fence_radius);
        geofenceLayout = (LinearLayout) findViewById(R.id.geofence_layout);
        lonEdit = (TextView) findViewById(R.id.geofence_edit_long);
        latEdit = (TextView) findViewById(R.id.geofence_edit_lat);
        fenceRandiusTxt = (TextView) findViewById(R.id.geofence_txt_randius);
        fenceRandiusSb = (SeekBar) findViewById(R.id.geofence_sb_randius);
        // Shows the seek bar's starting value before any fence is loaded.
        fenceRandiusTxt.setText(String.format(fenceRandiusFormat,
                fenceRandiusSb.getProgress()));
        // Seeds the saved radius with the seek bar's default, so Cancel before any fence exists
        // restores that default.
        originalRandius = originalRandius = fenceRandiusSb.getProgress();
        fenceRandiusSb
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Redraws the fence marker and circle as the slider moves, so the circle
                        // follows the radius live; no redraw is done while no centre has been
                        // chosen.
                        if (currentPt != null) {
                            // 在地图上标记Item
                            markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
                        }
                        fenceRandiusTxt.setText(String.format(fenceRandiusFormat,
                                progress));
                    }
                });
        fenceStatusChk = (CheckBox) findViewById(R.id.geofence_check_enable);
        fenceStatusChk
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        HealthDayLog.i(TAG, "=======isChecked===" + isChecked);
                        // Also fires when setChecked changes the state from code, as in onCreate,
                        // Cancel and successQuery, not only on user taps.
                        if (isChecked) {
                            enableGeoFence(currentPt);
                        } else {
                            disableGeoFence();
                        }
                    }
                });
        fenceCancle = (Button) findViewById(R.id.geofence_cancle);
        fenceCancle.setText(android.R.string.cancel);
        fenceCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden first because markGeoFenceItemIcon checks its visibility:
                // with the saved state unchecked, the final call removes the marker and circle;
                // with it checked, they are redrawn at the saved centre.
                geofenceLayout.setVisibility(View.INVISIBLE);
                currentPt = originalPt;
                // setProgress and setChecked trigger their own listeners and partial redraws; the
                // explicit call at the end makes sure the final drawing uses the fully restored
                // state.
                fenceRandiusSb.setProgress(originalRandius);
                fenceStatusChk.setChecked(originalChk);
                markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
            }
        });
        fenceOk = (Button) findViewById(R.id.geofence_ok);
        fenceOk.setText(android.R.string.ok);
        fenceOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fence cannot be saved before a centre has been tapped or loaded.
                if (currentPt == null) {
                    Toast.makeText(FenseActivity.this, R.string.geo_fence_note,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Saving requires timed locating with a positive span in the device settings;
                // otherwise a toast asks the user to enable it. The saved state is updated before
                // the request is sent, whether or not the upload then succeeds.
                if (mWSettings != null && mWSettings.getLocateSpan() > 0) {
                    originalPt = currentPt;
                    originalChk = fenceStatusChk.isChecked();
                    originalRandius = fenceRandiusSb.getProgress();
                    addFence(mDid, currentPt, fenceStatusChk.isChecked(),
                            fenceRandiusSb.getProgress());
                } else {
                    Toast.makeText(FenseActivity.this,
                            R.string.enable_timing_locate, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        fenceInfoTxt = (TextView) findViewById(R.id.geofence_info);
        locationTimerBtn = (Button) findViewById(R.id.location_timer_set);
        locationTimerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                Bundle bundle = new Bundle();
                // 设备可能还没有任何定位记录
                if (mFocusDataPos != null) {
                    // The row id is narrowed to int; it is omitted when the device has no location
                    // records.
                    bundle.putInt(ID, (int) mFocusDataPos.id);
                }
                bundle.putInt("DEV_DID",
                        mWSettings.getDid());
                mIntent.putExtras(bundle);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.setClass(FenseActivity.this,
                        DeviceSettingsActivity.class);
                startActivity(mIntent);
            }
        });
        // 定位
        watch_img = (ImageView) findViewById(R.id.watch_img);
        watch_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A realtime locate request is sent only when NoDoubleClickUtils.isDoubleClick
                // returns false.
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    doRealTime(mDid);
                }
            }
        });
        // 上一条
        prev_img = (ImageView) findViewById(R.id.prev_img);
        prev_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrevClick();
            }
        });
        // 下一条
        next_img = (ImageView) findViewById(R.id.next_img);
        next_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });
        // GPS模式
        chart_mode_chk = (CheckBox) findViewById(R.id.chart_mode_chk);
        chart_mode_chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Redraws from the already loaded dataPosList; no new query is made when the
                // GPS-only mode changes.
                justDrawMap();
            }
        });
        pos_type_info = (TextView) findViewById(R.id.pos_type_info);
        initListener();
        // Without a positive device id, nothing can be queried, so the screen closes; the return
        // skips all the loading below.
        if (mDid <= 0) {
            finish();
            return;
        }
        mQueryDate = new Date();
        mFence = (Fence) getIntent().getSerializableExtra("PosFence");
        HealthDayLog.i(TAG, "mFence=====" + mFence);
        if (mFence != null) {
            // The fence's stored coordinates go through Gps.toMap before being used as a map
            // point; addFence passes map points through Gps again before upload.
            LatLng mTempPt = Gps.toMap(mFence.getLat(), mFence.getLng());
            currentPt = mTempPt;
            originalPt = mTempPt;
            lonEdit.setText(String.format("%f", currentPt.longitude));
            latEdit.setText(String.format("%f", currentPt.latitude));
            fenceRandiusSb.setProgress(mFence.getRadius());
            originalRandius = mFence.getRadius();
            // Status 0 means enabled, matching the encoding addFence sends. Both branches redraw
            // the marker; only the checkbox and saved flag differ.
            if (mFence.getStatus() == 0) {
                fenceStatusChk.setChecked(true);
                originalChk = true;
                markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
            } else {
                fenceStatusChk.setChecked(false);
                originalChk = false;
                markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
            }
        }
        mFenceId = getIntent().getIntExtra("posFenceId", 1);
        // 在Activity初始化第一次加载时，仅显示第一条定位记录，求出第一条记录的startDate
        Cursor cursor = HealthControl.getInstance().getDataByURI(
                "did=" + mDid,
                Locations.CONTENT_URI);
        // The device's rows are queried without a sort order, so which row becomes mFocusDataPos
        // depends on the provider's default ordering.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mFocusDataPos = new DataPos(cursor);
                cursor.close();
            } else {
                cursor.close();
            }
        }
        // Zoom 16 is used when there is a record or fence to show; 5 gives a wide view when there
        // is neither.
        int zoom = 16;
        if (mFocusDataPos == null && mFence == null) {
            zoom = 5;
        } else {
            if (mFocusDataPos != null) {
                // Opens on the day of the found record rather than on today; with only a fence,
                // today is shown.
                mQueryDate = new Date(mFocusDataPos.datetime);
            } else {
                mQueryDate = new Date();
            }
            initDataPosList(mQueryDate);
            justDrawMap();
        }
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoom);
        mBaiduMap.animateMapStatus(u);
        // updateWSettings may call finish, but the remaining setup lines still run in this call.
        updateWSettings();
        // The fence panel starts visible, so map taps immediately move the fence centre.
        geofenceLayout.setVisibility(View.VISIBLE);
        registObserver();
        registerService();
    }

    /**
     * Loads the device settings row into mWSettings. When the row is missing or the cursor is
     * null, it shows a toast, asks HealthDayService to fetch the settings from the server, and
     * closes the screen. The local hds shadows the field of the same name.
     */
    public void updateWSettings() {
        HealthDayService hds = HealthDayService.getInstance();
        Cursor cur = HealthControl.getInstance().queryWSettingsByDevId(mDid);
        if (cur != null) {
            if (cur.moveToFirst()) {
                mWSettings = new WSettings(cur);
                cur.close();
            } else {
                Toast.makeText(this, R.string.get_settings, Toast.LENGTH_SHORT)
                        .show();
                hds.queryWebSettings(mDid);
                finish();
                cur.close();
            }
        } else {
            Toast.makeText(this, R.string.get_settings, Toast.LENGTH_SHORT)
                    .show();
            hds.queryWebSettings(mDid);
            finish();
        }
    }

    public void onPrevClick() {
        // Finds the popup's row by id and moves to the previous one; for example with ids [5, 8,
        // 9] and the popup on 8, the popup moves to 5. At index 0 a toast appears instead, and
        // when no id matches, nothing happens.
        for (int i = 0; i < showDataPosList.size(); i++) {
            if (showDataPosList.get(i).id == mIndexDataPos.id) {
                if (i > 0) {
                    updatePop(showDataPosList.get(i - 1));
                } else {
                    Toast.makeText(this,
                            R.string.first_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    public void onNextClick() {
        // Same search as onPrevClick, stepping forward; on the last row a toast appears instead.
        for (int i = 0; i < showDataPosList.size(); i++) {
            if (showDataPosList.get(i).id == mIndexDataPos.id) {
                if (i < showDataPosList.size() - 1) {
                    updatePop(showDataPosList.get(i + 1));
                } else {
                    Toast.makeText(this,
                            R.string.last_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Reloads today's rows, not those of mQueryDate, into a local list. Only when at least one
     * valid row exists does it replace dataPosList, switch the title and query date to today and
     * redraw; otherwise the view is left as it was.
     */
    public void posDbUpdate() {
        List<DataPos> posList = null;
        Date date = new Date();
        long startDateTime = Util.getStartDate(date).getTime();
        // The window is 24 * 3600 * 1000 = 86,400,000 ms from the start of the day, and both
        // bounds are strict, so a row stamped exactly at midnight is excluded.
        long endDateTime = startDateTime + 24 * 3600 * 1000;
        Cursor cursor = HealthControl.getInstance().getDataByURI(
                Locations.CONTENT_URI,
                "did=" + mDid + " and " + "("
                        + "datetime>" + startDateTime + " and "
                        + "datetime<" + endDateTime + ")",
                "datetime ASC");
        if (cursor != null) {
            posList = new ArrayList<DataPos>(cursor.getCount());
            while (cursor.moveToNext()) {
                DataPos pos = new DataPos(cursor);
                // -999 in either coordinate marks a record without a position; such rows are
                // skipped and never drawn.
                if ((pos.latitude == -999) || (pos.longitude == -999)) {
                    continue;
                }
                posList.add(pos);
            }
            cursor.close();
        }
        if (posList != null && posList.size() > 0) {
            dataPosList = posList;
            mQueryDate = date;
            customTitle.setText(Util.formatDate(this,
                    date.getTime()));
            justDrawMap();
        }
    }

    // 根据选择的查询日历获得该日历的记录
    public void initDataPosList(Date date) {
        // 要对时间（Time）进行格式化
        customTitle.setText(Util.formatDate(this,
                date.getTime()));
        // Unlike posDbUpdate, this replaces dataPosList even when the day has no rows; only a null
        // cursor leaves the previous list in place. The title has already been set to the
        // requested date before the query.
        long startDateTime = Util.getStartDate(date).getTime();
        long endDateTime = startDateTime + 24 * 3600 * 1000;
        Cursor cursor = HealthControl.getInstance().getDataByURI(
                Locations.CONTENT_URI,
                "did=" + mDid + " and " + "("
                        + "datetime>" + startDateTime + " and "
                        + "datetime<" + endDateTime + ")",
                "datetime ASC");
        if (cursor != null) {
            dataPosList = new ArrayList<DataPos>(cursor.getCount());
            while (cursor.moveToNext()) {
                DataPos pos = new DataPos(cursor);
                if ((pos.latitude == -999) || (pos.longitude == -999)) {
                    continue;
                }
                dataPosList.add(pos);
            }
            cursor.close();
        }
    }

    private void justDrawMap() {
        if (mMapView == null) {
            showDataPosList.clear();
            return;
        }
        // Clearing the map removes every overlay, including the fence marker and circle, so their
        // references are nulled to make markGeoFenceItemIcon create new ones.
        mBaiduMap.clear();
        mMarkerGeo = null;
        mOverlayFence = null;
        // With no rows for the day, the address and type text are reset and the popup is hidden;
        // the fence is redrawn and centred only when one was passed in through the intent.
        if (dataPosList == null || dataPosList.size() == 0) {
            showDataPosList.clear();
            mAddressTv.setText(String.format(addressFormat, ""));
            pos_type_info.setText(R.string.item_no_value);
            if (pop != null) {
                pop.setVisibility(View.INVISIBLE);
            }
            if (mFence != null && currentPt != null) {
                markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentPt);
                mBaiduMap.animateMapStatus(u);
            }
        } else {
            // 设置地图的中心点
            boolean gpsOnly = chart_mode_chk.isChecked();
            Marker lastMark = null;
            LatLng mLatLng = null;
            mIndexDataPos = null;
            showDataPosList.clear();
            int gpsCount = 0;
            // GPS rows (type 1) are counted across all rows even when the filter hides the others;
            // for example 10 rows with 3 GPS give the counts 10, 3 and 7. Each marker's title is
            // its row id as a string, which updatePop(Marker) uses to find the row.
            for (int i = 0; i < dataPosList.size(); i++) {
                DataPos pos = dataPosList.get(i);
                // 类型 1 为 GPS 定位
                if (pos.type == 1) {
                    gpsCount++;
                }
                if (gpsOnly && pos.type != 1) {
                    continue;
                }
                showDataPosList.add(pos);
                mIndexDataPos = dataPosList.get(i);
                mLatLng = new LatLng(mIndexDataPos.latitude,
                        mIndexDataPos.longitude);
                MarkerOptions options = new MarkerOptions()
                        .position(mLatLng) // 必填
                        .icon(bdA) // 必填
                        .title(String.valueOf(mIndexDataPos.id)).zIndex(9)
                        .draggable(true);
                lastMark = (Marker) mBaiduMap.addOverlay(options);
            }
            pos_type_info.setText(String.format(posTypeFormat,
                    dataPosList.size(), gpsCount,
                    dataPosList.size() - gpsCount));
            // The popup and address are set from the last drawn row, which is the latest because
            // the list is in ascending time order, and the map centres on it.
            if (mLatLng != null && lastMark != null && mIndexDataPos != null) {
                initPop(mLatLng);
                updatePop(lastMark);
                mAddressTv.setText(String.format(addressFormat,
                        mIndexDataPos.address));
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
                mBaiduMap.animateMapStatus(u);
            } else {
                mAddressTv.setText(String.format(addressFormat, ""));
                if (pop != null) {
                    pop.setVisibility(View.INVISIBLE);
                }
            }
            // The fence marker is drawn again after the map clear, when a centre exists.
            if (currentPt != null) {
                markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
            }
        }
    }

    /**
     * Creates the popup only once, hidden; on later calls nothing happens, so latLng matters only
     * on the first call.
     */
    private void initPop(LatLng latLng) {
        Log.i("baidu", "=====initPop====" + latLng);
        if (pop == null) {
            pop = View.inflate(this, R.layout.pos_map_info, null);
            MapViewLayoutParams layoutParam = new MapViewLayoutParams.Builder()
                    .layoutMode(
                            MapViewLayoutParams.ELayoutMode.mapMode)
                    .position(latLng).width(MapViewLayoutParams.WRAP_CONTENT)
                    .height(MapViewLayoutParams.WRAP_CONTENT).build();
            mMapView.addView(pop, layoutParam);
            pop.setVisibility(View.INVISIBLE);
            mTip1Txt = (TextView) pop.findViewById(R.id.tip1_text);
            mTip2Txt = (TextView) pop.findViewById(R.id.tip2_text);
        }
    }

    /**
     * Moves the popup above the tapped marker, then looks up the row whose id equals the marker
     * title. The fence marker has no title, so tapping it moves the popup without changing its
     * text or making it visible.
     */
    private void updatePop(final Marker marker) {
        Log.i("test", "updatePop====marker");
        if (pop == null) {
            initPop(marker.getPosition());
        }
        MapViewLayoutParams layoutParam = new MapViewLayoutParams.Builder()
                .layoutMode(
                        MapViewLayoutParams.ELayoutMode.mapMode)
                .position(marker.getPosition())
                .width(MapViewLayoutParams.WRAP_CONTENT)
                .height(MapViewLayoutParams.WRAP_CONTENT).yOffset(-40)
                .build();
        mMapView.updateViewLayout(pop, layoutParam);
        for (int i = 0; i < showDataPosList.size(); i++) {
            DataPos pos = showDataPosList.get(i);
            if (String.valueOf(pos.id).equals(marker.getTitle())) {
                mIndexDataPos = pos;
                mTip1Txt.setText(pos.type == 1 ? "GPS"
                        : "LBS");
                mTip2Txt.setText(Util.formatDateTime(this,
                        pos.datetime, " "));
                pop.setVisibility(View.VISIBLE);
                mAddressTv.setText(String.format(addressFormat, pos.address));
                break;
            }
        }
    }

    /**
     * Shows the given row in the popup and recentres the map on it; it relies on initPop having
     * already run, which justDrawMap does whenever rows are drawn.
     */
    private void updatePop(final DataPos dataPos) {
        LatLng latLng = new LatLng(dataPos.latitude, dataPos.longitude);
        MapViewLayoutParams layoutParam = new MapViewLayoutParams.Builder()
                .layoutMode(
                        MapViewLayoutParams.ELayoutMode.mapMode)
                .position(latLng).width(MapViewLayoutParams.WRAP_CONTENT)
                .height(MapViewLayoutParams.WRAP_CONTENT).yOffset(-40)
                .build();
        mMapView.updateViewLayout(pop, layoutParam);
        mIndexDataPos = dataPos;
        mTip1Txt.setText(dataPos.type == 1 ? "GPS" : "LBS");
        mTip2Txt.setText(Util.formatDateTime(this,
                dataPos.datetime, " "));
        pop.setVisibility(View.VISIBLE);
        mAddressTv.setText(String.format(addressFormat, dataPos.address));
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.animateMapStatus(u);
    }

    // 实现鼠标单击Marker，弹出他的地理位置
    private void initListener() {
        // Tap, long press and double tap all move the fence centre, and only while the fence panel
        // is visible; once a save hides the panel, the map no longer edits the fence.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                if (geofenceLayout.getVisibility() == View.VISIBLE) {
                    currentPt = point;
                    updateMapState();
                }
            }

            @Override
            public void onMapPoiClick(MapPoi poi) {

            }
        });
        mBaiduMap.setOnMapLongClickListener(point -> {
            if (geofenceLayout.getVisibility() == View.VISIBLE) {
                currentPt = point;
                updateMapState();
            }
        });

        mBaiduMap.setOnMapDoubleClickListener(point -> {
            if (geofenceLayout.getVisibility() == View.VISIBLE) {
                currentPt = point;
                updateMapState();
            }
        });

        mBaiduMap.setOnMarkerClickListener(marker -> {
            updatePop(marker);
            // 返回 true，表示监听事件已经处理，将不再向其他地方传递。
            return true;
        });
    }

    /**
     * Copies currentPt into the coordinate fields and the info text and redraws the fence; the Gps
     * conversion here only feeds the log.
     */
    private void updateMapState() {
        String msg = null;
        if (currentPt == null) {
            msg = "点击、长按、双击地图以获取经纬度和地图状态";
        } else {
            msg = String.format("当前经度 ： %f 当前纬度：%f", currentPt.longitude,
                    currentPt.latitude);
        }
        lonEdit.setText(String.format("%f", currentPt.longitude));
        latEdit.setText(String.format("%f", currentPt.latitude));
        // 在地图上标记Item
        markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
        fenceInfoTxt.setText(msg);
        HealthDayLog.i(TAG, "=bd=lng=" + currentPt.longitude + ", lat="
                + currentPt.latitude);
        Gps mGps = new Gps(currentPt.latitude, currentPt.longitude);
        LatLng mLocation = new LatLng(mGps.getWgLat(), mGps.getWgLon());
        HealthDayLog.i(TAG, "=cc bd=lng=" + mLocation.longitude + ", lat="
                + mLocation.latitude);
    }

    // 启用地理围栏
    private void enableGeoFence(LatLng geoPoint) {
        // Draws a circle at the given centre with the current slider radius; nothing happens when
        // no centre exists.
        if (geoPoint == null)
            return;
        mOverlayFence = drawCircle(geoPoint, fenceRandiusSb.getProgress());
    }

    // 禁用地理围栏
    private void disableGeoFence() {
        if (mOverlayFence != null) {
            mOverlayFence.remove();
            mOverlayFence = null;
        }
    }

    /**
     * When the panel is hidden and the fence is unchecked, removes the marker and circle and
     * returns. Otherwise it drops the old circle, moves the existing marker or creates it, and
     * draws a new circle only when the fence is checked. The id argument is not used.
     */
    public void markGeoFenceItemIcon(LatLng mGeoPoint, int id) {
        if (geofenceLayout.getVisibility() == View.INVISIBLE
                && !fenceStatusChk.isChecked()) {
            if (mMarkerGeo != null) {
                mMarkerGeo.remove();
                mMarkerGeo = null;
            }
            if (mOverlayFence != null) {
                mOverlayFence.remove();
                mOverlayFence = null;
            }
            return;
        }
        if (mOverlayFence != null) {
            mOverlayFence.remove();
            mOverlayFence = null;
        }
        if (mMarkerGeo != null) {
            // 直接设置它的地图位置就可以了
            mMarkerGeo.setPosition(mGeoPoint);
        } else {
            MarkerOptions options = new MarkerOptions()
                    .position(mGeoPoint) // 必填
                    .icon(bdGeo) // 必填
                    .zIndex(9).draggable(true);
            mMarkerGeo = (Marker) mBaiduMap.addOverlay(options);
        }
        if (fenceStatusChk.isChecked()) {
            mOverlayFence = drawCircle(mGeoPoint, fenceRandiusSb.getProgress());
        }
    }

    // 画圆心和半径
    public Overlay drawCircle(LatLng mGeoPoint, int progress) {
        // Semi-transparent green fill with a red 3-pixel stroke; the seek bar value is passed
        // directly as the radius.
        OverlayOptions ooCircle = new CircleOptions().fillColor(0x5000FF00)
                .center(mGeoPoint).stroke(new Stroke(3, 0xFFFF0000))
                .radius(progress);
        Overlay circle = mBaiduMap.addOverlay(ooCircle);
        return circle;
    }

    // 按顺序连接地理标志点绘制路径，只有一个点时不绘制
    public void addCustomPath(List<LatLng> mGeoPtList) {
        // A single point cannot form a line, so nothing is drawn for it.
        if (mGeoPtList.size() == 1) {
            return;
        }
        OverlayOptions polylineOptions = new PolylineOptions().width(10)
                .color(0xAAFF0000).points(mGeoPtList);
        mBaiduMap.addOverlay(polylineOptions);
    }

    // 标记地点的Icon
    public void markItemIcon(LatLng mGeoPoint, BitmapDescriptor mBDGeo) {
        // Adds a plain marker with the given icon and keeps no reference to it, so only
        // mBaiduMap.clear removes it.
        MarkerOptions options = new MarkerOptions()
                .position(mGeoPoint) // 必填
                .icon(mBDGeo) // 必填
                .zIndex(9).draggable(true);
        mBaiduMap.addOverlay(options);
    }

    @Override
    protected void onDestroy() {
        // Observer and handler message go first so posDbUpdate cannot run against a destroyed map;
        // the bitmaps are recycled after the map view is destroyed.
        unRegistObserver();
        mHandler.removeMessages(POS_ONCHANGE);
        unRegisterService();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        bdGeo.recycle();
        bdA.recycle();
        bdF.recycle();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i("baidu", "===onPause==");
        // Drops any queued MSG_SHOW_PATH message while the screen is paused.
        mHandler.removeMessages(MSG_SHOW_PATH);
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The map view must receive the activity's resume and pause calls to manage its rendering.
        mMapView.onResume();
        Log.i("baidu", "===onResume==");
        updatePosFence();
        super.onResume();
    }

    /**
     * Integer coordinate pair that counts as equal to another MyPoint when both latitude and
     * longitude match.
     */
    class MyPoint {
        int mLon;
        int mLat;

        public MyPoint(int lat, int lon) {
            mLon = lon;
            mLat = lat;
        }

        @Override
        public boolean equals(Object obj) {
            if (MyPoint.class.isInstance(obj)) {
                return mLat == ((MyPoint) obj).mLat
                        && mLon == ((MyPoint) obj).mLon;
            } else {
                return false;
            }
        }
    }

    /**
     * Serialises a fence with the device imei, centre, radius, status and app id into a JSON
     * string; returns null when building the JSON fails.
     */
    public String buildFence(String imei, LatLng mGeoFence, int progress,
                             int status) {
        String objString = null;
        try {
            JSONObject js = new JSONObject();
            js.put("imei", imei);
            js.put("lng", mGeoFence.longitude);
            js.put("lat", mGeoFence.latitude);
            js.put("radius", progress);
            js.put("status", status);
            js.put("appid", Util.getAppId());
            objString = js.toString();
            HealthDayLog.i(TAG, "=buildFence====" + objString.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objString;
    }

    // 上传服务器
    private void addFence(int did, final LatLng geoPoint,
                          final boolean checked, final int progress) {
        // Builds a request of type 109 with command 301, carrying the fence id, the Gps-converted
        // centre (longitude under "lan"), the radius and status 0 for enabled or 1 for disabled,
        // and posts it as UTF-8 JSON. A JSON or encoding error ends the call without any request.
        String strAddJson = null;
        try {
            JSONObject json = HealthDayApplication.getBaseJson(109);
            JSONObject body = new JSONObject();
            body.put("did", did);
            body.put("cmd", 301);// 添加围栏
            JSONObject fence = new JSONObject();
            fence.put("id", mFenceId);
            Gps mGps = new Gps(geoPoint.latitude, geoPoint.longitude);
            fence.put("lan", mGps.getWgLon());
            fence.put("lat", mGps.getWgLat());
            fence.put("radius", progress);
            fence.put("status", checked ? 0 : 1);// 定义为：0 = 启动地理围栏；1 = 关闭地理围栏
            body.put("fence", fence);
            json.put("body", body);
            strAddJson = json.toString();
            HealthDayLog.i(TAG, "addFence jsonData=" + strAddJson);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity strEntity;
        try {
            strEntity = new StringEntity(strAddJson, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return;
        }
        HttpUtil.post(this, Util.URI_APP_SERVER, strEntity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        HealthDayLog.i(TAG, "=addFence=onSuccess===="
                                + new String(responseBody));
                        // The response is ignored when the screen is already closing, since its
                        // views may be gone.
                        if (FenseActivity.this.isFinishing())
                            return;
                        if (responseBody.length > 0) {
                            String ss = new String(responseBody);
                            try {
                                JSONObject jsonDevice = new JSONObject(ss);
                                HealthDayLog.i(TAG, "addFence  success=" + ss);
                                // Server status 0 hides the panel and redraws the fence; because
                                // the panel is now hidden, a disabled fence's marker and circle
                                // are removed from the map.
                                if (jsonDevice.getInt("status") == 0) {
                                    geofenceLayout
                                            .setVisibility(View.INVISIBLE);
                                    markGeoFenceItemIcon(currentPt,
                                            R.drawable.icon_geo);
                                    showToast(R.string.set_success);
                                } else {
                                    showToast(R.string.set_fail);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        HealthDayLog.e(TAG, "=addFence=onFailure====" + error);
                        // Network failures only show a toast; the saved original* values keep the
                        // state set when OK was pressed.
                        showToast(R.string.set_fail);
                    }
                });
    }

    /**
     * Parses a JSON array of fences and applies each entry to the editor, so the last valid entry
     * wins. Here status 1 sets the checkbox. A missing key makes getString throw, which ends the
     * whole loop; an unparsable number skips only that entry.
     */
    public void successQuery(final String json) {
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // The imei value is discarded; reading it only requires the key to be present.
                    jsonObject.getString("imei");
                    String savedate = jsonObject.getString("savedate");
                    String mLonString = jsonObject.getString("lng");
                    String mLatString = jsonObject.getString("lat");
                    String mRadiusString = jsonObject.getString("radius");
                    String mStatusString = jsonObject.getString("status");
                    try {
                        double mLon = Double.parseDouble(mLonString);
                        double mLat = Double.parseDouble(mLatString);
                        int mRadius = Integer.parseInt(mRadiusString);
                        int mStatus = Integer.parseInt(mStatusString);
                        currentPt = new LatLng(mLat, mLon);
                        originalPt = new LatLng(mLat, mLon);
                        lonEdit.setText(String.format("%f", currentPt.longitude));
                        latEdit.setText(String.format("%f", currentPt.latitude));
                        fenceRandiusSb.setProgress(mRadius);
                        originalRandius = mRadius;
                        if (mStatus == 1) {
                            fenceStatusChk.setChecked(true);
                            originalChk = true;
                            // 需要更新一下地理围栏
                            markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
                        } else {
                            fenceStatusChk.setChecked(false);
                            originalChk = false;
                            markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
                        }
                    } catch (NumberFormatException e) {
                        HealthDayLog.e(TAG, "jsonObject get lng=" + mLonString
                                + ", lat=" + mLatString + ", " + e.toString());
                        continue;
                    }
                    // 将string型的时间转换为long型的时间
                    Util.StrToDate(savedate, "yyyy-MM-dd HH:mm:ss");
                }
            } catch (JSONException e1) {
                HealthDayLog.i(TAG, "========e1===" + e1.toString());
                e1.printStackTrace();
            }
        }
    }

    // 定位
    private void doRealTime(int did) {
        // Builds a request of type 108 with type 1 and posts it. Server status 0 reports a
        // successful request, 12 that the watch is offline, and any other status a failure;
        // unparsable responses and network failures each show their own toast.
        String strJsonData = null;
        try {
            JSONObject json = HealthDayApplication.getBaseJson(108);
            JSONObject body = new JSONObject();
            body.put("did", did);
            body.put("type", 1);// 定位状态
            json.put("body", body);
            strJsonData = json.toString();
            HealthDayLog.i(TAG, "doRealTime jsonData=" + strJsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity strEntity;
        try {
            strEntity = new StringEntity(strJsonData);
        } catch (UnsupportedEncodingException e2) {
            HealthDayLog.e(TAG, e2.toString());
            return;
        }
        HttpUtil.post(this, Util.URI_APP_SERVER, strEntity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String ss = new String(responseBody);
                            JSONObject jsonDevice = new JSONObject(ss);
                            HealthDayLog.i(TAG, "doRealTime  success=" + ss);
                            int statusVal = jsonDevice.getInt("status");
                            if (statusVal == 0) {
                                showToast(R.string.request_locate_success);
                            } else if (statusVal == 12) {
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
                        HealthDayLog.e(TAG, error.toString());
                        showToast(getString(R.string.network_connect_error_txt));
                    }
                });
    }

    LinearLayout geofenceLayout;
    TextView lonEdit;
    TextView latEdit;
    TextView fenceRandiusTxt;
    SeekBar fenceRandiusSb;
    CheckBox fenceStatusChk;
    Button fenceOk;
    Button fenceCancle;
    TextView fenceInfoTxt;
    Button locationTimerBtn;

    /**
     * Listens for the sync start and end broadcasts that drive the refresh icon's animation;
     * registration happens at the end of onCreate.
     */
    private void registerService() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SYNC_START");
        intentFilter.addAction("SYNC_END");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    private void unRegisterService() {
        // The receiver is null when onCreate finished early for an invalid device, so
        // unregistering is skipped in that case.
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("bbbr", "MyBroadcastReceiver===" + intent);
            String action = intent.getAction();
            // SYNC_START begins the refresh icon's rotation and SYNC_END stops it; other actions
            // are ignored.
            if ("SYNC_START".equals(action)) {
                startRotateAnim();
            } else if ("SYNC_END".equals(action)) {
                stopRotateAnim();
            }
        }
    }

    public void startRotateAnim() {
        // The rotation uses a linear interpolator for a constant spin speed; nothing happens when
        // the refresh view is missing.
        Animation am = AnimationUtils.loadAnimation(this,
                R.anim.rotate_img);
        am.setInterpolator(new LinearInterpolator());
        if (refreshMenu != null) {
            refreshMenu.startAnimation(am);
        }
    }

    public void stopRotateAnim() {
        // clearAnimation stops the rotation started by startRotateAnim and returns the icon to its
        // resting state.
        if (refreshMenu != null) {
            refreshMenu.clearAnimation();
        }
    }

    private void updatePosFence() {
    }
}
