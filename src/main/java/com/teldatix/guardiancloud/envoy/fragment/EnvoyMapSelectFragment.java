/*
 * Shows a map centred on a monitored member, loads nearby envoys from the app server and lets the
 * user pick one for the purchase screen. When a member with a usable position is set (constructor
 * or updateSelectedMem) or the fragment resumes, updateWatchMarker draws the member's head marker
 * and envoyModelSyncRequest posts a query around that point. On a successful reply,
 * successSyncEnvoyList parses the list, overlayEnvoyModelList groups envoys standing at nearly the
 * same spot, and updateEnvoyMarker redraws every marker. Panning the map schedules, after a
 * one-second debounce through mHandler, a reverse geocode and a new query around the new centre.
 * Tapping an envoy marker fills a popup built once by initPop, and choosing a single envoy calls
 * getEnvoyInfo, whose reply successGetEnvoy forwards to BuyEnvoyActivity.
 */
package com.teldatix.guardiancloud.envoy.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.teldatix.guardiancloud.EnvoyListActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.activity.InputWearerInfoActivity;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.envoy.BuyEnvoyActivity;
import com.teldatix.guardiancloud.envoy.EnvoyModel;
import com.teldatix.guardiancloud.fragment.BaseFragment;
import com.teldatix.guardiancloud.location.BaiduMapSearchPlace;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监护人手机端-法时服务-选择监护人Fragment
 */
public class EnvoyMapSelectFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, OnGetGeoCoderResultListener {
	private static final String TAG = "EnvoyMapSelectFragment";
	/**
	 * Message code for the debounced "map stopped moving" work; posted by onMapStatusChangeFinish
	 * and removed again in onDestroy.
	 */
	private static final int MAP_STATUS_CHANGE = 1;
	/**
	 * Title given to the member's own marker so the marker click listener can tell it from envoy
	 * markers, whose titles are built from envoyid.
	 */
	private static final String FLAG_STR = "STR";
	TextView mGotoSearchTxt = null;
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	GeoCoder mSearch = null;
	private View ll_envoy_detail;
	private ListView lv_envoy_list;
	private TextView lv_envoy_list_title;
	/**
	 * Groups of envoys whose lat and lng each differ by less than 0.0001 from the group's first
	 * envoy; each inner list becomes one marker, built by overlayEnvoyModelList and read by
	 * updateEnvoyMarker.
	 */
	private List<List<EnvoyModel>> mOverlapEnvoyModelList = new ArrayList<List<EnvoyModel>>();

	private LayoutInflater mFactory;

	TextView mNameTxt;
	TextView mAgeTxt;
	TextView mSexTxt;
	TextView mViewTxt;
	ImageView headImg;
	TextView mCancleTxt;
	/**
	 * Indexed directly by EnvoyModel.getSex() in updatePop, so the server's sex values must be
	 * valid indices into this array.
	 */
	String[] sexArray;
	/**
	 * Format string taking the member's name, shown as a toast when the member's own marker is
	 * tapped.
	 */
	String theAddress;

	/**
	 * Flat envoy list from the latest server reply; created in onCreateView, so the methods that
	 * clear it need the view to exist, and overlayEnvoyModelList empties it while grouping.
	 */
	List<EnvoyModel> envoyModelList;
	MemberBean member = null;
	/**
	 * Handle of the most recent envoy-list request, cancelled in onItemClick and onDestroy; each
	 * new request overwrites it without cancelling the previous one.
	 */
	RequestHandle mRequestHandle;

