/*
 * Shows a web page whose address and title come from the launching intent. When the user leaves
 * through the title bar back button or the back key, it routes to `HomeActivity` with `NET_SYNC`
 * set to `"true"` if a user id, a provider type and at least one member are stored, and to
 * `LoginActivity` otherwise. `init` fills `mUrl` and `title`, `initView` uses `title` and finds
 * the back button, and `initData` reads the stored account state and wires that button. `onCreate`
 * loads `mUrl` after `super.onCreate`, so the address must already be set by then.
 */
package com.teldatix.guardiancloud.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.healthdb.HealthControl;

public class AdvertisementActivity extends BaseActivity {

    private String mUrl;
    private ImageView mBtnBack;
    private boolean haveMembers = false;
    private String accountId = null;
    private String accountType = null;
    private String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advertisement);
        WebView webView = findViewById(R.id.wv);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A progress dialog covers each page load and closes when the page finishes.
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissDialog();
            }
        });
        WebSettings webSettings = webView.getSettings();
        //Do not use the cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true); // 设置可以支持缩放
        // A missing `url` extra leaves `mUrl` null.
        webView.loadUrl(mUrl);
    }

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
        }
    }

    @Override
    protected void initView() {
        final View viewNav = initActionbar(R.layout.custom_actionbar_layout);
        TextView mTextTitle = (TextView) viewNav.findViewById(R.id.custom_actionbar_title);
        // Falls back to the app name when no title was passed.
        if (!TextUtils.isEmpty(title)) {
            mTextTitle.setText(title);
        } else {
            mTextTitle.setText(R.string.app_name);
        }
        mBtnBack = (ImageView) viewNav.findViewById(R.id.custom_actionbar_back);
    }

    @Override
    protected void initData() {
        // Both values default to null when not stored, which sends the user to login.
        accountId = Util.getPrefKeyValue("userid", null);
        accountType = Util.getPrefKeyValue("providerType", null);

        Cursor cursor = HealthControl.getInstance().getMembers();
        if (cursor != null) {
            // One row is enough to count as having members; the cursor is closed either way.
            if (cursor.moveToFirst()) {
                haveMembers = true;
            }

            cursor.close();
        }

        // `mBtnBack` is set in `initView`, so `initView` must run before this.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToMainUI();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed like the title bar back button, instead of simply
        // closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startToMainUI();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    private void startToMainUI(){
        // All three conditions must hold for `HomeActivity`; if any one fails, the user goes to
        // the login screen.
        if((accountId != null) && (accountType != null) && haveMembers ){
            Intent intent= new Intent();
            intent.putExtra("NET_SYNC", "true");
            intent.setClass(AdvertisementActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }else{
            Intent intent= new Intent();
            intent.setClass(AdvertisementActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }


}
