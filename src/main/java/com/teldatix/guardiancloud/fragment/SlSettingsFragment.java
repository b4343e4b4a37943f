/*
 * Shows a device's sleep-detection window and lets the user edit it in a dialog, then sends the
 * new window to the app server. The settings object arrives through the constructor or
 * updateWSetting, and updateSlTimerSummary renders it into the summary text. Tapping the row opens
 * showTimerDialog, which seeds two 24-hour pickers and a checkbox from that object; confirming
 * builds start and end strings and calls setSlTimer. setSlTimer posts JSON through HttpUtil and
 * reports progress and outcome by sending numbered messages to the inherited mHandler.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.teldatix.guardiancloud.DeviceSettingsActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SlSettingsFragment extends BaseFragment{
	private static final String TAG = "SlSettingsFragment";
	private RelativeLayout slTimerLayout;
	private TextView slTimerTv;
	/**
	 * Stays null until a constructor or updateWSetting supplies it; while null, taps on the row
	 * are ignored and the summary is left untouched.
	 */
	WSettings mWSettings = null;
	
	Cursor cursorWs;
	public SlSettingsFragment() {	}
	public SlSettingsFragment(WSettings mWSettings) {
		this.mWSettings = mWSettings;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mHandler is created here, so setSlTimer can only run after the view exists, which holds
		// because the dialog is opened from a click on this view.
		View view = inflater.inflate(R.layout.sl_settings_layout, null);
		slTimerLayout = (RelativeLayout)view.findViewById(R.id.sl_timer_layout);
		slTimerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWSettings != null)
					showTimerDialog(mWSettings);
			}
		});
		slTimerTv = (TextView)view.findViewById(R.id.sl_timer_summary);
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
	public void updateWSetting(WSettings mWSettings) {
		this.mWSettings = mWSettings;
		updateSlTimerSummary();
	}
	@Override
	public void onResume() {
	    HealthDayLog.d(TAG, "-->onResume");
	    super.onResume();
	    updateSlTimerSummary();
	}
    private void updateSlTimerSummary() {
		// Skips work when detached or before settings arrive, so late network callbacks and early
		// updateWSetting calls do not touch the view.
		if (!isAdded() || mWSettings == null) {
			return;
		}
		if (!mWSettings.isSleepEnable()) {
			slTimerTv.setText(R.string.disable_summary);
		} else {
			// Expects at least five characters laid out as hours, colon, minutes; for "22:30:00"
			// this shows "22:30", while a shorter string throws StringIndexOutOfBoundsException.
			String startTime = mWSettings.getSleepStart().substring(0, 5);
			String endTime = mWSettings.getSleepEnd().substring(0, 5);
			slTimerTv.setText(startTime + " ~ " + endTime);
		}
	}

    private void showTimerDialog(final WSettings mWSettings){
		View view = View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
		final TimePicker startPicker = (TimePicker)view.findViewById(R.id.time_start_picker);
		final TimePicker endPicker = (TimePicker)view.findViewById(R.id.time_end_picker);
		LinearLayout timeIntervalLayout = (LinearLayout)view.findViewById(R.id.time_interval_layout);
		timeIntervalLayout.setVisibility(View.GONE);
		LinearLayout sleepDetectEnableLayout = (LinearLayout)view.findViewById(R.id.sleep_detect_enable_layout);
		sleepDetectEnableLayout.setVisibility(View.VISIBLE);
		final CheckBox checkBox = (CheckBox)view.findViewById(R.id.sleep_detect_enable_chk);
		checkBox.setChecked(mWSettings.isSleepEnable());
		startPicker.setIs24HourView(true); 
		// Splits the stored time by position: "07:45:00" gives hour 7 from characters 0-2 and
		// minute 45 from characters 3-5; non-digits there throw NumberFormatException.
		startPicker.setCurrentHour(Integer.parseInt(mWSettings.getSleepStart().substring(0, 2)));
		startPicker.setCurrentMinute(Integer.parseInt(mWSettings.getSleepStart().substring(3, 5)));
		endPicker.setIs24HourView(true); 
		endPicker.setCurrentHour(Integer.parseInt(mWSettings.getSleepEnd().substring(0, 2)));
		endPicker.setCurrentMinute(Integer.parseInt(mWSettings.getSleepEnd().substring(3, 5)));		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sleep_detect_timer_pref_title);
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
				dialog.dismiss();
				// Clearing focus commits any value still being typed into a picker field before
				// the hour and minute are read below.
				startPicker.clearFocus();
				endPicker.clearFocus();

                final int startHour = startPicker.getCurrentHour();
                final int startMinute = startPicker.getCurrentMinute();
				final int endHour = endPicker.getCurrentHour();
                final int endMinute = endPicker.getCurrentMinute();
                // Only the time of day matters; the date stays today's and seconds are forced to
                // 0, so picking 23:05 requests formatting of 23:05:00.
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();
                startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                startCalendar.set(Calendar.MINUTE, startMinute);
                startCalendar.set(Calendar.SECOND, 0);
                endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                endCalendar.set(Calendar.MINUTE, endMinute);
                endCalendar.set(Calendar.SECOND, 0);  
                String startTime = Util.format24HourTime(getActivity(), startCalendar, "HH:mm:ss");
                String endTime = Util.format24HourTime(getActivity(), endCalendar, "HH:mm:ss");
                int span = 0;
				// The enable checkbox is sent as the span field: 1 when checked, 0 otherwise.
				if (checkBox.isChecked()) {
					span = 1;
				}
				setSlTimer(mWSettings.getDid(), span, startTime, endTime);
			}
		});
		builder.create().show();
	}
	private void setSlTimer(final int did, final int span, final String start, final String end) {
		JSONObject jsb = null;
		try {
			// The request is a base object from getBaseJson(109) with a body holding did, cmd 204
			// and a timing object of start, end and span; any JSONException logs and aborts before
			// anything is sent.
			jsb = HealthDayApplication.getBaseJson(109);
			JSONObject body = new JSONObject();
			body.put("did", did);
			body.put("cmd", 204);
			JSONObject timer = new JSONObject();
			timer.put("start", start);
			timer.put("end", end);
			timer.put("span", span);
			body.put("timing", timer);
			jsb.put("body", body);
			HealthDayLog.i(TAG, "setSlTimer jsonData=" + jsb.toString());
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}		
		String jsonReqStr = jsb.toString();
		StringEntity reqParams = null;
		try {
			reqParams = new StringEntity(jsonReqStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		int timeout = 60000;
		String sendingWatchStr = null;
		// Device types 4098 and 4099 get a short timeout and an immediate settings refresh
		if ((4098 == DeviceSettingsActivity.mMemberBean.getDevicetype()) 
		 || (4099 == DeviceSettingsActivity.mMemberBean.getDevicetype())) {
			// The shorter timeout also acts as the marker that the success path checks to decide
			// whether to request a settings refresh.
			timeout = 5000;
			sendingWatchStr = getActivity().getString(R.string.save_already_wait_to_watch);
		} else {
			sendingWatchStr = getActivity().getString(R.string.sending_to_watch);
		}
		// Message 1 is queued to fire 800 ms later, independent of when or whether the server
		// answers.
		mHandler.sendEmptyMessageDelayed(1, 800);
		// Final copies let the anonymous response handler capture the chosen text and timeout.
		final String sendingStr = sendingWatchStr;
		final int finalTimeout = timeout;
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, reqParams, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String responseStr = null;
				try {
					responseStr = new String(response);
					JSONObject jsonResObj = new JSONObject(responseStr);		
					HealthDayLog.i(TAG, "setSlTimer=" + responseStr);
					int returnStatus = jsonResObj.getInt("status");
					// Status 0 hands the text and timeout to the handler as message 3 in a bundle.
					if (returnStatus == 0) {
						Message msg = mHandler.obtainMessage(3);
						Bundle bundle = new Bundle();
						bundle.putString("MSG_CONTENT", sendingStr);
						bundle.putInt("MSG_TIME_OUT", finalTimeout);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
						// Testing the timeout equals testing the device type above, so only those
						// two types trigger askWSettingsUpdate, and only if the service instance
						// exists.
						if (finalTimeout == 5000) {
							HealthDayService slService = HealthDayService.getInstance();
							if (slService != null) {
								slService.askWSettingsUpdate(did, finalTimeout);
							}
						}
					} else if (returnStatus == 12){
						mHandler.sendEmptyMessage(2);
						updateSlTimerSummary();
						showToast(R.string.watch_not_online);
					} else {
						mHandler.sendEmptyMessage(2);
						updateSlTimerSummary();
						showToast(R.string.set_fail);
						handleStatus(returnStatus);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					mHandler.sendEmptyMessage(2);
					showToast(R.string.data_parsing_exception);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] response, Throwable e) {
				HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
				// A transport failure ends the same way as a rejected request, message 2 plus a
				// redraw of the stored window, without a toast.
				mHandler.sendEmptyMessage(2);
				updateSlTimerSummary();
			}
		});

	}
}
