/*
 * Shows a menu of envoy rows. Three rows open their own activities, and a fourth sets a static
 * enable flag after a quick series of taps. A tip view is shown while HomeActivity's three static
 * counters of new items sum above zero, checked on each resume. The tap series keeps its state in
 * mCount and mCountTime for this fragment instance.
 */
package com.teldatix.guardiancloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.envoy.EnvoyManagerActivity;
import com.teldatix.guardiancloud.envoy.EnvoyServiceActivity;
import com.teldatix.guardiancloud.envoy.MyEnvoyActivity;

public class SpecialEnvoyFragment extends Fragment {
    private static final String TAG = "SettingsFragment";
    // 是否已开启守护特使
    private static boolean enable = false;
    /**
     * Time of the last counted tap in milliseconds. It is 0 after a reset, which makes the next
     * tap always start a new series.
     */
    private long mCountTime = 0;
    private int mCount = 0;
    RelativeLayout mEnvoyCallRL;
    RelativeLayout mMyEnvoyRL;
    RelativeLayout mEnvoyServiceRL;
    RelativeLayout mEnvoyInteractionRL;
    View tip_envoy_service;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        HealthDayLog.i(TAG, "onCreateView ======>");
        View settingsLayout = inflater.inflate(R.layout.fragment_special_envoy, null);

        mEnvoyCallRL = (RelativeLayout) settingsLayout.findViewById(R.id.envoy_call_rl);
        mEnvoyCallRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EnvoyManagerActivity.class);
                startActivity(intent);
            }
        });

        mMyEnvoyRL = (RelativeLayout) settingsLayout.findViewById(R.id.my_envoy_rl);
        mMyEnvoyRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyEnvoyActivity.class);
                startActivity(intent);
            }
        });

        mEnvoyServiceRL = (RelativeLayout) settingsLayout.findViewById(R.id.envoy_service_rl);
        mEnvoyServiceRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EnvoyServiceActivity.class);
                startActivity(intent);
            }
        });
        tip_envoy_service = settingsLayout.findViewById(R.id.tip_envoy_service);

        // 守护特使，连续快速点击后开启功能
        mEnvoyInteractionRL = (RelativeLayout) settingsLayout.findViewById(R.id.envoy_interaction_rl);
        mEnvoyInteractionRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps one to three build the count, and the fourth sets the flag whatever its
                // timing. For example, taps at 0 s, 1.5 s and 3 s give counts 1, 2 and 3, and a
                // tap at 10 s then enables.
                if (mCount >= 3) {
                    mCount = 0;
                    mCountTime = 0;
                    enable = true;
                    Toast.makeText(getActivity(), "已开启守护特使", Toast.LENGTH_LONG).show();
                } else if (mCount == 0 && (System.currentTimeMillis() - mCountTime) > 2000) {
                    mCountTime = System.currentTimeMillis();
                    mCount++;
                } else if (mCount >= 1 && (System.currentTimeMillis() - mCountTime) <= 2000) {
                    mCountTime = System.currentTimeMillis();
                    mCount++;
                } else {
                    mCountTime = 0;
                    mCount = 0;
                }
            }
        });

        return settingsLayout;
    }

    /**
     * Needs onCreateView to have run, because tip_envoy_service is assigned there. The tip shows
     * when the three counters sum above zero, so 0 + 2 + 0 makes it visible.
     */
    public void updateEnvoyServiceTip() {
        if (HomeActivity.NEW_ALARM_HANDLE + HomeActivity.NEW_JOURNAL + HomeActivity.NEW_JOURNAL_COMMEN > 0) {
            tip_envoy_service.setVisibility(View.VISIBLE);
        } else {
            tip_envoy_service.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        HealthDayLog.i(TAG, "==onResume===="
                + HomeActivity.NEW_JOURNAL + "==" + HomeActivity.NEW_JOURNAL_COMMEN);
        // Refreshed on every resume, so counter changes made while another activity was in front
        // are shown.
        updateEnvoyServiceTip();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
    }

    public void showToast() {
        Toast.makeText(getActivity(), "完善中", Toast.LENGTH_SHORT).show();
    }
}
