/*
 * Shows the installed version name and opens the user agreement and privacy policy in an in-app
 * web screen. Tapping the version row posts the version code as JSON to an update endpoint. A
 * reply containing `[-1]` shows a "latest version" toast, while a bracketed address starting with
 * http opens a dialog that can hand the address to `HealthDayService` for download. A progress
 * dialog covers the request and is dismissed in both the success and the failure callback.
 */
package com.teldatix.guardiancloud.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutGuardianCloudActivity extends com.teldatix.guardiancloud.BaseActivity {

    private static final String TAG = "AboutGuardianCloudActivity";
    private RelativeLayout mVersionLayout;
    private RelativeLayout showUserAgreement;
    private RelativeLayout showPrivacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View customNav = initActionbar(R.layout.custom_actionbar_layout);
        TextView customTitleView = (TextView) customNav.findViewById(R.id.custom_actionbar_title);
        customTitleView.setText(R.string.about_guardiancloud);

        //Back
        ImageView backNav = (ImageView) customNav.findViewById(R.id.custom_actionbar_back);
        backNav.setOnClickListener(v -> finish());

        setContentView(R.layout.activity_about_guardiancloud);

        showUserAgreement = findViewById(R.id.show_user_agreement);
        showUserAgreement.setOnClickListener(v -> {
            // The page title and address go to the web screen as the `TITLE` and `URL` extras.
            Intent intent = new Intent(this, InnerWebExplorerActivity.class);
            intent.putExtra("TITLE", getString(R.string.user_agreement));
            intent.putExtra("URL", "https://notice.vendor.example/policies/gc_user_agreement.html");
            startActivity(intent);
        });

        showPrivacyPolicy = findViewById(R.id.show_privacy_policy);
        showPrivacyPolicy.setOnClickListener(v -> {
            Intent intent = new Intent(this, InnerWebExplorerActivity.class);
            intent.putExtra("TITLE", getString(R.string.privacy_policy));
            intent.putExtra("URL", "https://notice.vendor.example/policies/gc_privacy_policy.html");
            startActivity(intent);
        });

        mVersionLayout = findViewById(R.id.version_help);
        TextView versionText = findViewById(R.id.version_help_summary);
        versionText.setText(getCurrentVersion());
        // The version code is read again on each tap and sent as the number to compare against.
        mVersionLayout.setOnClickListener(v -> checkUpdate(getCurrentVersionCode()));
    }

    public int getCurrentVersionCode() {
        // Stays 0 if the package lookup fails, so the request then reports version 0.
        int versionCode = 0;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private String getCurrentVersion() {
        // Shown if the package lookup fails.
        String versionName = "(unknown)";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void checkUpdate(int pVerNo) {
        String strUrl = "https://manage.vendor.example/apk/editionupdate.php";
        String datas;
        try {
            JSONObject paraObj = new JSONObject();

            // The version code is sent as a string, not a JSON number.
            paraObj.put("num", String.valueOf(pVerNo));
            paraObj.put("app", "android");
            paraObj.put("type", "gc");
            paraObj.put("project", "w01");
            datas = paraObj.toString();
        } catch (JSONException e2) {
            HealthDayLog.e(TAG, "==checkUpdate ==" + e2.toString());
            return;
        }
        // The request body is the JSON text sent as a `StringEntity`; the content type
        // `application/json` is passed to `HttpUtil.post` separately.
        StringEntity entity = null;
        try {
            entity = new StringEntity(datas);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==checkUpdate ==" + e.toString());
            return;
        }
        // The progress dialog is shown only after the body is built, so the early returns above
        // never leave it open.
        showProgressDialog();
        HttpUtil.post(this, strUrl, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                dismissDialog();
                // An empty body ends the handling silently, after the progress dialog has been
                // dismissed.
                if (response.length > 0) {
                    String result = new String(response);
                    HealthDayLog.i(TAG, "==checkUpdate == onSuccess====" + result);
                    if (result.contains("[")) {
                        //Analysis status code
                        result = result.substring(result.indexOf("["));
                        if (result.contains("[-1]")) {
                            showToast(R.string.latest_version_no_upgrade);
                        } else {
                            // A reply like `["<address>"]` loses its `["` and `"]` here, leaving
                            // the bare address for the dialog; replies with neither `[-1]` nor
                            // http are ignored.
                            if (result.contains("http")) {
                                result = result.replace("[\"", "");
                                result = result.replace("\"]", "");
                                showUpdateDialog(result);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                HealthDayLog.i(TAG, "=checkUpdate=onFailure====");
                dismissDialog();
            }
        });
    }

    public void showUpdateDialog(final String pUrl) {
        // Nothing is shown if `mContext` is null.
        if (mContext == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.detect_new_version_upgrade);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> {

                    HealthDayService mService = HealthDayService.getInstance();
                    // The service instance may be absent, in which case OK does nothing.
                    if(null != mService) {
                        mService.downloadNewApk(pUrl);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {

        });
        builder.create().show();
    }
}
