/*
 * Wraps one ProgressDialog with show and dismiss calls, plus delayed variants driven by a
 * per-instance Timer. It also offers static helpers that show short or long toasts centred
 * vertically. Timer tasks run on the Timer's own thread. showToastDelay posts the show to the main
 * looper, while the auto-dismiss in showToastAlong(long) calls cancel directly.
 */
package com.teldatix.guardiancloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ToastUtils {
    private static final String TAG = "ToastUtils";
    /**
     * Held only weakly, so the dialog can be collected when nothing else refers to it; isRunning
     * then reports false and showToastAlong does nothing.
     */
    private WeakReference<ProgressDialog> mProgress;
    Timer timer = new Timer();

    public ToastUtils(Context context) {
        // The dialog is cancelable and uses a fixed default message; the second constructor takes
        // the message instead.
        if (mProgress == null) {
            ProgressDialog progress = new ProgressDialog(context);
            progress.setCancelable(true);
            progress.setIndeterminate(false);
            progress.setMessage("请稍侯...");
            mProgress = new WeakReference<ProgressDialog>(progress);
        }
    }
    
    public ToastUtils(Context context, String msg) {
        if (mProgress == null) {
            ProgressDialog progress = new ProgressDialog(context);
            progress.setCancelable(true);
            progress.setIndeterminate(false);
            progress.setMessage(msg);
            mProgress = new WeakReference<ProgressDialog>(progress);
        }
    }

    public boolean isRunning() {
        ProgressDialog progressDlg = mProgress.get();
        if (progressDlg == null) {
            return false;
        }
        return progressDlg.isShowing();
    }

    public void cancel() {
    	// Stopping the Timer drops every pending delayed show or dismissal. After that it accepts
    	// no new tasks, so the delayed methods on this instance throw IllegalStateException.
    	timer.cancel();
        ProgressDialog progressDlg = mProgress.get();
        if (progressDlg != null) {
            try {
                if (progressDlg.isShowing()) {
                    progressDlg.dismiss();
                }
            } catch (final Exception e) {
                Log.w(TAG, "Ignoring exception while dismissing dialog: "
                        + e.toString());
            }
        }
    }

    public void showToastAlong() {
        ProgressDialog progress = mProgress.get();
        if (progress == null) {
            return;
        }
        progress.show();
    }
    
    public void showToastAlong(long delay) {
    	showToastAlong();
    	TimerTask timerTask = new TimerTask() {
    		public void run() {
        		// Runs on the Timer's thread delay ms after the show; calling cancel also stops
        		// the Timer and ends any other pending task.
        		ToastUtils.this.cancel();
        	}
        };
        timer.schedule(timerTask, delay);
    }
    
    /**
     * Shows the dialog after delay ms: the Timer's own thread hands showToastAlong to the main thread.
     */
    public void showToastDelay(long delay) {
    	TimerTask timerTask = new TimerTask() {
    		public void run() {
        		new Handler(Looper.getMainLooper()).post(() -> showToastAlong());
        	}
        };
        timer.schedule(timerTask, delay);
    }
    
    public static void showToast(Context context, String msg) {
    	Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Zero offsets leave the toast centred vertically.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
    
    public static void showLongToast(Context context, String msg) {
    	Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * For any thread: the toast is handed to the main thread's looper, and the call returns at once.
     */
    public static void showToastInLooper(Context context, String msg) {
    	new Handler(Looper.getMainLooper()).post(() -> {
    	Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
       });
    }
    
    /**
     * Uses the same main-looper hand-off as showToastInLooper, with the long duration.
     */
    public static void showLongToastInLooper(Context context, String msg) {
    	new Handler(Looper.getMainLooper()).post(() -> {
    	Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
       });
    }
}
