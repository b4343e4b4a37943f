/*
 * Lets the signed-in user set a new password after SMS verification, using the stored "userid" as
 * the phone number for both requests. The get-code button posts a code request and, on success,
 * starts a 60-second countdown driven by mHandler that keeps the button disabled until it runs
 * out. The confirm button checks the two password fields and the code locally, then posts the
 * reset with the password MD5-hashed. On success it asks any existing LoginActivity to log in with
 * the new password and closes this screen.
 */
package com.teldatix.guardiancloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
	private static final String TAG = "ResetPasswordActivity";
	private ImageView mBtnBack;

	private Button verifyCodeRetrieveBtn;

	EditText pswEdit;
	EditText pswConfirmEdit;
	EditText verifyCodeEdit;
	Button sureBtn;

	/**
	 * Static and filled in onCreate from the "userid" preference; it is null if none is stored,
	 * and it serves as the phone number in both requests and in the sent-code toast.
	 */
	private static String accountPhone;

	private static final int COUNT_SEC = 60;
	private static final int MSG_UPDATE_COUNT = 0;
	/**
	 * Seconds left on the resend countdown; being static, it is shared with any other instance,
	 * and it is reset to COUNT_SEC each time a code is sent.
	 */
	private static int count = COUNT_SEC;
	/**
	 * Format string that takes the remaining seconds as its one integer argument; it is loaded in
	 * initData.
	 */
	private static String reSendCountDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.activity_reset_password);
		accountPhone = Util.getPrefKeyValue("userid", null);
	}

	@Override
	protected void initView( ) {
		View view = initActionbar( R.layout.custom_actionbar_layout );
		((TextView) view.findViewById( R.id.custom_actionbar_title )).setText( R.string.password_reset);
		mBtnBack = (ImageView)view.findViewById( R.id.custom_actionbar_back );

		pswEdit = (EditText) findViewById(R.id.psw_edit);
		pswConfirmEdit = (EditText) findViewById(R.id.psw_confirm_edit);
		verifyCodeEdit = (EditText) findViewById(R.id.verifycode_et);
		verifyCodeRetrieveBtn = (Button) findViewById( R.id.verifycode_retrieve_btn);
		sureBtn = (Button) findViewById( R.id.sure_btn);
	}

	@Override
	protected void initData() {
		reSendCountDown = getString(R.string.resend_countdown_txt);
		verifyCodeRetrieveBtn.setText("获取验证码");
	}

	@Override
	protected void initListener( ) {
		mBtnBack.setOnClickListener(v -> finish());

		sureBtn.setOnClickListener(v -> {
			// A tap that NoDoubleClickUtils reports as a double click is ignored before any field
			// is read.
			if (NoDoubleClickUtils.isDoubleClick()) {
				return;
			}

			String pswStr = pswEdit.getText().toString();
			String pswConfirmStr = pswConfirmEdit.getText().toString();
			String verifyCodeStr = verifyCodeEdit.getText().toString();

			// Checks run in order and stop at the first failure: a password under six characters
			// (for example "12345"), then a confirmation that differs, then a code under four
			// characters; the reset is sent only when all three pass.
			if (pswStr.length() < 6) {
				showToast(getString(R.string.password_must_greater_than_six));
				return;
			}

			if (!pswStr.equals(pswConfirmStr)) {
				showToast(getString(R.string.input_pwd_not_same));
				return;
			}

			if (verifyCodeStr.length() < 4) {
				showToast(getString(R.string.input_verifycode_txt));
				return;
			}

			doResetPswCode(accountPhone, pswStr, verifyCodeStr);
		});

		verifyCodeRetrieveBtn.setOnClickListener(v -> {
			// Same double-click guard as the confirm button, so a repeated tap does not start a
			// second code request.
			if (NoDoubleClickUtils.isDoubleClick()) {
				return;
			}

			doGetVerifyCode(accountPhone);
		});
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
	}

	private void doResetPswCode(final String phone, final String psw, final String verifyCode) {
		JSONObject fullJson;
		JSONObject bodyObj;
		try {
			fullJson = HealthDayApplication.getBaseJson(15);
			bodyObj = new JSONObject();

			bodyObj.put("username", phone);
			bodyObj.put("type", 1);
			// Only the MD5 of the new password goes into the request; the plain psw is kept for
			// the follow-up login on success.
			bodyObj.put("newpwd", MD5Util.string2MD5(psw) );
			bodyObj.put("verifycode",  verifyCode);
			fullJson.put("body", bodyObj);
			HealthDayLog.i(TAG, "doResetPswCode request built");
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(fullJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		// The progress dialog is shown only after the request is fully built, so the early returns
		// above never leave a dialog open.
		showProgressDialog();
		HttpUtil.post(this, "https://login.service.example/cgi-bin/loginproxy.cgi", entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissDialog();
				try {
					String receiveDataString = new String(responseBody);
					JSONObject jsonRootObject = new JSONObject(receiveDataString);
					int statusCode1 = jsonRootObject.getInt("status");

					// Service status from the reply body: 0 is success, 23 shows the wrong-code
					// message, 21 shows the expired-code message, and any other value goes to
					// handleStatus.
					if(statusCode1 == 0) {
						showToast(R.string.modify_success);
						LoginActivity loginActivity = LoginActivity.getInstance();
						// When getInstance returns null the automatic login is skipped, and this
						// screen finishes either way.
						if (loginActivity != null) {
							loginActivity.doLogin( phone, psw );
						}
						finish();
					} else if(statusCode1 == 23) {
						showToast( getString( R.string.verifycode_error) );
					} else if(statusCode1 == 21) {
						showToast(getString(R.string.verifycode_be_overdue));
					} else {
						handleStatus(statusCode1);
					}

				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast( getString( R.string.data_parsing_exception) );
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

	private void doGetVerifyCode(final String phone) {
		JSONObject fullJson;
		JSONObject bodyObj;
		try {
			fullJson = HealthDayApplication.getBaseJson(10);
			bodyObj = new JSONObject();
			bodyObj.put("phone", phone);
			fullJson.put("body", bodyObj);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(fullJson.toString());
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		showProgressDialog();
		// The get-code button stays disabled from here until the reply arrives; every path except
		// status 0 re-enables it, while status 0 hands it over to the countdown.
		verifyCodeRetrieveBtn.setEnabled( false );
		HttpUtil.post(this, "https://login.service.example/cgi-bin/loginproxy.cgi", entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				dismissDialog();
				try {
					String receiveDataString = new String(responseBody);
					JSONObject jsonRootObject = new JSONObject(receiveDataString);
					int statusCode1 = jsonRootObject.getInt("status");

					switch(statusCode1) {
						case 0:
							successSendVerifyCode();
							break;
						default:
							verifyCodeRetrieveBtn.setEnabled( true );
							handleStatus(statusCode1);
							break;
					}

				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					verifyCodeRetrieveBtn.setEnabled( true );
					showToast( getString( R.string.data_parsing_exception) );
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, error.toString());
				showToast(getString(R.string.network_connect_error_txt));
				verifyCodeRetrieveBtn.setEnabled( true );
				dismissDialog();
			}
		});
	}

	/**
	 * Shows the sent-code notice, sets the button to "60" and starts the countdown. Pending
	 * MSG_UPDATE_COUNT messages are removed first, so only one countdown chain runs if another
	 * code is requested later.
	 */
	private void successSendVerifyCode() {
		showToastLong("已向手机号"+accountPhone+"发送了一条验证码短信，请注意查收");

		verifyCodeRetrieveBtn.setEnabled( false );
		count = COUNT_SEC;
		verifyCodeRetrieveBtn.setText(""+count);

		mHandler.removeMessages(MSG_UPDATE_COUNT);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
	}

	@Override
	protected void onDestroy() {
		// Clears pending countdown messages so the handler does not touch the button after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so the countdown updates the
	 * button on that same thread.
	 */
	private final Handler mHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_COUNT:
					// Each message decrements count once and posts the next one a second later.
					// Starting from 60, the button shows 59 down to 0, and the message after the
					// one showing 0 finds count at 0, re-enables the button and shows get_again,
					// about 61 seconds after the code was sent.
					if(count > 0) {
						--count;
						verifyCodeRetrieveBtn.setText(String.format(reSendCountDown, count));
						mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, 1000);
						verifyCodeRetrieveBtn.setEnabled( false );
					} else {
						verifyCodeRetrieveBtn.setEnabled( true );
						verifyCodeRetrieveBtn.setText(R.string.get_again);
					}
					break;
				default:
					break;
			}
		}
	};
}
