/*
 * Shows and edits two settings of one device held in a WSettings object: a goal count and a timer
 * made of a start time, an end time and a span. The summary rows are filled from the settings on
 * resume or when updateWSetting hands in new ones, and tapping a row opens a dialog prefilled from
 * the same object. Confirming a dialog builds a JSON request on top of
 * HealthDayApplication.getBaseJson and posts it to Util.URI_APP_SERVER, with messages sent on
 * mHandler before and after the request. A goal change is written into the shared WSettings and
 * HealthControl only after the server answers status 0. A timer change never touches WSettings and
 * instead passes a status 0 result to the handler with a message text and a timeout.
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
import android.widget.EditText;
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
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PeSettingsFragment extends BaseFragment {
	
	private final static String TAG = "PeSettingsFragment";
	
	private RelativeLayout peDailyGoalLayout;
	private TextView peGoalTv;
	private RelativeLayout peTimerLayout ;
	private TextView peTimerTv ;
	
	Cursor cursorWs = null;
	
	/**
	 * Settings shared by both rows and both dialogs. The no-argument constructor leaves this null
	 * until updateWSetting supplies a value, and while it is null the row clicks and the summary
	 * updates do nothing.
	 */
	WSettings mWSettings = null;
	
	
	public PeSettingsFragment() {
	}
	
	public PeSettingsFragment(WSettings settings) {
		mWSettings = settings;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.pe_settings_layout, null);
			peDailyGoalLayout = (RelativeLayout) view.findViewById(R.id.pe_daily_goal_layout);
			peDailyGoalLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWSettings != null) {
						showGoalDialog(mWSettings);
					}
				}
			});
			peGoalTv = (TextView) view.findViewById(R.id.pe_daily_goal_summary);
			peTimerLayout = (RelativeLayout) view.findViewById(R.id.pe_timer_layout);
			peTimerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWSettings != null) {
						showTimerDialog(mWSettings);
					}
				}
			});
			peTimerTv = (TextView) view.findViewById(R.id.pe_timer_summary);
			// The handler is built here, so setPeGoal and setPeTimer, which send messages on it,
			// need the view to exist first; they are reached only from dialogs opened by these
			// rows.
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
	 * Replaces the settings and refreshes both summaries. The refresh is skipped if the fragment
	 * is not attached, and onResume repeats it later.
	 */
	public void updateWSetting(WSettings settings) {
		mWSettings = settings;
		updatePeGoalSummary();
		updatePeTimerSummary();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        updatePeGoalSummary();
        updatePeTimerSummary();
    }
	
	private void updatePeGoalSummary() {
		// isAdded guards calls from HTTP callbacks that can arrive after the fragment is detached,
		// when getString and the views can no longer be used.
		if (!isAdded() || mWSettings == null) return;
		peGoalTv.setText(String.format("%1$d", mWSettings.getPeGoal()));
	}
	
	private void updatePeTimerSummary() {
		if (!isAdded() || mWSettings == null) return;
		String interval;
		// A span of 0 shows the closed text; any other span fills the pattern with start, end and
		// span.
		if (mWSettings.getPeSpan() == 0) {
			peTimerTv.setText(R.string.timer_start_end_close_summary);
		} else {
			String patten = getString(R.string.timer_start_end_interval_summary);
			// Start and end are cut to their first five characters, so "08:30:00" becomes "08:30".
			// A string shorter than five characters would throw here.
			String timeStart = mWSettings.getPeStart().substring(0, 5);
			String timeEnd = mWSettings.getPeEnd().substring(0, 5);
			interval = mWSettings.getPeSpan() + "";
			peTimerTv.setText(
								String.format(patten, timeStart + "", timeEnd + "", interval + ""));
		}
	}
	
	private void showGoalDialog(WSettings settings) {
		// The local copy shadows the field, so the dialog keeps using the settings it was opened
		// with even if updateWSetting replaces the field meanwhile.
		final WSettings mWSettings = settings;
    	View layout = View.inflate(getActivity(), R.layout.set_pe_goal_layout, null);
    	final EditText goalEdit = (EditText) layout.findViewById(R.id.step_goal_edit);
    	goalEdit.setText(String.format("%1$d", mWSettings.getPeGoal()));
    	AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setTitle(R.string.daily_goal);
		mBuilder.setView(layout);
		mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
		});

		mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				String stepGoalStr = goalEdit.getText().toString();
				int oldHrGoal = mWSettings.getPeGoal();
				// Text that does not parse, including an empty field, falls back to the current
				// goal, and the request is still sent with that unchanged value.
				int newGoal = oldHrGoal;
				try {
					newGoal = Integer.parseInt(stepGoalStr);
				} catch (Exception e) {
					newGoal = mWSettings.getPeGoal();
				}
				
				setPeGoal(mWSettings.getDid(), newGoal);
			}
		});

		mBuilder.create().show();
    }
	
	private void showTimerDialog(WSettings settings) {
		final WSettings mWSettings = settings;
		View layout = View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
		final TimePicker startTimePicker = (TimePicker) layout.findViewById(R.id.time_start_picker);
		final TimePicker endTimePicker = (TimePicker) layout.findViewById(R.id.time_end_picker);
		final EditText intervalEdit = (EditText) layout.findViewById(R.id.time_interval_edit);
		startTimePicker.setIs24HourView(true);
		endTimePicker.setIs24HourView(true);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		// The stored times are parsed by position: characters 0-1 give the hour and 3-4 the
		// minute, so "21:45:00" sets 21 and 45.
		startTimePicker.setCurrentHour(Integer.parseInt(mWSettings.getPeStart().substring(0, 2)));
		startTimePicker.setCurrentMinute(Integer.parseInt(mWSettings.getPeStart().substring(3, 5)));
		endTimePicker.setCurrentHour(Integer.parseInt(mWSettings.getPeEnd().substring(0, 2)));
		endTimePicker.setCurrentMinute(Integer.parseInt(mWSettings.getPeEnd().substring(3, 5)));
		intervalEdit.setText(mWSettings.getPeSpan() + "");
		mBuilder.setTitle(R.string.timer_pe_pref_title);
		mBuilder.setView(layout);
		mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
		});

		mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Clearing focus commits a picker value still being typed by keyboard before the
				// hour and minute are read below.
				startTimePicker.clearFocus();
				endTimePicker.clearFocus();
                String intervalStr = intervalEdit.getEditableText().toString();
                int interval = 0;
                // An empty field gives interval 0 and a non-numeric one keeps the current span.
                // For example "3" parses to 3 and is then raised to 5 below, while "" stays 0.
                if (intervalStr.length() > 0) {
                	try {
                		interval = Integer.parseInt(intervalStr);
                	} catch (NumberFormatException e) {
                		interval = mWSettings.getPeSpan();
                	}
                }
                
                // a non-zero interval is at least 5
                if (interval > 0 && interval < 5) {
                	interval = 5;
                }
                
                int startHour = startTimePicker.getCurrentHour();
                int startMinute = startTimePicker.getCurrentMinute();
                int endHour = endTimePicker.getCurrentHour();
                int endMinute = endTimePicker.getCurrentMinute();
                // Only hour, minute and second are set on today's calendar; the date part plays no
                // role because only the time is formatted with the HH:mm:ss pattern.
                Calendar calendarStart = Calendar.getInstance();
                Calendar calendarEnd = Calendar.getInstance();
                calendarStart.set(Calendar.HOUR_OF_DAY, startHour);
                calendarStart.set(Calendar.MINUTE, startMinute);
                calendarStart.set(Calendar.SECOND, 0);
                calendarEnd.set(Calendar.HOUR_OF_DAY, endHour);
                calendarEnd.set(Calendar.MINUTE, endMinute);
                calendarEnd.set(Calendar.SECOND, 0);
                String startStr = Util.format24HourTime(getActivity(), calendarStart, 
						 "HH:mm:ss");
                String endStr = Util.format24HourTime(getActivity(), calendarEnd, 
						 "HH:mm:ss");
                
                // Nothing is stored locally here; setPeTimer only sends the new values.
                setPeTimer(mWSettings.getDid(), interval, startStr, endStr);
			}
		});

		mBuilder.create().show();
	}
	
	/**
	 * Sends the goal for device did in a body with cmd 231 inside the base JSON from
	 * getBaseJson(109). On a JSON or encoding error it logs and returns before any handler message
	 * is sent.
	 */
	private void setPeGoal(final int did, final int stepGoal) {
        JSONObject jsonObject = null;
        try {
			jsonObject = HealthDayApplication.getBaseJson(109);
			JSONObject body = new JSONObject();
			body.put("did", did);
			body.put("cmd", 231);
			body.put("stepcount", stepGoal);
			jsonObject.put("body", body);
        }catch (JSONException e) {
        	HealthDayLog.e(TAG, e.toString());
			return ;
        }
        
        String jsonData = jsonObject.toString(); 
        HealthDayLog.i(TAG, "setPeGoal jsonData=" + jsonData);
        
        StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
        	return;
		}

		// Message 1 is delayed by 800 ms, and both response callbacks send message 2.
		mHandler.sendEmptyMessageDelayed(1, 800); 
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,"application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						String jsonString = null;
						JSONObject jsonObject = null;
						try {
							jsonString = new String(responseBody);
							jsonObject = new JSONObject(jsonString);
							HealthDayLog.i(TAG, "setPeGoal=" + jsonString);
							int status = jsonObject.getInt("status");
							
							// Only status 0 changes state: the new goal is written into the shared
							// settings, persisted through HealthControl and shown. Any other
							// status only redraws the old goal and passes the status to
							// handleStatus.
							if(status == 0) {
								mWSettings.setPeGoal(stepGoal);
								HealthControl.getInstance().updateWSettingsByWS(mWSettings);
								updatePeGoalSummary();
								showToast(R.string.set_success);
							} else {
								updatePeGoalSummary();
								showToast(R.string.set_fail);
								handleStatus(status);
							}
							
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							if (isAdded()) {
								showToast(getString(R.string.data_parsing_exception));
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						HealthDayLog.i(TAG, "=setPeGoal=onFailure====");
						// On a transport failure no settings change, and the summary is redrawn
						// from the stored values.
						mHandler.sendEmptyMessage(2);
						updatePeGoalSummary();
					}
				});
	}
	
	/**
	 * Builds the same envelope as setPeGoal, but with cmd 202 and a timing object holding start,
	 * end and span.
	 */
	private void setPeTimer(final int did, final int span, final String start, final String end) {
        JSONObject jsonObject = null;
        try {
			jsonObject = HealthDayApplication.getBaseJson(109);
			JSONObject body = new JSONObject();
			body.put("did", did);
			body.put("cmd", 202);
			JSONObject timing = new JSONObject();
			timing.put("start", start);
			timing.put("end", end);
			timing.put("span", span);
			body.put("timing", timing);
			jsonObject.put("body", body);
        }catch (JSONException e) {
        	HealthDayLog.e(TAG, e.toString());
			return ;
        }
        
        String jsonData = jsonObject.toString(); 
        HealthDayLog.i(TAG, "setPeTimer jsonData=" + jsonData);
        
        StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
        	return;
		}
		
		String sendingWatchStr = getActivity().getString(R.string.sending_to_watch);
		int timeout = 60000;
        // Device types 4098 and 4099 of the activity's member bean switch to a different message
        // text and to a 5000 ms timeout instead of 60000 ms.
        if (4098 == DeviceSettingsActivity.mMemberBean.getDevicetype() ||
        		4099 == DeviceSettingsActivity.mMemberBean.getDevicetype() 
        		) {
			sendingWatchStr = getActivity().getString(R.string.save_already_wait_to_watch);
			timeout = 5000;
		}

		mHandler.sendEmptyMessageDelayed(1, 800); 
		// These final copies let the anonymous response handler read the text and timeout chosen
		// above.
		final String sendingWatchStr1 = sendingWatchStr;
		final int timeout1 = timeout;
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,"application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String jsonString = null;
						JSONObject jsonObject = null;
						try {
							jsonString = new String(responseBody);
							jsonObject = new JSONObject(jsonString);
							HealthDayLog.i(TAG, "setHrTimer=" + jsonString);
							int status = jsonObject.getInt("status");
							
							
							// On status 0, message 3 carries the text and timeout in a bundle
							// under MSG_CONTENT and MSG_TIME_OUT, in place of the message 2 sent
							// on every other path.
							if(status == 0){
								Message m = mHandler.obtainMessage(3);
								Bundle bundle = new Bundle();
								bundle.putString("MSG_CONTENT", sendingWatchStr1);
								bundle.putInt("MSG_TIME_OUT", timeout1);
								m.setData(bundle);
								mHandler.sendMessage(m);
								// A 5000 ms timeout occurs only in the 4098/4099 branch above. For
								// that branch the service, if an instance exists, is asked to
								// update the settings for did with the same timeout.
								if (timeout1 == 5000) {
									HealthDayService service = HealthDayService.getInstance();
									if (service != null) {
										service.askWSettingsUpdate(did, timeout1);
									}
								}
							} else if (status == 12) {
								// watch offline
								mHandler.sendEmptyMessage(2);
								updatePeTimerSummary();
								showToast(R.string.watch_not_online);
							} else {
								mHandler.sendEmptyMessage(2);
								updatePeTimerSummary();
								showToast(R.string.set_fail);
								handleStatus(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							// Parse errors also send message 2, as the non-zero status paths do.
							mHandler.sendEmptyMessage(2);
							if (isAdded()) {
								showToast(getString(R.string.data_parsing_exception));
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
						// As in setPeGoal, a failed request changes nothing and only redraws the
						// timer summary.
						mHandler.sendEmptyMessage(2);
						updatePeTimerSummary();
					}
				});
	}
}
