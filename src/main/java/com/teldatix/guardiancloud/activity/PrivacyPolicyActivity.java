package com.teldatix.guardiancloud.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Shows the user agreement and privacy policy page in a full-screen WebView.
 */
public class PrivacyPolicyActivity extends Activity {
	private static final String TAG = "PrivacyPolicyActivity";
	private WebView privacyPolicyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature must run before setContentView, or the window throws.
		this.getWindow().requestFeature(Window.
				FEATURE_NO_TITLE);

		privacyPolicyView = new WebView(this);
		setContentView(privacyPolicyView);

		WebSettings webSettings = privacyPolicyView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);

		privacyPolicyView.loadUrl("https://notice.example/policies/gc_user_agreement_privacy_policy.html");

		// The inner client keeps link navigation inside this WebView instead of handing it to
		// a browser, and shows a message when the page fails to load.
		privacyPolicyView.setWebViewClient( new webViewClient());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first. Any other key, or back with no history, gets
		// the default handling, so back with no history closes the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK&&privacyPolicyView.canGoBack()){
			privacyPolicyView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class webViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
									String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.clearView();
			Toast.makeText(PrivacyPolicyActivity.this, "网络异常，请稍候再试",
						Toast.LENGTH_SHORT).show();
		}

	}
}
