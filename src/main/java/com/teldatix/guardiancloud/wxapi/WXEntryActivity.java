/*
 * Receives WeChat SDK callbacks for a sign-in (auth) request. When the user approves, it sends the
 * returned auth code, the stored user id and the stored real name to the app server, then reports
 * the outcome to EventBus subscribers as a WXEevent with a success or fail code. onCreate and
 * onNewIntent both hand the incoming intent to the SDK, which then calls onReq or onResp. onResp
 * finishes the activity without waiting for the server reply, so listeners learn the result only
 * through posted events.
 */
package com.teldatix.guardiancloud.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.ToastUtils;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.util.NetworkHandleUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;
    /**
     * Subscribers use these codes to tell the three outcomes apart: success and fail arrive inside
     * WXEevent.code, while cancel is posted directly as an Integer.
     */
    public static final int WX_PAY_RESPONSES_LOGIN_SUCCESS = 1001;
    public static final int WX_PAY_RESPONSES_LOGIN_FAIL = 1002;
    public static final int WX_PAY_RESPONSES_CANCEL = 1101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check for this API instance.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() matching the latest delivery before the SDK parses it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        HealthDayLog.i(TAG, "baseReq: " + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        HealthDayLog.i(TAG, "baseResp: " + baseResp.errStr);
        boolean isOk = false;
        // Only ERR_OK lets the login branch below run. A cancel posts the bare Integer and shows a
        // toast. Any other error code leaves isOk false, so no event is posted for it.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                isOk = true;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post(WX_PAY_RESPONSES_CANCEL);
                ToastUtils.showToast(this, "已取消");
                break;
            default:
                break;
        }
        // The cast below is valid only for SendAuth responses, so both the command type and isOk
        // must hold.
        boolean isLoginRes = baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH;
        if (isLoginRes && isOk) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            JSONObject jsonObject = new JSONObject();
            try {
                // Missing preferences default to empty strings, so the request still goes out with
                // blank account fields.
                jsonObject.put("pay_account", Util.getPrefKeyValue("userid", ""));
                jsonObject.put("pay_account_fullname", Util.getPrefKeyValue("ACCOUNT_REALNAME", ""));
                jsonObject.put("code",resp.code);
            } catch (JSONException ex) {
                // Listeners get the fail event before the exception leaves onResp, and finish()
                // below is then not reached.
                EventBus.getDefault().post(new WXEevent(WX_PAY_RESPONSES_LOGIN_FAIL));//登录失败
                throw new RuntimeException(ex);
            }
            NetworkHandleUtil.sendCMDToServer(Util.URI_APP_SERVER, 521, jsonObject, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    EventBus.getDefault().post(new WXEevent(WX_PAY_RESPONSES_LOGIN_FAIL));
                    // The callback may run off the main thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(() -> ToastUtils.showToast(WXEntryActivity.this,"获取微信授权信息失败，请稍后再试"));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx reply is closed and reported to listeners as a failed login.
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject jsonObj = new JSONObject(body);
                            int status = jsonObj.getInt("status");
                            // A status of 0 means success. Any other status, or a body that lacks
                            // status or is not JSON, becomes a fail event, the latter through the
                            // catch below.
                            if (status == 0) {
                                EventBus.getDefault().post(new WXEevent(WX_PAY_RESPONSES_LOGIN_SUCCESS));
                            } else {
                                EventBus.getDefault().post(new WXEevent(WX_PAY_RESPONSES_LOGIN_FAIL));
                                String errmsg =jsonObj.optString("errmsg");
                                HealthDayLog.e(TAG,errmsg);
                            }
                        } catch (Exception ex) {
                            EventBus.getDefault().post(new WXEevent(WX_PAY_RESPONSES_LOGIN_FAIL));
                            HealthDayLog.e(TAG, String.valueOf(ex));
                        }
                    } else {
                        response.close();
                        EventBus.getDefault().post(new WXEevent(WX_PAY_RESPONSES_LOGIN_FAIL));
                    }
                }
            });
        }
        // This runs as soon as the request is handed off, not after its reply.
        finish();
    }

    /**
     * This is the event type posted to EventBus, and code holds one of the
     * WX_PAY_RESPONSES_LOGIN_* constants. As a non-static inner class, each instance also keeps a
     * reference to the activity that created it.
     */
    public class WXEevent {
        public final int code;

        WXEevent(int code) {
            this.code = code;
        }
    }
}
