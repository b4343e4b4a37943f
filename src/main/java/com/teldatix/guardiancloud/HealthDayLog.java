/*
 * Thin static wrappers that pass a tag, a message and an optional throwable straight to
 * android.util.Log at the info, debug and error levels.
 */
package com.teldatix.guardiancloud;

import android.util.Log;

/** The app's log, over android.util.Log. */
public class HealthDayLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
