/*
 * Runs a login by phone and password through LoginUtil. Each loginHelper call builds a new
 * LoginUtil on the stored context. It passes LoginUtil a callback that relays each outcome, with
 * its argument unchanged, to the caller's callback.
 */
package com.teldatix.guardiancloud.helper;

import android.content.Context;

import com.teldatix.guardiancloud.activity.LoginUtil;

public class CareHelper {
    private static final String TAG = "CareHelper";

    private Context mContext;

    public CareHelper(Context context) {
        mContext = context;
    }

    /**
     * cb must not be null: every relay method calls it without a check, so a null cb fails only
     * when LoginUtil reports a result.
     */
    public void loginHelper(String phone, String psw, final CallBackHelper cb) {
        LoginUtil loginClient = new LoginUtil(mContext);
        loginClient.login(phone, psw, new CallBackHelper() {
            @Override
            public void onSuccess() {
                cb.onSuccess();
            }

            @Override
            public void onError(byte[] response) {
                cb.onError(response);

            }

            @Override
            public void onException(String responseString) {
                cb.onException(responseString);
            }

            @Override
            public void onFailure(Throwable error) {
                cb.onFailure(error);
            }
        });
    }
}
