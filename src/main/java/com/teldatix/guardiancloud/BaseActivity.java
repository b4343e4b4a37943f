/*
 * Shared base for the app's activities. In onCreate it registers with the HealthDayApplication
 * singleton, caches the wait message and reads the device id from the launching intent's "DEV_DID"
 * extra; onDestroy cancels any progress dialog and unregisters. Subclasses get helpers for a
 * single progress dialog, toasts and a custom action bar. They also get a three-choice sync dialog
 * that forwards the choice, with mDid, to HealthDayService. handleStatus turns a numeric status
 * into a toast.
 */
package com.teldatix.guardiancloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.teldatix.guardiancloud.service.HealthDayService;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, and every toast helper uses it, so those helpers must not run
     * before onCreate.
     */
    protected Context mContext;
    /**
     * Holds the one progress dialog at a time. showProgressDialog replaces it, and onDestroy
     * cancels and clears it so a shown dialog does not outlive the window.
     */
    ProgressDialog mDialog;
    String waitStr;
    /**
     * Stays 0 when the intent has no "DEV_DID" extra; it is sent as the device id in sync
     * requests.
     */
    public int mDid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Pairs with finishActivity in onDestroy, so the application's list holds this activity
        // only while it is alive.
        HealthDayApplication.getInstance().addActivity(this);
        // Cached so the no-argument showProgressDialog can use it.
        waitStr = getString(R.string.wait_for_moment);
        Intent intent = getIntent();
        mDid = intent.getIntExtra("DEV_DID", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
        HealthDayApplication.getInstance().finishActivity(this);
    }

    /**
     * Builds the dialog on the passed context, which shadows the field. The tapped index follows
     * item order: 0 is new data, 1 is month history, 2 is all history. It goes to addActionRequest
     * with mDid, the caller's action and false. If HealthDayService has no instance, the choice is
     * dropped.
     */
    public void showSyncSelectDialog(Context mContext, final int action) {
        CharSequence items[] = new CharSequence[]
                {
                        mContext.getString(R.string.sync_new_data),
                        mContext.getString(R.string.sync_history_month_data),
                        mContext.getString(R.string.sync_history_all_data)
                };
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
        builder.setItems(items, (dialog, which) -> {
            HealthDayService device_server = HealthDayService.getInstance();
            if (device_server != null) {
                device_server.addActionRequest(mDid, action, which, false);
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false); // 点击屏幕不消失
        alert.setOnDismissListener((dialog) -> {
        });
        alert.show();
    }

    protected void showProgressDialog() {
        showProgressDialog(waitStr);
    }

    protected void showProgressDialog(String msg) {
        // Cancels any dialog already showing before the field is overwritten, so a second call
        // does not leave an unreachable dialog on screen.
        dismissDialog();
        mDialog = new ProgressDialog(this);
        // The back key can cancel it, so callers must not assume it stays up until dismissDialog.
        mDialog.setCancelable(true);
        mDialog.setIndeterminate(false);
        mDialog.setMessage(msg);
        mDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    protected void dismissDialog() {
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    public void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String strToast) {
        Toast.makeText(mContext, strToast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the raw number, unlike handleStatus, which maps known codes to messages.
     */
    public void showStatusToast(int status) {
        Toast.makeText(mContext, "status=" + status, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflates resId as a full-size, centred custom view with the home icon hidden. It returns the
     * view so callers can find its children. It needs the theme to supply a support action bar.
     */
    protected View initActionbar(int resId) {
        ActionBar actionBar = getSupportActionBar();
        View view = getLayoutInflater().inflate(resId, null);
        actionBar.setCustomView(view);
        actionBar.setCustomView(view,
                new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER));
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, such as the title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        return view;
    }

    // Shows a message for a server status code
    public void handleStatus(int status) {
        // Known codes map to string resources; codes 2 and 100001 share the same message. Any
        // other code shows its number after a fixed prefix, for example 7 gives the prefix
        // followed by 7.
        switch (status) {
            case 2:
                showToast(getString(R.string.system_error));
                break;
            case 4:
                showToast(getString(R.string.not_online_device));
                break;
            case 15:
                showToast(getString(R.string.user_not_exist));
                break;
            case 18:
                // Unlike the other cases, this one also calls AppExit(true) on the application
                // after the toast.
                showToast(R.string.login_in_other);
                HealthDayApplication.getInstance().AppExit(true);
                break;
            case 21:
                showToast(getString(R.string.verifycode_be_overdue));
                break;
            case 12:
                showToast(getString(R.string.watch_not_online));
                break;
            case 23:
                showToast(getString(R.string.verifycode_error));
                break;
            case 201:
                showToast(getString(R.string.bind_failed) + " 设备取消绑定");
                break;
            case 100001:
                showToast(getString(R.string.system_error));
                break;
            case 100101:
                showToast(getString(R.string.upload_file_size_too_big));
                break;
            case 100102:
                showToast(getString(R.string.upload_file_format_error));
                break;
            case 100201:
                showToast(getString(R.string.IDcard_identification_failed));
                break;
            case 100202:
                showToast(getString(R.string.upload_cardId_error));
                break;
            case 100210:
                showToast(getString(R.string.IDcard_has_open_wallet));
                break;
            case 100701:
                showToast(getString(R.string.get_smmcode_frequently));
                break;
            default:
                showToast("状态码：" + status);
                break;
        }
    }
}
