/*
 * Hosts one member's family circle as a sliding-menu activity. The main content holds a
 * FamilyCircleFragment, and the menu holds a FamilyMembersFragment that is given the SlidingMenu
 * so it can drive it. The member nickname from the launching intent fills the custom action bar
 * title, and a members icon toggles the menu. The activity registers itself with
 * HealthDayApplication in onCreate and is removed again in onDestroy.
 */
package com.teldatix.guardiancloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.fragment.FamilyCircleFragment;
import com.teldatix.guardiancloud.fragment.FamilyMembersFragment;
import com.teldatix.slidingmenu.SlidingMenu;
import com.teldatix.slidingmenu.app.SlidingActivity;

public class FamilyCircleSlideActivity extends SlidingActivity{
	private static final String TAG = "FamilyCircleSlideActivity";

	private int mDid;
	
	private String mMemberName;
	
	private SlidingMenu mSlidingMenu;
	
	FamilyCircleFragment mFamilyCircleFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayApplication.getInstance().addActivity(this);
        
        Intent intent = getIntent();
        // Defaults to 0 when the launching intent has no "DEV_DID" extra.
        mDid = intent.getIntExtra("DEV_DID", 0);
        mMemberName = intent.getStringExtra("MEMBER_KICKNAME");
        String whoString = getString(R.string.family_circle_who);
        
		setTitle("Home");

		// The layouts set here and in the next call supply the R.id.content and R.id.menu
		// containers that the fragment transaction below fills.
		setContentView(R.layout.frame_content);

		setBehindContentView(R.layout.frame_menu);

		super.setSlidingActionBarEnabled(false);

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(0);
		mSlidingMenu.setMode(1);

		FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
		Fragment leftFragment = new FamilyMembersFragment();
		mFamilyCircleFragment = new FamilyCircleFragment();
		((FamilyMembersFragment) leftFragment).setSlidingMenu(mSlidingMenu);
		fTransaction.replace(R.id.menu, leftFragment);
		fTransaction.replace(R.id.content, mFamilyCircleFragment);
		fTransaction.commit();

        ActionBar actionBar = getSupportActionBar();

        View actionbarView = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
		TextView tvTitle = (TextView) actionbarView.findViewById(R.id.custom_actionbar_title);
        tvTitle.setText(String.format(whoString,mMemberName));
        ImageView familyMembers = (ImageView) actionbarView.findViewById(R.id.custom_actionbar_img_menu);
        familyMembers.setVisibility(View.VISIBLE);
        familyMembers.setImageResource(R.drawable.family_members);
        familyMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingMenu.toggle();
            }
        });
        ImageView ivBack = (ImageView) actionbarView.findViewById(R.id.custom_actionbar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // setCustomView is called twice. The second call, with MATCH_PARENT layout params and
        // centre gravity, decides how the view is sized.
        actionBar.setCustomView(actionbarView);
        actionBar.setCustomView(actionbarView, new ActionBar.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears every other display flag, and the
        // two calls after it restate that choice.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // 不显示icon图标
        actionBar.setDisplayShowHomeEnabled(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		HealthDayLog.i(TAG, "onResume()");
	}
	
	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Removes this activity from the application's list that onCreate added it to.
		HealthDayApplication.getInstance().finishActivity(this);
	}
}
