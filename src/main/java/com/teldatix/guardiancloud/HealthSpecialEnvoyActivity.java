/*
 * Shows the special envoy screen by placing a SpecialEnvoyFragment into the content container of
 * the frame layout. The custom action bar is given the special envoy title, and its back icon
 * closes the activity.
 */
package com.teldatix.guardiancloud;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.fragment.SpecialEnvoyFragment;

public class HealthSpecialEnvoyActivity extends BaseActivity {

	private static final String TAG = "HealthSpecialEnvoyActivity";
	private FragmentManager fragmentManager;
	SpecialEnvoyFragment mSpecialEnvoyFragment =null;
	TextView mABTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_content);
		View customActionBar = initActionbar(R.layout.custom_actionbar_layout);     
		mABTitle = (TextView) customActionBar.findViewById(R.id.custom_actionbar_title);
		mABTitle.setText(R.string.special_envoy);
		ImageView backView =(ImageView) customActionBar.findViewById(R.id.custom_actionbar_back);
		backView.setOnClickListener((view)-> finish());

		
		// Each onCreate commits a new fragment with replace, so after a recreation the new
		// instance takes the place of any fragment the system restored.
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		mSpecialEnvoyFragment = new SpecialEnvoyFragment ();
		transaction.replace(R.id.content, mSpecialEnvoyFragment);
		transaction.commit();
	}
		
}
