/*
 * Runs the bind-account flow in three steps. A tap on the send button checks the typed phone and
 * asks VerificationUtil for a code, and a reply status of "1" starts a countdown that steps once a
 * second through handler messages. A tap on add checks the inputs, verifies the code, then posts
 * the account. The type and status set in onCreate and the stored real name go into every request,
 * so onCreate must get past its early exits before any click can work. The main-thread handler
 * serves both the countdown ticks and the WeChat login messages, and onDestroy empties its queue.
 */
package com.teldatix.guardiancloud.wallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that binds an Alipay or WeChat pay account to the user. A code is sent to the phone, the
 * code is checked, and the account is posted only when the check returns status "1". It closes at
 * once if no real name is stored, if the intent lacks TYPE or PAY_ACCOUNT_NUM, or, with the WeChat
 * login failure, for a WeChat type.
 */
public class AddPayAccountActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddPayAccountActivity";
    private String accountId;
    private String fullName;
    private String wxOpenId;
    private String type;
    /**
     * Sent as the "status" field of the add request; onCreate overwrites it before any click can
     * reach addPayAccount.
     */
    private String status = "1";
    private VerificationUtil verificationUtil;
    private Dialog dialog;

    private TextView tv_full_name;//真实姓名文本
    private TextView tv_account_type_text;//支付账户类型文本
    private EditText et_account_type;//支付账户类型
    private EditText et_account_phone;//支付账户绑定的手机号
    private EditText et_code;//验证码编辑框
    private TextView tv_send_verification;//发送验证码

    //发送验证码倒计时
    private static final int COUNT_SEC = 60;
    /**
     * Static, so one countdown value is shared by every instance of this screen and outlives it;
     * successSendVerifyCode resets it to COUNT_SEC before each countdown.
     */
    private static int count = COUNT_SEC;
    /**
     * Format string for each tick, filled with the seconds left; it is loaded from resources in
     * onCreate and, being static, keeps the last loaded value.
     */
    private static String reSendCountDown;

    private static final int MSG_WX_LOGIN_SUCCESS = 0;
    private static final int MSG_WX_LOGIN_ERROR = 1;
    private static final int MSG_WX_LOGIN_CANCEL = 2;
    private static final int MSG_WX_LOGIN_ACCESS = 3;
    private static final int MSG_UPDATE_COUNT = 4;
    /**
     * Bound to the looper of the thread that builds the activity, so countdown ticks and login
     * messages run there and may touch views directly.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WX_LOGIN_SUCCESS:
                    // Only the WeChat path of onCreate creates dialog, so the three login messages
                    // that dismiss it must be sent only after that dialog exists.
                    dialog.dismiss();
                    showToast("微信登录成功！");
                    break;
                case MSG_WX_LOGIN_ERROR:
                    dialog.dismiss();
                    showToast("微信登录失败！" + (String) msg.obj);
                    finish();
                    break;
                case MSG_WX_LOGIN_CANCEL:
                    dialog.dismiss();
                    showToast("用户取消微信登录授权");
                    finish();
                    break;
                case MSG_WX_LOGIN_ACCESS:
                    showToast("用户授权成功");
                    break;
                case MSG_UPDATE_COUNT:
                    // Trace: after a send, count is 60 and the first tick comes a second later.
                    // Ticks show 59 down to 0, each rescheduling the next, and the tick that finds
                    // 0 re-enables the button and shows the get-again text, so the button stays
                    // locked for about 61 seconds.
                    if (count > 0) {
                        count--;
                        tv_send_verification.setText(String.format(reSendCountDown, count));
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
                        tv_send_verification.setEnabled(false);
                    } else {
                        tv_send_verification.setEnabled(true);
                        tv_send_verification.setText(R.string.get_again);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pay_account);
        ActionBar actionBar = getSupportActionBar();
        View customTitle = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
        TextView title = (TextView) customTitle.findViewById(R.id.custom_actionbar_title);
        title.setText(R.string.my_account);//标题栏标题
        ImageView back = (ImageView) customTitle.findViewById(R.id.custom_actionbar_back);
        back.setOnClickListener((view) -> finish());

        // The second call sets the same view again with full-size centred params so the custom
        // title fills the bar; DISPLAY_SHOW_CUSTOM as the only display option then hides the
        // default title and home parts.
        actionBar.setCustomView(customTitle);
        actionBar.setCustomView(customTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        tv_full_name = (TextView) findViewById(R.id.tv_full_name);
        tv_account_type_text = (TextView) findViewById(R.id.tv_account_type_text);
        et_account_type = (EditText) findViewById(R.id.et_account_type);
        et_account_phone = (EditText) findViewById(R.id.et_account_phone);
        et_code = (EditText) findViewById(R.id.et_code);

        // The layout view is a Button, held through its TextView supertype so the handler can set
        // its text and enabled state.
        tv_send_verification = (Button) findViewById(R.id.tv_send_verification);
        tv_send_verification.setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);

        accountId = Util.getPrefKeyValue("userid", null);
        fullName = Util.getPrefKeyValue("ACCOUNT_REALNAME", null);
        // The real name is shown here and sent as pay_account_fullname, so without it the screen
        // closes before any other setup.
        if (TextUtils.isEmpty(fullName)) {
            finish();
            return;
        }
        tv_full_name.setText(fullName);
        // Loaded before any countdown can start, since every tick formats this string.
        reSendCountDown = getString(R.string.resend_countdown_txt);
        tv_send_verification.setText("获取验证码");
        verificationUtil = new VerificationUtil(this);

        // Both extras are checked before reading, so type is non-null for every later type.equals
        // call in the click and request code.
        if (!getIntent().hasExtra("TYPE") || !getIntent().hasExtra("PAY_ACCOUNT_NUM")) {
            finish();
            return;
        }
        type = getIntent().getStringExtra("TYPE");
        // More than zero accounts already bound gives "-1", none gives "1"; for example
        // PAY_ACCOUNT_NUM 2 sends status "-1", and 0 sends "1".
        status = getIntent().getIntExtra("PAY_ACCOUNT_NUM", 0) > 0 ? "-1" : "1";
        // Any type other than TYPE_ALIPAY takes the WeChat path and shows a progress dialog, which
        // only a login message dismisses. This screen starts no WeChat login, so the login error
        // is sent at once: it closes the dialog and the screen.
        if (type.equals(PayAccount.TYPE_ALIPAY)) {//支付宝登录
            tv_account_type_text.setText("支付宝账户");
        } else {//微信登录
            tv_account_type_text.setText("微信账号");
            dialog = ProgressDialog.show(this, "加載中...", "正在获取用户信息");
            // The empty string is the message object, so the toast shows the failure text with
            // nothing appended; the message is handled after onCreate returns, on a later pass of
            // the looper.
            mHandler.obtainMessage(MSG_WX_LOGIN_ERROR, "").sendToTarget();
        }
    }

    /**
     * Called only after the server accepts the send: locks the button, restarts the count at
     * COUNT_SEC and schedules the first tick one second out.
     */
    private void successSendVerifyCode() {
        showToast(R.string.send_verifycode_already);
        tv_send_verification.setEnabled(false);
        // 发送消息，由handler实现倒计时
        count = COUNT_SEC;
        // The first label is the bare number, e.g. "60"; later ticks switch to the formatted
        // countdown text.
        tv_send_verification.setText(count + "");
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
    }

    /**
     * 发送验证码
     */
    private void sendVerification(String phone) {
        HealthDayLog.i(TAG, "sendVerification()");
        // The type goes along with the phone so the code request names the account kind; the
        // callback reads the top-level "status" of the reply.
        verificationUtil.sendVerification(phone, type, new VerificationUtil.CallBack() {
            @Override
            public void onSuccess(byte[] response) {
                HealthDayLog.i(TAG, "==onSuccess====" + new String(response));
                try {
                    JSONObject result = new JSONObject(new String(response));
                    String status = result.getString("status");
                    // Only "1" starts the countdown; any other status leaves the button usable,
                    // and a reply that is not JSON or lacks status ends in the parsing toast
                    // without changing the button.
                    if ("1".equals(status)) {//发送成功
                        showToast("验证码已发送");
                        HealthDayLog.i(TAG, "==sendVerification==== 验证码已发送 status=" + status);
                        successSendVerifyCode();
                    } else {//发送失败
                        tv_send_verification.setEnabled(true);
                        HealthDayLog.i(TAG, "==sendVerification==== 验证码发送失败 status=" + status);
                    }
                } catch (Exception e1) {
                    HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * 验证验证码
     * @param code
     */
    private void verification(String phone, String code, String account) {
        HealthDayLog.i(TAG, "sendVerification()");
        // The check sends phone, type and code; the account name is only carried through to
        // addPayAccount.
        verificationUtil.verification(phone, type, code, new VerificationUtil.CallBack() {
            @Override
            public void onSuccess(byte[] response) {
                HealthDayLog.i(TAG, "==onSuccess====" + new String(response));
                try {
                    JSONObject result = new JSONObject(new String(response));
                    // The top-level status must exist or getString throws into the parsing toast,
                    // but body.status replaces it and alone decides; e.g.
                    // {"status":"1","body":{"status":"0"}} shows the wrong-code toast.
                    String status = result.getString("status");
                    JSONObject verifyResult = result.getJSONObject("body");
                    status = verifyResult.getString("status");
                    if ("1".equals(status)) {//验证成功
                        // The add request goes out only from here, so an account is posted only
                        // after a passed code check.
                        addPayAccount(phone, account);
                    } else {//验证失败
                        showToast(R.string.verify_code_error);

                    }
                } catch (Exception e1) {
                    HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    //添加支付账号到云端
    private void addPayAccount(String phone, String account) {
        String param = null;
        try {
            // The base object from the application carries the common request fields; the account
            // fields are nested under "body".
            JSONObject json = HealthDayApplication.getMallBaseJson(12345);

            JSONObject subJSon = new JSONObject();
            subJSon.put("pay_account", account);
            subJSon.put("pay_account_type", type);
            subJSon.put("pay_account_fullname", fullName);
            subJSon.put("pay_account_phone", phone);
            // Alipay sends an empty remark; the WeChat type sends the open id, which onClick
            // requires to be non-empty before any verification.
            subJSon.put("remark", type.equals(PayAccount.TYPE_ALIPAY) ? "" : wxOpenId);
            subJSon.put("status", status);

            json.put("body", subJSon);

            param = json.toString();
            HealthDayLog.e(TAG, "==make addPayAccount param ==>" + param);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            // A JSON build error only logs and returns, so nothing is sent and the user sees no
            // message.
            return;
        }

        StringEntity paramEntity;
        try {
            // Encoding as UTF-8 keeps non-ASCII text such as a Chinese real name intact in the
            // body.
            paramEntity = new StringEntity(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        HttpUtil.post(this, "https://mall-api.example/mall/apk/m1/addpayaccont.php", paramEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                HealthDayLog.i(TAG, "==onSuccess====" + new String(response));
                try {
                    JSONObject result = new JSONObject(new String(response));
                    String status = result.getString("status");

                    // Status "1" closes the screen, "0" shows the failure toast, and any other
                    // value passes with no feedback.
                    if ("1".equals(status)) {//添加成功
                        showToast("添加成功");
                        finish();
                    } else if ("0".equals(status)) {//添加失败
                        showToast("添加失败");
                    }
                } catch (Exception e1) {
                    HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                HealthDayLog.i(TAG, "==onFailure====" + error.toString());
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dropping all queued messages stops pending countdown ticks and login messages from
        // touching views of a destroyed screen; the static count keeps whatever value it had.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons; the add path checks the code against the phone as typed at
        // that click.
        String phone = et_account_phone.getText().toString();
        switch (v.getId()) {
            case R.id.tv_send_verification:
                // Only the length is checked here: any 11 characters pass.
                if (phone.length() == 11) {
                    sendVerification(phone);
                } else {
                    showToast("请输入正确的手机号");
                }
                break;
            case R.id.tv_add:
                // The WeChat type cannot go on without an open id. The checks run in the order
                // open id, code, account name, and the first one that fails shows its toast and
                // stops.
                if (type.equals(PayAccount.TYPE_WXPAY) && (null == wxOpenId || wxOpenId.isEmpty())) {
                    showToast("微信登录失败，请重新进入该页面");
                    return;
                }
                String code = et_code.getText().toString();
                if (code.isEmpty()) {
                    showToast(R.string.input_verifycode_txt);
                    return;
                }
                String account = et_account_type.getText().toString();
                if (account.isEmpty()) {
                    showToast(type.equals(PayAccount.TYPE_ALIPAY) ? "请输入支付宝账号名" : "请输入微信账号");
                    return;
                }
                verification(phone, code, account);
                break;
        }
    }
}
