/*
 * Shows and edits a device's positioning settings: a timed locate window with an interval, and
 * three numbered fences. The settings object given to the constructor or to updateWSetting feeds
 * the timer row. The three fence slots are filled from a server list request sent on each resume
 * and parsed by handleFenceList. Tapping a fence row opens FenseActivity with that slot's data,
 * and tapping the timer row opens a dialog whose OK button posts a new window and interval to the
 * app server. Each network call queues handler message 1 before posting and sends another message
 * when its callback finishes, then redraws the summaries from the callbacks.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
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
import com.teldatix.guardiancloud.bean.Fence;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.location.FenseActivity;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosSettingsFragment extends BaseFragment {
	private static final String TAG = "DataFragment";
	
	/**
	 * Settings of the device being edited; its did, locate start, end and span drive the timer row
	 * and every request, and onResume and the fence clicks call getDid on it, so it has to be set
	 * before the view resumes.
	 */
	WSettings mWSettings = null;
	
	private RelativeLayout posTimerLayout;
	private TextView posTimerTv;
	
	private RelativeLayout posFenceLayout_1;
	private TextView posFenceTv_1;
	private RelativeLayout posFenceLayout_2;
	private TextView posFenceTv_2;
	private RelativeLayout posFenceLayout_3;
	private TextView posFenceTv_3;
	
	/**
	 * Slots for fence ids 1 to 3, filled by handleFenceList; null means the last reply held no
	 * fence for that slot, and the row then shows not_set.
	 */
	Fence mFenceOne = null;
	Fence mFenceTwo = null;
	Fence mFenceThree = null;
	
	Cursor cursorWs;
	
	public PosSettingsFragment(){}
	
	/**
	 * Keeps the given settings reference only in the field; nothing is written to the fragment's
	 * arguments bundle.
	 */
	public PosSettingsFragment(WSettings mWSettings){
		this.mWSettings = mWSettings;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pos_settings_layout, null);
        
        posFenceLayout_1 = (RelativeLayout) v.findViewById(R.id.pos_fence_layout_1);
        // Each fence row sends its slot's fence, which is null when the slot is unset, with the
        // slot number 1 to 3 and the device id, under the keys PosFence, posFenceId and DEV_DID.
        posFenceLayout_1.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
				Bundle bundle = new Bundle();
				bundle.putSerializable("PosFence", mFenceOne);
				bundle.putInt("posFenceId", 1);
				bundle.putInt("DEV_DID", mWSettings.getDid());
				intent.putExtras(bundle);  
				intent.setClass(getActivity(), FenseActivity.class);  
				startActivity(intent); 
			}
		});
        posFenceTv_1 = (TextView) v.findViewById(R.id.pos_fence_summary_1);
        
        posFenceLayout_2 = (RelativeLayout) v.findViewById(R.id.pos_fence_layout_2);
        posFenceLayout_2.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
				Bundle bundle = new Bundle();
				bundle.putSerializable("PosFence", mFenceTwo);
				bundle.putInt("posFenceId", 2);
				bundle.putInt("DEV_DID", mWSettings.getDid());
				intent.putExtras(bundle);  
				intent.setClass(getActivity(), FenseActivity.class);  
				startActivity(intent); 
			}
		});
        posFenceTv_2 = (TextView) v.findViewById(R.id.pos_fence_summary_2);
        
        posFenceLayout_3 = (RelativeLayout) v.findViewById(R.id.pos_fence_layout_3);
        posFenceLayout_3.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
				Bundle bundle = new Bundle();
				bundle.putSerializable("PosFence", mFenceThree);
				bundle.putInt("posFenceId", 3);
				bundle.putInt("DEV_DID", mWSettings.getDid());
				intent.putExtras(bundle);  
				intent.setClass(getActivity(), FenseActivity.class);  
				startActivity(intent); 
			}
		});
        posFenceTv_3 = (TextView) v.findViewById(R.id.pos_fence_summary_3);
        
        posTimerLayout = (RelativeLayout) v.findViewById(R.id.pos_timer_layout);
        // With null settings the tap does nothing, because the dialog reads the current start, end
        // and span to fill its pickers.
        posTimerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWSettings != null){
					showTimerDialog(mWSettings);
				}
			}
		});
        posTimerTv = (TextView) v.findViewById(R.id.pos_timer_summary);
        // mHandler is assigned here, and setTimer and getPosFenceList both post to it, so those
        // requests can only run after this view has been created.
        mHandler = new MyHandler(this.getActivity());
        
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
	 * Replaces the settings and redraws both rows without refetching fences; the redraws are
	 * skipped while the fragment is not attached.
	 */
	public void updateWSetting(WSettings w){
		mWSettings = w;
		updatePosTimerSummary();
		updatePosFenceSummary();
	}
	
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		
		super.onResume();
		
		// The rows are drawn from current state first, then the fence list is refetched;
		// getPosFenceList clears the three slots before posting, so the fence rows end up showing
		// only what the fresh reply holds.
		updatePosTimerSummary();
		updatePosFenceSummary();
		getPosFenceList(mWSettings.getDid());
	}
	
	private void updatePosFenceSummary(){
		// The network callbacks can arrive after the fragment has been detached, and this guard
		// keeps them from setting text or reading resources then.
		if (!isAdded())
			return;
		
		// Status 1 shows disable_summary and any other status shows enable_summary; for example, a
		// slot-2 fence with status 0 reads enable_summary.
		if (mFenceOne != null){
			if (mFenceOne.getStatus() == 1){
				posFenceTv_1.setText(R.string.disable_summary);
			}else{
				posFenceTv_1.setText(R.string.enable_summary);
			}
		}else{
			posFenceTv_1.setText(R.string.not_set);
		}
		
		if (mFenceTwo != null){
			if (mFenceTwo.getStatus() == 1){
				posFenceTv_2.setText(R.string.disable_summary);
			}else{
				posFenceTv_2.setText(R.string.enable_summary);
			}
		}else{
			posFenceTv_2.setText(R.string.not_set);
		}
		
		if (mFenceThree != null){
			if (mFenceThree.getStatus() == 1){
				posFenceTv_3.setText(R.string.disable_summary);
			}else{
				posFenceTv_3.setText(R.string.enable_summary);
			}
		}else{
			posFenceTv_3.setText(R.string.not_set);
		}
	}
	
	private void updatePosTimerSummary(){
		if (!isAdded())
			return;
		
		// Span 0 shows the closed text; otherwise start and end are cut to their first five
		// characters, so start 08:30:00, end 20:00:00 and span 10 are formatted as 08:30, 20:00
		// and 10. Both strings need at least five characters.
		if (mWSettings.getLocateSpan() == 0){
			posTimerTv.setText(R.string.timer_start_end_close_summary);
		}else{
			String s = getString(R.string.timer_start_end_interval_summary);
			String start = mWSettings.getLocateStart().substring(0,5);
			String end = mWSettings.getLocateEnd().substring(0,5);
			String span = mWSettings.getLocateSpan()+"";
			posTimerTv.setText(String.format(s, start,end,span));
		}
	}
	
	private void showTimerDialog(final WSettings mWSettings){
		View v=View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
		
		final TimePicker timeStart = (TimePicker) v.findViewById(R.id.time_start_picker);
		final TimePicker timeEnd = (TimePicker) v.findViewById(R.id.time_end_picker);
		final EditText timerEdit = (EditText) v.findViewById(R.id.time_interval_edit);
		
		timeStart.setIs24HourView(true);
		// Start and end are read in HH:mm form, with the hour at characters 0–1 and the minute at
		// characters 3–4, so 07:45:00 sets hour 7 and minute 45; shorter or non-numeric text
		// throws here.
		timeStart.setCurrentHour(Integer.parseInt(mWSettings.getLocateStart().substring(0, 2)));
		timeStart.setCurrentMinute(Integer.parseInt(mWSettings.getLocateStart().substring(3, 5)));
			
		timeEnd.setIs24HourView(true);
		timeEnd.setCurrentHour(Integer.parseInt(mWSettings.getLocateEnd().substring(0, 2)));
		timeEnd.setCurrentMinute(Integer.parseInt(mWSettings.getLocateEnd().substring(3, 5)));

		timerEdit.setText(mWSettings.getLocateSpan()+"");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title_timer_locate_list_preference);
		builder.setView(v);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// Empty text gives span 0, and text that does not parse keeps the current
						// span: "abc" with a current span of 15 stays 15, "3" is raised to 5
						// below, and "0" stays 0.
						String span = timerEdit.getEditableText().toString();
						int spanInt = 0;
						if (span.length() > 0) {
							try {
								spanInt = Integer.parseInt(span);
							} catch (NumberFormatException e) {
								spanInt = mWSettings.getLocateSpan();
							}
						}
						// a non-zero interval is at least 5
						if (spanInt > 0 && spanInt < 5)
							spanInt = 5;
						
						// Clearing focus commits any value still being typed into a picker field,
						// so the reads below get the edited hour and minute.
						timeStart.clearFocus();
						timeEnd.clearFocus();
						
						int startHour = timeStart.getCurrentHour();
						int startMin = timeStart.getCurrentMinute();
						
						int endHour = timeEnd.getCurrentHour();
						int endMin = timeEnd.getCurrentMinute();
						
						Log.i("log", "===startHour="+startHour+"==startMin= "+startMin+"==endHour="+endHour+"===endMin="+endMin);
						
						// Only hour, minute and second are set from the pickers, and the rest of
						// each Calendar keeps the current time; hour 9 and minute 5 are formatted
						// with the pattern HH:mm:ss.
						Calendar calendarStart = Calendar.getInstance();
						Calendar calendarEnd = Calendar.getInstance();
						
						calendarStart.set(Calendar.HOUR_OF_DAY, startHour);
						calendarStart.set(Calendar.MINUTE, startMin);
						calendarStart.set(Calendar.SECOND, 0);
						
						calendarEnd.set(Calendar.HOUR_OF_DAY, endHour);
						calendarEnd.set(Calendar.MINUTE, endMin);
						calendarEnd.set(Calendar.SECOND, 0);
						
						String start = Util.format24HourTime(getActivity(), calendarStart, "HH:mm:ss");
						String end = Util.format24HourTime(getActivity(), calendarEnd, "HH:mm:ss");
						
						// mWSettings is not changed with the dialog values; the timer row is
						// redrawn only from the server reply paths.
						setTimer(mWSettings.getDid(), spanInt, start, end);
					}
				});
		AlertDialog dialogInfo = builder.create();
		dialogInfo.show();
	}
	
	/**
	 * Sends a JSON request whose body holds did, cmd 203 and a timing object with start, end and
	 * span. If building the JSON or encoding it as UTF-8 fails, the error is logged and nothing is
	 * sent, not even handler message 1.
	 */
	private void setTimer(final int did, final int span, final String start, final String end){
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getBaseJson(109);
						
			JSONObject jsonObjectData = new JSONObject();
			jsonObjectData.put("did", did);
			jsonObjectData.put("cmd", 203);
			
			JSONObject jsonSub = new JSONObject();
			jsonSub.put("start", start);
			jsonSub.put("end", end);			
			jsonSub.put("span", span);
			
			jsonObjectData.put("timing", jsonSub);
			jsonObject.put("body", jsonObjectData);
			
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "setTimer jsonData="+jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		// Two device types get a 5000 ms timeout and the save-and-wait text, and every other type
		// gets 60000 ms; both values are passed to the handler in message 3 on success.
		int timeout = 60000;
		String sendingWatchStr = getActivity().getString(R.string.sending_to_watch);
		if (DeviceSettingsActivity.mMemberBean.getDevicetype() == 4098
			||DeviceSettingsActivity.mMemberBean.getDevicetype() == 4099){
			timeout = 5000;
			sendingWatchStr = getActivity().getString(R.string.save_already_wait_to_watch);
		}
		// Message 1 is queued 800 ms ahead. Status 0 then sends message 3, and every other
		// success, parse error and failure path sends message 2.
		mHandler.sendEmptyMessageDelayed(1, 800);
		final String sStr = sendingWatchStr;
		final int sTime = timeout;
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int status, Header[] responseHeaders, byte[] response) {
					try {
						String strResult = new String(response);
						JSONObject jsonObject = new JSONObject(strResult);
						HealthDayLog.i(TAG, "setTimer="+strResult);
						int result = jsonObject.getInt("status");
						// Status 0 hands the text and timeout to the handler, status 12 shows
						// watch_not_online, and any other status shows set_fail and is passed to
						// handleStatus.
						if (result == 0){
							Message msg = mHandler.obtainMessage(3);
							
							Bundle b = new Bundle();
							b.putString("MSG_CONTENT", sStr);
							b.putInt("MSG_TIME_OUT", sTime);
							msg.setData(b);
							mHandler.sendMessage(msg);
							
							// A timeout of 5000 marks the two short-timeout device types; for
							// them, if the service instance exists, it is asked to refresh this
							// device's settings.
							if (sTime == 5000){
								HealthDayService mHealthDayService = HealthDayService.getInstance();
								if (mHealthDayService != null){
									mHealthDayService.askWSettingsUpdate(did, sTime);
								}
							}
						}else if(result == 12){
							mHandler.sendEmptyMessage(2);
							// Redrawing from the unchanged mWSettings puts the row back to the
							// previous window.
							updatePosTimerSummary();
							showToast(R.string.watch_not_online);
						}else{
							mHandler.sendEmptyMessage(2);
							updatePosTimerSummary();
							showToast(R.string.set_fail);
							handleStatus(result);
						}
					} catch (Exception e) {
						// Parse errors, such as a missing status key, also send message 2, and the
						// toast is shown only while the fragment is attached.
						HealthDayLog.e(TAG, e.toString());
						mHandler.sendEmptyMessage(2);
						if (isAdded())
							showToast(getString(R.string.data_parsing_exception));
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
					mHandler.sendEmptyMessage(2);
					updatePosTimerSummary();
				}
		});
	}
	
	/**
	 * Asks the server for the device's fence list and rebuilds the three slots from the reply.
	 * When encoding succeeds, every non-success path leaves all slots null and redraws the rows,
	 * so they read not_set.
	 */
	private void getPosFenceList(final int did){
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getBaseJson(142);
						
			JSONObject jsonObjectData = new JSONObject();
			jsonObjectData.put("did", did);
			jsonObject.put("body", jsonObjectData);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "getPosFenceList jsonData="+jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		// Slots are cleared before posting, so a fence from an earlier fetch does not remain in a
		// slot that the new reply leaves out.
		mFenceOne = null;
		mFenceTwo = null;
		mFenceThree = null;
		
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int status, Header[] responseHeaders, byte[] response) {
					// Unlike setTimer, message 2 is sent before the reply is parsed, whatever the
					// status.
					mHandler.sendEmptyMessage(2);
					
					try {
						String strResult = new String(response);
						JSONObject jsonObject = new JSONObject(strResult);
						HealthDayLog.i(TAG, "getPosFenceList success="+strResult);
						
						int result = jsonObject.getInt("status");
						if (result == 0){
							JSONObject body = jsonObject.getJSONObject("body");	
							
							// A missing or JSON-null list is treated as no fences.
							if (body.has("list") && !body.isNull("list")) {
								HealthDayLog.i(TAG, "getPosFenceList success====="+".has(list)");
								JSONArray jsonArray = body.getJSONArray("list");
								handleFenceList(jsonArray);
								HealthDayLog.i(TAG, "getPosFenceList success===2=="+".has(list)");
								updatePosFenceSummary();
							}else{
								mFenceOne = null;
								mFenceTwo = null;
								mFenceThree = null;
								updatePosFenceSummary();
							}
						}else{
							mFenceOne = null;
							mFenceTwo = null;
							mFenceThree = null;
							updatePosFenceSummary();
						}
					} catch (Exception e) {
						HealthDayLog.e(TAG, e.toString());
						mFenceOne = null;
						mFenceTwo = null;
						mFenceThree = null;
						updatePosFenceSummary();
						if (isAdded())
							showToast(getString(R.string.data_parsing_exception));
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					HealthDayLog.e(TAG, "=getPosFenceList=onFailure=="+error);
					mFenceOne = null;
					mFenceTwo = null;
					mFenceThree = null;
					updatePosFenceSummary();
					mHandler.sendEmptyMessage(2);
				}
		});
	}
	
	/**
	 * Fills slot 1, 2 or 3 from each element's fenceid, skips any other id, and lets a later
	 * element with the same id replace an earlier one. It never clears slots itself. A missing
	 * field ends the loop without a message, which keeps the slots already filled and leaves the
	 * current slot with only the fields set so far.
	 */
	public void handleFenceList(JSONArray jsonArray){ 
		try {
			if (jsonArray != null){
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					long fenceId = jsonObject.getLong("fenceid");
				
					if(fenceId == 1){
						mFenceOne = new Fence();
						mFenceOne.setId(fenceId);
						mFenceOne.setLat(jsonObject.getDouble("lat"));
						mFenceOne.setLng(jsonObject.getDouble("lng"));
						mFenceOne.setRadius(jsonObject.getInt("radius"));
						mFenceOne.setStatus(jsonObject.getInt("status"));
					}else if(fenceId == 2){
						mFenceTwo = new Fence();
						mFenceTwo.setId(fenceId);
						mFenceTwo.setLat(jsonObject.getDouble("lat"));
						mFenceTwo.setLng(jsonObject.getDouble("lng"));
						mFenceTwo.setRadius(jsonObject.getInt("radius"));
						mFenceTwo.setStatus(jsonObject.getInt("status"));
					}else if(fenceId == 3){
						mFenceThree = new Fence();
						mFenceThree.setId(fenceId);
						mFenceThree.setLat(jsonObject.getDouble("lat"));
						mFenceThree.setLng(jsonObject.getDouble("lng"));
						mFenceThree.setRadius(jsonObject.getInt("radius"));
						mFenceThree.setStatus(jsonObject.getInt("status"));
					}
					HealthDayLog.i(TAG, "getPosFenceList success===gg=="+".has(list)");				
				}
			}
		} catch (Exception e) {
			
		}
	}
}
