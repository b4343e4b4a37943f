/*
 * Shows the user's Alipay and WeChat payout accounts, and lets the user bind a missing one, delete
 * one with a long press, or pick which one is the default. Each resume reloads the account list
 * from the server into alipayAccount, wxpayAccount and payAccountNum, then MSG_UPDATE_UI on
 * mHandler redraws both rows. Binding first requires a stored real name, then an SMS code check.
 * After that, Alipay goes through server auth info, an AuthTask on a worker thread and a server
 * bind call, while WeChat sends a SendAuth request whose outcome returns as an EventBus event.
 * Network callbacks run off the main thread and hand their results to mHandler, which also runs
 * all view updates.
 */
package com.teldatix.guardiancloud.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.ToastUtils;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.activity.InputAccountDetailsActivity;
import com.teldatix.guardiancloud.dialog.SMSCodeValidationDialog;
import com.teldatix.guardiancloud.pay.AuthResult;
import com.teldatix.guardiancloud.util.NetworkHandleUtil;
import com.teldatix.guardiancloud.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletSettingActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = "WalletSettingActivity";

    /**
     * Message codes for mHandler's switch. The Alipay codes declared further down continue at 2,
     * so all five values stay distinct within one handler.
     */
    private static final int MSG_UPDATE_UI = 0;
    private static final int MSG_SET_DEFAULT = 1;

    /**
     * Local selectors for confirmUserName that choose the dialog wording and the bind flow. They
     * are separate from the server's pay_account_type, which arrives as the strings "1" and "2".
     */
    private static final int ALI_PAY = 1;
    private static final int WX_PAY = 2;

    // 账号信息
    private String accountId;
    /**
     * Number of accounts in the last loaded list, including types other than Alipay and WeChat. A
     * refresh resets it to zero, a successful delete decrements it, and gotoAddAccountActivity
     * passes it on.
     */
    private int payAccountNum;
    /**
     * Latest parsed account of type "1" and of type "2"; null means that type is not bound. If the
     * list holds several accounts of one type, the last one wins.
     */
    private PayAccount alipayAccount;
    private PayAccount wxpayAccount;

    /**
     * Shown in place of the account row when that type has no account.
     */
    private TextView tv_add_alipay;
    private TextView tv_add_wxpay;

    private View rl_alipay;
    private View rl_wxpay;

    /**
     * Account rows, made visible only when the matching account field is non-null.
     */
    private View rl_alipay_account;
    private View rl_wxpay_account;

    private TextView tv_alipay_nickname;
    private TextView tv_wxpay_nickname;
    /**
     * A checked box marks the server's default account (status "1"). Checking a box also asks the
     * server to make that account the default.
     */
    private CheckBox cb_alipay;
    private CheckBox cb_wxpay;

    private static final int MSG_ALI_PAY_GOT_AUTH_INFO = 2;
    private static final int MSG_ALI_PAY_LOGIN_SUCCESS = 3;
    private static final int MSG_ALI_PAY_LOGIN_FAIL = 4;
    /**
     * Kept in a field so that the login callbacks can close the dialog, but only after the SMS
     * code has been accepted. A wrong code leaves it open for another try.
     */
    SMSCodeValidationDialog confirmNameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_setting);
        View contentView = this.initActionbar(R.layout.custom_actionbar_layout);
        ((TextView)contentView.findViewById(R.id.custom_actionbar_title)).setText(R.string.my_account);
        ((ImageView)contentView.findViewById(R.id.custom_actionbar_back)).setOnClickListener(v -> finish());

        rl_alipay = findViewById(R.id.rl_alipay);
        tv_add_alipay = findViewById(R.id.tv_add_alipay);
        rl_alipay_account = findViewById(R.id.rl_alipay_account);
        tv_alipay_nickname = findViewById(R.id.tv_alipay_nickname);
        cb_alipay = findViewById(R.id.cb_alipay);

        rl_wxpay = findViewById(R.id.rl_wxpay);
        tv_add_wxpay = findViewById(R.id.tv_add_wxpay);
        rl_wxpay_account = findViewById(R.id.rl_wxpay_account);
        tv_wxpay_nickname = findViewById(R.id.tv_wxpay_nickname);
        cb_wxpay = findViewById(R.id.cb_wxpay);

        // A short click binds a missing account and a long click offers deletion. Each row has
        // both listeners.
        rl_alipay.setOnClickListener(this);
        rl_wxpay.setOnClickListener(this);
        rl_alipay.setOnLongClickListener(this);
        rl_wxpay.setOnLongClickListener(this);

        cb_alipay.setOnCheckedChangeListener(this);
        cb_wxpay.setOnCheckedChangeListener(this);

        findViewById(R.id.tv_explain).setOnClickListener(this);

        accountId = Util.getPrefKeyValue("userid", null);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registering here and unregistering in onStop keeps a single EventBus registration, so
        // WeChat results reach onWXEvent only while the screen is visible. EventBus throws if the
        // same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume()
    {
        // Reloading on every resume picks up accounts added or names filled in on screens started
        // from here.
        super.onResume();
        // 查询账号信息
        getPayAccounts();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Built while the activity is constructed on the main thread, so its looper is the main one.
     * Background callbacks use it to reach views and fields safely.
     */
    Handler mHandler = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Redraws both rows from the fields. Each type is handled separately, so one bound
                // account and one unbound one can show at the same time.
                case MSG_UPDATE_UI:
                {
                    if (alipayAccount == null)
                    {
                        tv_add_alipay.setVisibility(View.VISIBLE);
                        rl_alipay_account.setVisibility(View.GONE);
                    }
                    else
                    {
                        tv_add_alipay.setVisibility(View.GONE);
                        rl_alipay_account.setVisibility(View.VISIBLE);

                        tv_alipay_nickname.setText(alipayAccount.nickname);

                        // setChecked fires onCheckedChanged whenever the state actually changes,
                        // so marking a box here also schedules a default request for that account.
                        cb_alipay.setChecked(alipayAccount.status.equals("1"));
                    }
                    if (wxpayAccount == null)
                    {
                        tv_add_wxpay.setVisibility(View.VISIBLE);
                        rl_wxpay_account.setVisibility(View.GONE);
                    }
                    else
                    {
                        tv_add_wxpay.setVisibility(View.GONE);
                        rl_wxpay_account.setVisibility(View.VISIBLE);

                        tv_wxpay_nickname.setText(wxpayAccount.nickname);

                        cb_wxpay.setChecked(wxpayAccount.status.equals("1"));
                    }
                    break;
                }
                // arg1 carries the checkbox id. The null checks matter because a refresh may have
                // cleared the fields during the 1.5 s delay.
                case MSG_SET_DEFAULT:
                {
                    if (msg.arg1 == R.id.cb_alipay && alipayAccount != null)
                    {
                        setDefaultPayAccount(alipayAccount.pay_account, alipayAccount.pay_account_type);
                    }
                    else if (msg.arg1 == R.id.cb_wxpay && wxpayAccount != null)
                    {
                        setDefaultPayAccount(wxpayAccount.pay_account, wxpayAccount.pay_account_type);
                    }
                    break;
                }
                // obj holds the auth_info string from getAlipayAuthInfoAndLogin. An empty value
                // stops the flow with a toast.
                case MSG_ALI_PAY_GOT_AUTH_INFO:
                    if(!TextUtils.isEmpty(((String)msg.obj))) {
                        getAlipayAccountInfo((String)msg.obj);
                    } else {
                        ToastUtils.showToast(mContext, "获取支付宝授权信息失败，请稍后再试");
                    }
                    break;
                // A successful bind reloads the list so that the new account shows up.
                case MSG_ALI_PAY_LOGIN_SUCCESS:
                    ToastUtils.showToast(mContext, "支付宝绑定成功");
                    getPayAccounts();
                    break;
                case MSG_ALI_PAY_LOGIN_FAIL:
                    ToastUtils.showToast(mContext, "支付宝绑定失败，请稍后再试");
                    break;
            }
        }
    };

    /**
     * Delivered on the main thread, so views can be touched directly. Only 1001, logged as a
     * successful bind, reloads the list; 1002 and 1101 are only logged, and any other code is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXEvent(WXEntryActivity.WXEevent event)
    {
        int code = event.code;
        switch (code)
        {
            case 1001:
                HealthDayLog.i(TAG, "微信绑定成功");
                ToastUtils.showToast(mContext, "绑定成功");
                this.getPayAccounts();
                break;
            case 1002:
                HealthDayLog.i(TAG, "微信绑定失败");
                break;
            case 1101:
                HealthDayLog.i(TAG, "用户取消");
                break;
        }
    }

    /**
     * 查询支付账号 /mall/apk/m1/getpayaccont.php
     */
    private void getPayAccounts()
    {
        // 重置信息
        alipayAccount = null;
        // The fields are cleared before the request is sent. Until a response is published, long
        // presses and queued default changes find no account, even though the rows still show the
        // old data.
        wxpayAccount = null;
        payAccountNum = 0;

        // The OkHttp callbacks run on a background thread.
        NetworkHandleUtil.sendCMDToServer("https://manage.mall-host.example/mall/apk/m1/getpayaccont.php", 12345, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // okhttp callbacks run on a background thread with no Looper, so toasts go
                // through mHandler on the main thread.
                mHandler.post(() -> showToast(R.string.network_connect_error_txt));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When the response is not successful, nothing is posted, so the fields stay
                // cleared and the rows are not redrawn.
                if (response.isSuccessful()) {
                    PayAccount alipay = null;
                    PayAccount wxpay = null;
                    // Results are gathered in locals, and the fields are written only on the main
                    // thread, where the UI code reads them.
                    int num = 0;
                    try {
                        JSONObject object = new JSONObject(response.body().string()).getJSONObject("body");
                        String status = object.getString("status");
                        // A status of "1" carries the list. A status of "0" shows a toast and
                        // publishes no accounts, and any other status publishes none silently.
                        if ("1".equals(status))
                        {
                            JSONArray accounts = object.getJSONArray("list");
                            // 遍历账号
                            for (int i = 0; i < accounts.length(); i++)
                            {
                                JSONObject item = accounts.getJSONObject(i);
                                PayAccount account = new PayAccount();
                                account.pay_account = item.getString("pay_account");
                                account.pay_account_type = item.getString("pay_account_type");
                                account.nickname = item.getString("nickname");
                                account.pay_account_fullname = item.getString("pay_account_fullname");
                                account.pay_account_phone = item.getString("pay_account_phone");
                                account.remark = item.getString("remark");
                                account.status = item.getString("status");
                                // Types other than "1" and "2" are counted but not shown. For
                                // example, a list of types "1", "2" and "3" gives num 3 with both
                                // rows filled.
                                if ("1".equals(account.pay_account_type))
                                {
                                    alipay = account;
                                } else if ("2".equals(account.pay_account_type))
                                {
                                    wxpay = account;
                                }
                                num++;
                            }
                        }
                        else if ("0".equals(status))
                        {
                            mHandler.post(() -> showToast("暂无支付账户"));
                        }
                    } catch (Exception e) {
                        HealthDayLog.e(TAG, "========e1===" + e.toString());
                        mHandler.post(() -> showToast(R.string.data_parsing_exception));
                    }
                    final PayAccount newAlipay = alipay;
                    final PayAccount newWxpay = wxpay;
                    final int newNum = num;
                    // Both the post and the message go to the same handler queue in order. The
                    // fields are therefore set before MSG_UPDATE_UI redraws from them.
                    mHandler.post(() -> {
                        alipayAccount = newAlipay;
                        wxpayAccount = newWxpay;
                        payAccountNum = newNum;
                    });
                    // 更新UI
                    mHandler.sendEmptyMessage(MSG_UPDATE_UI);
                }
            }
        });
    }

    /**
     * 删除支付账号 /mall/apk/m1/delpayaccont.php
     */
    private void delPayAccount(String payAccount, final String payAccountType)
    {
        // The request wraps the base JSON from getMallBaseJson with a body holding the account and
        // its type. The resulting string is sent as the UTF-8 JSON entity, not as a URI.
        JSONObject object;
        String uri;
        try {
            object = HealthDayApplication.getMallBaseJson(12345);
            JSONObject target = new JSONObject();
            target.put("pay_account", payAccount);
            target.put("pay_account_type", payAccountType);
            object.put("body", target);
            uri = object.toString();

            HealthDayLog.e(TAG, "==delPayAccount==>" + uri);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity entitys;
        try
        {
            entitys = new StringEntity(uri, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // An AsyncHttpResponseHandler created on the main thread reports back on that thread. This
        // is why these callbacks change views and fields directly.
        HttpUtil.post(this,"https://manage.mall-host.example/mall/apk/m1/delpayaccont.php",entitys,"application/json",new AsyncHttpResponseHandler()
        {
            public void onSuccess(int rspCode,Header[] headers,byte[] responseBody)
            {
                HealthDayLog.i(TAG,"==onSuccess====" + new String(responseBody));
                try
                {
                    JSONObject body = new JSONObject(new String(responseBody));
                    String status = body.getString("status");
                    if ("1".equals(status))
                    {
                        // 设置剩下的账号为默认账号
                        payAccountNum--;
                        if (payAccountNum != 0)
                        {
                            if (alipayAccount.pay_account_type.equals(payAccountType))
                            {
                                if (!wxpayAccount.pay_account_type.equals(payAccountType))
                                {
                                    setDefaultPayAccount(wxpayAccount.pay_account, wxpayAccount.pay_account_type);
                                    // Checking the box also triggers onCheckedChanged, which
                                    // schedules one more default request 1.5 s later.
                                    cb_wxpay.setChecked(true);
                                }
                            }
                            else
                            {
                                setDefaultPayAccount(alipayAccount.pay_account, alipayAccount.pay_account_type);
                                cb_alipay.setChecked(true);
                            }
                        }

                        // Reloads after any successful delete, even when no accounts remain.
                        getPayAccounts();
                    }
                    else
                    {
                        showToast("账户删除失败");
                    }
                }
                catch (Exception e)
                {
                    HealthDayLog.e(TAG, "========e1===" + e.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }
            public void onFailure(int httpReturnStatus,Header[] headers,byte[] responseBody,Throwable error)
            {
                HealthDayLog.i(TAG,"==onFailure====" + error.toString());
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    /**
     * Shows the account number as the message. Only the positive button sends the delete.
     */
    private void showDelDialog(final PayAccount account)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("确认删除该账户吗？");
        builder.setMessage(account.pay_account);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            delPayAccount(account.pay_account, account.pay_account_type);
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * 修改默认支付账号 /mall/apk/m1/setdefaultpayaccont.php
     */
    private void setDefaultPayAccount(String payAccount, final String payAccountType)
    {
        // Builds the same request envelope as delPayAccount, but posts it to the set-default
        // endpoint.
        JSONObject object;
        String uri;
        try {
            object = HealthDayApplication.getMallBaseJson(12345);
            JSONObject target = new JSONObject();
            target.put("pay_account", payAccount);
            target.put("pay_account_type", payAccountType);
            object.put("body", target);
            uri = object.toString();

            HealthDayLog.e(TAG, "==setDefaultPayAccount==>" + uri);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity entitys;
        try
        {
            entitys = new StringEntity(uri, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        HttpUtil.post(this,"https://manage.mall-host.example/mall/apk/m1/setdefaultpayaccont.php",entitys,"application/json",new AsyncHttpResponseHandler()
        {
            public void onSuccess(int rspCode,Header[] headers,byte[] responseBody)
            {
                HealthDayLog.i(TAG,"==onSuccess====" + new String(responseBody));
                try
                {
                    JSONObject body = new JSONObject(new String(responseBody));
                    String status = body.getString("status");
                    // The list is reloaded even when the change fails, so the checkboxes return to
                    // whatever the server still records as default.
                    if (!"1".equals(status))
                    {
                        showToast("设置默认账户失败");
                    }

                    getPayAccounts();
                }
                catch (Exception e)
                {
                    HealthDayLog.e(TAG, "========e1===" + e.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }
            public void onFailure(int httpReturnStatus,Header[] headers,byte[] responseBody,Throwable error)
            {
                HealthDayLog.i(TAG,"==onFailure====" + error.toString());
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    /**
     * 跳转至添加账号页面
     */
    public void gotoAddAccountActivity(final String type) {
        // Passes the type and the current account count to AddPayAccountActivity. The count comes
        // from the last load and may be zero while a reload is still pending.
        Intent intent = new Intent(mContext, AddPayAccountActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("PAY_ACCOUNT_NUM", payAccountNum);
        startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_alipay:
            {
                // A click starts binding only when that type is unbound; clicking a bound row does
                // nothing. A missing real name opens the tip dialog instead of the SMS dialog.
                if (alipayAccount == null) {

                    if (!isHasRealName()) {
                        showTipDialog();
                        break;
                    }
                    // 提示要确认姓名
                    confirmUserName(ALI_PAY);
                }
                break;
            }
            case R.id.rl_wxpay:
            {
                if (wxpayAccount == null)
                {
                    if (!isHasRealName()) {
                        showTipDialog();
                        break;
                    }
                    confirmUserName(WX_PAY);
                }
                break;
            }
            // Opens the help page in ShowHtmlActivity.
            case R.id.tv_explain:{
                Intent intent = new Intent(this, ShowHtmlActivity.class);
                intent.putExtra("URL", "https://manage.mall-host.example/appx/withdraw_account_add_declare.html");
                intent.putExtra("TITLE", "账户常见问题说明");
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Offers a route to InputAccountDetailsActivity to enter the missing real name. The user then
     * has to tap the row again to bind.
     */
    private void showTipDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.prompt_by_server)
                .setMessage(R.string.info_is_not_completed)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    startActivity(new Intent(WalletSettingActivity.this, InputAccountDetailsActivity.class));
                    dialog.dismiss();
                })
                .create().show();
    }

    /**
     * The name comes from preferences, and a missing or empty value counts as absent.
     */
    private boolean isHasRealName() {
        String realName = Util.getPrefKeyValue("ACCOUNT_REALNAME", null);
        return !TextUtils.isEmpty(realName);
    }

    @Override
    public boolean onLongClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_alipay:
                if (alipayAccount != null)
                {
                    showDelDialog(alipayAccount);
                }
                break;
            case R.id.rl_wxpay:
                if (wxpayAccount != null)
                {
                    showDelDialog(wxpayAccount);
                }
                break;
        }
        // Returning false leaves the long press unconsumed, so the click is also delivered on
        // release. onClick ignores bound rows, and only bound rows open the delete dialog here.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            case R.id.cb_alipay:
                // Keeps the boxes mutually exclusive. The checked box is disabled so it cannot be
                // unchecked by hand, while the other is enabled and cleared. Uncheck events are
                // ignored.
                if (isChecked)
                {
                    cb_alipay.setEnabled(false);
                    cb_wxpay.setEnabled(true);
                    cb_wxpay.setChecked(false);
                    // Removing pending messages before a 1.5 s delay means only the last choice is
                    // sent. Tapping Alipay and then WeChat within that time sends a single
                    // request, for WeChat.
                    mHandler.removeMessages(MSG_SET_DEFAULT);
                    // Message.obtain puts the checkbox id in arg1, which MSG_SET_DEFAULT uses to
                    // choose the account.
                    mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_SET_DEFAULT, R.id.cb_alipay , 0), 1500);
                }
                break;
            case R.id.cb_wxpay:
                if (isChecked)
                {
                    cb_alipay.setEnabled(true);
                    cb_wxpay.setEnabled(false);
                    cb_alipay.setChecked(false);
                    mHandler.removeMessages(MSG_SET_DEFAULT);
                    mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_SET_DEFAULT , R.id.cb_wxpay, 0), 1500);
                }
                break;
        }
    }

    /**
     * Checks the SMS code through the login proxy, passing command 9 with the phone and code,
     * before starting the Alipay bind.
     */
    private void alipayLogin(String phoneNumber, String verifyCode) {
        JSONObject args = new JSONObject();
        try {
            args.put("phone", phoneNumber);
            args.put("verifycode", verifyCode);
        } catch (JSONException e) {
            // put with plain string values is not expected to fail here, so a failure is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        NetworkHandleUtil.sendCMDToServer("https://os-login.mall-host.example/cgi-bin/loginproxy.cgi", 9, args, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(MSG_ALI_PAY_LOGIN_FAIL);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Starting at -1 means that an unsuccessful response or an unreadable body falls
                // through to the fail message.
                int statusCode = -1;
                if (response.isSuccessful()) {
                    try {
                        statusCode = new JSONObject(response.body().string()).getInt("status");
                    } catch (JSONException e) {
                        HealthDayLog.e(TAG, e.toString());
                    }
                }
                // 0 - 成功, 23 - 验证码错误, 21 - 验证码过期
                if (statusCode == 0) {
                    // Only a verified code closes the dialog and moves on to fetch the Alipay auth
                    // info.
                    confirmNameDialog.dismiss();
                    getAlipayAuthInfoAndLogin();
                } else if (statusCode == 23) {
                    mHandler.post(() -> ToastUtils.showToast(mContext, "验证码错误"));
                } else if (statusCode == 21) {
                    mHandler.post(() -> ToastUtils.showToast(mContext, "验证码已过期，请重新获取"));
                } else {
                    mHandler.sendEmptyMessage(MSG_ALI_PAY_LOGIN_FAIL);
                }
            }
        });
    }

    /**
     * Asks the app server, with command 501, for the signed auth_info string needed by AuthTask.
     * Only status 0 moves the flow on; other statuses and unsuccessful responses end it without a
     * message to the handler.
     */
    public void getAlipayAuthInfoAndLogin() {
        NetworkHandleUtil.sendCMDToServer(Util.URI_APP_SERVER, 501, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(MSG_ALI_PAY_LOGIN_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        JSONObject rspJsonObj = new JSONObject(jsonStr);
                        if (rspJsonObj.getInt("status") == 0) {
                            Message msg = new Message();
                            msg.what = MSG_ALI_PAY_GOT_AUTH_INFO;
                            msg.obj = rspJsonObj.getJSONObject("body").getString("auth_info");
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException | IOException e) {
                        HealthDayLog.e(TAG, e.toString());
                        mHandler.sendEmptyMessage(MSG_ALI_PAY_LOGIN_FAIL);
                    }
                } else {
                    // Closes the unused response so its connection is released.
                    response.close();
                }
            }
        });
    }

    /**
     * authV2 blocks while Alipay authorization is shown. A non-success result only logs the status
     * and ends the flow.
     */
    private void getAlipayAccountInfo(String authInfo) {
        Runnable authRunnable = () -> {
            AuthTask authTask = new AuthTask(this);
            // 调用授权接口，获取授权结果
            Map<String, String> result = authTask.authV2(authInfo, true);
            AuthResult authResult = new AuthResult(result, true);
            String resultStatus = authResult.getResultStatus();
            HealthDayLog.i(TAG, "alipay auth result: " + resultStatus);

            // resultStatus 为9000则代表授权成功
            if (TextUtils.equals(resultStatus, "9000")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Sends the auth code to the server with command 502. It passes the stored
                    // user id as pay_account and the stored real name as the full name.
                    jsonObject.put("code", authResult.getAuthCode());
                    jsonObject.put("pay_account", Util.getPrefKeyValue("userid", ""));
                    jsonObject.put("pay_account_fullname", Util.getPrefKeyValue("ACCOUNT_REALNAME", ""));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                NetworkHandleUtil.sendCMDToServer(Util.URI_APP_SERVER, 502, jsonObject, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mHandler.sendEmptyMessage(MSG_ALI_PAY_LOGIN_FAIL);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        int statusCode = -1;
                        // try-with-resources closes the response on every path, including a parse
                        // error.
                        try (Response r = response) {
                            if (r.isSuccessful()) {
                                statusCode = new JSONObject(r.body().string()).getInt("status");
                            }
                        } catch (JSONException e) {
                            HealthDayLog.e(TAG, e.toString());
                        }
                        // Server status 0 reports success and reloads the list; anything else,
                        // including the -1 default, reports failure.
                        mHandler.sendEmptyMessage(statusCode == 0 ? MSG_ALI_PAY_LOGIN_SUCCESS : MSG_ALI_PAY_LOGIN_FAIL);
                    }
                });
            }
        };

        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Same SMS check as alipayLogin, but failures are shown as direct toasts instead of going
     * through MSG_ALI_PAY_LOGIN_FAIL.
     */
    private void wechatLogin(String phoneNumber, String verifyCode) {
        JSONObject args = new JSONObject();
        try {
            args.put("phone", phoneNumber);
            args.put("verifycode", verifyCode);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        NetworkHandleUtil.sendCMDToServer("https://os-login.mall-host.example/cgi-bin/loginproxy.cgi", 9, args, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(() -> ToastUtils.showToast(mContext, "系统异常，请稍后再试"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        int statusCode = new JSONObject(response.body().string()).getInt("status");
                        // 0 - 成功, 23 - 验证码错误, 21 - 验证码过期
                        if(statusCode == 0) {
                            confirmNameDialog.dismiss();
                            // With snsapi_userinfo scope, the request asks WeChat for a login
                            // authorization. The outcome is handled later as a
                            // WXEntryActivity.WXEevent in onWXEvent, not in this callback.
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            IWXAPI api = WXAPIFactory.createWXAPI(WalletSettingActivity.this, "WECHAT_APP_ID", false);
                            api.sendReq(req);
                        } else if(statusCode == 23) {
                            mHandler.post(() -> ToastUtils.showToast(mContext, "验证码错误"));
                        } else if(statusCode == 21) {
                            mHandler.post(() -> ToastUtils.showToast(mContext, "验证码已过期，请重新获取"));
                        } else {
                            mHandler.post(() -> ToastUtils.showToast(mContext, "系统异常，请稍后再试"));
                        }
                    } catch (JSONException e) {
                        HealthDayLog.e(TAG, e.toString());
                        mHandler.post(() -> ToastUtils.showToast(mContext, "系统异常，请稍后再试"));
                    }
                } else {
                    response.close();
                    mHandler.post(() -> ToastUtils.showToast(mContext, "系统异常，请稍后再试"));
                }
            }
        });
    }


    /**
     * The phone number is the stored "userid". An empty value stops the flow before any dialog is
     * shown.
     */
    private void confirmUserName(int payAccountType) {
        String phoneNumber = Util.getPrefKeyValue("userid", "");
        if(phoneNumber.isEmpty()) {
            ToastUtils.showToast(mContext, "获取手机号出错");
            return;
        }

        SMSCodeValidationDialog.Builder dialogBuilder = new SMSCodeValidationDialog.Builder(WalletSettingActivity.this);
        // The message names the chosen platform and shows the stored real name, so the user can
        // confirm it matches that platform's verified identity.
        StringBuilder messageBuilder = new StringBuilder("请确认您的姓名与");
        if(payAccountType == ALI_PAY) {
            messageBuilder.append("支付宝");
        } else if(payAccountType == WX_PAY) {
            messageBuilder.append("微信");
        }

        messageBuilder
                .append("中实名信息一致：[")
                .append(Util.getPrefKeyValue("ACCOUNT_REALNAME", ""))
                .append("]，如不一致请先至账号详情修改实名信息");
        confirmNameDialog = dialogBuilder
                .setTitle("确认实名信息")
                .setPhoneNumber(phoneNumber)
                .setMessage(messageBuilder.toString())
                .setPositiveButtonText("确认")
                .setNegativeButtonText("取消")
                .build();
        // The dialog returns the entered code, and the positive button sends it to the login flow
        // for the chosen type. Cancel adds no behaviour beyond the dialog's own.
        confirmNameDialog.setOnButtonClickListener(new SMSCodeValidationDialog.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(String verifyCode) {
                if(payAccountType == ALI_PAY) {
                    alipayLogin(phoneNumber, verifyCode);
                } else if(payAccountType == WX_PAY) {
                    wechatLogin(phoneNumber, verifyCode);
                }
            }

            @Override
            public void onNegativeButtonClick() {

            }
        });
        confirmNameDialog.show();
    }
}
