/*
 * Walks the signed-in user through deleting their account. onCreate reads the stored "userid" into
 * the static account field and loads an agreement page into a WebView, and the agree button starts
 * a chain of two dialogs. Confirming the first dialog opens an SMS code dialog for that same
 * account, whose positive button shows a progress dialog and calls removeAccount with the typed
 * code. removeAccount posts a JSON request, and a zero status in the reply leads to a dialog that
 * can only be left through its button, which ends the app.
 */
package com.teldatix.guardiancloud.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.ToastUtils;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.dialog.CustomComplexDialog;
import com.teldatix.guardiancloud.dialog.CustomDialogSingleButton;
import com.teldatix.guardiancloud.dialog.SMSCodeValidationDialog;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveAccountActivity extends com.teldatix.guardiancloud.BaseActivity {
    private static final String TAG = "RemoveAccountActivity";

    /**
     * Static, so the value read in onCreate is shared by every instance and is what both the SMS
     * dialog and the request body use; it is null when no "userid" preference is stored.
     */
    private static String account;
    private Button agreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = initActionbar(R.layout.custom_actionbar_layout);
        ((TextView) view.findViewById(R.id.custom_actionbar_title)).setText(R.string.remove_account);
        ImageView imageView = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        imageView.setOnClickListener(v -> finish());

        account = Util.getPrefKeyValue("userid", null);
        setContentView(R.layout.activity_remove_account);

        //设置可滚动文本
        WebView agreementTextWebView = (WebView) findViewById(R.id.remove_account_agreement_content);
        WebSettings webSetting = agreementTextWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        agreementTextWebView.loadUrl("https://notice.service.example/policies/gc_remove_account_agreement.html");
        // A plain WebViewClient keeps links tapped inside the agreement page loading in this
        // WebView instead of handing them to another app.
        agreementTextWebView.setWebViewClient(new WebViewClient());

        agreeButton =(Button) findViewById(R.id.agree_button);
        // Tapping agree removes nothing by itself; it only opens the confirmation dialog.
        agreeButton.setOnClickListener(v -> showConfirmDialog());
    }

    private void showConfirmDialog() {
        CustomComplexDialog exitDialog = new
                CustomComplexDialog(this, null,
                "确认需要注销账号吗？该操作不可撤销，您的账号数据将会被清除且无法恢复。",
                "确认", "取消", new CustomComplexDialog.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
                showCodeValidationDialog();
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        exitDialog.show();
    }

    private void showCodeValidationDialog() {
        SMSCodeValidationDialog.Builder builder = new SMSCodeValidationDialog.Builder(this);
        // The stored account is passed as the phone number, so verification targets the number
        // saved at sign-in.
        builder.setPhoneNumber(account)
                .setTitle("请验证账号注册的手机号")
                .setPositiveButtonText("确认")
                .setNegativeButtonText("取消");
        SMSCodeValidationDialog dialog = builder.build();
        dialog.setOnButtonClickListener(new SMSCodeValidationDialog.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(String code) {
                // The progress dialog shown here is dismissed in whichever network callback below
                // runs.
                showProgressDialog();
                removeAccount(account, code);
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });

        dialog.show();
    }

    /**
     * Builds the request from getBaseJson(310) with a "body" object holding the account and code,
     * serialises it into a StringEntity and posts it as JSON; a JSON or encoding error returns
     * early without sending anything.
     */
    private void removeAccount(String account,  String validationCode) {
        JSONObject fullJson;
        JSONObject bodyObj = null;
        try {
            fullJson = HealthDayApplication.getBaseJson(310);
            bodyObj = new JSONObject();
            bodyObj.put("account", account);
            bodyObj.put("validationCode", validationCode);
            fullJson.put("body", bodyObj);
        } catch (JSONException e) {
            return;
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(fullJson.toString());
        } catch (UnsupportedEncodingException e) {
            return;
        }

        HttpUtil.post(this, "https://login.service.example/cgi-bin/loginproxy.cgi", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // Dismissed before parsing so the progress dialog goes away even when the
                    // reply cannot be read.
                    dismissDialog();
                    JSONObject jsonObject = new JSONObject(new String( bytes) );
                    // This is the service status inside the JSON body, not the HTTP status code;
                    // only 0 counts as success.
                    int statusCode1 = jsonObject.getInt("status");
                    if(statusCode1 == 0) {
                        CustomDialogSingleButton customDialogSingleButton = new CustomDialogSingleButton(mContext, "注销完成", "确认", () -> {
                            // The dialog cannot be cancelled or touched away, so after a
                            // successful removal the only way out is this callback, which calls
                            // checkChildProcess with "0" and then AppExit(true).
                            HealthDayService.checkChildProcess(mContext, "0");
                            HealthDayApplication.getInstance().AppExit( true );
                        });
                        customDialogSingleButton.setCancelable(false);
                        customDialogSingleButton.setCanceledOnTouchOutside(false);
                        customDialogSingleButton.show();
                    } else {
                        // A non-zero status without an "errmsg" field is treated as unreadable;
                        // otherwise the server's own message is shown as a long toast.
                        if(!jsonObject.has("errmsg")) {
                            ToastUtils.showToast(mContext, getString(R.string.data_parsing_exception));
                            return;
                        }
                        ToastUtils.showLongToast(mContext, jsonObject.getString("errmsg"));
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a null or non-JSON body or a
                    // missing "status", ends in the same data-parsing toast.
                    ToastUtils.showToast(mContext, getString(R.string.data_parsing_exception));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure only clears the progress dialog and shows a toast, so the user
                // can start again from the agree button.
                dismissDialog( );
                ToastUtils.showToast(mContext, getString(R.string.network_connect_error_txt));
            }
        });

    }
}
