/*
 * Shows a web page in a full-screen WebView under a custom action bar, with the page address and
 * the bar title taken from the launching intent. onCreate needs both the "URL" and "TITLE" string
 * extras and finishes at once if either is missing. The back image in the custom bar closes the
 * activity. A WebViewClient shows a short toast when loading fails.
 */
package com.teldatix.guardiancloud.wallet;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.guardiancloud.R;

public class ShowHtmlActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate so that the anonymous WebViewClient can build its toast. It
     * stays null when the extras are missing.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras must be present. Otherwise the else branch closes the activity before any
        // view is built.
        if(getIntent().hasExtra("URL") && getIntent().hasExtra("TITLE")){
            String url = getIntent().getStringExtra("URL");
            String title = getIntent().getStringExtra("TITLE");
            mContext = this;
            final ActionBar actionBar = getSupportActionBar();
            LayoutInflater mInflater = getLayoutInflater();
            // Inflated with no parent, because the action bar attaches it through setCustomView
            // below.
            View customActionBarView = mInflater.inflate(R.layout.custom_actionbar_layout, null);

            ((TextView)customActionBarView.findViewById(R.id.custom_actionbar_title)).setText(title);
            ((ImageView) customActionBarView.findViewById(R.id.custom_actionbar_back))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });

            actionBar.setCustomView(customActionBarView);
            actionBar.setCustomView(customActionBarView,
                    new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, such
            // as title and home, so only the inflated custom view appears in the bar.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);

            // The WebView is created in code and added with MATCH_PARENT through addContentView,
            // since no layout is given to setContentView.
            WebView webView = new WebView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(webView, params);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // 若加载的 html 里有 JS
            // 在运行时候注意打开JS
            webSettings.setAllowFileAccess(false);
            webSettings.setBuiltInZoomControls(true);// 对加载的页面进行缩放
            webView.loadUrl(url);
            // A plain WebViewClient also keeps link navigation inside this WebView rather than
            // handing it to an outside browser.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // The toast uses the stored activity context.
                    Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            finish();
        }
    }
}
