package com.networkbench.agent.impl.util;

import android.util.Log;

/** Stand-in for the Tingyun agent's AgentLog: writes the parser's messages to the Android log. */
public class AgentLog {
    public static final String TAG = "Agent";

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
