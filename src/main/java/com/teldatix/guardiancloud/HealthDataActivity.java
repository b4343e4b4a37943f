/*
 * Shows eight health charts for one bound device as swipeable pages, with a CenterPickerView
 * acting as a tab strip. onCreate reads the starting page and device id from the intent. It builds
 * picker entries whose tips "0" to "7" are page indices, then creates one chart fragment per page
 * in the same order; all of them share a bundle carrying the device id. Choosing in the picker
 * moves the pager, and a page change moves the picker and records currentIndex. The refresh button
 * uses currentIndex to choose a sync code. A receiver registered in onCreate and removed in
 * onDestroy spins or stops the refresh icon on SYNC_START and SYNC_END broadcasts.
 */
package com.teldatix.guardiancloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.custom.view.CenterPicker;
import com.teldatix.custom.view.CenterPickerView;
import com.teldatix.guardiancloud.fragment.BgChartFragment;
import com.teldatix.guardiancloud.fragment.BpChartFragment;
import com.teldatix.guardiancloud.fragment.HrChartFragment;
import com.teldatix.guardiancloud.fragment.PeChartFragment;
import com.teldatix.guardiancloud.fragment.SlChartFragment;
import com.teldatix.guardiancloud.fragment.Spo2ChartFragment;
import com.teldatix.guardiancloud.fragment.TeChartFragment;
import com.teldatix.guardiancloud.fragment.WeightChartFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *  健康数据界面
 */
public class HealthDataActivity extends BaseFragmentActivity {
	
	private static final String TAG = "HealthDataActivity";
	
	HrChartFragment mHrChartFragment = null;
	PeChartFragment mPeChartFragment = null;
	BpChartFragment mBpChartFragment = null;
	BgChartFragment mBgChartFragment = null;
	SlChartFragment mSlChartFragment = null;
	TeChartFragment mTeChartFragment = null;
	WeightChartFragment mWeightChartFragment = null;
	Spo2ChartFragment mSpo2ChartFragment = null;
	
	FragmentAdapter mFragmentAdapter;
	CenterPickerView mCenterPickerView;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	CustomViewPager mViewPager;
	/**
	 * Changed only in onPageSelected; the refresh button reads it to decide which sync code to
	 * pass.
	 */
	private int currentIndex = 0;
	Bundle mBundle;
	ImageView backMenu;
	ImageView refreshMenu;
	TextView listMenu;
	/**
	 * Measured in InitViewPager and handed to CustomViewPager.
	 */
	private int screenWidth;
	private float offset = 0f;
	/** 绑定ID*/
	int mDid = 0;
	
	/**
	 * Created and registered in registerService, unregistered in onDestroy.
	 */
	MyBroadcastReceiver myBroadcastReceiver;
	
