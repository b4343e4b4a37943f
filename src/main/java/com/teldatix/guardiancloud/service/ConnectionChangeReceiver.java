package com.teldatix.guardiancloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Registered by HealthDayService for CONNECTIVITY_ACTION: hands each change of the network to the service. */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        HealthDayService.getInstance().onConnectionChange();
    }
}
