/*
 * Drives the home screen: a swipeable row of member heads, a day-long heart-rate chart averaged by
 * hour, tiles for latest steps, blood pressure, blood glucose and location, and an unread-chat
 * badge. Content observers on the health tables post delayed messages to one handler, which
 * re-queries the current member's rows and redraws the matching tile. Swiping the pager switches
 * the service's current device and refreshes every tile through updateAllData. Each resume also
 * runs two chained server queries, the order-status post and then the service-record query, whose
 * counts show or hide a new-item marker. A sync may also trigger an update check that can offer a
 * download.
 */
package com.teldatix.guardiancloud;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.dialog.CustomComplexDialog;
import com.teldatix.guardiancloud.dialog.CustomDialogSingleButton;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.location.BaiduMapActivity;
import com.teldatix.guardiancloud.model.DailyAver;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.push.PushService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen activity; it owns the observers, the receiver and the chart renderer, and every
 * refresh reads the current member from the service singleton and skips when there is none.
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Log tag used by most log calls here; several network methods log under a literal tag string.
	 */
	private final static String TAG = "NewHomeActivity";
	/**
	 * Read from preferences under "userid" in onCreate; sent as the username in checkOrderStatus.
	 */
	private String accountId;
	/**
	 * Time of the last first back press, compared in onKeyDown to detect a second press within two
	 * seconds.
	 */
	private long mExitTime;
	RelativeLayout mPeLayout; //运动布局
	RelativeLayout mBpLayout;  //血压布局
	RelativeLayout mBgLayout;  //血糖布局
	RelativeLayout mManagerLayout; //健康管家布局
	RelativeLayout mRecordLayout; //健康记录布局
	RelativeLayout mEnvoyLayout; //特勤部布局
	RelativeLayout mMineLayout; //我的布局
	RelativeLayout mInformationLayout; //健康资讯布局
	RelativeLayout mStoreLayout; //健康商城布局
	RelativeLayout viewPagerContainer;


	LinearLayout mHrChartLayout; //心率布局
	ViewPager devicePager;
	/**
	 * Public static unread counts, overwritten by checkServiceRecordStatus; their sum decides
	 * whether tip_new is shown.
	 */
	public static int NEW_ALARM_HANDLE = 0;
	public static int NEW_JOURNAL = 0;
	public static int NEW_JOURNAL_COMMEN = 0;

	View tip_new;
	
	TextView mPeText;
	TextView mBpText;
	TextView mBgText;
	TextView mHrAverText;
	
	TextView mPosText;  // 位置信息显示
	LinearLayout mPosLayout;  // 位置布局
	
	TextView mTipSetTxt;  //消息更新之后在首页的显示
	TextView mMemberNameTxt;  //home页面的member名字

	GraphicalView mGraphicalView;
	
	ImageView mRefreshMenu;
	
	/**
	 * Dataset rebuilt on each updateChartView; the chart view keeps this instance, so it is
	 * cleared rather than replaced.
	 */
	private XYMultipleSeriesDataset chartDataset;
	/** 多个渲染器的集合类 */
	private XYMultipleSeriesRenderer chartRenderer;
	/** 单一渲染器 */
	XYSeriesRenderer xYSeriesRenderer;
	/**
	 * Single series, refilled from xValues and yValues on every redraw.
	 */
	TimeSeries timeSeries;
	/**
	 * Hour-bucket start times paired index by index with yValues; both are set only by
	 * updateChart.
	 */
	Date[] xValues;
	double[] yValues;
	/**
	 * Shared with MyPagerAdapter by reference, so clearing it in updateViewPager also empties the
	 * adapter's list until a new adapter is set.
	 */
	List<HeadView> mPagerViewList = new ArrayList<HeadView>(2);
	MyPagerAdapter mAdapter;
	
	/**
	 * Hourly heart-rate buckets for today, rebuilt by updateChart and read by getTotalDailyAver.
	 */
	List<DailyAver> mDailyAverList = new ArrayList<DailyAver>();
	/**
	 * Today's chart window: [0] is local midnight plus 30 seconds, [1] is that plus 24 hours; set
	 * by ChartSettings.
	 */
	long[] maxMinLong = new long[2];
	
	MemberBean mMemberBean=null;
	
	/**
	 * Message code for the chat badge; kept apart from the 1 to 5 codes so one handler serves
	 * both.
	 */
	private final static int MSG_CHATMSG_UPDATE = 99;

	/**
	 * Counts chat rows with readState=0 and shows the count on the badge, e.g. 3 unread gives "3";
	 * a null cursor or zero count hides it.
	 */
	public void updateTip() {

		Cursor cursor = HealthControl
				.getInstance().getChatMsgsBySelection("readState=0");
		if (cursor != null) {
			int chatMsgCount = cursor.getCount();

			cursor.close();
			if(chatMsgCount > 0) {
				mTipSetTxt.setText("" + chatMsgCount);
				mTipSetTxt.setVisibility(View.VISIBLE);
			} else {
				mTipSetTxt.setText("");
				mTipSetTxt.setVisibility(View.GONE);
			}
		} else {
			mTipSetTxt.setText("");
			mTipSetTxt.setVisibility(View.GONE);
		}
	}

    /**
     * Coalesces bursts of chat changes: each change cancels the pending update and reschedules it
     * 300 ms later, so ten quick inserts cause one query.
     */
    private final ContentObserver mChatMsgObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(MSG_CHATMSG_UPDATE);
            mHandler.sendEmptyMessageDelayed(MSG_CHATMSG_UPDATE, 300);
		}
    };
    
    /**
     * Rebuilds the member pager at once, with no delay, whenever the members table changes.
     */
    private final ContentObserver mDeviceObserver = new ContentObserver(new Handler()) {

    	@Override
		public void onChange(boolean selfChange) {
            updateViewPager();
		}
    };

    /**
     * Message codes routed by mHandler; each measurement observer owns one code so its delayed
     * refresh can be cancelled alone.
     */
    private final int HR_ONCHANGE = 1;
    private final int PE_ONCHANGE = 2;
    private final int BG_ONCHANGE = 3;
    private final int BP_ONCHANGE = 4;
    private final int POS_ONCHANGE = 5;

    /**
     * Same debounce pattern for heart rate with a 1000 ms delay: the refresh runs only after a
     * second passes with no further change.
     */
    private final ContentObserver mHeartrateObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
            mHandler.removeMessages(HR_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(HR_ONCHANGE, 1000);
		}
    };
    
    private final ContentObserver mBloodpObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
            mHandler.removeMessages(BP_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(BP_ONCHANGE, 1000);
		}
    };

    private final ContentObserver mBloodgObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
            mHandler.removeMessages(BG_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(BG_ONCHANGE, 1000);
		}
    };

    private final ContentObserver mStepObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
            mHandler.removeMessages(PE_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(PE_ONCHANGE, 1000);
		}
    };
    
    // 位置变化监听
    private final ContentObserver mLocationObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
            mHandler.removeMessages(POS_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(POS_ONCHANGE, 1000);
		}
    };

    /**
     * Runs each debounced refresh on the thread that created the activity, so the update methods
     * touch views there.
     */
    @SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HR_ONCHANGE:
				updateHeartRateItem();
				break;
			case PE_ONCHANGE:
				updateStepItem();
				break;
			case BG_ONCHANGE:
				updateBloodgItem();
				break;
			case BP_ONCHANGE:
				updateBloodpItem();
				break;
			case POS_ONCHANGE:
				updateLocationItem();
				break;
			case MSG_CHATMSG_UPDATE:
				updateTip();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Registers with notifyForDescendants true so changes on child URIs also fire, then registers
	 * the sync receiver; unRegistObserver must undo each step.
	 */
	public void registObserver() {
		getContentResolver().registerContentObserver(HealthSettings.Members.CONTENT_URI,
				true, mDeviceObserver);
		
		getContentResolver().registerContentObserver(HealthSettings.Heartbeat.CONTENT_URI,
				true, mHeartrateObserver);
		
		getContentResolver().registerContentObserver(HealthSettings.Bloodp.CONTENT_URI,
				true, mBloodpObserver);
		
		getContentResolver().registerContentObserver(HealthSettings.BloodGlucose.CONTENT_URI,
				true, mBloodgObserver);
		getContentResolver().registerContentObserver(HealthSettings.StepCount.CONTENT_URI,
				true, mStepObserver);
		getContentResolver().registerContentObserver(HealthSettings.Locations.CONTENT_URI,
				true, mLocationObserver);
		getContentResolver().registerContentObserver(HealthSettings.ChatMsg.CONTENT_URI,
				true, mChatMsgObserver);
		registerService();
	}
	
	/**
	 * Called from onDestroy; unregisterReceiver throws IllegalArgumentException if registerService
	 * never ran, so this must pair with registObserver.
	 */
	public void unRegistObserver() {
		getContentResolver().unregisterContentObserver(mDeviceObserver);
		getContentResolver().unregisterContentObserver(mHeartrateObserver);
		getContentResolver().unregisterContentObserver(mBloodpObserver);
		getContentResolver().unregisterContentObserver(mBloodgObserver);
		getContentResolver().unregisterContentObserver(mStepObserver);
		getContentResolver().unregisterContentObserver(mLocationObserver);
		getContentResolver().unregisterContentObserver(mChatMsgObserver);
		unRegisterService();
	}
	
	
	/**
	 * Starts the service singletons and configures the map SDK (coordinate type, privacy consent,
	 * initialize) before super.onCreate and the layout are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HealthDayService.getInstance();
		PushService.getInstance();
		//百度地图sdk设置坐标类型gcj02
		SDKInitializer.setCoordType(CoordType.GCJ02);
		HealthDayLog.i(TAG, "SDKInitializer.getCoordType()="+SDKInitializer.getCoordType());
		SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
		SDKInitializer.initialize(getApplicationContext());

		// Device fields below feed only the app id; each contributes the last digit of its string
		// length.
		String android_id = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String BOARD = Build.BOARD;	// 主板
		String BRAND = Build.BRAND;	// android系统定制商
		String CPU_ABI = Build.CPU_ABI;	//cpu指令集
		String DEVICE = Build.DEVICE;	// 设备参数
		String DISPLAY= Build.DISPLAY;	// 显示屏参数
		String HOST = Build.HOST;// 获取HOST
		String ID = Build.ID; // 修订版本列表
		String MANUFACTURER =Build.MANUFACTURER;
		String MODEL = Build.MODEL;
		String PRODUCT = Build.PRODUCT;
		String TAGS = Build.TAGS;// 描述build的标签
		String TYPE = Build.TYPE;// builder类型
		String USER = Build.USER;// USER名
		// 由设备参数和android_id拼出的应用标识，最长25位
		String longCode = "86"+BOARD.length()%10+BRAND.length()%10+CPU_ABI.length()%10
				+DEVICE.length()%10+DISPLAY.length()%10+HOST.length()%10+ID.length()%10
				+MANUFACTURER.length()%10+MODEL.length()%10+PRODUCT.length()%10
				+TAGS.length()%10+TYPE.length()%10+USER.length()%10;
		// Prefix is "86" plus 13 one-digit values, 15 characters in all, so after the cut to 25
		// only the first 10 characters of the id remain.
		longCode+=android_id;
		if(longCode.length()>25){
			longCode = longCode.substring(0,25);
		}

		// Stored under "appid" for other code to read; apply writes asynchronously.
		HealthDayApplication.getSharedPreferences().edit().putString("appid", longCode).apply();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_home_layout);
		accountId = Util.getPrefKeyValue("userid", null);

		viewPagerContainer = (RelativeLayout) findViewById(R.id.container);
		devicePager = (ViewPager) findViewById(R.id.device_viewpager);
		// Keeps three pages on each side alive so heads near the current one stay attached.
		devicePager.setOffscreenPageLimit(3);
		devicePager.setPageMargin(2);
		devicePager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Touches on the surrounding container are forwarded to the pager, so swiping outside the
		// pager's own bounds still moves it.
		viewPagerContainer.setOnTouchListener((View v, MotionEvent event) -> {
           return devicePager.dispatchTouchEvent(event);
        });
		
		mRefreshMenu = (ImageView)findViewById(R.id.home_refresh_menu);
		mRefreshMenu.setOnClickListener(this);

		// The chart must exist before initView and updateViewPager, since later refreshes reuse
		// chartRenderer and mGraphicalView.
		initHrChart();
		initView();
		stopRotateAnim();
		updateViewPager();
		registObserver();

		// Intent extras choose the start-up action: "NET_SYNC"="true" starts a full sync and a
		// possible update check, otherwise a nonzero "DEV_DID" switches device and shows the
		// message dialog.
		Intent intent = getIntent();
		if(intent != null) {
			String isSync = intent.getStringExtra("NET_SYNC");
			int did = intent.getIntExtra("DEV_DID", 0);
			String title = intent.getStringExtra("TITLE");
			String message = intent.getStringExtra("MESSAGE");
			HealthDayLog.i(TAG, "did="+did + ", title="+title +", message="+message);
			if("true".equals(isSync)) {
				HealthDayService healthDayService = HealthDayService.getInstance();
				if(healthDayService != null) {
					MemberBean mMemberBean=healthDayService.getCurrentUser();
					if(mMemberBean!=null){
						healthDayService.syncAllDataRequest(mMemberBean.getDid());
						// The update check is skipped while the service reports an APK download in
						// progress, so a second prompt is not raised mid-download.
						if(!healthDayService.isDownloadingApk) {
							autoCheckUpdate(getCurrentVersionCode());	
						}
					}
				}
			} else {
				if(did != 0) {
					//pop window
					HealthDayService healthDayService = HealthDayService.getInstance();
					if(healthDayService != null) {
						healthDayService.switchDev(did);
					}
					showPmDialog(title, message);
				}
			}
			
		}

		// Only a long toast is shown when notifications are off; the dialog helper below is not
		// called here.
		if (NotificationsUtils.isNotificationEnabled(this)) {
			HealthDayLog.i(TAG, "通知栏已开启");
		} else {
			ToastUtils.showLongToast(mContext, "需要通知权限以及时接收应用内消息以及手表的重要信息");
		}
	}
	
	 /**     
    * 引导用户打开通知栏的弹窗
    */    
    private void showNotificationDialog() {        
    	// Offers to open the notification settings page; the negative button just closes the
    	// dialog.
    	new CustomComplexDialog(mContext, "需要通知权限", "通知权限未开启将无法收到应用内消息以及手表的重要信息", "立即开启", "取消", new CustomComplexDialog.OnButtonClickListener() {            
    		@Override            
    		public void onPositiveButtonClick() {                
    			NotificationsUtils.gotoSettings(mContext);
    		} 
    		@Override
    		public void onNegativeButtonClick() {                
    		} 
    	}).show();    // 这里展示的弹窗是我们自定义的
    }
    
    /** 
	* 更新设备列表
	*/
	public void updateViewPager() {
		// Builds one HeadView per member row and preselects the page whose IMEI matches the
		// service's current member, defaulting to page 0 when none match or there is no current
		// member.
		HealthDayService healthDayService = HealthDayService.getInstance();
		MemberBean member = null;
		if (healthDayService != null) {
		   member = healthDayService.getCurrentUser();
		}
		mPagerViewList.clear();
		Cursor memCursor = HealthControl.getInstance().getMembers();
		HealthDayLog.i(TAG, "memCursor.getCount()===" + memCursor.getCount());
		int index = 0;
		int currIndex = 0;
		// Every view starts unselected; only the chosen page is later marked selected.
		while(memCursor.moveToNext()) {
			MemberBean item = new MemberBean(memCursor);

			HeadView view = new HeadView(this, item);
			view.onUnSelected();
			mPagerViewList.add(view);
			if(member != null) {
				if(member.getImei().equals(item.getImei())) {
					currIndex = index;
				}
			}
			index ++;
		}
		
		memCursor.close();
		// A new adapter is created each time rather than notifying the old one, since the shared
		// list was cleared and refilled.
		if (!mPagerViewList.isEmpty()) {
			HealthDayLog.i(TAG, "================you=====");
			mAdapter = new MyPagerAdapter(mPagerViewList);
			devicePager.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			devicePager.setCurrentItem(currIndex);
			devicePager.setVisibility(View.VISIBLE);
			// For index 0 the first head is marked selected here; for other indices marking
			// happens through onPageSelected when setCurrentItem changes the page.
			if(currIndex == 0) {
				mPagerViewList.get(0).onSelected();
			}

		} else {
			// With no members the pager is hidden but keeps its space (INVISIBLE, not GONE).
			HealthDayLog.i(TAG, "================null=====");
			mAdapter = null;
			devicePager.setAdapter(mAdapter);
			devicePager.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Refreshes all tiles before super.onResume, then starts the order-status and service-record
	 * query chain.
	 */
	@Override
	protected void onResume() {
		HealthDayLog.d(TAG, "=onResume==");	
		updateAllData();
		super.onResume();
		checkOrderStatus();
	}

	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		unRegistObserver();
		super.onDestroy();
	}

	/**
	 * Cancels any sync toast the service is showing so it does not persist over other screens.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		HealthDayService service = HealthDayService.getInstance();
    	if(service != null) {
    		service.cancleSyncToast();
    	}    
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Sets up the renderer before creating the time chart so the view starts with today's axis
	 * range, then fills it once.
	 */
	public void initHrChart() {
		mHrChartLayout = (LinearLayout)findViewById(R.id.hr_chart_layout);
		mHrChartLayout.setOnClickListener(this);
		
		chartDataset = new XYMultipleSeriesDataset();
		timeSeries = new TimeSeries("");
		chartRenderer = new XYMultipleSeriesRenderer();
		xYSeriesRenderer = new XYSeriesRenderer();
		ChartSettings(chartRenderer);
		
		// "HH:mm" is the chart's time format; ChartSettings separately sets the x labels to hours
		// only.
		mGraphicalView = ChartFactory.getTimeChartView(this, chartDataset, chartRenderer, "HH:mm");
		mHrChartLayout.addView(mGraphicalView);
		updateChart();
		updateChartView();
	}

	/**
	 * Clears the dataset and renderers first, so when no values exist the chart is left blank
	 * instead of showing stale points.
	 */
	public void updateChartView() {
		chartDataset.clear();
		chartRenderer.removeAllRenderers();
		if(null == xValues || null == yValues || timeSeries == null) {
			return;
		}
		timeSeries.clear();
		for (int i = 0; i < xValues.length; i++) {
			timeSeries.add(xValues[i], yValues[i]);
		}
		chartDataset.addSeries(timeSeries);

		xYSeriesRenderer.setColor(Color.WHITE);
		xYSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
		xYSeriesRenderer.setFillPoints(true);

		// The renderer is added at index 0 to match the single series added above.
		chartRenderer.addSeriesRenderer(0, xYSeriesRenderer);
		mGraphicalView.repaint();
		mGraphicalView.invalidate();
	}
	
	/**
	 * Groups today's heart-rate rows into buckets with DailyAver: each row joins the last bucket
	 * when isSameHour is true, otherwise opens a new one, so rows must arrive in time order for
	 * hours to merge.
	 */
	public void updateChart() {
		//查询今天的心率，并按照1小时为单位进行平均值的统计
		mDailyAverList.clear();
		
		HealthDayService healthDayService = HealthDayService.getInstance();
		MemberBean member = null;
		if (healthDayService != null) {
		  member = healthDayService.getCurrentUser();
		}
		
		// Without a current member the previous xValues and yValues are left as they were.
		if(member == null)
			return;
		// The query window is taken from the renderer, so ChartSettings must have run for today
		// before this call.
		long time_start =(long)(chartRenderer.getXAxisMin());
		long time_end = (long)(chartRenderer.getXAxisMax());
		
		Cursor memCursor = HealthControl.getInstance().getDataByURI(member.getDid(), time_start,time_end, HealthSettings.Heartbeat.CONTENT_URI);
		
		// With no cursor or no rows the chart gets one point at the window start whose value is
		// Double.MAX_VALUE.
		if(memCursor == null) {
			yValues = new double[1];
			xValues = new Date[1];
			yValues[0] = Double.MAX_VALUE;
			xValues[0] = new Date(time_start);
			
			return;
		}

		int size = memCursor.getCount();
		HealthDayLog.i(TAG, "==getDataSetValues===mCursor.size==" + memCursor.getCount());
		if(size <= 0) {
			yValues = new double[1];
			xValues = new Date[1];
			yValues[0] = Double.MAX_VALUE;
			xValues[0] = new Date(time_start);
			
			memCursor.close();
			return;
		}
		
		int start = 0;
		float hr = 0;
		long timeValue = 0;
		float rangeMax = 160.0F;
		// Column 0 is read as the rate and column 1 as the timestamp; the query's column order
		// must match.
		while(memCursor.moveToNext()) {
			hr = memCursor.getFloat(0);
			timeValue = memCursor.getLong(1);
			
			// Tracks the highest rate seen, starting at 160, so the y-axis can grow to fit it.
			if(rangeMax < hr) {
				rangeMax = hr;
			}
			if(start == 0) {
				mDailyAverList.add(new DailyAver(hr, timeValue));
				
			} else {
				int dailySize = mDailyAverList.size();
				
				Log.i("tomtom", "==i="+start+"==mDailyAverList=="+dailySize);
				// Only the newest bucket is compared, so a later row from an earlier hour opens a
				// new bucket rather than rejoining the old one.
				DailyAver dailyAver = mDailyAverList.get(dailySize-1);
				if(dailyAver.isSameHour(timeValue)) {
					//相同的小时
					dailyAver.addValue(hr);
					// Removing and re-adding the same object keeps it at the end of the list; the
					// bucket was already updated in place by addValue.
					mDailyAverList.remove(dailySize-1); //替换掉旧的值
					mDailyAverList.add(dailyAver);
				} else {
					mDailyAverList.add(new DailyAver(hr, timeValue));
				}
				
			}
			
			start ++;
		}

		// Each bucket becomes one chart point: its average at its stored datetime.
		yValues = new double[mDailyAverList.size()];
		xValues = new Date[mDailyAverList.size()];
		for(int i=0; i<mDailyAverList.size(); i++) {
			DailyAver tmpDailyAver = mDailyAverList.get(i);
			yValues[i] = tmpDailyAver.getAver();
			xValues[i] = new Date(tmpDailyAver.datetime);
		}
		memCursor.close();

		//心率的范围
		if(rangeMax > 160) {
			// Adds 20 of headroom above the peak, e.g. a peak of 175 gives a y range of 20 to 195;
			// otherwise the range stays 20 to 160.
			chartRenderer.setRange(new double[] { maxMinLong[0], maxMinLong[1],20.0, rangeMax+20.0F });
		} else {
			chartRenderer.setRange(new double[] { maxMinLong[0], maxMinLong[1],20.0, 160});
		}
	}
	
	/**
	 * Mean of the hourly averages, not of raw readings; the cast applies to the total before
	 * dividing, e.g. 70.5 and 80.2 sum to 150.7, become 150, and 150/2 gives 75.
	 */
	public int getTotalDailyAver() {
		int i=0;
		int dailySize = mDailyAverList.size();
		float total = 0;
		while(i<dailySize) {
			total += mDailyAverList.get(i).getAver();
			i++;
		} 
		if(dailySize == 0) {
			return 0;
		}
		return (int)total/dailySize;
	}
	
	 /**
	  * Resets the renderer to today's window; the Date argument of the overload below is not read.
	  */
	 private void ChartSettings(XYMultipleSeriesRenderer renderer) {
		ChartSettings(renderer, new Date());
	}
	 /**
	  * Recomputes today's bounds from the current clock on each call, so calls after midnight move
	  * the chart to the new day.
	  */
	 private void ChartSettings(XYMultipleSeriesRenderer renderer, Date mDate) {

		 Calendar todayCal = Calendar.getInstance();
		 Log.i("tom123", "===="+todayCal.getTime());
		 // Seconds are set to 30 rather than 0, so the window starts half a minute past midnight.
		 todayCal.set(Calendar.HOUR_OF_DAY, 0);
		 todayCal.set(Calendar.MINUTE, 0);
		 todayCal.set(Calendar.SECOND, 30);
		 todayCal.set(Calendar.MILLISECOND, 0);
		 maxMinLong[0] = todayCal.getTimeInMillis();
		 // 86400000 ms is 24 hours, so the window covers one full day.
		 maxMinLong[1] = maxMinLong[0]+86400000L;
		 
		 renderer.setXAxisMin(maxMinLong[0]);
		 renderer.setXAxisMax(maxMinLong[1]);
		renderer.setYAxisMin(20);
		renderer.setYAxisMax(160);
		renderer.setInitialRange(new double[] { maxMinLong[0], maxMinLong[1], 20.0, 160.0});

		renderer.setAxesColor(-8529706);
		renderer.setLabelsColor(-5380379);
		renderer.setMargins(new int[] { 30, 10, Util.sp2px(HomeActivity.this, 15.0F),10 });
		renderer.setBackgroundColor(-15418955);
		renderer.setMarginsColor(-15418955);
		// Twenty-four x labels with "HH" format give one label per hour across the day.
		renderer.setXLabels(24);
		renderer.setGridColor(-13122624);
		renderer.setShowGridX(true);
		renderer.setShowGridY(false);
		renderer.setXLabelsColor(-5380379);
		renderer.setYLabelsColor(0, -5380379);
		renderer.setApplyBackgroundColor(true);

		renderer.setXLabelDateFormat("HH");

		renderer.setYLabels(12);

		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setLabelsTextSize(Util.sp2px(this, 10.0F));
		renderer.setAxisTitleTextSize(Util.sp2px(this, 10.0F));
		renderer.setShowLegend(false);

		// 隐藏放大和缩小的按钮
		renderer.setZoomButtonsVisible(false);
		// Zoom and pan are both off so the day window cannot be moved by touch.
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false);
	}
	

	/**
	 * Binds each tile and menu item to this activity's onClick and caches the text views the
	 * update methods write to.
	 */
	public void initView() {
		mPeLayout = (RelativeLayout)findViewById(R.id.home_pe_layout);
		mPeLayout.setOnClickListener(this);
		mBgLayout = (RelativeLayout)findViewById(R.id.home_bg_layout);
		mBgLayout.setOnClickListener(this);
		mBpLayout = (RelativeLayout)findViewById(R.id.home_bp_layout);
		mBpLayout.setOnClickListener(this);
		mPosLayout = (LinearLayout)findViewById(R.id.home_pos_layout);
		mPosLayout.setOnClickListener(this);
		
		mManagerLayout = (RelativeLayout)findViewById(R.id.home_health_manager);
		mManagerLayout.setOnClickListener(this);
		mRecordLayout = (RelativeLayout)findViewById(R.id.home_health_record);
		mRecordLayout.setOnClickListener(this);
		mEnvoyLayout = (RelativeLayout)findViewById(R.id.home_special_envoy);
		mEnvoyLayout.setOnClickListener(this);
		mStoreLayout = (RelativeLayout)findViewById(R.id.home_health_store);
		mStoreLayout.setOnClickListener(this);
		mInformationLayout = (RelativeLayout)findViewById(R.id.home_health_information);
		mInformationLayout.setOnClickListener(this);
		mMineLayout = (RelativeLayout)findViewById(R.id.home_health_mine);
		mMineLayout.setOnClickListener(this);
		tip_new = findViewById(R.id.tip_new);

		mTipSetTxt = (TextView) findViewById(R.id.tip_set);
		
		mPeText=(TextView)findViewById(R.id.step_value);
		mBgText=(TextView)findViewById(R.id.bloodg_value);
		mBpText=(TextView)findViewById(R.id.bloodp_value);
		mPosText=(TextView)findViewById(R.id.pos_value);
		mHrAverText = (TextView)findViewById(R.id.hr_aver);
		mMemberNameTxt = (TextView)findViewById(R.id.member_name);
	}
	
	/**
	 * Refreshes every tile and the badge, then requests a full sync for the current member and
	 * shows its name, or clears the name when there is none.
	 */
	public void updateAllData() {
		updateHeartRateItem();
		updateStepItem();
		updateBloodpItem();
		updateBloodgItem();
		updateLocationItem();
		updateTip();
		// 刷新当前member的名字
		HealthDayService healthDayService = HealthDayService.getInstance();
		if(healthDayService != null){
			mMemberBean = healthDayService.getCurrentUser();
			MemberBean member = healthDayService.getCurrentUser();
			if(member != null) {
				
				healthDayService.syncAllDataRequest(member.getDid());
				mMemberNameTxt.setText(mMemberBean.getName());
			} else {
				mMemberNameTxt.setText("");
			}
		}

	}
	
	/**
	 * ChartSettings must run first because updateChart reads the window from the renderer; the
	 * label is then formatted from the resource with getTotalDailyAver.
	 */
	public void updateHeartRateItem() {
		ChartSettings(chartRenderer);
		updateChart();
		updateChartView();
		String textShow = getString(R.string.hr_base_aver);
		mHrAverText.setText(String.format(textShow, getTotalDailyAver()));
	}
	
	/**
	 * Shows the first glucose row for the member with one decimal, e.g. 6.25 is formatted as "6.2"
	 * or "6.3" by DecimalFormat rounding, and colors it against a 7.0 or 11.1 limit.
	 */
	public void updateBloodgItem() {
		
		HealthDayService healthDayService = HealthDayService.getInstance();
		MemberBean member = null;
		if (healthDayService != null) {
		   member = healthDayService.getCurrentUser();
		}
		
		if(null == member)
			return;

		// The selection is built by string concatenation of the member's did, e.g. "did=12".
		StringBuilder selection = new StringBuilder();
		selection.append("did");
		selection.append("=");
		selection.append(member.getDid());
		
		Cursor memCursor = HealthControl.getInstance().getDataByURI(selection.toString(), HealthSettings.BloodGlucose.CONTENT_URI);
		if(memCursor == null)
			return;
		
		if(memCursor.moveToFirst()) {
			
			float bloodg = memCursor.getFloat(memCursor.getColumnIndex("gluvalue"));
			long timestamp = memCursor.getLong(memCursor.getColumnIndex("datetime"));
			int type = memCursor.getInt(memCursor.getColumnIndex("type"));
			mBgText.setText(new DecimalFormat("0.0").format(bloodg));
			// Types 2 and 3 use the 11.1 limit and type 1 uses 7.0; values below the limit get one
			// color, all others the other.
			if(type == 2 || type == 3) {
				if(bloodg < 11.1) {
					mBgText.setTextColor(-10043334);
				} else {
					mBgText.setTextColor(-44450);
				}
			} else if(type == 1) {
				if(bloodg < 7.0) {
					mBgText.setTextColor(-10043334);
				} else {
					mBgText.setTextColor(-44450);
				}
			} else {
				// 早餐前3小时内、午餐和晚餐前2小时内按7.0判断，其余按11.1判断
				String breakfastTime = "06:00~08:00", lunchTime = "12:00~14:00", dinnerTime = "18:00~20:00";
				// Saved meal windows override the defaults only when non-empty; each must keep the
				// "HH:mm~HH:mm" layout, since the substrings below read fixed positions.
				String tmpBreakfastTime = Util.getPrefKeyValue("BREAKFAST_TIME", breakfastTime);
				String tmpLunchTime = Util.getPrefKeyValue("LUNCH_TIME", lunchTime);
				String tmpDinnerTime = Util.getPrefKeyValue("DINNER_TIME", dinnerTime);
				if (tmpBreakfastTime != null && tmpBreakfastTime.length() > 0) {
					breakfastTime = tmpBreakfastTime;
				}
				if (tmpLunchTime != null && tmpLunchTime.length() > 0) {
					lunchTime = tmpLunchTime;
				}
				if (tmpDinnerTime != null && tmpDinnerTime.length() > 0) {
					dinnerTime = tmpDinnerTime;
				}
				// Positions 0-2, 3-5, 6-8 and 9-11 read start hour, start minute, end hour and end
				// minute, e.g. "06:00~08:00" gives 6, 0, 8, 0; a shorter string throws here.
				int breakfastHourStart = Integer.parseInt(breakfastTime.substring(0,2));
				int breakfastMinStart = Integer.parseInt(breakfastTime.substring(3,5));
				int breakfastHourEnd = Integer.parseInt(breakfastTime.substring(6,8));
				int breakfastMinEnd = Integer.parseInt(breakfastTime.substring(9,11));

				int lunchHourStart = Integer.parseInt(lunchTime.substring(0,2));
				int lunchMinStart = Integer.parseInt(lunchTime.substring(3,5));
				int lunchHourEnd = Integer.parseInt(lunchTime.substring(6,8));
				int lunchMinEnd = Integer.parseInt(lunchTime.substring(9,11));

				int dinnerHourStart = Integer.parseInt(dinnerTime.substring(0,2));
				int dinnerMinStart = Integer.parseInt(dinnerTime.substring(3,5));
				int dinnerHourEnd = Integer.parseInt(dinnerTime.substring(6,8));
				int dinnerMinEnd = Integer.parseInt(dinnerTime.substring(9,11));

				// Starting from the reading's own time keeps its date, so each meal boundary lands
				// on the day of the reading.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(timestamp);
				calendar.set(Calendar.HOUR_OF_DAY, breakfastHourStart);
				calendar.set(Calendar.MINUTE, breakfastMinStart);
				long breakfastStartTime = calendar.getTimeInMillis();
				calendar.set(Calendar.HOUR_OF_DAY, breakfastHourEnd);
				calendar.set(Calendar.MINUTE, breakfastMinEnd);
				long breakfastEndTime = calendar.getTimeInMillis();
				calendar.set(Calendar.HOUR_OF_DAY, lunchHourStart);
				calendar.set(Calendar.MINUTE, lunchMinStart);
				long lunchStartTime = calendar.getTimeInMillis();
				calendar.set(Calendar.HOUR_OF_DAY, lunchHourEnd);
				calendar.set(Calendar.MINUTE, lunchMinEnd);
				long lunchEndTime = calendar.getTimeInMillis();
				calendar.set(Calendar.HOUR_OF_DAY, dinnerHourStart);
				calendar.set(Calendar.MINUTE, dinnerMinStart);
				long dinnerStartTime = calendar.getTimeInMillis();
				calendar.set(Calendar.HOUR_OF_DAY, dinnerHourEnd);
				calendar.set(Calendar.MINUTE, dinnerMinEnd);
				long dinnerEndTime = calendar.getTimeInMillis();
				// Uses 7.0 when the reading falls up to 3 hours before breakfast start or 2 hours
				// before lunch or dinner start, e.g. with breakfast at 06:00 a 04:30 reading is in
				// [03:00, 06:00) and uses 7.0; any other time uses 11.1.
				if((timestamp >= breakfastStartTime - 3 * 3600000L && timestamp < breakfastStartTime)
						|| (timestamp >= lunchStartTime - 2 * 3600000L && timestamp < lunchStartTime)
						|| (timestamp >= dinnerStartTime - 2 * 3600000L && timestamp < dinnerStartTime)) {
					if(bloodg < 7.0) {
						mBgText.setTextColor(-10043334);
					} else {
						mBgText.setTextColor(-44450);
					}

				} else {
					if(bloodg < 11.1) {
						mBgText.setTextColor(-10043334);
					} else {
						mBgText.setTextColor(-44450);
					}
				}
			}
		} else {
			mBgText.setText("---");
		}
		
		memCursor.close();
	}
	
	/**
	 * Shows the first blood-pressure row as "dbp/sbp" and picks a color by the worse of the two
	 * values.
	 */
	public void updateBloodpItem() {
		
		HealthDayService healthDayService = HealthDayService.getInstance();
		MemberBean member = null;
		if (healthDayService != null) {
		   member = healthDayService.getCurrentUser();
		}
		
		if(null == member)
			return;

		StringBuilder selection = new StringBuilder();
		selection.append("did");
		selection.append("=");
		selection.append(member.getDid());
		
		Cursor memCursor = HealthControl.getInstance().getDataByURI(selection.toString(), HealthSettings.Bloodp.CONTENT_URI);
		if(memCursor == null)
			return;
		
		if(memCursor.moveToFirst()) {
			
			int sbp = memCursor.getInt(memCursor.getColumnIndex("sbp"));
			int dbp = memCursor.getInt(memCursor.getColumnIndex("dbp"));
			mBpText.setText(dbp+ "/"+ sbp);
			// Bands are tested from highest to lowest, so the first match wins; e.g. dbp 95 and
			// sbp 125 fail the first two tests and match the third because dbp is in (90, 100].
			if (dbp > 110 || sbp > 180) {
				mBpText.setTextColor(-3912140);
			} else if ((dbp > 100 && dbp <= 110) || (sbp > 160 && sbp <= 180)) {
				mBpText.setTextColor(-2717643);
			} else if ((dbp > 90 && dbp <= 100) || (sbp > 140 && sbp <= 160)) {
				mBpText.setTextColor(-1643122);
			} else if ((dbp > 85 && dbp <= 90) || (sbp > 130 && sbp <= 140)){
				mBpText.setTextColor(-7947717);
			} else if ((dbp > 80 && dbp <= 85) || (sbp > 120 && sbp <= 130)) {
				
				mBpText.setTextColor(-14778574);
			} else {
				
				mBpText.setTextColor(-16562151);
			}
		} else {
			mBpText.setText("--/--");
		}
		
		memCursor.close();
	}
	
	/**
	 * Only rows with datetime after today's start are queried, so before any step record today the
	 * tile shows "---".
	 */
	public void updateStepItem() {
		HealthDayService healthDayService = HealthDayService.getInstance();
		MemberBean member = null;
		if (healthDayService != null) {
		   member = healthDayService.getCurrentUser();
		}
		
		if(null == member)
			return;

		Date today = new Date();
		long todayTime = Util.getDateStartTime(today);

		StringBuilder selection = new StringBuilder();
		selection.append("did");
		selection.append("=");
		selection.append(member.getDid());
		selection.append(" and ");
		selection.append("datetime");
		selection.append(">");
		selection.append(todayTime);
		
		Cursor memCursor = HealthControl.getInstance().getDataByURI(selection.toString(), HealthSettings.StepCount.CONTENT_URI);
		if(memCursor == null)
			return;
		
		// The first row of the result is shown; which row that is depends on the order
		// getDataByURI returns.
		if(memCursor.moveToFirst()) {
			long stepCount = memCursor.getLong(memCursor.getColumnIndex("stepcount"));
			long timestamp = memCursor.getLong(memCursor.getColumnIndex("datetime"));
			mPeText.setText(String.valueOf(stepCount));
		} else {
			mPeText.setText("---");
		}
		
		memCursor.close();
	}
	// 更新位置信息
	public void updateLocationItem() {
		// Shows the location text of the member's first location row, or the no-value string when
		// there is none.
		HealthDayService healthDayService = HealthDayService.getInstance();
		MemberBean member = null;
		if (healthDayService != null) {
		   member = healthDayService.getCurrentUser();
		}		
		if(null == member)
			return;

		StringBuilder selection = new StringBuilder();
		selection.append("did");
		selection.append("=");
		selection.append(member.getDid());
		
		Cursor memCursor = HealthControl.getInstance().getDataByURI(selection.toString(), HealthSettings.Locations.CONTENT_URI);
		if(memCursor == null)
			return;
		
		if(memCursor.moveToFirst()) {
			String locationStr = memCursor.getString(memCursor.getColumnIndex("location"));
			long datetime = memCursor.getLong(memCursor.getColumnIndex("datetime"));
			int type = memCursor.getInt(memCursor.getColumnIndex("type"));
			mPosText.setText(locationStr);
		} else {
			mPosText.setText(R.string.sport_location_item_no_value);
		}
		memCursor.close();		
	}
	/**
	 * Every navigation intent carries the current member's did as "DEV_DID" when there is one, and
	 * SINGLE_TOP so an existing top instance is reused.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		HealthDayService healthDayService = HealthDayService.getInstance();
		MemberBean memberBean = null;
		intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (healthDayService != null) {
			memberBean = healthDayService.getCurrentUser();
			if(memberBean != null) {
				intent.putExtra("DEV_DID", memberBean.getDid());
			}
		} 

		// "INDEX_TYPE" picks the tab inside the target: 0 to 3 select sections of
		// HealthMonitorActivity, or the chart kind in HealthDataActivity for heart rate, steps,
		// blood pressure and glucose.
		int id = v.getId();
		if (id == R.id.home_health_manager) { //健康管家
			intent.putExtra("INDEX_TYPE", 0);
			intent.setClass(this, HealthMonitorActivity.class);
			startActivity(intent);
		} else if (id == R.id.home_health_record) { //健康记录
			intent.putExtra("INDEX_TYPE", 1);
			intent.setClass(this, HealthMonitorActivity.class);
			startActivity(intent);
		} else if (id == R.id.home_special_envoy) { //特勤部
			intent.putExtra("INDEX_TYPE", 2);
			intent.setClass(this, HealthMonitorActivity.class);
			startActivity(intent);
		} else if (id == R.id.home_health_mine) { //我的
			intent.putExtra("INDEX_TYPE", 3);
			intent.setClass(this, HealthMonitorActivity.class);
			startActivity(intent);
		} else if (id == R.id.home_health_store) { //健康商场
			intent.setClass(this, HealthStoreActivity.class);
			startActivity(intent);
		} else if (id == R.id.home_health_information) { //健康资讯
			new CustomDialogSingleButton(this, "该功能目前暂未开放，敬请关注", "好的", ()-> {}).show();
		} else if (id == R.id.hr_chart_layout) {
			intent.putExtra("INDEX_TYPE", 0);
			intent.setClass(this, HealthDataActivity.class);
			startActivity(intent);
		} else if (id == R.id.home_pe_layout) {
			intent.putExtra("INDEX_TYPE", 1);
			intent.setClass(this, HealthDataActivity.class);
			startActivity(intent);	
		} else if (id == R.id.home_bp_layout) {
			intent.putExtra("INDEX_TYPE", 2);
			intent.setClass(this, HealthDataActivity.class);
			startActivity(intent);	
		} else if (id == R.id.home_bg_layout) {
			intent.putExtra("INDEX_TYPE", 3);
			intent.setClass(this, HealthDataActivity.class);
			startActivity(intent);	
		} else if (id == R.id.home_pos_layout) {
			// The map opens only when a current member exists; otherwise a toast asks the user to
			// bind a device first.
			if(memberBean==null){
				Toast.makeText(this, "请先绑定设备，绑定后可以使用定位和电子围栏功能", Toast.LENGTH_SHORT).show();
			} else {
				intent.setClass(this, BaiduMapActivity.class);
				startActivity(intent);
			}
		} else if (id == R.id.home_refresh_menu) {
			// The refresh icon only requests a sync; the spinning is driven by SYNC_START and
			// SYNC_END broadcasts.
			if(memberBean != null)
				healthDayService.syncAllDataRequest(memberBean.getDid());
		}
	}
	
	/**
	 * Loads the rotate animation with a linear interpolator so the icon spins at constant speed.
	 */
	public void startRotateAnim() {
		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_img);
		LinearInterpolator lin = new LinearInterpolator(); 
		rotateAnimation.setInterpolator(lin); 
		if(mRefreshMenu != null) {
			mRefreshMenu.startAnimation(rotateAnimation);
		}
	}
	
	public void stopRotateAnim() {
		if(mRefreshMenu != null) {
			mRefreshMenu.clearAnimation();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one.
		setIntent(intent);
		HealthDayLog.i(TAG, "---onNewIntent()---");
		if(intent != null) {
			String isSync = intent.getStringExtra("NET_SYNC");
			int did = intent.getIntExtra("DEV_DID", 0);
			String title = intent.getStringExtra("TITLE");
			String message = intent.getStringExtra("MESSAGE");
			HealthDayLog.i(TAG, "did="+did + ", title="+title +", message="+message);
			// Only the message dialog is shown here for a positive did; unlike onCreate, this path
			// does not switch device or handle "NET_SYNC".
			if(did > 0) {
				showPmDialog(title, message);
			}
		}
	}
	
	/**
	 * Plain dialog with one OK button that dismisses it.
	 */
	public void showPmDialog(String title,String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Returns 0 when the package lookup fails.
	 */
	public int getCurrentVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Posts the version code and fixed app identifiers as JSON; a JSON or encoding failure logs
	 * and returns without posting.
	 */
	public void autoCheckUpdate(int version) {
		HealthDayLog.e("NewHomeActivity", "autoCheckUpdate()");
		StringEntity entity = null;
		try {
			JSONObject json = new JSONObject();
			json.put("num", String.valueOf(version));
			json.put("app", "android");
			json.put("type", "gc");
			json.put("project", "w01");

			String content = json.toString();
			entity = new StringEntity(content);
		} catch (JSONException e) {
			HealthDayLog.e("NewHomeActivity", "==autoCheckUpdate =="+e.toString());
			return;
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e("NewHomeActivity", "==autoCheckUpdate =="+e.toString());
			return;
		}
		
		HttpUtil.post(this, "https://manage.example/apk/editionupdate.php", entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(responseBody.length > 0) {
					String content = new String(responseBody);
					HealthDayLog.i("NewHomeActivity", "==autoCheckUpdate == onSuccess===="+content);
					// Keeps text from the first '[' and, if it holds "http", strips the leading ["
					// and trailing "], e.g. a body of ["x.apk-link"] reduces to the link text
					// passed to the dialog.
					if(content.contains("[")) {
						content = content.substring(content.indexOf("["));
						if(content.contains("http")) {
							content = content.replace("[\"", "").replace("\"]", "");
							showUpdataDialog(content);
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				HealthDayLog.i("NewHomeActivity", "=autoCheckUpdate=onFailure====");
			}
		}); 
		
	}
	
	/**
	 * OK hands the url to the service's downloadNewApk; Cancel just closes the dialog.
	 */
	public void showUpdataDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.detect_new_version_upgrade);
		builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HealthDayService healthDayService = HealthDayService.getInstance();
				if(healthDayService != null)
					healthDayService.downloadNewApk(url);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// First back press, or one more than 2000 ms after the last, shows a hint and records
			// the time; a second press within 2 s sends the task to the background instead of
			// finishing the activity.
			if (System.currentTimeMillis() - mExitTime > 2 * 1000) {
				HealthDayService service = HealthDayService.getInstance();
            	if(service != null) {
            		service.showToast(R.string.back_press_more_exit);
            	}
                mExitTime = System.currentTimeMillis();
            } else {
            	HealthDayService service = HealthDayService.getInstance();
            	if(service != null) {
            		service.cancleSyncToast();
            	}
            	
            	moveTaskToBack(false);
            }
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * Posts the account id with isread 0; any successful reply that parses as JSON with a "status"
	 * field then triggers checkServiceRecordStatus, whatever that status is.
	 */
	public void checkOrderStatus() {
		HealthDayLog.i("NewHomeActivity", "checkOrderStatus()");
		StringEntity entity = null;
		try {
			JSONObject json = new JSONObject();
			json.put("username", accountId);
			json.put("isread", 0);

			String content = json.toString();
			entity = new StringEntity(content);
		} catch (JSONException e) {
			HealthDayLog.e("NewHomeActivity", "==checkOrderStatus =="+e.toString());
			return;
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e("NewHomeActivity", "==checkOrderStatus =="+e.toString());
			return;
		}
		
		HttpUtil.post(this, "https://manage.example/apk/v1.7/envoyorderisreadnum.php", entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(responseBody.length > 0) {
					String content = new String(responseBody);
					HealthDayLog.i("NewHomeActivity", "==checkOrderStatus == onSuccess===="+content);
					try {
						JSONObject json = new JSONObject(content);
						String status = json.getString("status");
						if("1".equals(status)) {
							
						}
						checkServiceRecordStatus();
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1==="+e1.toString());
					}
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				HealthDayLog.i("NewHomeActivity", "=checkOrderStatus=onFailure====");
			}
		}); 
		
	}
	
	/**
	 * Sends the saved intervention and journal times in seconds inside a base request of type 127;
	 * missing preferences default to the current time.
	 */
	public void checkServiceRecordStatus() {
		HealthDayLog.e(TAG, "checkServiceRecordStatus()");
		StringEntity entity = null;
		try {
			JSONObject json = new JSONObject();
			JSONObject json2 = null;
			long alarmHandleTime = Util.getPrefKeyValue("alarm_handle_time", new Date().getTime());
			long journalTime = Util.getPrefKeyValue("journal_time", new Date().getTime());
			json2 = HealthDayApplication.getBaseJson(127);
			// The body is attached before its fields are filled; this works because the parent
			// holds the same JSONObject, so later puts still appear in json2.toString().
			json2.put("body", json);
			int userId = Util.getPrefKeyValue("use_uid", 0);
			json.put("intervenetime", alarmHandleTime/1000);
			json.put("journaltime", journalTime/1000); 

			String content = json2.toString();
			HealthDayLog.i(TAG, "==checkServiceRecordStatus =="+content);
			entity = new StringEntity(content);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "==checkServiceRecordStatus =="+e.toString());
			return;
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "==checkServiceRecordStatus =="+e.toString());
			return;
		}
		
		HttpUtil.post(this, Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(responseBody.length > 0) {
					String content = new String(responseBody);
					HealthDayLog.i(TAG, "==checkServiceRecordStatus == onSuccess===="+content);
					try {
						JSONObject json = new JSONObject(content);
						int status = json.getInt("status");
						// On status 0 the three counts are copied into the static fields and the
						// marker is shown when their sum is above zero, e.g. 0+2+0 shows it.
						if(status == 0) {
							
							json = json.getJSONObject("body");
							NEW_ALARM_HANDLE = json.getInt("intervene");
							NEW_JOURNAL = json.getInt("journal");
							NEW_JOURNAL_COMMEN = json.getInt("journalcomment");
							if(NEW_ALARM_HANDLE+NEW_JOURNAL+NEW_JOURNAL_COMMEN > 0) {
								tip_new.setVisibility(View.VISIBLE);
							} else {
								tip_new.setVisibility(View.GONE);
							}
						} else if("0".equals(status)) {
							NEW_ALARM_HANDLE = 0;
							NEW_JOURNAL = 0;
							NEW_JOURNAL_COMMEN = 0;
							tip_new.setVisibility(View.GONE);
						}
					} catch (Exception e1) {
						HealthDayLog.e(TAG, "========e1==="+e1.toString());
					}
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=checkServiceRecordStatus=onFailure====");
			}
		}); 
		
	}
	
	/**
	 * Keeps head selection in step with the visible page and switches the service's current device
	 * on each selection.
	 */
	@SuppressWarnings("deprecation")
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

			// Redraws the container on each scroll step so its area around the pager stays current
			// while pages move.
			if(viewPagerContainer != null)
				viewPagerContainer.invalidate();
			
		}
 
		@Override
		public void onPageSelected(int index) {
			Log.i("tom123", "onPageSelected===index:"+index);
			int count = mPagerViewList.size();
			if(count > 0) {
				for(int i=0; i<count; i++) {
					HeadView tmpView = mPagerViewList.get(i);
					// The selected head switches the service to its member and refreshes all
					// tiles; every other head is set unselected.
					if(i == index) {
						tmpView.onSelected();

						MemberBean member = tmpView.getMemberBean();
						HealthDayService healthDayService = HealthDayService.getInstance();
						if(healthDayService != null) {
							healthDayService.switchDev(member.getId());
							updateAllData();
						}
					} else {
						tmpView.onUnSelected();
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Pages are the HeadView objects themselves, so instantiateItem returns the view and
	 * isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private List<HeadView> mListView;
		public MyPagerAdapter(List<HeadView> mListView) {
			this.mListView = mListView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (!mListView.isEmpty()) {
				// Position modulo size maps within the list; since getCount equals the size,
				// positions already fall inside it.
				container.removeView(mListView.get(position % mListView.size()));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inserts at child index 0 of the container.
			container.addView(mListView.get(position % mListView.size()), 0);
			return mListView.get(position % mListView.size());
		}

		@Override
		public int getCount() {
			return mListView.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Starts the refresh icon spinning on "SYNC_START" and stops it on "SYNC_END"; other actions
	 * are ignored.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("bbbr", "MyBroadcastReceiver===" + intent);
			String action = intent.getAction();
			if ("SYNC_START".equals(action)) {
				startRotateAnim();
			} else if("SYNC_END".equals(action)) {
				stopRotateAnim();
			}
		}
	}
	/**
	 * Held so unRegisterService can unregister the same instance registerService created.
	 */
	MyBroadcastReceiver myBroadcastReceiver;

	/**
	 * Creates a new receiver each call; registerService runs once, from registObserver in
	 * onCreate.
	 */
	private void registerService() {
		myBroadcastReceiver = new MyBroadcastReceiver();
		//实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SYNC_START");
		intentFilter.addAction("SYNC_END");
		//注册广播
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	private void unRegisterService() {
	    unregisterReceiver(myBroadcastReceiver);
	}
}
