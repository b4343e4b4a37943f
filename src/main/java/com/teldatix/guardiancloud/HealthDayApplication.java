package com.teldatix.guardiancloud;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.push.PushService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application: keeps the list of live screens, the logged-in user's token and uid, and builds
 * the request envelope every command to the servers starts from.
 */
public class HealthDayApplication extends Application {
    private static HealthDayApplication sInstance;
    private static final AtomicInteger sSeqnum = new AtomicInteger();
    public static String token;
    public static int uid;
    private final List<Activity> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        token = Util.getPrefKeyValue("use_token", null);
        uid = Util.getPrefKeyValue("use_uid", 0);
        Util.restoreServers();
        HealthControl.initialize(this);
    }

    public static HealthDayApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sInstance);
    }

    /** The envelope of a command: cmd, seqnum, user (uid), utype, token and status; callers add "body". */
    public static JSONObject getBaseJson(int cmd) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cmd", cmd);
        json.put("seqnum", sSeqnum.incrementAndGet());
        json.put("user", uid);
        json.put("utype", 1);
        json.put("token", token == null ? "" : token);
        json.put("status", 0);
        return json;
    }

    /** The envelope for the mall and wallet servers (cmd 12345). */
    public static JSONObject getMallBaseJson(int cmd) throws JSONException {
        return getBaseJson(cmd);
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void finishActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /** Finishes every screen; on logout also clears the login and stops the services. */
    public void AppExit(boolean logout) {
        if (logout) {
            getSharedPreferences().edit().remove("userid").remove("providerType")
                    .remove("use_token").remove("use_uid").apply();
            token = null;
            uid = 0;
            stopService(new Intent(this, PushService.class));
            stopService(new Intent(this, HealthDayService.class));
        }
        // also called from the push connection's thread: screens are finished on the main thread
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Activity activity : new ArrayList<>(mActivities)) {
                activity.finish();
            }
            mActivities.clear();
        });
    }
}