	/**
	 * Marker icon made from the member's rounded head photo; null when no usable photo exists, and
	 * recycled before being replaced and in onDestroy.
	 */
	BitmapDescriptor bdMemUseHead = null;
	Marker mMemMarker = null;
	/**
	 * Default head icon and the envoy group icons are created when the fragment object is built
	 * and recycled in onDestroy.
	 */
	BitmapDescriptor bdMemDefHead = BitmapDescriptorFactory
			.fromResource(R.drawable.default_man_img);
	/**
	 * bdEnvoy1, bdEnvoy2, bdEnvoy3 and bdEnvoy3M are picked by group size: 1, 2, 3, and more than
	 * 3 envoys at one spot.
	 */
	BitmapDescriptor bdEnvoy1 = BitmapDescriptorFactory
			.fromResource(R.drawable.envoy_map);
	BitmapDescriptor bdEnvoy2 = BitmapDescriptorFactory
			.fromResource(R.drawable.enovy_map_2);
	BitmapDescriptor bdEnvoy3 = BitmapDescriptorFactory
			.fromResource(R.drawable.enovy_map_3);
	BitmapDescriptor bdEnvoy3M = BitmapDescriptorFactory
			.fromResource(R.drawable.enovy_map_3m);

	/**
	 * With this constructor member stays null, so onResume draws nothing until updateSelectedMem
	 * supplies a member.
	 */
	public EnvoyMapSelectFragment() {
	}

	public EnvoyMapSelectFragment(MemberBean member) {
		this.member = member;
	}

	/**
	 * Bound to the looper of the thread that builds the fragment; only MAP_STATUS_CHANGE triggers
	 * work, other codes fall through to the default handling.
	 */
	final private Handler mHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAP_STATUS_CHANGE:
				onMapStatusChange();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs one second after the last pan ends and does nothing while the fragment is hidden. The
	 * reverse geocode answers asynchronously in onGetReverseGeoCodeResult, while the envoy query
	 * answers through successSyncEnvoyList; any exception from either is caught and logged so the
	 * handler keeps running.
	 */
	private void onMapStatusChange() {
		if (!isVisible()) {
			return;
		}

		try {
			LatLng ct = mBaiduMap.getMapStatus().target;

			ReverseGeoCodeOption option = new ReverseGeoCodeOption();
			option.location(ct);
			mSearch.reverseGeoCode(option);

			envoyModelList.clear();
			envoyModelSyncRequest(true, ct);

		} catch (Exception e) {
			HealthDayLog.e(TAG, "-->onMapStatusChange===" + e.toString());
		}
	}

	/**
	 * Replaces the current member and redraws for it. If the fragment is not attached or member is
	 * null, the map is cleared and the popup hidden; with a usable position the marker, popup and
	 * envoy query are set up around it; otherwise the map is cleared and the user is asked to fill
	 * in the member's address.
	 */
	public void updateSelectedMem(MemberBean bean) {
		member = bean;
		HealthDayLog.e(TAG, "-->updateSelectedMem===" + member.getLat() + ", "
				+ member.getLng());

		if (!this.isAdded() || member == null) {
			mBaiduMap.clear();
			if (pop != null) {
				pop.setVisibility(View.INVISIBLE);
			}
			return;
		}

		// A coordinate of -999 (the default used for missing extras in onActivityResult) or 0
		// counts as no position; for example lat 30.5, lng 0 goes to the address prompt.
		if (bean.getLat() != -999 && bean.getLng() != -999 && bean.getLat() != 0
				&& bean.getLng() != 0) {
			LatLng point = new LatLng(bean.getLat(), bean.getLng());
			updateWatchMarker(point);
			// initPop only builds the popup the first time; on later calls this point is ignored
			// and updatePop repositions it.
			initPop(point);
			envoyModelSyncRequest(true, point);

		} else {
			mBaiduMap.clear();

			showTipDialog(member);
			if (pop != null) {
				pop.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Asks the user to complete the member's address: the message is formatted with the member
	 * name and the address label, and the positive button opens InputWearerInfoActivity.
	 */
	public void showTipDialog(final MemberBean member) {
		String message = getString(R.string.please_complete_info);
		String info = getString(R.string.address);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.basic_information);
		builder.setMessage(String.format(message, member.getName(), info));

		builder.setPositiveButton(R.string.goto_complete,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								InputWearerInfoActivity.class);

						Bundle bundle = new Bundle();

						// IMEI identifies the wearer to edit, and JUMPPAGE "ENVOY_SEL" is passed
						// along to the input screen.
						intent.putExtra("IMEI", member.getImei());
						intent.putExtra("JUMPPAGE", "ENVOY_SEL");
						// The bundle is empty, so putExtras adds nothing beyond the two extras
						// above.
						intent.putExtras(bundle);

						startActivity(intent);
					}
				});

