/*
 * Shows envoy details in a two-tab screen that switches between a purchase fragment and a comment
 * fragment in one content container. onCreate reads an EnvoyModel from the launch extras. It
 * builds a custom action bar whose back icon closes the screen. It then installs the tab listener
 * before checking the envoy tab, so the initial page is loaded by that listener. Both fragments
 * receive the same extras Bundle as their arguments.
 */
package com.teldatix.guardiancloud.envoy;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.envoy.fragment.EnvoyBuyFragment;
import com.teldatix.guardiancloud.envoy.fragment.EnvoyCommentFragment;

public class BuyEnvoyActivity extends BaseActivity {
	private static final String TAG = "BuyEnvoyActivity";
	TextView mABTitle;
	/**
	 * fragment
	 */
	private FragmentManager fragmentManager;// 对fragment进行管理
	private RadioGroup radioGroup;
	EnvoyBuyFragment mEnvoyBuyFragment = null;
	EnvoyCommentFragment mEnvoyCommonFragment = null;
	Bundle mBundle;
	String mDevId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.envoy_buy_layout);
		
		// Start from an empty model so the log below has an object when the activity is launched
		// without extras; with extras it is replaced by the serialized "EnvoyModel" entry.
		mBundle = getIntent().getExtras();
		em = new EnvoyModel();
		if(mBundle!=null){
			em =(EnvoyModel)mBundle.getSerializable("EnvoyModel");
			Log.i(TAG, "==111=="+em.getFullname()+"===="+em.getImei());
		}
		
		Log.i(TAG, "===="+em.getFullname()+"===="+em.getImei());
		// 得到fragment的管理器
		fragmentManager = getSupportFragmentManager();
		View ab = initActionbar(R.layout.custom_actionbar_layout);
		
		mABTitle  =  (TextView)ab.findViewById(R.id.custom_actionbar_title);
		mABTitle.setText("特使信息");
		mABTitle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		final ImageView mABBack = (ImageView) ab.findViewById(R.id.custom_actionbar_back);
		mABBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				HealthDayLog.i(TAG, "==radioGroup==onCheckedChanged=checkedId=="
						+ checkedId);
				// 开启事务
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// Each tab change builds a new fragment and replaces whatever is in the container,
				// so a fragment's state is not kept when the user switches away and back.
				if (checkedId == R.id.radiobtn_tab_order) {
					mEnvoyCommonFragment = new EnvoyCommentFragment();		
					mEnvoyCommonFragment.setArguments(mBundle);
					fragmentTransaction.replace(R.id.content, mEnvoyCommonFragment);
					mABTitle.setText(R.string.common);
				} else if (checkedId == R.id.radiobtn_tab_envoy) {
					mEnvoyBuyFragment =new EnvoyBuyFragment();
					mEnvoyBuyFragment.setArguments(mBundle);
					fragmentTransaction.replace(R.id.content, mEnvoyBuyFragment);
					mABTitle.setText("特使信息");
				} 
				// 事务提交
				fragmentTransaction.commit();
			}
		});
		
		// 默认显示特使信息页
		RadioButton button = (RadioButton) radioGroup
				.findViewById(R.id.radiobtn_tab_envoy);
		// This is done after the listener is registered so checking the button fires
		// onCheckedChanged and loads the buy fragment; checking it earlier would leave the
		// container empty.
		button.setChecked(true);
		
	}
	EnvoyModel em;
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
