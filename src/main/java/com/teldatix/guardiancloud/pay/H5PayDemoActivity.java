package com.teldatix.guardiancloud.pay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;

/**
 * Alipay H5 payment of a trade: shows the pay server's cashier page for the extra OUT_TRADE_NO
 * (and NOTIFY_URL when given) in a WebView. Links the page hands to the Alipay app (a non-http
 * scheme) are opened with ACTION_VIEW. Back steps back in the page, then closes the screen; the
 * starting screen then asks the server for the order's status itself.
 */
public class H5PayDemoActivity extends AppCompatActivity {
    private static final String TAG = "H5PayDemoActivity";
    /** The pay server's Alipay H5 cashier page; takes out_trade_no (and notify_url). */
    static final String ALIPAY_H5_URL = "https://pay.example/moneyapi/v1/alipayh5.php";

    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getPayUrl();
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getPayTitle());
        }
        setContentView(R.layout.pay_h5);
        mWebView = (WebView) findViewById(R.id.pay_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    HealthDayLog.e(TAG, "no app for " + link);
                    Toast.makeText(H5PayDemoActivity.this, R.string.h5_pay_no_app, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        HealthDayLog.i(TAG, "load " + url);
        mWebView.loadUrl(url);
    }

    /** The page to show, from the extras. */
    protected String getPayUrl() {
        String outTradeNo = getIntent().getStringExtra("OUT_TRADE_NO");
        if (TextUtils.isEmpty(outTradeNo)) {
            return null;
        }
        String url = ALIPAY_H5_URL + "?out_trade_no=" + Uri.encode(outTradeNo);
        String notifyUrl = getIntent().getStringExtra("NOTIFY_URL");
        if (!TextUtils.isEmpty(notifyUrl)) {
            url += "&notify_url=" + Uri.encode(notifyUrl);
        }
        return url;
    }

    protected int getPayTitle() {
        return R.string.h5_pay_demo_title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
