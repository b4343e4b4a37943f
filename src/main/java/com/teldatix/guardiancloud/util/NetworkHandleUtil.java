package com.teldatix.guardiancloud.util;

import android.os.Handler;
import android.os.Looper;

import com.teldatix.guardiancloud.HealthDayApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Requests made with OkHttp, and blocking work run off the main thread. */
public class NetworkHandleUtil {
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "NetworkHandleUtil");
        thread.setDaemon(true);
        return thread;
    });

    /** What a piece of work run by executeAsync gives back, delivered on the main thread. */
    public interface NetworkCallback<T> {
        void onComplete(T result);

        void onError(Exception e);
    }

    /**
     * POSTs the command envelope (HealthDayApplication.getBaseJson) with the args as its "body" ("" when
     * null) as JSON to the url. The callback runs on OkHttp's thread, not on the main thread.
     */
    public static void sendCMDToServer(String url, int cmd, JSONObject args, Callback callback) {
        String json;
        try {
            JSONObject request = HealthDayApplication.getBaseJson(cmd);
            request.put("body", args == null ? "" : args);
            json = request.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        CLIENT.newCall(request).enqueue(callback);
    }

    /** Runs the work on a background thread and gives its result or its exception to the callback on the main thread. */
    public static <T> void executeAsync(Callable<T> work, NetworkCallback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                T result = work.call();
                MAIN.post(() -> callback.onComplete(result));
            } catch (Exception e) {
                MAIN.post(() -> callback.onError(e));
            }
        });
    }
}
