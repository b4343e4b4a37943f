/*
 * Lets the user reset a forgotten password with a phone number and an SMS verification code, using
 * two requests to the same login proxy endpoint. The verify-code button checks the phone and
 * region and sends command 10. On status 0 it starts a 60-step countdown, driven by mHandler, that
 * keeps the button disabled. The confirm button checks every field and sends command 15 with the
 * hashed new password. The region name and dialing code come from preferences in initView, can be
 * replaced from CodeListActivity, and are saved back whenever either request is attempted.
 */
package com.teldatix.guardiancloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.NoDoubleClickUtils;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.util.MD5Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdActivity extends BaseActivity {

    // Locate to check listview
    private final static int LOCATE_REQUEST = 1;
    private static final int MSG_UPDATE_COUNT = 0;
    /**
     * Length of the countdown, in one-second ticks.
     */
    private static final int COUNT_SEC = 60;
    /**
     * Static, so every instance of this activity shares one remaining count, and only
     * successSendVerifyCode resets it.
     */
    private static int count = COUNT_SEC;
    LinearLayout phone_belong_ll;
    TextView phone_belong_code;
    TextView phone_belong_to;
    /**
     * Region name and dialing code: initView fills them from preferences and onActivityResult
     * replaces them with the picker's choice.
     */
    String mLocateP = null;
    String mLocateC = null;
    private final static String TAG = "ForgotPwdActivity";
    private ImageView mBtnBack;

    /**
     * Each tick lowers count, shows it through reSendCountDown and schedules the next tick one
     * second later. When a tick finds count already at 0, it re-enables the button and shows the
     * retry label. Starting from 60, the first tick shows 59, the sixtieth shows 0, and the
     * sixty-first, about 61 seconds after the code was sent, re-enables the button.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_COUNT:
                    if (count > 0) {
                        count--;
                        verifyCodeRetrieveBtn.setText(String.format(reSendCountDown, count));
                        // The literal 0 equals MSG_UPDATE_COUNT, so removeMessages in onDestroy
                        // and successSendVerifyCode also cancels these rescheduled ticks.
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                        verifyCodeRetrieveBtn.setEnabled(false);
                    } else {
                        verifyCodeRetrieveBtn.setEnabled(true);
                        verifyCodeRetrieveBtn.setText(R.string.get_again);
                    }
                    break;
            }
        }
    };
    /**
     * Format string for the countdown label, filled by initData; it must be set before the first
     * handler tick uses it.
     */
    private static String reSendCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the handler does not touch this activity's button after it is
        // destroyed.
        mHandler.removeMessages(MSG_UPDATE_COUNT);
        super.onDestroy();
    }


    @Override
    protected void initView() {
        View customActionbar = initActionbar(R.layout.custom_actionbar_layout);
        ((TextView) customActionbar.findViewById(R.id.custom_actionbar_title)).setText(R.string.password_reset);
        mBtnBack = customActionbar.findViewById(R.id.custom_actionbar_back);
        phoneEdit = findViewById(R.id.phone_edit);
        pswEdit = findViewById(R.id.psw_edit);
        pswConfirmEdit = findViewById(R.id.psw_confirm_edit);
        verifyCodeEdit = findViewById(R.id.verifycode_et);
        verifyCodeRetrieveBtn = findViewById(R.id.verifycode_retrieve_btn);
        sureBtn = findViewById(R.id.sure_btn);

        String locale = Locale.getDefault().getLanguage();
        HealthDayLog.i(TAG, "locale=" + locale);
        // On a Chinese-language device with nothing stored, the region defaults to China with +86.
        // Other languages default to empty strings, so both requests stop at the region check
        // until a region is picked.
        if (locale.contains("zh")) {
            mLocateP = Util.getPrefKeyValue("LOCATE_P", "中国");
            mLocateC = Util.getPrefKeyValue("LOCATE_C", "+86");
        } else {
            mLocateP = Util.getPrefKeyValue("LOCATE_P", "");
            mLocateC = Util.getPrefKeyValue("LOCATE_C", "");
        }

        phone_belong_ll = findViewById(R.id.phone_belong_ll);
        phone_belong_code = findViewById(R.id.phone_belong_code);
        phone_belong_to = findViewById(R.id.phone_belong_to);

        phone_belong_code.setText(mLocateC);
        phone_belong_to.setText(mLocateP);
    }


    @Override
    protected void initData() {
        reSendCountDown = getString(R.string.resend_countdown_txt);
        verifyCodeRetrieveBtn.setText("获取验证码");
    }

    Button sureBtn;
    EditText phoneEdit;
    EditText pswEdit;
    EditText verifyCodeEdit;
    EditText pswConfirmEdit;

    Button verifyCodeRetrieveBtn;

    @Override
    protected void initListener() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ignores a tap that NoDoubleClickUtils reports as too soon after the last one, so
                // one press cannot send two reset requests.
                if(NoDoubleClickUtils.isDoubleClick()){
                    return;
                }

                String phone = phoneEdit.getText().toString();
                String psw = pswEdit.getText().toString();
                String pswConfirm = pswConfirmEdit.getText().toString();
                String verifyCode = verifyCodeEdit.getText().toString();

                // The phone must have at least 7 characters, the password at least 6 and the code
                // at least 4. Each failed check shows its own toast and sends nothing.
                if (phone.length() <= 6) {
                    showToast(getString(R.string.correct_phone_number));
                    return;
                }

                if (psw.length() < 6) {
                    showToast(getString(R.string.password_must_greater_than_six));
                    return;
                }

                if (!psw.equals(pswConfirm)) {
                    showToast(getString(R.string.input_pwd_not_same));
                    return;
                }

                if (verifyCode.length() < 4) {
                    showToast(getString(R.string.input_verifycode_txt));
                    return;
                }

                //手机号码归属处理
                String area_code = phone_belong_code.getText().toString();
                String area_name = phone_belong_to.getText().toString();
                if (area_code.length() <= 0) {
                    showToast(getString(R.string.phone_number_belong_tip));
                    return;
                }
                // The region is saved before the request is sent, so it becomes the next default
                // even if the request fails.
                Util.setPrefKeyValue("LOCATE_P", area_name);
                Util.setPrefKeyValue("LOCATE_C", area_code);
                // With +86 the bare number is sent; any other code is added in front with a
                // hyphen, e.g. code "+44" and phone "7700900123" become "+44-7700900123".
                phone = "+86".equals(area_code) ? phone : area_code + "-" + phone;
                doResetPswCode(phone, psw, verifyCode);
            }
        });

        verifyCodeRetrieveBtn.setOnClickListener(view -> {
                // Runs the same phone and region checks as the confirm button, but no password or
                // code checks, since only an SMS is requested.
                if (NoDoubleClickUtils.isDoubleClick()) return;
                String phone = phoneEdit.getText().toString();
                if (phone.length() <= 6) {
                    showToast(getString(R.string.correct_phone_number));
                    return;
                }
                //手机号码归属处理
                String area_code = phone_belong_code.getText().toString();
                String area_name = phone_belong_to.getText().toString();
                if (area_code.isEmpty()) {
                    showToast(getString(R.string.phone_number_belong_tip));
                    return;
                }
                Util.setPrefKeyValue("LOCATE_P", area_name);
                Util.setPrefKeyValue("LOCATE_C", area_code);
                phone = "+86".equals(area_code) ? phone : area_code + "-" + phone;
                doGetVerifyCode(phone);
        });

        // Opens the region picker; its result comes back through onActivityResult under
        // LOCATE_REQUEST.
        phone_belong_ll.setOnClickListener(v -> {
                        Intent intent = new Intent();
                        intent.setClass(ForgotPwdActivity.this, CodeListActivity.class);
                        startActivityForResult(intent, LOCATE_REQUEST);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == LOCATE_REQUEST)
        {
            // A cancelled pick leaves the current region as it was. A picked region is only shown
            // here and reaches preferences when a request is next attempted.
            if (resultCode == RESULT_OK)
            {
                mLocateP = data.getStringExtra("LOCATE_P");
                mLocateC = data.getStringExtra("LOCATE_C");

                phone_belong_code.setText(mLocateC);
                phone_belong_to.setText(mLocateP);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds the reset request, posts it and turns the reply status into a toast. The phone
     * already carries any area-code prefix, and psw is the plain password, hashed below before
     * sending.
     */
    private void doResetPswCode(final String phone, final String psw, final String verifyCode) {
        String jsonData = "";

        try {
            // command type 15: reset password
            JSONObject loginJSON = HealthDayApplication.getBaseJson(15);

            JSONObject body = new JSONObject();
            body.put("username", phone);
            body.put("type", 1);
            // The server receives only the MD5 hash, while the plain psw is kept for the automatic
            // login below.
            body.put("newpwd", MD5Util.string2MD5(psw));
            body.put("verifycode", verifyCode);

            loginJSON.put("body", body);

            jsonData = loginJSON.toString();

            HealthDayLog.i(TAG, "doResetPswCode request built");
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity entity = null;

        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        showProgressDialog();

        HttpUtil.post(ForgotPwdActivity.this, "https://login-server.example/cgi-bin/loginproxy.cgi", entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissDialog();

                String strResult = null;
                JSONObject json = null;

                try {
                    // A parse failure, or a reply with no integer "status", falls into the catch
                    // below.
                    strResult = new String(responseBody);
                    json = new JSONObject(strResult);

                    int status = json.getInt("status");

                    // 0: success, 23: wrong verify code, 21: verify code expired
                    if (status == 0) {
                        showToast(R.string.modify_success);

                        // 重置密码成功后, 自动登录
                        LoginActivity loginActivity = LoginActivity.getInstance();

                        // Automatic login runs only if a LoginActivity instance is available; the
                        // activity finishes either way.
                        if (loginActivity != null) {
                            loginActivity.doLogin(phone, psw);
                        }

                        finish();
                    } else if (status == 23) {
                        showToast(getString(R.string.verifycode_error));
                    } else if (status == 21) {
                        showToast(getString(R.string.verifycode_be_overdue));
                    } else {
                        // Any other status is passed to the shared handleStatus.
                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    showToast(getString(R.string.data_parsing_exception));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.e(TAG, error.toString());
                showToast(getString(R.string.network_connect_error_txt));
                dismissDialog();
            }
        });
    }

    /**
     * Asks the server to text a code to phone. The retrieve button stays disabled from the request
     * until a failure re-enables it or successSendVerifyCode hands it to the countdown.
     */
    private void doGetVerifyCode(final String phone) {
        String jsonData = "";

        try {
            // command type 10: send verify code
            JSONObject loginJSON = HealthDayApplication.getBaseJson(10);

            JSONObject body = new JSONObject();
            body.put("phone", phone);

            loginJSON.put("body", body);

            jsonData = loginJSON.toString();
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity entity = null;

        try {
            entity = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        showProgressDialog();
        // Disabling the button before posting blocks a second request while this one is in flight.
        verifyCodeRetrieveBtn.setEnabled(false);

        HttpUtil.post(ForgotPwdActivity.this, "https://login-server.example/cgi-bin/loginproxy.cgi", entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissDialog();

                String strResult = null;
                JSONObject json = null;

                try {
                    strResult = new String(responseBody);
                    json = new JSONObject(strResult);

                    int status = json.getInt("status");

                    if (status == 0) {
                        successSendVerifyCode();
                    } else {
                        // Every path here except success re-enables the button so the user can ask
                        // again.
                        verifyCodeRetrieveBtn.setEnabled(true);
                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    verifyCodeRetrieveBtn.setEnabled(true);
                    showToast(getString(R.string.data_parsing_exception));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.e(TAG, error.toString());
                showToast(getString(R.string.network_connect_error_txt));
                verifyCodeRetrieveBtn.setEnabled(true);
                dismissDialog();
            }
        });
    }

    /**
     * Starts a fresh countdown: count is set back to 60 and shown at once. Any pending tick is
     * removed first, so a restarted countdown never runs two message chains ticking twice a
     * second.
     */
    private void successSendVerifyCode() {
        //	发送短信成功
        showToast(R.string.send_verifycode_already);
        verifyCodeRetrieveBtn.setEnabled(false);
        count = COUNT_SEC;
        verifyCodeRetrieveBtn.setText(count + "");
        mHandler.removeMessages(MSG_UPDATE_COUNT);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
    }

    private void updateAccountInfo(String accountId, String prodType) {
        Util.setPrefKeyValue("userid",  accountId);
        Util.setPrefKeyValue("providerType", prodType);
    }
}
