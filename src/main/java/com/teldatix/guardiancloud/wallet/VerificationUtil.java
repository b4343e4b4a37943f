/*
 * Posts phone-verification requests as JSON to a remote mall service and reports the result
 * through CallBack. Both public methods build the same envelope from
 * HealthDayApplication.getMallBaseJson, put their fields under a "body" object, wrap the text in a
 * StringEntity and post it with HttpUtil. sendVerification sends phone and account type, and
 * verification adds a "pwd" field and uses another endpoint. If building the JSON or the entity
 * throws, the error is only logged and the method returns without calling the callback. On an HTTP
 * failure a network-error toast is shown before cb.onFailure runs.
 */
package com.teldatix.guardiancloud.wallet;

import android.content.Context;
import android.widget.Toast;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationUtil {
    private static final String TAG = "VerificationUtil";
    /**
     * Passed to HttpUtil.post and used for the failure toast. It is held for the whole life of the
     * object.
     */
    private Context mContext;

    public VerificationUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns before the request completes, and cb is called later from the HTTP handler. cb must
     * not be null, because both handler branches call it without a check.
     */
    public void sendVerification(String phone, String type, final CallBack cb) {
        HealthDayLog.i(TAG, "sendVerification()");
        String str;
        try {
            JSONObject jsonObject = HealthDayApplication
                    .getMallBaseJson(12345);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("pay_account_phone", phone);
            bodyJson.put("pay_account_type", type);
            // The resulting shape is the base object plus {"body": {"pay_account_phone": phone,
            // "pay_account_type": type}}.
            jsonObject.put("body", bodyJson);
            str = jsonObject.toString();
            HealthDayLog.e(TAG, "==sendVerification==>" + str);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity entity;
        try {
            // The one-argument StringEntity constructor uses the library's default charset,
            // whereas verification passes UTF-8 explicitly.
            entity = new StringEntity(str);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        HttpUtil.post(mContext, "https://service.example/mall/apk/m1/verificationsend.php", entity,
                "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The raw response bytes are handed on unparsed, so the caller decodes
                        // them.
                        cb.onSuccess(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        HealthDayLog.i(TAG, "==onFailure====" + error.toString());
                        // Every HTTP failure shows the network-error toast from the stored context
                        // before the callback runs.
                        Toast.makeText(mContext, R.string.network_connect_error_txt,
                                Toast.LENGTH_SHORT).show();
                        cb.onFailure(error);
                    }
                });
    }

    /**
     * Same flow as sendVerification, with "pwd" added to the body and a different endpoint.
     */
    public void verification(String phone, String type, String pwd, final CallBack cb) {
        HealthDayLog.i(TAG, "sendVerification()");
        String str;
        try {
            JSONObject jsonObject = HealthDayApplication.getMallBaseJson(12345);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("pay_account_phone", phone);
            bodyJson.put("pay_account_type", type);
            bodyJson.put("pwd", pwd);
            jsonObject.put("body", bodyJson);
            str = jsonObject.toString();
            // The request body holds the password, so it is not logged
            HealthDayLog.e(TAG, "==verification==>");
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity entity;
        try {
            // Encoded explicitly as UTF-8.
            entity = new StringEntity(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        HttpUtil.post(mContext, "https://service.example/mall/apk/m1/verification.php", entity,
                "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        cb.onSuccess(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        HealthDayLog.i(TAG, "==onFailure====" + error.toString());
                        Toast.makeText(mContext, R.string.network_connect_error_txt,
                                Toast.LENGTH_SHORT).show();
                        cb.onFailure(error);
                    }
                });
    }

    /**
     * One of these methods is called for each request that reaches HttpUtil.post. Neither is
     * called when building the body fails.
     */
    interface CallBack {
        public void onSuccess(byte[] responseBody);

        public void onFailure(Throwable error);
    }
}
