/*
 * Shows a weekly health report in a full-screen WebView. If the launching intent carries a
 * positive device id and a nonzero time, the page address is the URI stored for that device's
 * weekly report in the health database; otherwise it is the intent's data URI. An inner client
 * keeps link navigation inside the same WebView, and both the action-bar back button and the
 * hardware back key finish the activity.
 */
package com.teldatix.guardiancloud;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.bean.WeeklyBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

public class WeeklyReportActivity extends BaseActivity {

	private static final String TAG = "WeeklyReportActivity";

	private WebView mWebView;

	long mDateTime = 0;
	
	int mDid;
	
	static final int MAXFILESIZE = 8096;

	WeeklyBean weeklyReport;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before the window gets any content, so this
		// call comes ahead of the action bar setup and the WebView being installed.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = initActionbar(R.layout.custom_actionbar_layout);
		TextView titleTextView = (TextView) view.findViewById(R.id.custom_actionbar_title);
		titleTextView.setText(R.string.weekly_report);
		ImageView backButton = (ImageView)view.findViewById(R.id.custom_actionbar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WeeklyReportActivity.this.finish();
			}
		});
		
		mWebView = new WebView(this);
		setContentView(mWebView);
		
		WebSettings settings = mWebView.getSettings();  
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setBuiltInZoomControls(true);
         // A scale of 0 leaves the initial zoom to the WebView's default behaviour, working
         // together with the wide viewport set next.
         mWebView.setInitialScale(0);    
         mWebView.getSettings().setUseWideViewPort(true);
         
         Intent intent = getIntent();
		// Both extras default to 0, so an intent lacking either one falls through to the data URI
		// branch.
		mDid = intent.getIntExtra("DEV_DID", 0);
		mDateTime = intent.getLongExtra("DATETIME", 0);
		
		// The reminder opens the watch's latest weekly report that the weekly list kept.
		if (mDid > 0 && mDateTime != 0) {
			// Only the first row's URI is loaded; the cursor is closed whether or not a row was
			// found, and with no row the page stays blank.
			Cursor cursor = HealthControl.getInstance().getWeeklyReport(mDid);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					mWebView.loadUrl(cursor.getString(cursor.getColumnIndex(HealthSettings.Weekly.URI)));
				}
				cursor.close();
			}
		}
		else {
			Uri data = intent.getData();
			if (data != null) {
				String dataUri = data.toString();
				mWebView.loadUrl(dataUri);
			}
		}
		
		mWebView.setWebViewClient(new webViewClient());
		
	}
	
	@Override
	public boolean onKeyDown ( int keyCode, KeyEvent event ) {
		// The back key is consumed and closes the screen outright instead of stepping back through
		// the page history.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			backToWhere();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	  * The function of the back button
	  */
	 public void backToWhere(){
		 finish();
	 }
	 
	 /** Use your own browser to open web pages, instead of using the system's default browser to open web pages.*/
		private class webViewClient extends WebViewClient{
		    @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps each link navigation inside this
				// WebView instead of passing it to another app.
				view.loadUrl(url);
				
	     return true;
	}
	}
	 
	
	

}
