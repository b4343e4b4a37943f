/*
 * Shows the special-envoy chat screen. It installs a custom action bar with a title and a back
 * arrow that finishes the activity, then puts a new ChatFragment into the R.id.content container.
 */
package com.teldatix.guardiancloud;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.fragment.ChatFragment;

public class ChatEnvoyActivity extends BaseActivity {
    private final static String TAG = "ChatEnvoyActivity";

    private FragmentManager fragmentManager;
    ChatFragment mChatFragment = null;
    TextView mABTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_content);
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater mInflater = getLayoutInflater();
        // Inflated with no parent because the action bar adopts the view through setCustomView
        // below.
        View mCustomActionBar = mInflater.inflate(R.layout.custom_actionbar_layout, null);
        mABTitle = (TextView) mCustomActionBar.findViewById(R.id.custom_actionbar_title);
        mABTitle.setText(R.string.special_envoy);

        ImageView mActionBarBack = (ImageView) mCustomActionBar.findViewById(R.id.custom_actionbar_back);
        mActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        actionBar.setCustomView(mCustomActionBar);
        // The second call sets the same view again, this time with full-width, full-height and
        // centered layout params.
        actionBar.setCustomView(mCustomActionBar, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default title
        // and home icon give way to the custom view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        fragmentManager = getSupportFragmentManager();
        mChatFragment = new ChatFragment();
        // Replace rather than add, so R.id.content holds only this fragment; on recreation a
        // restored fragment is swapped out for a fresh one.
        fragmentManager.beginTransaction().replace(R.id.content, mChatFragment).commit();
    }
}