	/** 初始显示的健康数据类型索引 **/
	private int curHealthW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_data_layout);
		
		Intent intent = getIntent();
		// Defaults to 0 when no INDEX_TYPE extra is supplied, so the first page, heart rate, is
		// shown.
		curHealthW = intent.getIntExtra("INDEX_TYPE", 0);
		mDid = intent.getIntExtra("DEV_DID", 0);
		// This one Bundle instance is given as arguments to all eight chart fragments.
		mBundle = new Bundle();
		mBundle.putInt("DEV_DID", mDid);
		
		backMenu = (ImageView) findViewById(R.id.back_menu);
		backMenu.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HealthDataActivity.this.finish();
			}
		});
		
		refreshMenu = (ImageView) findViewById(R.id.refresh_menu);
		refreshMenu.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps the page index to a fixed code for showSyncSelectDialog. For example, page
				// 0 passes 4 and page 5 passes 1. An index outside 0–7 does nothing.
				switch(currentIndex) {
				case 0:
					showSyncSelectDialog(HealthDataActivity.this, 4);
					break;
				case 1:
					showSyncSelectDialog(HealthDataActivity.this, 7);
					break;
				case 2:
					showSyncSelectDialog(HealthDataActivity.this, 2);
					break;
				case 3:
					showSyncSelectDialog(HealthDataActivity.this, 3);
					break;
				case 4:
					showSyncSelectDialog(HealthDataActivity.this, 6);
					break;
				case 5:
					showSyncSelectDialog(HealthDataActivity.this, 1);
					break;
				case 6:
					showSyncSelectDialog(HealthDataActivity.this, 8);
					break;
				case 7:
					showSyncSelectDialog(HealthDataActivity.this, 9);
					break;
				}
			}
		});
		
		mCenterPickerView = (CenterPickerView) findViewById(R.id.center_picker);
		List<CenterPicker> list = new ArrayList<CenterPicker>();
		// The second argument is the tip that onSelect turns into a page index; entries must stay
		// in the same order as mFragmentList in InitViewPager.
		CenterPicker p1 = new CenterPicker(getString(R.string.health_heart_rate_item_txt), "0");
		CenterPicker p2 = new CenterPicker(getString(R.string.sport_step_count_txt), "1");
		CenterPicker p3 = new CenterPicker(getString(R.string.health_bloodp_item_txt), "2");
		CenterPicker p4 = new CenterPicker(getString(R.string.health_bloodg_item_txt), "3");
		CenterPicker p5 = new CenterPicker(getString(R.string.health_sleep_item_txt), "4");
		CenterPicker p6 = new CenterPicker(getString(R.string.health_temperature_item_txt), "5");
		CenterPicker p7 = new CenterPicker(getString(R.string.health_weight_item_txt), "6");
		CenterPicker p8 = new CenterPicker(getString(R.string.health_oxygen_item_txt), "7");
		list.add(p1);
		list.add(p2);
		list.add(p3);
		list.add(p4);
		list.add(p5);
		list.add(p6);
		list.add(p7);
		list.add(p8);
		// Passing curHealthW starts the picker on the same entry that InitViewPager selects in the
		// pager.
		mCenterPickerView.setData(list, curHealthW);
		mCenterPickerView.setOnSelectListener(new CenterPickerView.onSelectListener(){
			@Override
			public void onSelect(CenterPicker p) {
				// The tip's digit is the page index, so tip "3" shows page 3; a tip outside
				// "0"–"7" leaves the pager as it is.
				if("0".equals(p.getTip())) mViewPager.setCurrentItem(0);
				else if("1".equals(p.getTip())) mViewPager.setCurrentItem(1);
				else if("2".equals(p.getTip())) mViewPager.setCurrentItem(2);
				else if("3".equals(p.getTip())) mViewPager.setCurrentItem(3);
				else if("4".equals(p.getTip())) mViewPager.setCurrentItem(4);
				else if("5".equals(p.getTip())) mViewPager.setCurrentItem(5);
				else if("6".equals(p.getTip())) mViewPager.setCurrentItem(6);
				else if("7".equals(p.getTip())) mViewPager.setCurrentItem(7);
			}
		});
		
		// mViewPager is assigned only inside InitViewPager, and the picker listener above
		// dereferences it.
		InitViewPager();
		registerService();
	}

	private void InitViewPager() {
		mViewPager = (CustomViewPager) findViewById(R.id.data_viewpager);
		mHrChartFragment = new HrChartFragment();
		mHrChartFragment.setArguments(mBundle);
		mPeChartFragment = new PeChartFragment();
		mPeChartFragment.setArguments(mBundle);
		mBpChartFragment = new BpChartFragment();
		mBpChartFragment.setArguments(mBundle);
		mBgChartFragment = new BgChartFragment();
		mBgChartFragment.setArguments(mBundle);
		mSlChartFragment = new SlChartFragment();
		mSlChartFragment.setArguments(mBundle);
		mTeChartFragment = new TeChartFragment();
		mTeChartFragment.setArguments(mBundle);
		mWeightChartFragment = new WeightChartFragment();
		mWeightChartFragment.setArguments(mBundle);
		mSpo2ChartFragment = new Spo2ChartFragment();
		mSpo2ChartFragment.setArguments(mBundle);
		// The order of addition sets each fragment's page index, which must match the picker tips
		// and the refresh switch.
		mFragmentList.add(mHrChartFragment);
		mFragmentList.add(mPeChartFragment);
		mFragmentList.add(mBpChartFragment);
		mFragmentList.add(mBgChartFragment);
		mFragmentList.add(mSlChartFragment);
		mFragmentList.add(mTeChartFragment);
		mFragmentList.add(mWeightChartFragment);
		mFragmentList.add(mSpo2ChartFragment);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Width in physical pixels, passed to the pager below.
		screenWidth = metrics.widthPixels;
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		// The adapter must be set before setCurrentItem, or there are no pages to select.
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Adds a 30 pixel gap between adjacent pages.
		mViewPager.setPageMargin(30);
		mViewPager.setScreenWidth(screenWidth);
		mViewPager.setCurrentItem(curHealthW);
	}
	
	/**
	 * BroadcastReceiver子类
	 * */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("bbbr", "MyBroadcastReceiver===" + intent);
			String action = intent.getAction();

			// Any other action is ignored; the filter in registerService admits only these two.
			if ("SYNC_START".equals(action))
				startRotateAnim();
			else if ("SYNC_END".equals(action))
				stopRotateAnim();
		}
	}

	private void registerService() {
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SYNC_START");
		filter.addAction("SYNC_END");
		// Takes broadcasts with these action strings from any sender while the activity exists.
		registerReceiver(myBroadcastReceiver, filter);
	}
	
	private void unRegisterService() {
		unregisterReceiver(myBroadcastReceiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unRegisterService();
	}

	public void startRotateAnim() {
		Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.rotate_img);
		// The linear interpolator keeps the rotation speed constant across each cycle.
		rotate.setInterpolator(new LinearInterpolator());// 不停顿
		if (refreshMenu != null)
			refreshMenu.startAnimation(rotate);// 开始动画
	}

	public void stopRotateAnim() {
		// Clearing the animation stops the spin and returns the icon to its resting position.
		if (refreshMenu != null)
			refreshMenu.clearAnimation();
	}

	/**
	 * 定义适配器
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public FragmentAdapter(FragmentManager fragmentManager,
				List<Fragment> fragments) {
			super(fragmentManager);
			// Keeps a reference to the activity's list, so the list order is the page order and
			// getCount is 8.
			this.fragments = fragments;
		}

		/**
		 * Returns the fragments that were built in advance; FragmentPagerAdapter calls this only
		 * when its fragment manager holds no fragment for the position.
		 */
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// Only delegates to the superclass.
			super.setPrimaryItem(container, position, object);
		}
	}
	
	/**
	 * 页面切换监听
	 * 页面切换后同步选择器并记录当前页
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		float one = 0.0f;
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			Log.i("ttom", "======onPageSelected="+position);
			// Keeps the picker in step with swipes and records the page for the refresh button.
			mCenterPickerView.setSelectedIndex(position);
			currentIndex = position;
		}
	}

	
}
