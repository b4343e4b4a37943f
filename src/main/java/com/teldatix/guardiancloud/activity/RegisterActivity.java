/*
 * Runs phone-number sign-up. The user first requests an SMS verification code, then submits phone,
 * password and code, and the screen chains three posts to the login proxy: a code check, then
 * registration, then login. Each step starts only from the previous step's success callback. The
 * country-code row's text is saved to preferences, and any code other than +86 is prefixed to the
 * number as "code-number". A handler-driven countdown keeps the code button disabled after a code
 * is sent, and a successful login stores the session values and opens the binding screen.
 */
package com.teldatix.guardiancloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.NoDoubleClickUtils;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.util.MD5Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private static final String TAG = "RegisterActivity";

	/**
	 * Request code for the country picker; onActivityResult only reads picker extras when this
	 * code comes back.
	 */
	private static final int LOCATE_REQUEST = 1;
	// 更新倒计时
	private static final int MSG_UPDATE_COUNT = 0;
	// 倒计时秒数
	private static final int COUNT_SEC = 60;
	// 当前倒计时秒
	private static int count = COUNT_SEC;

	private ImageView mBtnBack;
	EditText phoneEdit;
	EditText pswEdit;
	EditText pswConfirmEdit;
	EditText verifyCodeEdit;
	TextView phone_belong_code;
	TextView phone_belong_to;
	/**
	 * Place name and dial code shown in the country row; they are loaded from preferences in
	 * initView and replaced by the picker result.
	 */
	String mLocateP = null;
	String mLocateC = null;
	LinearLayout phone_belong_ll;
	Button registerBtn;
	private TextView privacyPolicy;
	private CheckBox privacyPolicyCheck;
	private Button verifyCodeRetrieveBtn;
	/**
	 * Format string for the countdown label, loaded in initData; the handler fills its single
	 * argument with the current count.
	 */
	private static String reSendCountDown;
	/**
	 * Each MSG_UPDATE_COUNT message decrements count, shows it and reposts itself one second later
	 * until count is 0, then re-enables the button. Starting from 60, the labels run 59 down to 0,
	 * and the 61st message restores the button, so it stays disabled for about 61 seconds.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_COUNT) {
				if (count > 0) {
					count--;
					verifyCodeRetrieveBtn.setText(String.format(reSendCountDown, count));
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
					verifyCodeRetrieveBtn.setEnabled(false);
				} else {
					verifyCodeRetrieveBtn.setEnabled(true);
					verifyCodeRetrieveBtn.setText(R.string.get_again);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the self-reposting loop stops touching the button once the
		// screen is destroyed.
		mHandler.removeMessages(MSG_UPDATE_COUNT);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		View mActionbarView = initActionbar(R.layout.custom_actionbar_layout);
		TextView title = (TextView) mActionbarView.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.register_title);

		mBtnBack = (ImageView) mActionbarView.findViewById(R.id.custom_actionbar_back);

		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		pswEdit = (EditText) findViewById(R.id.psw_edit);
		pswConfirmEdit = (EditText) findViewById(R.id.psw_confirm_edit);
		verifyCodeEdit = (EditText) findViewById(R.id.verifycode_et);
		verifyCodeRetrieveBtn = (Button) findViewById(R.id.verifycode_retrieve_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);

		// For a Chinese-language locale with nothing saved, the row defaults to the Chinese name
		// and +86. Other locales default to empty, so both click handlers refuse to send until a
		// country is picked.
		String locale = Locale.getDefault().getLanguage();
		HealthDayLog.i(TAG, "locale=" + locale);
		if(locale.contains("zh")) {
			mLocateP = Util.getPrefKeyValue("LOCATE_P", "中国");
			mLocateC = Util.getPrefKeyValue("LOCATE_C", "+86");
		} else {
			mLocateP = Util.getPrefKeyValue("LOCATE_P", "");
			mLocateC = Util.getPrefKeyValue("LOCATE_C", "");
		}
		phone_belong_ll = (LinearLayout) findViewById(R.id.phone_belong_ll);
		phone_belong_code = (TextView) findViewById(R.id.phone_belong_code);
		phone_belong_to = (TextView) findViewById(R.id.phone_belong_to);
		phone_belong_code.setText(mLocateC);
		phone_belong_to.setText(mLocateP);

		privacyPolicy = (TextView) findViewById(R.id.privacy_policy_url);
		privacyPolicyCheck = (CheckBox) findViewById(R.id.privacy_policy_check);
	}

	@Override
	protected void initData() {
		// The button text is set here in code rather than from resources; the handler later
		// replaces it with the countdown and get_again labels.
		reSendCountDown = getString(R.string.resend_countdown_txt);
		verifyCodeRetrieveBtn.setText("获取验证码");
	}

	@Override
	protected void initListener() {
		super.initListener();
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: policy checkbox, password match, double-click guard,
				// then lengths. A phone needs at least 7 characters, a password at least 6 and a
				// code at least 4; the first failure shows its toast and stops.
				if (!privacyPolicyCheck.isChecked()) {
					showToast(R.string.privacy_policy_alert);
					return;
				}
				if(!pswEdit.getText().toString().equals(pswConfirmEdit.getText().toString())) {
					showToast(R.string.input_pwd_not_same);
					return;
				}
				if (!NoDoubleClickUtils.isDoubleClick()) {
					String phoneNumber = phoneEdit.getText().toString();
					String psw = pswEdit.getText().toString();
					String verifyCode =  verifyCodeEdit.getText().toString();
					if (phoneNumber.length() <= 6) {
						showToast(getString(R.string.correct_phone_number));
						return;
					}
					if (psw.length() < 6) {
						showToast(getString(R.string.password_must_greater_than_six));
						return;
					}
					if(verifyCode.length() < 4){
						showToast(getString(R.string.input_verifycode_txt));
						return;
					}
					// The country code is read from the visible TextView rather than mLocateC, and
					// an empty code blocks sending. Example: "+44" with "7700900" becomes
					// "+44-7700900", while "+86" numbers are sent without a prefix. The pair is
					// saved so the next visit starts with the same country.
					String locateC = phone_belong_code.getText().toString();
					String locateP = phone_belong_to.getText().toString();
					if (locateC.length() <= 0) {
						showToast(getString(R.string.phone_number_belong_tip));
						return;
					}else{
						Util.setPrefKeyValue("LOCATE_P", locateP);
						Util.setPrefKeyValue("LOCATE_C", locateC);
						if(!"+86".equals(locateC)){
							phoneNumber = locateC+"-"+phoneNumber;
						}
					}
					doCheckVerifyCode(phoneNumber,psw,verifyCode);
				}
			}
		});
		// Builds the phone string the same way as the register click, so the code request and the
		// code check carry the same number form; password and code are not checked here.
		verifyCodeRetrieveBtn.setOnClickListener(v -> {
			if (!NoDoubleClickUtils.isDoubleClick()) {
				String mTelNumber = phoneEdit.getText().toString();
				if(mTelNumber.length() <= 6) {
					showToast(getString(R.string.correct_phone_number));
					return;
				}
				String locateC = phone_belong_code.getText().toString();
				String locateP = phone_belong_to.getText().toString();
				if (locateC.length() <= 0) {
					showToast(getString(R.string.phone_number_belong_tip));
					return;
				}else{
					Util.setPrefKeyValue("LOCATE_P", locateP);
					Util.setPrefKeyValue("LOCATE_C", locateC);
					if(!"+86".equals(locateC)){
						mTelNumber = locateC+"-"+mTelNumber;
					}
				}
				doGetVerifyCode(mTelNumber);
			}
		});
		// Opens the country picker for a result; the chosen pair arrives in onActivityResult under
		// LOCATE_REQUEST.
		phone_belong_ll.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(this, CodeListActivity.class);
			startActivityForResult(intent, LOCATE_REQUEST);
		});
		privacyPolicy.setOnClickListener(v -> {
			Intent intent = new Intent(this, PrivacyPolicyActivity.class);
			startActivity(intent);
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOCATE_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				// Applies only on RESULT_OK. The new values only update the fields and labels;
				// preferences are written on the next code or register click.
				mLocateP = data.getStringExtra("LOCATE_P");
				mLocateC = data.getStringExtra("LOCATE_C");
				phone_belong_code.setText(mLocateC);
				phone_belong_to.setText(mLocateP);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * finish() removes this screen, so pressing back from the binding screen does not return to
	 * registration.
	 */
	private void gotoBind() {
		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, StartBindActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Returns the JSON text with username and type "phone", or null if a put throws.
	 */
	public String buildPhoneJson(String number) {
		String json = null;
		try {
			JSONObject mJsonObj1 = new JSONObject();
			mJsonObj1.put("username", number);
			mJsonObj1.put("type", "phone");
			json = mJsonObj1.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Step two of the chain, called only after the verification code is accepted. The password is
	 * sent as an MD5Util digest. Status 0 records the account and logs in with the same phone and
	 * plain password; 16 and 23 show the already-registered and wrong-code messages; any other
	 * status goes to handleStatus.
	 */
	private void doRegister(final String phone, final String pwd) {
		String jsonData = "";
		try {
			JSONObject mJson = HealthDayApplication.getBaseJson(11);
			JSONObject mJsonObj1 = new JSONObject();
			mJsonObj1.put("username", phone);
			mJsonObj1.put("type", 1);
			mJsonObj1.put("pwd", MD5Util.string2MD5(pwd));
			mJsonObj1.put("appid", Util.getAppId());
			mJson.put("body", mJsonObj1);
			jsonData = mJson.toString();
			// 请求内容含密码摘要，不写入日志
			HealthDayLog.i(TAG, "doRegister=username=" + phone);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		// If building the entity fails, the method returns before showProgressDialog, so no dialog
		// is left open.
		StringEntity mEntity = null;
		try {
			mEntity = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		showProgressDialog();
		HttpUtil.post(RegisterActivity.this, "https://login.service.example/cgi-bin/loginproxy.cgi", mEntity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The dialog is dismissed before doLogin runs, and doLogin shows its own
						// dialog again.
						dismissDialog();
						try {
							String body = new String(responseBody);
							HealthDayLog.i(TAG, "doRegister=success=" + body);
							JSONObject json = new JSONObject(body);
							int status = json.getInt("status");
							if (0 == status) {
								updateAccountInfo(phone, "phone"); // 更新帐号Id
								doLogin(phone, pwd);
							} else if (16 == status) {
								showToast(getString(R.string.already_register));
							} else if(23 == status){
								showToast(getString(R.string.verifycode_error));
							} else {
								handleStatus(status);
							}
						} catch (Exception e1) {
							HealthDayLog.e(TAG, e1.toString());
							showToast(getString(R.string.data_parsing_exception));
							updateAccountInfo(null, null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						updateAccountInfo(null, null);
						dismissDialog();
					}
				});
	}

	/**
	 * Step three of the chain. It sends the same credentials as doRegister plus devtype 2 and
	 * apptype, where apptype is 1 for a Chinese-language locale and 2 otherwise.
	 */
	private void doLogin(final String phone, final String pwd) {
		String jsonData = "";
		try {
			JSONObject mJson = HealthDayApplication.getBaseJson(12);
			JSONObject mJsonObj1 = new JSONObject();
			mJsonObj1.put("username", phone);
			mJsonObj1.put("type", 1);
			mJsonObj1.put("pwd", MD5Util.string2MD5(pwd));
			mJsonObj1.put("appid", Util.getAppId());
			mJsonObj1.put("devtype", 2);
			String locale = Locale.getDefault().getLanguage();
			HealthDayLog.i(TAG, "locale=" + locale);
			if(locale.contains("zh")) {
				mJsonObj1.put("apptype", 1);
			} else {
				mJsonObj1.put("apptype", 2);
			}
			mJson.put("body", mJsonObj1);
			jsonData = mJson.toString();
			// 请求内容含密码摘要，不写入日志
			HealthDayLog.i(TAG, "doLogin username=" + phone);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity mEntity = null;
		try {
			mEntity = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		showProgressDialog();
		HttpUtil.post(RegisterActivity.this, "https://login.service.example/cgi-bin/loginproxy.cgi", mEntity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						dismissDialog();
						try {
							String body = new String(responseBody);
							JSONObject json = new JSONObject(body);
							int status = json.getInt("status");
							// 响应含token，只记录状态
							HealthDayLog.i(TAG, "doLogin=status=" + status);
							if (0 == status) {
								// The token, uid, serverip and serverport must all be present. A
								// missing one throws into the catch, which clears the account
								// before gotoBind is reached.
								JSONObject ret = json.getJSONObject("body");
								String token = ret.getString("token");
								Util.setPrefKeyValue("use_token", token);
								// Each value goes both to preferences and to HealthDayApplication
								// fields, so later code can use it without reading preferences.
								HealthDayApplication.token = token;
								int userId = ret.getInt("uid");
								Util.setPrefKeyValue("use_uid", userId);
								HealthDayApplication.uid = userId;
								String ip = ret.getString("serverip");
								int port = ret.getInt("serverport");
								Util.setPrefKeyValue("use_ip", ip);
								Util.setPrefKeyValue("use_port", port);
								// 应用服务接口地址 http://IP:8089/cgi-bin/appproxy.cgi
								Util.URI_APP_SERVER = "http://" + Util.getPrefKeyValue("use_ip", "")
										+ ":8089/cgi-bin/appproxy.cgi";
								// 文件上传接口地址 http://IP/cgi-bin/putfile.cgi
								Util.URI_FILE_SERVER = "http://" + Util.getPrefKeyValue("use_ip", "")
										+ "/cgi-bin/putfile.cgi";
								// The server URIs above are built from the ip just written to
								// preferences, so they must be set after
								// setPrefKeyValue("use_ip").
								updateAccountInfo(phone, "phone"); // 更新帐号Id
								gotoBind();
							} else {
								handleStatus(status);
							}
						} catch (Exception e1) {
							HealthDayLog.e(TAG, e1.toString());
							showToast(getString(R.string.data_parsing_exception));
							updateAccountInfo(null, null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						updateAccountInfo(null, null);
						dismissDialog();
					}
				});
	}

	/**
	 * Step one of the chain; on status 0 it calls doRegister with the same phone and password.
	 * Unlike register and login, its failures leave stored account info untouched.
	 */
	private void doCheckVerifyCode(final String phone,final String pwd,final String verifyCode) {
		String jsonData = "";
		try {
			JSONObject mJson = HealthDayApplication.getBaseJson(9);
			JSONObject mJsonObj = new JSONObject();
			mJsonObj.put("phone", phone);
			mJsonObj.put("verifycode", verifyCode);

			mJson.put("body", mJsonObj);
			jsonData = mJson.toString();
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity mEntity = null;
		try {
			mEntity = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		showProgressDialog();
		HttpUtil.post(RegisterActivity.this, "https://login.service.example/cgi-bin/loginproxy.cgi", mEntity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The dialog closes here, and doRegister opens a new one for the next request.
				dismissDialog();
				try {
					String body = new String(responseBody);
					JSONObject json = new JSONObject(body);
					int status = json.getInt("status");
					if (0 == status) {
						doRegister(phone,pwd);
					}else{
						handleStatus(status);
					}
				} catch (Exception e1) {
					HealthDayLog.e(TAG, e1.toString());
					showToast(getString(R.string.data_parsing_exception));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, error.toString());
				showToast(getString(R.string.network_connect_error_txt));
				dismissDialog();
			}
		});
	}
	
	/**
	 * Disables the code button before posting, so repeated taps cannot send a second request while
	 * this one is pending. Any non-zero status, parse error or network failure re-enables it, and
	 * on success the countdown keeps it disabled.
	 */
	private void doGetVerifyCode(final String phone) {
		String jsonData = "";
		try {
			JSONObject mJson = HealthDayApplication.getBaseJson(10);
			JSONObject mJsonObj = new JSONObject();
			mJsonObj.put("phone", phone);

			mJson.put("body", mJsonObj);
			jsonData = mJson.toString();
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity mEntity = null;
		try {
			mEntity = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		showProgressDialog();
		verifyCodeRetrieveBtn.setEnabled(false);
		HealthDayLog.e(TAG, mEntity.toString());
		HttpUtil.post(RegisterActivity.this, "https://login.service.example/cgi-bin/loginproxy.cgi", mEntity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					int status = json.getInt("status");
					if (0 == status) {
						successSendVerifyCode();
					}else{
						verifyCodeRetrieveBtn.setEnabled(true);
						handleStatus(status);
					}
				} catch (Exception e1) {
					HealthDayLog.e(TAG, e1.toString());
					verifyCodeRetrieveBtn.setEnabled(true);
					showToast(getString(R.string.data_parsing_exception));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, error.toString());
				showToast(getString(R.string.network_connect_error_txt));
				verifyCodeRetrieveBtn.setEnabled(true);
				dismissDialog();
			}
		});
	}
	
	/**
	 * Pending ticks are removed before count is reset, so two countdown loops never run at once;
	 * otherwise count would drop twice per second.
	 */
	private void successSendVerifyCode(){
		showToast(R.string.send_verifycode_already);
		verifyCodeRetrieveBtn.setEnabled(false);
		mHandler.removeMessages(MSG_UPDATE_COUNT);
		count = COUNT_SEC;
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
	}

	// 更新帐号Id
	private void updateAccountInfo(String account, String type) {
		// Called with the phone and "phone" after a successful register or login, and with two
		// nulls to clear the values after any error.
		Util.setPrefKeyValue("userid", account);
		Util.setPrefKeyValue("providerType", type);
	}

}
