/*
 * Shows a web page inside the app, taking the address and the action-bar title from the launching
 * intent's "URL" and "TITLE" extras. Links load in the same WebView instead of being passed to
 * another app. The back key steps back through page history before it closes the activity. A load
 * error blanks the page and shows a short network-error toast.
 */
package com.teldatix.guardiancloud.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.guardiancloud.R;

public class InnerWebExplorerActivity extends com.teldatix.guardiancloud.BaseActivity{
    private final static String TAG = "InnerWebExplorerActivity";
    private WebView innerWebExplorerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests a window without the standard title before any content is set, as
        // requestFeature requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        String mTile = getIntent().getStringExtra("TITLE");
        String mUrl = getIntent().getStringExtra("URL");

        View customActionbar = initActionbar(R.layout.custom_actionbar_layout);
        TextView mActionBarTitle = customActionbar.findViewById(R.id.custom_actionbar_title);
        mActionBarTitle.setText(mTile);

        ImageView mBtnBack = customActionbar.findViewById(R.id.custom_actionbar_back);
        mBtnBack.setOnClickListener(view -> finish());

        innerWebExplorerView = new WebView(this);
        // The WebView becomes the whole content view.
        setContentView(innerWebExplorerView);

        WebSettings webSettings = innerWebExplorerView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        innerWebExplorerView.loadUrl(mUrl);
        innerWebExplorerView.setWebViewClient(new webViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through page history; only when there is none left does the default
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && innerWebExplorerView.canGoBack()) {
            innerWebExplorerView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view,errorCode, description, failingUrl);
            // Blanks the failed page so the browser's own error page does not stay on screen.
            view.clearView();
            Toast.makeText(InnerWebExplorerActivity.this, "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
        }
    }
}
