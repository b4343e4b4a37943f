/*
 * FragmentActivity counterpart of BaseActivity's lifecycle handling. It registers with
 * HealthDayApplication on create, reads the "DEV_DID" extra into mDid (0 when absent) and
 * unregisters on destroy. It offers the same three-choice sync dialog, built with the framework
 * AlertDialog, but it has no progress-dialog or toast helpers.
 */
package com.teldatix.guardiancloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.teldatix.guardiancloud.service.HealthDayService;

public class BaseFragmentActivity extends FragmentActivity {
    public String mIntentDevId = null;
    public int mDid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        mDid = intent.getIntExtra("DEV_DID", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HealthDayApplication.getInstance().finishActivity(this);
    }

    /**
     * The tapped index (0 new data, 1 month history, 2 all history) goes with mDid and action to
     * HealthDayService.addActionRequest. The choice is dropped when the service has no instance.
     */
    public void showSyncSelectDialog(Context mContext, final int action) {
        CharSequence items[] = new CharSequence[]
                {
                        mContext.getString(R.string.sync_new_data),
                        mContext.getString(R.string.sync_history_month_data),
                        mContext.getString(R.string.sync_history_all_data)
                };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(items, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HealthDayService device_server = HealthDayService.getInstance();
                if (device_server != null) {
                    device_server.addActionRequest(mDid, action, which, false);
                }
            }

        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false); // 点击屏幕不消失
        alert.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        alert.show();
    }
}
