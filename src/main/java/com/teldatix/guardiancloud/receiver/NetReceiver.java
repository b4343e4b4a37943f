package com.teldatix.guardiancloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.EventCenter;
import com.teldatix.guardiancloud.util.EventBusUtil;

/**
 * Registered by each screen for CONNECTIVITY_ACTION: tells the screens whether the network is there,
 * as the EventCenter "netState" with code 1 (connected) or 0 (no network).
 */
public class NetReceiver extends BroadcastReceiver {
    public static final String NET_STATE = "netState";

    @Override
    public void onReceive(Context context, Intent intent) {
        int code = Util.isNetWorkAvailable(context) ? 1 : 0;
        EventBusUtil.post(new EventCenter<>(code, NET_STATE));
    }
}
