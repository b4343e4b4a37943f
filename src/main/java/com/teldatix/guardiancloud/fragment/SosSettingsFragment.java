/*
 * Shows a device's three SOS phone numbers and lets the user edit them, together with the SOS text
 * message, and then send them to the server. The WSettings held in mWSettings feeds both the
 * summary text and the edit dialog. It arrives through the constructor or updateWSetting, and the
 * summary is redrawn on resume and after each request. Tapping the row opens the dialog, whose OK
 * button builds the numbers and picks one of two senders by the member's device type. Each sender
 * posts the same JSON to the app server and reports progress through mHandler, which onCreateView
 * creates.
 */
package com.teldatix.guardiancloud.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.DeviceSettingsActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SosSettingsFragment extends BaseFragment {
	private static final String TAG = "DataFragment";
	private RelativeLayout emergencyLayout;
	private TextView emergencyTv;
	/**
	 * Null until supplied. While it is null, taps on the row do nothing and the summary shows
	 * update_failed.
	 */
	WSettings mWSettings = null;
	Cursor cursorWs;

	public SosSettingsFragment() {
	}

	/**
	 * A fragment recreated by the framework goes through the empty constructor instead, so it
	 * starts with mWSettings null until updateWSetting is called.
	 */
	@SuppressLint("ValidFragment")
	public SosSettingsFragment(WSettings mWSettings) {
		this.mWSettings = mWSettings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sos_settings_layout, null);
		emergencyLayout = (RelativeLayout) view.findViewById(R.id.emergency_phone_layout);
		emergencyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This check is needed because showEmergencyDialog reads the settings without a
				// null check of its own.
				if (mWSettings != null) {
					showEmergencyDialog(mWSettings);
				}
			}
		});
		emergencyTv = (TextView) view.findViewById(R.id.emergency_phone_summary);
		// mHandler is created here, so both senders, which post to it, depend on the view having
		// been built first. They are only reached from this view's dialog, so that order holds.
		mHandler = new MyHandler(getActivity());
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}

	/**
	 * Replaces the settings and redraws the summary at once. The redraw is skipped while the
	 * fragment is not added.
	 */
	public void updateWSetting(WSettings mWSettings) {
		this.mWSettings = mWSettings;
		updateSosSummary();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		updateSosSummary();
	}

	private void updateSosSummary() {
		// getString needs the fragment to be attached to an activity, and the async callbacks or
		// updateWSetting may arrive when it is not, so the redraw is dropped in that case.
		if (!isAdded()) {
			return;
		}
		if (mWSettings != null) {
			String sosNum1 = mWSettings.getSosNum1();
			String sosNum2 = mWSettings.getSosNum2();
			String sosNum3 = mWSettings.getSosNum3();

			String number_one = getString(R.string.number_one);
			String number_two = getString(R.string.number_two);
			String number_three = getString(R.string.number_three);

			StringBuilder sb = new StringBuilder();

			// A number is shown only when it is non-null, is not the literal text "null" in any
			// letter case, and is not empty.
			if (sosNum1 != null && !"null".equalsIgnoreCase(sosNum1) && sosNum1.length() > 0) {
				sb.append(number_one);
				sb.append(":");
				sb.append(sosNum1);
			}
			if (sosNum2 != null && !"null".equalsIgnoreCase(sosNum2) && sosNum2.length() > 0) {
				// The newline is added only when something precedes it. With sosNum1 unset,
				// sosNum2 "123" and sosNum3 "456", the text is the number_two label and ":123", a
				// newline, then the number_three label and ":456", with no leading blank line.
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(number_two);
				sb.append(":");
				sb.append(sosNum2);
			}
			if (sosNum3 != null && !"null".equalsIgnoreCase(sosNum3) && sosNum3.length() > 0) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(number_three);
				sb.append(":");
				sb.append(sosNum3);
			}

			// No usable number gives not_set, while a missing WSettings gives update_failed below.
			if (sb.length() > 0) {
				emergencyTv.setText(sb.toString());
			} else {
				emergencyTv.setText(R.string.not_set);
			}
		} else {
			emergencyTv.setText(R.string.update_failed);
		}
	}

	private void showEmergencyDialog(final WSettings mWSettings) {
		View view = View.inflate(getActivity(), R.layout.set_sos_emergency_layout, null);
		final EditText phoneOneEdit = (EditText) view.findViewById(R.id.phone_one_edit);
		final EditText phoneTwoEdit = (EditText) view.findViewById(R.id.phone_two_edit);
		final EditText phoneThreeEdit = (EditText) view.findViewById(R.id.phone_three_edit);

		final EditText sosSmsEdit = (EditText) view.findViewById(R.id.help_sms_edit);

		String locale = Locale.getDefault().getLanguage();
		HealthDayLog.i(TAG, "locale=" + locale);

		final String phoneCode;
		// Only a language containing "zh" passes "+86" as the second argument for the country
		// code; other languages pass an empty string. The result is shown in all three code labels
		// and used to strip and add prefixes.
		if (locale != null && locale.contains("zh")) {
			Util.getPrefKeyValue("LOCATE_P", "中国");
			phoneCode = Util.getPrefKeyValue("LOCATE_C", "+86");
		} else {
			Util.getPrefKeyValue("LOCATE_P", "");
			phoneCode = Util.getPrefKeyValue("LOCATE_C", "");
		}

		TextView oneCode = (TextView) view.findViewById(R.id.belong_code_1);
		TextView twoCode = (TextView) view.findViewById(R.id.belong_code_2);
		TextView threeCode = (TextView) view.findViewById(R.id.belong_code_3);
		oneCode.setText(phoneCode);
		twoCode.setText(phoneCode);
		threeCode.setText(phoneCode);

		if (mWSettings.getSosNum1() != null && !"null".equalsIgnoreCase(mWSettings.getSosNum1())
				&& mWSettings.getSosNum1().trim().length() != 0) {
			// The stored number is shown without its "code-" prefix, so with phoneCode "+1",
			// "+1-5550100" appears as "5550100". Blank or "null" values give an empty field.
			phoneOneEdit.setText(mWSettings.getSosNum1().replace(phoneCode + "-", ""));
		} else {
			phoneOneEdit.setText("");
		}

		if (mWSettings.getSosNum2() != null && !"null".equalsIgnoreCase(mWSettings.getSosNum2())
				&& mWSettings.getSosNum2().trim().length() != 0) {
			phoneTwoEdit.setText(mWSettings.getSosNum2().replace(phoneCode + "-", ""));
		} else {
			phoneTwoEdit.setText("");
		}

		if (mWSettings.getSosNum3() != null && !"null".equalsIgnoreCase(mWSettings.getSosNum3())
				&& mWSettings.getSosNum3().trim().length() != 0) {
			phoneThreeEdit.setText(mWSettings.getSosNum3().replace(phoneCode + "-", ""));
		} else {
			phoneThreeEdit.setText("");
		}

		sosSmsEdit.setText(mWSettings.getSosSms());

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sos_settings);
		builder.setView(view);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before sending, so the result is reported only through
				// mHandler, toasts and the summary.
				dialog.dismiss();

				String number_str_one = phoneOneEdit.getText().toString();
				String number_str_two = phoneTwoEdit.getText().toString();
				String number_str_three = phoneThreeEdit.getText().toString();
				String sosSms = sosSmsEdit.getText().toString();
				String newNumberOne = "";
				String newNumberTwo = "";
				String newNumberThree = "";

				// Blank or "null" input leaves the number as an empty string, and that empty
				// string is still sent.
				if (number_str_one != null && !"null".equalsIgnoreCase(number_str_one)
						&& number_str_one.trim().length() != 0) {
					// Any code other than "+86" is joined with a hyphen, so "5550100" under "+1"
					// becomes "+1-5550100", the form that is stripped again when the dialog
					// reopens. Under "+86" the digits are sent as typed.
					if (!"+86".equals(phoneCode)) {
						newNumberOne = phoneCode + "-" + number_str_one;
					} else {
						newNumberOne = number_str_one;
					}
				}

				if (number_str_two != null && !"null".equalsIgnoreCase(number_str_two)
						&& number_str_two.trim().length() != 0) {
					if (!"+86".equals(phoneCode)) {
						newNumberTwo = phoneCode + "-" + number_str_two;
					} else {
						newNumberTwo = number_str_two;
					}
				}

				if (number_str_three != null && !"null".equalsIgnoreCase(number_str_three)
						&& number_str_three.trim().length() != 0) {
					if (!"+86".equals(phoneCode)) {
						newNumberThree = phoneCode + "-" + number_str_three;
					} else {
						newNumberThree = number_str_three;
					}
				}

				// Device types 4098 and 4099 use setSosInfoForR02R03, which also stores the new
				// values locally on success. Every other type uses setSosInfo.
				if (4098 == DeviceSettingsActivity.mMemberBean.getDevicetype()
						|| 4099 == DeviceSettingsActivity.mMemberBean.getDevicetype()) {
					setSosInfoForR02R03(mWSettings.getDid(), newNumberOne, newNumberTwo, newNumberThree, sosSms);
				} else {
					setSosInfo(mWSettings.getDid(), newNumberOne, newNumberTwo, newNumberThree, sosSms);
				}
			}
		});
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * App向服务器发送设定SOS手机号码命令
	 * 
	 * @param did        数据库的ID
	 * @param sosnum1    SOS号码一
	 * @param sosnum2    SOS号码二
	 * @param sosnum3    SOS号码三
	 * @param soscontent 发送的短信内容
	 */
	private void setSosInfo(final int did, final String sosnum1, final String sosnum2, final String sosnum3,
			final String soscontent) {
		JSONObject json = null;
		try {
			// Starts from the getBaseJson(109) object and nests did, cmd 299 and an "sos" object
			// holding the three numbers and the message under "body". Both senders send this same
			// shape.
			json = HealthDayApplication.getBaseJson(109);
			JSONObject mBody = new JSONObject();
			mBody.put("did", did);
			mBody.put("cmd", 299);

			JSONObject contentJson = new JSONObject();
			contentJson.put("sos1", sosnum1);
			contentJson.put("sos2", sosnum2);
			contentJson.put("sos3", sosnum3);
			contentJson.put("soscontent", soscontent);
			mBody.put("sos", contentJson);
			json.put("body", mBody);
			final String jsonData = json.toString();
			HealthDayLog.i(TAG, "setSosInfo jsonData=" + jsonData);
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				HealthDayLog.e(TAG, e.toString());
				// This return happens before any handler message is scheduled, so nothing is
				// posted to mHandler on this path.
				return;
			}
			// The string is resolved before the request and captured by the callback, which passes
			// it in the message 3 bundle under MSG_CONTENT.
			final String sendingWatchStr = getActivity().getString(R.string.sending_to_watch);
			// Message 1 is scheduled 800 ms ahead, before the request starts. Every outcome below
			// then sends either message 2 or message 3.
			mHandler.sendEmptyMessageDelayed(1, 800);
			HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String response = new String(responseBody);
						JSONObject json = new JSONObject(response);
						HealthDayLog.i(TAG, "setSosInfo=success" + response);
						int status = json.getInt("status");
						// Status 0 sends message 3 and, unlike the R02R03 sender, leaves
						// mWSettings unchanged, so the summary keeps the earlier numbers.
						if (status == 0) {
							Message msg = mHandler.obtainMessage(3);
							Bundle bundle = new Bundle();
							bundle.putString("MSG_CONTENT", sendingWatchStr);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						} else if (status == 12) {
							mHandler.sendEmptyMessage(2);
							updateSosSummary();
							showToast(R.string.watch_not_online);
						} else {
							mHandler.sendEmptyMessage(2);
							updateSosSummary();
							showToast(R.string.set_fail);
							handleStatus(status);
						}
					} catch (Exception e) {
						HealthDayLog.e(TAG, e.toString());
						mHandler.sendEmptyMessage(2);
						showToast(R.string.data_parsing_exception);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					HealthDayLog.i(TAG, "=setSosInfo=onFailure====");
					mHandler.sendEmptyMessage(2);
					updateSosSummary();
					showToast(R.string.set_fail);
				}
			});
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
		}
	}

	/**
	 * 设定看护器的SOS号码
	 * 
	 * @param did        数据库ID
	 * @param sosnum1    SOS号码一
	 * @param sosnum2    SOS号码二
	 * @param sosnum3    SOS号码三
	 * @param soscontent 发送的短信内容
	 */
	private void setSosInfoForR02R03(final int did, final String sosnum1, final String sosnum2, final String sosnum3,
			final String soscontent) {
		JSONObject json = null;
		try {
			json = HealthDayApplication.getBaseJson(109);
			JSONObject mBody = new JSONObject();
			mBody.put("did", did);
			mBody.put("cmd", 299);
			JSONObject contentJson = new JSONObject();
			contentJson.put("sos1", sosnum1);
			contentJson.put("sos2", sosnum2);
			contentJson.put("sos3", sosnum3);
			contentJson.put("soscontent", soscontent);
			mBody.put("sos", contentJson);
			json.put("body", mBody);
			final String jsonData = json.toString();
			HealthDayLog.i(TAG, "setSosInfo jsonData=" + jsonData);
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				HealthDayLog.e(TAG, e.toString());
				return;
			}

			mHandler.sendEmptyMessageDelayed(1, 800);
			HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Here message 2 is sent first on every successful reply, whatever the status,
					// and message 3 is never used.
					mHandler.sendEmptyMessage(2);
					try {
						String response = new String(responseBody);
						JSONObject json = new JSONObject(response);
						HealthDayLog.i(TAG, "setSosInfo=success" + response);
						int status = json.getInt("status");
						if (status == 0) {
							// Only on status 0 are the sent values copied into mWSettings and
							// persisted through HealthControl before the summary redraw, so the
							// summary then shows the new numbers.
							mWSettings.setSosNum1(sosnum1);
							mWSettings.setSosNum2(sosnum2);
							mWSettings.setSosNum3(sosnum3);
							mWSettings.setSosSms(soscontent);
							HealthControl.getInstance().updateWSettingsByWS(mWSettings);
							updateSosSummary();
							showToast(R.string.set_success);
						} else if (status == 12) {
							updateSosSummary();
							showToast(R.string.watch_not_online);
						} else {
							updateSosSummary();
							showToast(R.string.set_fail);
							handleStatus(status);
						}
					} catch (Exception e) {
						HealthDayLog.e(TAG, e.toString());
						showToast(R.string.data_parsing_exception);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					HealthDayLog.i(TAG, "=setSosInfo=onFailure====");
					mHandler.sendEmptyMessage(2);
					updateSosSummary();
					showToast(R.string.set_fail);
				}
			});
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
		}
	}

}
