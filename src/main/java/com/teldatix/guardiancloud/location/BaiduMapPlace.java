/*
 * Lets the user pick a place on a Baidu map and returns it to the calling screen. onCreate first
 * reads the device's last stored position for the DEV_DID extra. If there is one, the map centres
 * there and reverse geocodes it. Otherwise a LocationClient asks for a fix every 1000 ms, and the
 * first fix moves the map. Map stops, search-screen results and that first centre are reverse
 * geocoded, and onGetReverseGeoCodeResult rebuilds the shared list with the geocoded address first
 * and nearby POIs after. The OK button returns the checked row's coordinates and address with
 * RESULT_OK.
 */
package com.teldatix.guardiancloud.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.activity.InputWearerInfoActivity;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaiduMapPlace extends BaseActivity implements OnGetGeoCoderResultListener {
    static final String TAG = "MainActivity";

    /**
     * ARGB colours for the accuracy circle around the my-location marker; the 0xAA alpha makes
     * both partly transparent.
     */
    private static final int accuracyCircleFillColor = 0xAAFFFF88;
    private static final int accuracyCircleStrokeColor = 0xAA00FF00;

    ListView addressListview;
    MapView mMapView = null;    // 地图View
    BaiduMap mBaiduMap;
    MyAdapter mMyAdapter;
    // UI相关
    TextView mGotoSearchTV;
    // 定位相关
    LocationClient mLocClient;

    GeoCoder mSearch = null; // 搜索模块
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    /**
     * Cleared once the map has been centred, either on the stored position in onCreate or on the
     * first live fix, so later fixes only move the marker.
     */
    boolean isFirstLoc = true;// 是否首次定位
    // Centre set by a tap on a row; a map stop at exactly this centre is not reverse geocoded.
    LatLng mTappedCentre = null;
    /**
     * Set by getLastLocation before the map is built; null when no stored row exists for the
     * device, which makes onCreate start live location instead.
     */
    LatLng mUserLastLatLng = null;
    /**
     * The same list object is handed to MyAdapter, so it must be changed in place; index 0 is the
     * reverse-geocoded address after each successful result.
     */
    List<PoiInfo> mPoiInfoList = new ArrayList<PoiInfo>();

    /**
     * Message codes understood by MyHandler.handleMessage.
     */
    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DIS_PROGRESS_DIALOG = 2;
    public static final int UPDATE_PROGRESS_DIALOG_MSG = 3;

    public final MyHandler mHandler = new MyHandler(this);


    /**
     * Drives at most one ProgressDialog from queued messages. The activity is held weakly so
     * pending messages don't keep it alive, and messages that arrive after it is collected are
     * dropped.
     */
    public static class MyHandler extends Handler {
        ProgressDialog dialog = null;

        private final WeakReference<Context> mActivity;

        public MyHandler(Context activity) {
            mActivity = new WeakReference<Context>(activity);
        }

        /**
         * Cancels and forgets the dialog so the next SHOW or UPDATE message builds a fresh one.
         */
        public void releaseDialog() {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    if (dialog == null) {
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage("请稍后...");
                    }
                    dialog.show();
                    break;
                case DIS_PROGRESS_DIALOG:
                    // A SHOW still waiting in the queue would otherwise reopen the dialog right
                    // after this dismiss.
                    removeMessages(SHOW_PROGRESS_DIALOG);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                case UPDATE_PROGRESS_DIALOG_MSG:
                    // The text travels in the message Bundle under MSG_CONTENT; an UPDATE with no
                    // dialog open creates and shows one.
                    String str = msg.getData().getString("MSG_CONTENT");
                    if (dialog == null) {
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                    }
                    dialog.setMessage(str);
                    dialog.show();
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View customActionbar = this.initActionbar(R.layout.custom_actionbar_layout);

        ((TextView) customActionbar.findViewById(R.id.custom_actionbar_title)).setText(R.string.position);
        ((ImageView) customActionbar.findViewById(R.id.custom_actionbar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        TextView mNext = (TextView) customActionbar.findViewById(R.id.custom_actionbar_menu_1);
        mNext.setVisibility(View.VISIBLE);
        mNext.setText(R.string.ok);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedItemPosition gives -1 when no row is checked, so OK does nothing until
                // a row is chosen.
                int checkedPos = addressListview.getCheckedItemPosition();
                if (-1 == checkedPos) {
                    return;
                }

                // Also rejects a checked position that no longer fits the list, e.g. after the
                // list was cleared and refilled with fewer rows.
                if (checkedPos < 0 || checkedPos >= mPoiInfoList.size()) {
                    return;
                }

                PoiInfo info = mPoiInfoList.get(checkedPos);

                Intent intent = new Intent();
                // The coordinate keys are the same ones onActivityResult reads back from
                // BaiduMapSearchPlace.
                intent.putExtra("LatLng_lat", info.location.latitude);
                intent.putExtra("LatLng_lng", info.location.longitude);
                intent.putExtra("LocateAddr", info.address);
                intent.setClass(BaiduMapPlace.this, InputWearerInfoActivity.class);
                setResult(RESULT_OK, intent);
                BaiduMapPlace.this.finish();
            }
        });

        setContentView(R.layout.map_place);
        // 获取传过来的 device data
        Intent intent = getIntent();
        // A missing extra gives device id 0. The lookup must run here, before the map set-up,
        // because the branch below depends on mUserLastLatLng.
        int devid = intent.getIntExtra("DEV_DID", 0);
        getLastLocation(devid);

        mMapView = (MapView) findViewById(R.id.bmapView);

        addressListview = (ListView) findViewById(R.id.address_listview);
        mMyAdapter = new MyAdapter(BaiduMapPlace.this, mPoiInfoList);
        addressListview.setAdapter(mMyAdapter);

        addressListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The tapped row's location is remembered so the map stop caused by centring on it
                // is not reverse geocoded. Geocoding it would replace the list the user is picking
                // from. The false argument skips the search for the same reason.
                PoiInfo info = mPoiInfoList.get(pos);
                mTappedCentre = info.location;
                setUserMapCenter(info.location, false);
            }
        });

        mGotoSearchTV = (TextView) findViewById(R.id.goto_search);
        mGotoSearchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(BaiduMapPlace.this, BaiduMapSearchPlace.class);
                // Request code 1; onActivityResult does not check the code, only resultCode and
                // the coordinate extras.
                startActivityForResult(intent, 1);
            }
        });
        // 地图初始化
        mBaiduMap = mMapView.getMap();
        // 初始化搜索模块，注册搜索事件监听
        mSearch = GeoCoder.newInstance();
        // This activity receives both forward and reverse geocode results.
        mSearch.setOnGetGeoCodeResultListener(this);
        // 地图移动监听
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param status 地图状态改变开始时的地图状态
             */
            public void onMapStatusChangeStart(MapStatus status) {
            }

            /**
             * 地图状态变化中
             * @param status 当前地图状态
             */
            public void onMapStatusChange(MapStatus status) {
            }

            /**
             * 地图状态改变结束
             * @param status 地图状态改变结束后的地图状态
             */
            public void onMapStatusChangeFinish(MapStatus status) {
                // Each time the map stops moving, except on the centre of a tapped row, the new
                // centre is reverse geocoded, and the result rebuilds the address list.
                LatLng latlngTarget = mBaiduMap.getMapStatus().target;
                // Exact double comparison: the stop is skipped only if the map target equals the
                // row's location bit for bit; any other centre is geocoded as usual.
                if (mTappedCentre != null && mTappedCentre.latitude == latlngTarget.latitude
                        && mTappedCentre.longitude == latlngTarget.longitude) {
                    return;
                }
                // The skip lasts only until the map stops somewhere else, so a later stop back at
                // the same spot is geocoded.
                mTappedCentre = null;
                ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(latlngTarget);
                mSearch.reverseGeoCode(option);
            }

            public void onMapStatusChangeStart(MapStatus mapStatus,
                                               int reason) {
            }
        });


        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 定位初始化
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // The second argument enables direction display on the marker; the two colours tint the
        // accuracy circle.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker,
                accuracyCircleFillColor, accuracyCircleStrokeColor));

        // With a stored position the map centres and geocodes at once, and no LocationClient is
        // created, so mLocClient stays null.
        if (mUserLastLatLng != null) {
            isFirstLoc = false;

            // 设置地图中心点
            setUserMapCenter(mUserLastLatLng, true);
        } else {
            mLocClient = null;
            try {
                // Any constructor exception is rethrown unchecked, so onCreate fails rather than
                // continuing with a null client.
                mLocClient = new LocationClient(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            // Fixes are requested in gcj02 coordinates and repeat every 1000 ms until onDestroy
            // stops the client.
            option.setCoorType("gcj02");// 设置坐标类型
            option.setScanSpan(1000);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    /**
     * Queries the Locations table for rows with this did and uses only the first row's latitude
     * and longitude. With a null cursor or no rows, mUserLastLatLng keeps its previous value, null
     * on first use. The cursor is closed in both cases.
     */
    public void getLastLocation(int devid) {
        HealthControl mHControl = HealthControl.getInstance();
        String selection = "did=" + devid;
        Cursor cursor = mHControl.getDataByURI(selection, HealthSettings.Locations.CONTENT_URI);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int latindex = cursor.getColumnIndex("latitude");
                int lngindex = cursor.getColumnIndex("longitude");
                double lat = cursor.getDouble(latindex);
                double lng = cursor.getDouble(lngindex);
                mUserLastLatLng = new LatLng(lat, lng);
            }
            cursor.close();

        }
    }

    /**
     * Moves the map to cenpt at zoom 18. It reverse geocodes cenpt only when bneedsearch is true,
     * which refills the address list.
     */
    private void setUserMapCenter(LatLng cenpt, boolean bneedsearch) {

        // 定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
                .zoom(18).build();
        // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        // 改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        if (bneedsearch) {
            ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(cenpt);
            mSearch.reverseGeoCode(option);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK) {
            // -999 is outside the valid latitude and longitude ranges, so it marks a missing
            // extra; either one missing leaves the map unchanged.
            double lat = data.getDoubleExtra("LatLng_lat", -999);
            double lng = data.getDoubleExtra("LatLng_lng", -999);

            if (lat == -999 || lng == -999) {
                return;
            }

            LatLng cenpt = new LatLng(lat, lng);

            // True so the returned place also rebuilds the address list.
            setUserMapCenter(cenpt, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
    }

    /**
     * The location client is stopped before the map is destroyed.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null)
            mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mSearch.destroy();
        mMapView.onDestroy();
        // Nulling the view is the signal checked by the location listener and both geocode
        // callbacks, so results arriving after destruction are ignored.
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 地图移动到地理编码结果的位置
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // Results can arrive after the activity starts finishing; touching the destroyed map then
        // is avoided.
        if (isFinishing() || mMapView == null) {
            return;
        }

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(result.getLocation());
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (isFinishing() || mMapView == null) {
            return;
        }
        // A failed or null result only shows a toast; the current list and checked row stay as
        // they were.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(BaiduMapPlace.this, R.string.failed_to_find_the_result, Toast.LENGTH_LONG)
                    .show();
        } else {
            // Removes overlays and recentres on the geocoded point.
            mBaiduMap.clear();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));

            PoiInfo info = new PoiInfo();
            info.address = result.getAddress();
            info.location = result.getLocation();
            // The row title joins city, district, street and street number. For example, "A", "B",
            // "C Rd" and "5" give "A  B  C Rd5", since there is no separator before the number.
            info.name = result.getAddressDetail().city + "  " + result.getAddressDetail().district + "  " + result.getAddressDetail().street + result.getAddressDetail().streetNumber;

            // Cleared and refilled in place because MyAdapter holds this same list object.
            mPoiInfoList.clear();
            mPoiInfoList.add(info);

            List<PoiInfo> SearchInfoList = result.getPoiList();
            if (SearchInfoList != null) {
                for (int i = 0; i < SearchInfoList.size(); i++) {
                    PoiInfo tmpPoiInfo = SearchInfoList.get(i);
                    mPoiInfoList.add(tmpPoiInfo);
                    Log.i("test", "address=" + tmpPoiInfo.address + ", city=" + tmpPoiInfo.city + ", name=" + tmpPoiInfo.name);

                }
            }

            // The adapter reads the list directly, so it must be told the rows changed before the
            // check below.
            mMyAdapter.notifyDataSetChanged();

            addressListview.requestFocus();
            // Checking row 0, the geocoded address, lets OK return a result without a tap.
            addressListview.setItemChecked(0, true);
            addressListview.setSelection(0);
            addressListview.smoothScrollToPosition(0);
        }
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // 首次定位时将地图移到当前位置
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Shows each PoiInfo as a title (name) and summary (address); row ids are simply positions.
     */
    class MyAdapter extends BaseAdapter {
        Context mContext;
        List<PoiInfo> mList;

        public MyAdapter(Context context, List<PoiInfo> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Recycled rows are reused; a new row is inflated only when none is passed in.
            if (null == view) {
                view = inflater.inflate(R.layout.title_summary, viewGroup, false);
            }

            PoiInfo info = mList.get(i);

            TextView tv = (TextView) view.findViewById(R.id.title);
            tv.setText(info.name);

            tv = (TextView) view.findViewById(R.id.summary);
            tv.setText(info.address);

            return view;
        }
    }
}
