/*
 * Shows and edits a device's sedentary time window. The summary row shows either a disabled label
 * or the window's start and end times, read from a WSettings object. Tapping the row opens a
 * dialog with two 24-hour time pickers and an enable checkbox. Confirming the dialog posts the
 * window as JSON to the app server. Settings arrive through the constructor or updateWSetting. The
 * request's progress and outcome go to mHandler as message codes: 1 is scheduled before the post,
 * 3 follows a successful status, and 2 is sent on every error path.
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

public class SedSettingsFragment extends BaseFragment{
	private static final String TAG = "DataFragment";
	private TextView sedTimerTv;
	private RelativeLayout sedTimerLayout;
    Cursor 					cursorWs;

    /**
     * Stays null until settings are supplied, and while it is null both the row click and the
     * summary refresh do nothing.
     */
    WSettings mWSettings = null;
    
	public SedSettingsFragment() {
	  super();
	  
	}
	public SedSettingsFragment(WSettings mWSettings ) {
		super();
		this.mWSettings = mWSettings;
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sed_settings_layout, null);
		sedTimerLayout = (RelativeLayout) v.findViewById(R.id.sed_timer_layout);
		sedTimerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mWSettings != null )
					showTimerDialog(mWSettings);
			}
		});
		sedTimerTv = (TextView) v.findViewById(R.id.sed_timer_summary);

		// setTimer sends messages through this handler, so a request can only run after the view
		// has been created.
		mHandler = new BaseFragment.MyHandler( this.getActivity() );
		
        return v;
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
	 * Replaces the settings and refreshes the summary at once; the refresh is skipped if the
	 * fragment is not attached.
	 */
	public void updateWSetting( WSettings mWSettings ) {
		this.mWSettings = mWSettings;
		updateTimerSummary();
	}



	@Override
	public void onResume() {
	  HealthDayLog.d(TAG, "-->onResume");
	  super.onResume();		
	  updateTimerSummary();
	}

	private void updateTimerSummary() {
		// 检测页面是否被添加到Activity中.
		if (!isAdded() || mWSettings == null) {
			return;
		}
		if (mWSettings.isSedEnable() == false) {
			sedTimerTv.setText( R.string.disable_summary );
		} else {
			// Keeps the first five characters, so a value such as "08:30:00" shows as "08:30", and
			// the row reads "08:30 ~ 17:00".
			String startStr = mWSettings.getSedStart().substring(0, 5);
			String endStr = mWSettings.getSedEnd().substring(0, 5);
			String str = startStr + " ~ " + endStr;
			sedTimerTv.setText(str);

		}
	}
	/**
	 * The parameter shadows the field, so the dialog reads and sends the settings object that was
	 * current when the row was tapped.
	 */
	private void showTimerDialog( final WSettings mWSettings) {
		View view = View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
		final TimePicker startPicker = (TimePicker) view.findViewById(R.id.time_start_picker);
		final TimePicker endPicker = (TimePicker) view.findViewById(R.id.time_end_picker);
		LinearLayout time_interval_layout = (LinearLayout) view.findViewById(R.id.time_interval_layout);
		// The layout is shared with other pickers, so the interval row is hidden and the
		// enable-checkbox row is shown.
		time_interval_layout.setVisibility( View.GONE );
		LinearLayout sleep_detect_enable_layout = (LinearLayout) view.findViewById(R.id.sleep_detect_enable_layout);
		sleep_detect_enable_layout.setVisibility( View.VISIBLE );
		final CheckBox sleep_detect_enable_chk = (CheckBox) view.findViewById(R.id.sleep_detect_enable_chk);
		sleep_detect_enable_chk.setChecked( mWSettings.isSedEnable() );
		sleep_detect_enable_chk.setText(R.string.enable_summary);
		startPicker.setIs24HourView(true);
		// Hour comes from characters 0–1 and minute from 3–4, so "21:05:00" gives 21 and 5; a
		// shorter or non-numeric string throws here.
		startPicker.setCurrentHour(Integer.parseInt(mWSettings.getSedStart().substring(0, 2)));
		startPicker.setCurrentMinute(Integer.parseInt(mWSettings.getSedStart().substring(3, 5)));
		endPicker.setIs24HourView(true);
		endPicker.setCurrentHour(Integer.parseInt(mWSettings.getSedEnd().substring(0, 2)));
		endPicker.setCurrentMinute(Integer.parseInt(mWSettings.getSedEnd().substring(3, 5)));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sed_timer_pref_title);
		builder.setView(view);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Clearing focus commits any value still being typed into a picker before the hour
				// and minute are read.
				startPicker.clearFocus();
				endPicker.clearFocus();
				int startHour = startPicker.getCurrentHour();
				int startMinute = startPicker.getCurrentMinute();
				int endtHour = endPicker.getCurrentHour();
				int endtMinute = endPicker.getCurrentMinute();
				// Both calendars keep today's date, and seconds are zeroed so the comparison turns
				// on hour and minute; equal picks take the else branch, which only swaps identical
				// strings.
				Calendar startCalendar = Calendar.getInstance();
				Calendar endCalendar = Calendar.getInstance();
				startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
				startCalendar.set(Calendar.MINUTE, startMinute);
				startCalendar.set(Calendar.SECOND, 0);

				endCalendar.set(Calendar.HOUR_OF_DAY, endtHour);
				endCalendar.set(Calendar.MINUTE, endtMinute);
				endCalendar.set(Calendar.SECOND, 0);

				String start_time = Util.format24HourTime(getActivity(), startCalendar, "HH:mm:ss");
				String end_time = Util.format24HourTime(getActivity(), endCalendar, "HH:mm:ss");
				String startStr;
				String endStr;
				// the earlier of the two picked times is always sent as the start
				if (startCalendar.getTimeInMillis() < endCalendar.getTimeInMillis()) {
					startStr = start_time;
					endStr = end_time;
				} else {
					startStr = end_time;
					endStr = start_time;
				}
				// The checkbox state is sent as 1 or 0 in the "span" field of the timing object.
				int sed_enable = 0;
				if( sleep_detect_enable_chk.isChecked() ) {
					sed_enable = 1;
				}											
	
				setTimer( mWSettings.getDid(), sed_enable , startStr, endStr);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void setTimer( final int did, final int sed_enable , final String startStr, final String endStr) { 

		String jsonData;
		
		try {
    		// The request body has the form
    		// {"did":…,"cmd":205,"timing":{"start":"HH:mm:ss","end":"HH:mm:ss","span":0|1}}.
    		JSONObject bjson = HealthDayApplication.getBaseJson( 109 );
    		JSONObject body = new JSONObject();
			body.put("did", did );
    		body.put("cmd", 205);
    		JSONObject timing = new JSONObject();
			timing.put("start", startStr );
			timing.put("end", endStr );
			timing.put("span", sed_enable);
    		body.put("timing", timing);
    		
            bjson.put("body", body);
			jsonData = bjson.toString(); 
			HealthDayLog.i(TAG, "setTimer jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
   	    	se = new StringEntity( jsonData, "UTF-8");
        } catch ( UnsupportedEncodingException e ) {
            HealthDayLog.e(TAG, e.toString());            
            return;
        }
 		final String sendingWatchStr;
		int time_out;
 		// Device types 4098 and 4099 get the shorter 5000 ms timeout and the "saved, waiting"
 		// text; every other type gets 60000 ms and the "sending" text.
 		if( 4098 != DeviceSettingsActivity.mMemberBean.getDevicetype()
 				&& 4099 != DeviceSettingsActivity.mMemberBean.getDevicetype() ) {
 			sendingWatchStr = getActivity().getString(R.string.sending_to_watch);
 			time_out = 60000;
 		} else {
 			sendingWatchStr = getActivity().getString(R.string.save_already_wait_to_watch);
 			time_out = 5000;
 		}
		// Message 1 is queued 800 ms ahead, before the post starts.
		mHandler.sendEmptyMessageDelayed(1, 800);
 		// Copied into a final local so the anonymous response handler can read it.
 		final int timeout = time_out;
		HttpUtil.post( getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	            
	           	try {
	           		// Decoded with the platform default charset.
	           		String response_str = new String(responseBody);
	                JSONObject response = new JSONObject(response_str);
	                HealthDayLog.i(TAG, "setTimer="+"success="+response_str);		
	                int status = response.getInt("status");
	                // Only status 0 sends message 3, with the chosen text and timeout in the
	                // bundle. The status 12 branch and the generic failure branch both send
	                // message 2 and refresh the summary. mWSettings is not changed on that path,
	                // so the row still shows the old window.
	                if( status == 0) {
						Message msg = mHandler.obtainMessage(3);
		                Bundle bd = new Bundle();
		                bd.putString("MSG_CONTENT", sendingWatchStr );
		                bd.putInt("MSG_TIME_OUT", timeout );
		                msg.setData(bd);
						mHandler.sendMessage(msg);
						// The 5000 ms timeout marks the 4098/4099 device types, and only for them
						// is the running service asked to fetch updated settings; nothing happens
						// if no service instance exists.
						if( timeout == 5000) {
							HealthDayService service = HealthDayService.getInstance();
							if( service != null ) {
								service.askWSettingsUpdate( did , timeout );
							}							
						}
					} else if (status == 12) {
						mHandler.sendEmptyMessage(2);
						updateTimerSummary();
						showToast(R.string.watch_not_online);
					} else {
						mHandler.sendEmptyMessage(2);
						updateTimerSummary();
						showToast(R.string.set_fail);
						handleStatus(status);
					}
	           	} catch( Exception e ) {
	           		HealthDayLog.e(TAG, e.toString());
					mHandler.sendEmptyMessage(2);
					showToast(R.string.data_parsing_exception);
	           	}   
	        }
	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				// Transport or HTTP failure sends message 2 and restores the summary from the
				// unchanged settings, without a toast.
				HealthDayLog.i(TAG, "=setTimer="+"onFailure====");
				mHandler.sendEmptyMessage(2);
				updateTimerSummary();
	        }
	    });
	}
}
