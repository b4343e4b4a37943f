/*
 * Shows the health store in a WebView that takes up the whole content area, under the custom
 * action bar. The start address is the "URL" extra or, if that is missing, the store's mobile
 * page. The saved login token is added only when the host is the store's own. The inner client
 * keeps http(s) links inside the WebView, sending them with a store Referer header, and hands
 * every other scheme to an external ACTION_VIEW activity. Load errors blank the page and show a
 * toast, and Back walks the page history before leaving.
 */
package com.teldatix.guardiancloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.guardiancloud.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

public class HealthStoreActivity extends BaseActivity {
    private static final String TAG = "HealthStoreActivity";
    String mDeviceId;
    long mDateTime = 0;
    private static final String ENCODING_AUTO_DETECTED = "auto-detector";
    static final int MAXFILESIZE = 8096;
    private WebView mWebView;
    String errorUrl =  "file:///android_asset/store_error.html";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content is set, so it comes before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View customActionBar = initActionbar(R.layout.custom_actionbar_layout);
        ((TextView) customActionBar.findViewById(R.id.custom_actionbar_title)).setText(R.string.health_store);
        ((ImageView)customActionBar.findViewById(R.id.custom_actionbar_back)).setOnClickListener((view)->finish());
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages can run scripts and use DOM storage, but file access through this WebView is
        // turned off.
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.loadUrl(getWebViewUrl());
        WebViewClient webViewClient = new webViewClient();
        mWebView.setWebViewClient(webViewClient);
    }

    /**
     * Returns the intent's "URL" extra, or the store's default mobile address. A token is added
     * only when the host is the store's, so it is not sent to other sites.
     */
    private String getWebViewUrl() {

        String baseURL = getIntent().getStringExtra("URL");
        if (baseURL == null) {
            baseURL = "http://" + "mall.example" + "/mobile";
        }
        // The login token is only appended for the store's own host
        if (UrlUtil.isHostEqualTo(baseURL, "mall.example")) {
            // The token is read from the "use_token" preference, with an empty string as the
            // default.
            String token = Util.getPrefKeyValue("use_token","");
            return UrlUtil.addTokenToUrl(baseURL,token);
        }
        return baseURL;

    }

    @Override
    public void onBackPressed() {
        // Back first moves through the page history; only when no page is left does the activity
        // close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("http") || url.startsWith("https")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "https://mall.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                } else {
                    // Any scheme other than http(s) is passed on as an ACTION_VIEW intent.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    HealthStoreActivity.this.startActivity(intent);
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(HealthStoreActivity.this, "您所打开的第三方App未安装！", Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Clears what the view shows before the toast appears.
            view.clearView();
            Toast.makeText(HealthStoreActivity.this, "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
        }
    }
}