		// Cancel only dismisses the dialog; the map stays cleared.
		builder.setNegativeButton(android.R.string.cancel,
				(dialog, which) -> {
				});
		Dialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Replaces the member marker: the old marker is removed and its photo icon recycled before a
	 * new icon is made, so only one member marker and one photo bitmap are held at a time. The
	 * photo comes from the local profile folder; if the name is null, the file is missing or
	 * decoding returns null, the default head icon is used, and the camera then animates to the
	 * point.
	 */
	public void updateWatchMarker(LatLng point) {

		if (mMemMarker != null) {
			mMemMarker.remove();
			mMemMarker = null;
		}

		if (bdMemUseHead != null) {
			bdMemUseHead.recycle();
			bdMemUseHead = null;
		}

		String headPicName = member.getHeadPicName();
		if (headPicName != null) {
			File imgFile = new File(Util.LOCAL_PIC_PROFILE_PATH, headPicName);
			if (imgFile.exists()) {
				// 使用圆角图像
				Bitmap bitmap = Util.getRoundedCornerBitmap(imgFile.getPath());
				if (bitmap != null) {
					bdMemUseHead = BitmapDescriptorFactory.fromBitmap(bitmap);
				}
			}
		}

		if (bdMemUseHead != null) {
			OverlayOptions icon = new MarkerOptions().position(point)
					.icon(bdMemUseHead).zIndex(1).draggable(true)
					.title(FLAG_STR);
			// zIndex 1 keeps the member marker below the envoy markers, which start at zIndex 2.
			mMemMarker = (Marker) mBaiduMap.addOverlay(icon);

		} else {
			OverlayOptions icon = new MarkerOptions().position(point)
					.icon(bdMemDefHead).zIndex(1).draggable(true)
					.title(FLAG_STR);
			mMemMarker = (Marker) mBaiduMap.addOverlay(icon);
		}

		// 设置地图概览
		// 设置地图坐标中心点和比例尺
		MapStatus.Builder status = new MapStatus.Builder();
		// Zoom 18 centred on the member's position.
		status.target(point).zoom(18f);
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory
				.newMapStatus(status.build());
		mBaiduMap.animateMapStatus(statusUpdate);
	}

	/**
	 * Redraws every overlay from scratch and returns early while the fragment is hidden. clear()
	 * also removes the member marker, so it is added again with the cached photo icon (or the
	 * default) before the envoy groups; this check only excludes -999, not 0.
	 */
	public void updateEnvoyMarker() {
		if (!isVisible()) {
			return;
		}

		mBaiduMap.clear();

		// 设置被监护人头像
		if (member != null && member.getLat() != -999
				&& member.getLng() != -999) {
			LatLng point = new LatLng(member.getLat(), member.getLng());

			if (bdMemUseHead != null) {
				try {
					OverlayOptions icon = new MarkerOptions().position(point)
							.icon(bdMemUseHead).zIndex(1).draggable(true)
							.title(FLAG_STR);
					mMemMarker = (Marker) mBaiduMap.addOverlay(icon);
				} catch (Exception e) {
					HealthDayLog.e(TAG, "=updateEnvoyMarker()==" + e.toString());
				}
			} else {
				try {
					OverlayOptions icon = new MarkerOptions().position(point)
							.icon(bdMemDefHead).zIndex(1).draggable(true)
							.title(FLAG_STR);
					mMemMarker = (Marker) mBaiduMap.addOverlay(icon);
				} catch (Exception e) {
					HealthDayLog.e(TAG, "=updateEnvoyMarker()==" + e.toString());
				}

			}
		}

		// Each group becomes one marker at its first envoy's position, and its list travels in the
		// marker's extraInfo bundle so updatePop can read it back on tap.
		try {
			// 设置监护人标志
			for (int i = 0; i < mOverlapEnvoyModelList.size(); i++) {
				List<EnvoyModel> list = mOverlapEnvoyModelList.get(i);
				if (list == null || list.isEmpty())
					continue;

				EnvoyModel data = list.get(0);
				LatLng point = new LatLng(data.lat, data.lng);

				Bundle bundle = new Bundle();
				bundle.putSerializable("list", (Serializable) list);

				// zIndex i + 2 stacks later groups above earlier ones and all of them above the
				// member marker; for example the third group gets zIndex 4.
				MarkerOptions icon = new MarkerOptions().position(point)
						.zIndex(i + 2).draggable(true).title(data.envoyid + "")
						.extraInfo(bundle);

				// A group of 2 gets bdEnvoy2, while a group of 5 falls to default and gets
				// bdEnvoy3M.
				switch (list.size()) {
				case 1:
					icon.icon(bdEnvoy1);
					break;
				case 2:
					icon.icon(bdEnvoy2);
					break;
				case 3:
					icon.icon(bdEnvoy3);
					break;
				default:
					icon.icon(bdEnvoy3M);
					break;
				}

				mBaiduMap.addOverlay(icon);
			}

		} catch (Exception e) {
			HealthDayLog.e(TAG, "=updateEnvoyMarker()==" + e.toString());
		}
	}

