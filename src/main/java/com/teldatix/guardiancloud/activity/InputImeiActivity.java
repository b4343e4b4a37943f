/*
 * Lets the user type a device IMEI and bind that device to the signed-in account. A click checks
 * that the input is exactly 15 characters long. It then checks the local HealthControl store for a
 * duplicate and posts a JSON bind request to Util.URI_APP_SERVER. A success status turns the
 * response body into a MemberBean, stores it, posts a notification and, when storing returned a
 * Uri, opens InputWearerInfoActivity with the IMEI. The request depends on the userid and
 * providerType prefs, and on URI_APP_SERVER, which LoginActivity sets during login.
 */
package com.teldatix.guardiancloud.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.push.PushService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class InputImeiActivity extends BaseActivity {

	private static final String TAG = "InputImeiActivity";
	EditText imeiEdit;
	Button loginBtn;
	TextView errorTipText;
	private ImageView mBtnBack;

	/**
	 * Created lazily by the first doBind call and reused for later bind attempts from this screen.
	 */
	AsyncHttpClient mHttpClient = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_imei_layout);
		waitStr = getString(R.string.wait_for_moment);
	}

	@Override
	protected void initView() {
		View actionbarLayout = initActionbar(R.layout.custom_actionbar_layout);
        TextView title = (TextView) actionbarLayout.findViewById(R.id.custom_actionbar_title);
        title.setText(R.string.bind_title);
        mBtnBack = (ImageView) actionbarLayout.findViewById(R.id.custom_actionbar_back);
        
		imeiEdit = (EditText) findViewById(R.id.imei_edit);
		errorTipText = (TextView) findViewById(R.id.imei_input_error_tip);
		loginBtn = (Button) findViewById(R.id.page_input_imei_btn);
	}
	
	@Override
	protected void initData() {
		PushService.getInstance();
	}

	@Override
	protected void initListener() {		
		super.initListener();
		
		imeiEdit.addTextChangedListener(textWatcher);
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String imei = imeiEdit.getEditableText().toString();
				// Only an input of exactly 15 characters goes on to checkAndBind, and which
				// characters they are is not checked. A length of 14 or 16 shows the error tip
				// instead.
				if (imei != null &&  imei.length() == 15) {
					checkAndBind(imei);
				}
				else {
					errorTipText.setText(R.string.imei_error_tip_txt);
					errorTipText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		HealthDayLog.d(TAG, "-->onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		HealthDayLog.d(TAG, "-->onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		HealthDayLog.d(TAG, "-->onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}

	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit hides the tip again, so it stays visible only until the user changes the
			// input after a rejected click.
			errorTipText.setText("");
			errorTipText.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * An IMEI already in the local HealthControl store gets a toast and no network request.
	 */
	private void checkAndBind(String imei) {
		if (HealthControl.getInstance().isDeviceExist(imei)) {
			showToast(R.string.bound_already);
		} else {
			doBind(imei);
		}
	}
	
	private void doBind(final String imei) {
		String userid = Util.getPrefKeyValue("userid", null);
		String providerType = Util.getPrefKeyValue("providerType", null);
		// Both prefs are written by LoginActivity.updateAccountInfo. If either is null, the method
		// returns with no toast or dialog, so the click appears to do nothing.
		if (userid == null ||  providerType == null){
			return;
		}

		String data = "";
		JSONObject jsonData = null;
		try {
			// Request code 26 goes to the shared base JSON. The IMEI is nested in a body object
			// alongside whatever fields getBaseJson supplies.
			jsonData = HealthDayApplication.getBaseJson(26);
			JSONObject body = new JSONObject();
			body.put("imei", imei);
			jsonData.put("body", body);
			data = jsonData.toString();
			HealthDayLog.i(TAG, "doBind jsonData=" + data);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(data);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// The dialog is shown only after both building steps succeed, so the early returns above
		// never leave it open. Each response callback dismisses it.
		showProgressDialog();
		if(mHttpClient==null) {
			mHttpClient = new AsyncHttpClient();
			// 90*1000 gives a 90000 millisecond timeout.
			mHttpClient.setTimeout(90*1000);
			mHttpClient.cancelAllRequests(true);
		}
		HealthDayLog.i(TAG, "====="+Util.formatDateTime(new Date().getTime(),"yyyy-MM-dd HH:mm:ss"));
		// The target URL is the one LoginActivity.doGetMembers rebuilt from the stored server ip.
		mHttpClient.post(this, Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissDialog();
						try {
							String value = new String(responseBody);
							HealthDayLog.i(TAG, "doBind=onSuccess=" + value);
							JSONObject jobj = new JSONObject(value);
							int status = jobj.getInt("status");
							// Statuses 0 and 91 both take the success path, where the response
							// body is parsed into a MemberBean and stored.
							if (status == 0 || status == 91) {
								JSONObject jbody = jobj.getJSONObject("body");
								MemberBean memberInfo = JSON.parseObject(
										jbody.toString(), MemberBean.class);
								Uri uri = HealthControl.getInstance()
										.addMember(memberInfo);
								String msg = memberInfo.getImei()+getString(R.string.binding_success);
								// The notification is posted before the Uri check, so it appears
								// even when addMember returns null and this screen stays open.
								notifyUser(memberInfo.getImei(), userid, msg );
								if (uri != null) {
									nextToGo(memberInfo);
								}
							}else if (status == 12) {
								showToast(getString(R.string.watch_not_online));
							}else if(status ==4) {
								showToast(getString(R.string.not_online_device));
							}else if(status ==201) {
								String bind_failed = getString(R.string.bind_failed);
								showToast(bind_failed+" 设备取消绑定");
							}else if(status ==10) {
								String bind_failed = getString(R.string.bind_failed);
								showToast(bind_failed+" 手表响应超时");
							}else {
								// Any status not matched above goes to handleStatus from
								// BaseActivity.
								handleStatus(status);
							}
						} catch (Exception e) {
							// Any exception here, including a missing status or body key, ends in
							// a parsing-error toast. The dialog was already dismissed at the top
							// of onSuccess.
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						HealthDayLog.i(TAG, "===2=="+Util.formatDateTime(new Date().getTime(),"yyyy-MM-dd HH:mm:ss"));
						showToast(getString(R.string.network_connect_error_txt));
						dismissDialog();
					}
				});
	}

	/**
	 * Passes on the IMEI from the server response, not the typed one, and finishes this screen so
	 * Back does not return to it.
	 */
	private void nextToGo(MemberBean memberInfo) {
		Intent intent = new Intent();
		intent.setClass(this, InputWearerInfoActivity.class);
		intent.putExtra("IMEI", memberInfo.getImei());
		startActivity(intent);
		finish();
	}

	private void nextToMainUI() {
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * The wearer argument receives the userid pref, so the notification title shows the account
	 * id.
	 */
	private void notifyUser(String imei, String wearer, String msg) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(this)
				.setContentTitle(wearer).setContentText(msg)
				.setWhen(System.currentTimeMillis())
				.setTicker(imei)
				.setSmallIcon(R.drawable.ic_launcher).build();
		// Lights, sound and vibration defaults are ORed in after build(). FLAG_AUTO_CANCEL removes
		// the notification when it is tapped.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0xffff00ff;
		// Using a fixed id means a newer bind notification replaces an earlier one still on screen
		// instead of stacking.
		nm.notify(15999, notification);
	}

}
