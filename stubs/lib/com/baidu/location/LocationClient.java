package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu SDK location client (a GPS/network device there). The device's fix is
 * what {@link #setNextLocation} was given; until then there is none and nothing is reported.
 * After start(), each listener gets the current fix on the main looper, then again every scan
 * span (when 1000 ms or more) until stop(); a new fix given while started is reported at once.
 */
public class LocationClient {
    private static final List<LocationClient> started = new ArrayList<LocationClient>();
    private static BDLocation current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private int scanSpan;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (!started.contains(LocationClient.this)) {
                return;
            }
            BDLocation fix = current;
            if (fix != null) {
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            }
            if (scanSpan >= 1000) {
                handler.postDelayed(this, scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Stand-in API for tests and runs: the device's fix from now on, reported to started clients. */
    public static void setNextLocation(final BDLocation location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                current = location;
                for (LocationClient c : new ArrayList<LocationClient>(started)) {
                    c.handler.post(c.report);
                }
            }
        });
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        scanSpan = option.scanSpan;
    }

    public void start() {
        if (!started.contains(this)) {
            started.add(this);
        }
        handler.post(report);
    }

    public void stop() {
        started.remove(this);
        handler.removeCallbacks(report);
    }
}