	/**
	 * Loads the string resources used later, inflates the layout, creates envoyModelList and the
	 * geocoder, and wires the search link, map pan listener and marker click listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HealthDayLog.i(TAG, "=onCreateView()====");

		sexArray = getResources().getStringArray(R.array.wearer_sex_array);

		theAddress = getString(R.string.the_address);

		View view = inflater.inflate(R.layout.fragment_envoy_map_select, null);

		mFactory = LayoutInflater.from(getActivity());
		envoyModelList = new ArrayList<EnvoyModel>();

		mGotoSearchTxt = (TextView) view.findViewById(R.id.goto_search);
		// Opens the place search screen; its chosen point comes back in onActivityResult.
		mGotoSearchTxt.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getContext(), BaiduMapSearchPlace.class);
			startActivityForResult(intent, 1);
		});

		Log.i("baidu", "=====onCreateView====");
		// 获取地图控件引用
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// The geocoder's results come back to this fragment through onGetGeoCodeResult and
		// onGetReverseGeoCodeResult; it is destroyed in onDestroy.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			// (mapStatus,int)
			// onMapStatusChangeStart:地图状态改变开始

			@Override
			public void onMapStatusChangeStart(MapStatus status, int reason) {
			}

			// onMapStatusChangeStart:地图状态改变开始
			@Override
			public void onMapStatusChangeStart(MapStatus status) {

			}

			// onMapStatusChangeFinish:地图状态改变结束
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Dropping any pending message before posting a new one debounces panning: three
				// pans within a second yield one query, one second after the last.
				mHandler.removeMessages(MAP_STATUS_CHANGE);
				mHandler.sendEmptyMessageDelayed(MAP_STATUS_CHANGE, 1000);
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}
		});

		// The member's own marker (title FLAG_STR) shows an address toast; any other marker opens
		// the envoy popup. Returning true consumes the click.
		mBaiduMap.setOnMarkerClickListener(marker -> {
			Log.i("test", "onClick====marker");
			if (FLAG_STR.equals(marker.getTitle())) {
				showToast(String.format(theAddress, member.getName()));
			} else {
				updatePop(marker);
			}
			return true;
		});

		return view;
	}

	/**
	 * 初始化点击listview项的弹出框
	 */
	private void initPop(LatLng point) {
		// Builds the popup once and attaches it to the map view in map mode at the given point,
		// hidden; later calls return without doing anything, and updatePop moves it.
		Log.i("baidu", "=====initPop====" + point);
		if (pop == null) {
			pop = View.inflate(getActivity(), R.layout.envoy_map_info, null);
			LayoutParams layoutParam = new MapViewLayoutParams.Builder()
					.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
					.position(point).width(LayoutParams.WRAP_CONTENT) // 不指定控件宽高无效
					.height(LayoutParams.WRAP_CONTENT).build();
			mMapView.addView(pop, layoutParam);
			pop.setVisibility(View.INVISIBLE);

			ll_envoy_detail = pop.findViewById(R.id.ll_envoy_detail);
			lv_envoy_list = (ListView) pop.findViewById(R.id.lv_envoy_list);
			lv_envoy_list_title = (TextView) pop
					.findViewById(R.id.lv_envoy_list_title);

			popEnvoyAdapter = new PopEnvoyAdapter();
			lv_envoy_list.setAdapter(popEnvoyAdapter);

			// Picking a name from the multi-envoy list fetches that envoy's details and hides the
			// popup.
			lv_envoy_list.setOnItemClickListener((parent, itemView, position, id) -> {
				EnvoyModel envoy = (EnvoyModel) parent.getAdapter()
						.getItem(position);
				getEnvoyInfo(envoy.getId());
				pop.setVisibility(View.INVISIBLE);
			});

			headImg = (ImageView) pop.findViewById(R.id.img);
			mNameTxt = (TextView) pop.findViewById(R.id.name_text);
			mAgeTxt = (TextView) pop.findViewById(R.id.age_text);
			mSexTxt = (TextView) pop.findViewById(R.id.sex_text);
			mCancleTxt = (TextView) pop.findViewById(R.id.btn_cancle);
			mCancleTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("test", "onClick====" + v);
					pop.setVisibility(View.INVISIBLE);
				}
			});
			mViewTxt = (TextView) pop.findViewById(R.id.btn_view);
			// The tag holds the group set by updatePop: one envoy goes straight to getEnvoyInfo,
			// several open EnvoyListActivity with the list and, if known, the member's IMEI.
			mViewTxt.setOnClickListener(view -> {
				List<EnvoyModel> list = (List<EnvoyModel>) view.getTag();
				if (list == null || list.isEmpty()) {
					return;
				}

				if (list.size() == 1) {
					getEnvoyInfo(list.get(0).getId());
				} else {
					Intent intent = new Intent(getActivity(),
							EnvoyListActivity.class);
					intent.putExtra("EnvoyList", (Serializable) list);
					if (member != null) {
						intent.putExtra("IMEI", member.getImei());
					}
					startActivity(intent);
				}
				pop.setVisibility(View.INVISIBLE);
			});
		}

	}

	/**
	 * Null until initPop runs; the popup views below are found only inside it.
	 */
	private View pop = null;

	/**
	 * 更新弹出框信息
	 *
	 * @param marker
	 */
	private void updatePop(final Marker marker) {
		// pop, mViewTxt and the list views are created only in initPop. Envoy markers can exist
		// without it (a member without location whose map was panned), so it is built here first
		// if needed; initPop builds the popup only once.
		Log.i("test", "updatePop====marker");
		initPop(marker.getPosition());

		// The group list stored by updateEnvoyMarker; a null or empty list leaves the popup as it
		// was.
		List<EnvoyModel> list = (List<EnvoyModel>) marker.getExtraInfo()
				.getSerializable("list");
		if (list == null || list.size() <= 0) {
			return;
		}

		// Moves the shared popup to the tapped marker, with yOffset -20 shifting it from the
		// marker's anchor.
		LayoutParams layoutParam = new MapViewLayoutParams.Builder()
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
				.position(marker.getPosition())
				.width(LayoutParams.WRAP_CONTENT) // 不指定控件宽高无效
				.height(LayoutParams.WRAP_CONTENT).yOffset(-20).build();
		mMapView.updateViewLayout(pop, layoutParam);
		pop.setVisibility(View.VISIBLE);

		// Stored on the view button so its click handler knows which group is shown.
		mViewTxt.setTag(list);

		// One envoy shows the detail panel with name, sex and photo; several show the name list
		// instead.
		if (list.size() == 1) {
			EnvoyModel data = list.get(0);

			ll_envoy_detail.setVisibility(View.VISIBLE);
			lv_envoy_list.setVisibility(View.GONE);

			mNameTxt.setText(data.fullname);
			mSexTxt.setText(sexArray[data.getSex()]);

			lv_envoy_list_title.setVisibility(View.GONE);
			// 更新头像
			if (data.getPhoto() != null) {
				ImageUtil.getInstance().loadImage(getActivity(),
						data.getPhoto(), headImg);
			} else {
				headImg.setImageResource(R.drawable.default_man_img);
			}
		} else {
			ll_envoy_detail.setVisibility(View.GONE);
			lv_envoy_list.setVisibility(View.VISIBLE);
			// Swaps the adapter's list for this group.
			popEnvoyAdapter.setList(list);
		}
		Log.i("test", "updatePop====marker===VISIBLE");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result is used; lat or lng missing from the extras default to -999 and are
		// skipped.
		if (resultCode == Activity.RESULT_OK) {
			double latitude = data.getDoubleExtra("LatLng_lat", -999);
			double longitude = data.getDoubleExtra("LatLng_lng", -999);

			if (latitude != -999 && longitude != -999) {
				LatLng point = new LatLng(latitude, longitude);

				// Jumps the map to the chosen place and reverse geocodes it.
				setUserMapCenter(point, true);
			}
		}
	}

	/**
	 * Sets the map centre at zoom 18 without animation; with manualMoveMap true it also requests a
	 * reverse geocode, answered in onGetReverseGeoCodeResult.
	 */
	private void setUserMapCenter(LatLng ptCenter, boolean manualMoveMap) {
		MapStatusUpdate u = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(ptCenter)
						.zoom(18.0f).build());
		mBaiduMap.setMapStatus(u);

		if (manualMoveMap) {
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		}
	}

	/** 监护人ListView适配器 */
	private PopEnvoyAdapter popEnvoyAdapter;

	/**
	 * Backs the multi-envoy name list in the popup, one name per row.
	 */
	private class PopEnvoyAdapter extends BaseAdapter {
		private List<EnvoyModel> list = new ArrayList<EnvoyModel>();

		/**
		 * Keeps the given list reference, refreshes the rows, then recomputes the ListView height
		 * through Util.setListViewHeightBasedOnChildren.
		 */
		public void setList(List<EnvoyModel> list) {
			this.list = list;
			this.notifyDataSetChanged();

			Util.setListViewHeightBasedOnChildren(lv_envoy_list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = mFactory.inflate(R.layout.item_poplist_textview,
					null);
			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			EnvoyModel data = list.get(position);
			tv.setText(data.fullname);
			return convertView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onDestroy() {
		HealthDayLog.e(TAG, "-->onDestroy");
		mHandler.removeMessages(MAP_STATUS_CHANGE);
		mHandler.removeMessages(MAP_STATUS_CHANGE);

		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}

		if (bdMemUseHead != null) {
			bdMemUseHead.recycle();
		}

		bdMemDefHead.recycle();
		bdEnvoy1.recycle();
		bdEnvoy2.recycle();
		bdEnvoy3.recycle();
		bdEnvoy3M.recycle();

		if (mSearch != null) {
			mSearch.destroy();
		}

		mMapView.onDestroy();
		mMapView = null;

		super.onDestroy();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();

		if (member != null && member.getLat() != -999
				&& member.getLng() != -999 && member.getLat() != 0
				&& member.getLng() != 0) {
			LatLng point = new LatLng(member.getLat(), member.getLng());
			updateWatchMarker(point);

			envoyModelList.clear();
			envoyModelSyncRequest(true, point);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HealthDayLog.i(TAG, "=onItemClick====");
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}

		EnvoyModel item = envoyModelList.get((int) id);

		Intent intent = new Intent();
		intent.setClass(getActivity(), BuyEnvoyActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("EnvoyModel", item);
		intent.putExtras(bundle);

		startActivity(intent);

	}

	/**
	 * Builds the request from the base JSON for code 303 and a body with the member's communityid,
	 * the centre lng and lat, ranges of 0.2, p 50 and s 0, then posts it to the app server.
	 * synchronized covers only building and sending; the reply arrives later in the handler, and
	 * member must be non-null here.
	 */
	public synchronized void envoyModelSyncRequest(boolean down, LatLng ll) {
		HealthDayLog.i(TAG, "envoyModelSyncRequest()");

		String jsonData = null;
		try {
			JSONObject json = HealthDayApplication.getBaseJson(303);
			JSONObject body = new JSONObject();

			body.put("communityid", member.getCommunityid());
			body.put("lng", ll.longitude);
			body.put("lat", ll.latitude);
			body.put("latrange", 0.2);
			body.put("lngrange", 0.2);
			body.put("p", 50);
			body.put("s", 0);
			json.put("body", body);

			jsonData = json.toString();
			HealthDayLog.i(TAG, "==envoyModelSyncRequest=jsonData=>" + jsonData);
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

		// On status 0 body.list goes to successSyncEnvoyList; an empty body, a non-zero status or
		// a JSON error leaves the current markers as they are.
		mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER,
				entity, "application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						if (responseBody.length > 0) {
							String result = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + result);
							try {
								JSONObject jsonObj = new JSONObject(result);
								int status = jsonObj.getInt("status");

								if (status == 0) { // 业务处理成功

									JSONObject subBody = jsonObj
											.getJSONObject("body");

									JSONArray array = subBody
											.getJSONArray("list");

									successSyncEnvoyList(array);
								}

							} catch (JSONException e1) {
								HealthDayLog.e(TAG,
										"========e1===" + e1.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
					}
				});
	}

	/**
	 * Same request flow as envoyModelSyncRequest but with base code 73 and no communityid; its
	 * reply also feeds successSyncEnvoyList and its handle replaces mRequestHandle.
	 */
	public synchronized void envoyModelSyncRequestBak(boolean down, LatLng ll) {
		HealthDayLog.i(TAG, "envoyModelSyncRequest()");

		String jsonData = null;
		try {
			JSONObject json = HealthDayApplication.getBaseJson(73);
			JSONObject body = new JSONObject();

			body.put("lng", ll.longitude);
			body.put("lat", ll.latitude);
			body.put("latrange", 0.2);
			body.put("lngrange", 0.2);
			body.put("p", 50);
			body.put("s", 0);
			json.put("body", body);

			jsonData = json.toString();
			HealthDayLog.i(TAG, "==envoyModelSyncRequest=jsonData=>" + jsonData);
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

		mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER,
				entity, "application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						if (responseBody.length > 0) {
							String result = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + result);
							try {
								JSONObject jsonObj = new JSONObject(result);
								int status = jsonObj.getInt("status");

								if (status == 0) { // 业务处理成功

									JSONObject subBody = jsonObj
											.getJSONObject("body");

									JSONArray array = subBody
											.getJSONArray("list");

									successSyncEnvoyList(array);
								}

							} catch (JSONException e1) {
								HealthDayLog.e(TAG,
										"========e1===" + e1.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
					}
				});

	}

	/**
	 * Requests one envoy's details with base code 75 and body uid = id. The returned handle is not
	 * kept, so onDestroy cannot cancel it; on status 0 the body goes to successGetEnvoy together
	 * with the requested id.
	 */
	public synchronized void getEnvoyInfo(final int id) {

		String jsonData = null;
		try {
			JSONObject json = HealthDayApplication.getBaseJson(75);
			JSONObject body = new JSONObject();

			body.put("uid", id);
			json.put("body", body);

			jsonData = json.toString();
			HealthDayLog.i(TAG, "==getEnvoyInfo=jsonData=>" + jsonData);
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

		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						if (responseBody.length > 0) {
							String result = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + result);
							try {
								JSONObject jsonObj = new JSONObject(result);
								int status = jsonObj.getInt("status");

								if (status == 0) { // 业务处理成功
									successGetEnvoy(id,
											jsonObj.getJSONObject("body"));
								}

							} catch (JSONException e1) {
								HealthDayLog
										.e(TAG, "========e1===" + e1.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
					}
				});
	}

	/**
	 * Turns the detail reply into an EnvoyModel with fastjson, writes the requested id back onto
	 * it, adds the member's IMEI and did when a member is set, and opens BuyEnvoyActivity with it.
	 * A null body does nothing; a parse error shows a toast with the exception text.
	 */
	public void successGetEnvoy(int id, JSONObject obj) {

		if (obj != null) {
			try {
				EnvoyModel data = JSON.parseObject(obj.toString(),
						EnvoyModel.class);
				data.setId(id);

				Intent intent = new Intent();
				intent.setClass(getActivity(), BuyEnvoyActivity.class);
				Bundle bundle = new Bundle();

				if (member != null) {
					data.setImei(member.getImei());
					data.setDid(member.getDid());
				}

				bundle.putSerializable("EnvoyModel", data);
				intent.putExtras(bundle);
				startActivity(intent);

			} catch (Exception e) {
				showToast(getString(R.string.data_parsing_exception)
						+ e.toString());
				HealthDayLog.e(TAG, e.toString());
			}
		}
	}

	/**
	 * A null or empty array keeps the previous envoys and markers. Otherwise the list is replaced,
	 * grouped and redrawn; grouping runs even when updateEnvoyMarker then returns early because
	 * the fragment is hidden.
	 */
	public void successSyncEnvoyList(JSONArray array) {

		if (array != null && array.length() > 0) {
			envoyModelList.clear();

			// The parsed list replaces the field's reference, so the clear above acts only on the
			// old list.
			envoyModelList = JSON.parseObject(array.toString(),
					new TypeReference<List<EnvoyModel>>() {
					});

			overlayEnvoyModelList();
			updateEnvoyMarker();
		}
	}

	// 将位置重叠的监护人归为一组
	private void overlayEnvoyModelList() {
		// Grouping is measured against the first remaining envoy only, not chained. With A at lat
		// 0, B at 0.00008 and C at 0.00016 (same lng), B joins A's group, but C is 0.00016 from A
		// and starts its own group. The loop empties envoyModelList and appends each group to
		// mOverlapEnvoyModelList, which is cleared first.
		mOverlapEnvoyModelList.clear();
		while (envoyModelList.size() > 0) {
			List<EnvoyModel> overlayList = new ArrayList<EnvoyModel>();
			EnvoyModel primaryModel = envoyModelList.remove(0);
			overlayList.add(primaryModel);

			List<EnvoyModel> gList = new ArrayList<EnvoyModel>();
			for (EnvoyModel item : envoyModelList) {
				// Both axes must be within 0.0001; an envoy 0.00005 away in lat but 0.0002 away in
				// lng is not grouped.
				if (Math.abs(primaryModel.lat - item.lat) < 0.0001
						&& Math.abs(primaryModel.lng - item.lng) < 0.0001) {
					gList.add(item);
				}
			}

			// Removing the matches keeps each envoy in exactly one group and lets the while loop
			// end once the list is empty.
			envoyModelList.removeAll(gList);
			overlayList.addAll(gList);

			mOverlapEnvoyModelList.add(overlayList);
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		HealthDayLog.e(TAG, "-->onGetGeoCodeResult===");

		if (mBaiduMap == null) {
			return;
		}

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(geoCodeResult
				.getLocation());
		mBaiduMap.animateMapStatus(u);

		showToast(geoCodeResult.getAddress());
	}

	@Override
	public void onGetReverseGeoCodeResult(
			ReverseGeoCodeResult reverseGeoCodeResult) {
		HealthDayLog.e(TAG, "-->onGetReverseGeoCodeResult===");

		if (!isVisible()) {
			return;
		}

		if (reverseGeoCodeResult == null
				|| reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
			// 没找到结果
			showToast(R.string.failed_to_find_the_result);
			return;
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLng(reverseGeoCodeResult.getLocation()));

		// 显示找到的结果
		showToast(reverseGeoCodeResult.getAddressDetail().city
				+ "  "
				+ reverseGeoCodeResult.getAddressDetail().district
				+ "  "
				+ reverseGeoCodeResult.getAddressDetail().street
				+ reverseGeoCodeResult.getAddressDetail().streetNumber);

		// 构造PoiInfo缓存地址
		PoiInfo info = new PoiInfo();
		info.address = reverseGeoCodeResult.getAddress();
		info.location = reverseGeoCodeResult.getLocation();
		info.name = reverseGeoCodeResult.getAddressDetail().city + "  "
				+ reverseGeoCodeResult.getAddressDetail().district + "  "
				+ reverseGeoCodeResult.getAddressDetail().street
				+ reverseGeoCodeResult.getAddressDetail().streetNumber;
	}

}
