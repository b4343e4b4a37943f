/*
 * Base activity that, while alive, listens for the "HEALTH_CURRENT_WSETTINGS_ACTION" broadcast and
 * calls updateWSetting for each one. Subclasses override that method to refresh. Registering the
 * receiver in onCreate and unregistering it in onDestroy bracket its lifetime, alongside the
 * application's activity tracking.
 */
package com.teldatix.guardiancloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BaseSettingsActivity extends Activity {

    private static final String TAG = "BaseSettingsActivity";
    MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayApplication.getInstance().addActivity(this);
        HealthDayLog.i(TAG, "onCreate ======>");

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("HEALTH_CURRENT_WSETTINGS_ACTION");
        registerReceiver(myReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; otherwise Android reports a leaked receiver
        // when the activity is destroyed.
        unregisterReceiver(myReceiver);
        HealthDayApplication.getInstance().finishActivity(this);
    }

    /**
     * Empty hook for subclasses; the receiver calls it on the main thread once per matching
     * broadcast.
     */
    public void updateWSetting() {

    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only this action, yet the check keeps other actions out if more
            // are ever added to the filter.
            if ("HEALTH_CURRENT_WSETTINGS_ACTION".equals(action)) {
                HealthDayLog.i(TAG, "currentWSettings change ======>");
                updateWSetting();
            }
        }

    }
}
