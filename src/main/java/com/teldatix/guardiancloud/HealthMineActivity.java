/*
 * Shows the settings fragment in the frame_content container below a custom action bar titled with
 * the settings string, whose back button finishes the activity.
 */
package com.teldatix.guardiancloud;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.fragment.SettingsFragment;

/**
 * @Description: 我的界面类
 */
public class HealthMineActivity extends BaseActivity{
	private static final String TAG = "HealthManagerActivity";

	private FragmentManager fragmentManager;
	SettingsFragment mSettingsFragment = null;

	TextView mABTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_content);
		
		View v = initActionbar(R.layout.custom_actionbar_layout);
		mABTitle = ((TextView) v.findViewById(R.id.custom_actionbar_title));
		mABTitle.setText(R.string.settings);
		ImageView mBtBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
		mBtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HealthMineActivity.this.finish();
			}
		});
		
		// 使用FragmentManager管理Fragment
		fragmentManager = getSupportFragmentManager();
		// 开启一个transaction
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();

		// This runs on every onCreate, so a recreated activity replaces any fragment already in
		// R.id.content with a fresh SettingsFragment.
		mSettingsFragment = new SettingsFragment();
		transaction.replace(R.id.content, mSettingsFragment);
		transaction.commit();
		
	}

}
