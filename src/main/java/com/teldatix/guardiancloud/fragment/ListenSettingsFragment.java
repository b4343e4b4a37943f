/*
 * Lets the user tap one settings row to send a type-0 request (base JSON code 210) for the current
 * WSettings' did to the app server, then reports the result through the fragment's handler and
 * toasts. The WSettings comes from the constructor or later from updateWSetting, and taps are
 * ignored while it is null. onCreateView builds the views and creates mHandler, which setListener
 * posts to, so a request can only start once the view exists.
 */
package com.teldatix.guardiancloud.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WSettings;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenSettingsFragment extends BaseFragment {
	private static final String TAG = "ListenSettingsFragment";
	Cursor cursorWs;
	private RelativeLayout slTimerLayout;
	private TextView slTimerTv;
	/**
	 * Null until a settings object is supplied. Both constructors and updateWSetting write it, and
	 * the click handler reads it at tap time, so a later update changes which did is sent.
	 */
	WSettings mWSettings= null;
	
	public ListenSettingsFragment(){
		mWSettings = null;
	}
	
	public ListenSettingsFragment(WSettings settings){
		mWSettings = settings;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.sl_settings_layout, null);
        
		slTimerLayout=(RelativeLayout)view.findViewById(R.id.sl_timer_layout);
		slTimerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
              // Guards against a tap that arrives before any settings object has been supplied.
              if(mWSettings != null)
				setListener(mWSettings.getDid());
			}
		});
		slTimerTv=(TextView)view.findViewById(R.id.sl_timer_summary);
        
        // mHandler is created here rather than in onCreate, so setListener, which posts to it,
        // must not run before the view is created.
        mHandler = new MyHandler(getActivity());
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i("ListenSettingsFragment", "onCreate ======>");
	}
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		updateSummary();
	}
	@Override
	public void onDestroyView() {
		HealthDayLog.d(TAG, "-->onDestroyView");
		super.onDestroyView();

	}

	@Override
	public void onDetach() {
		HealthDayLog.d(TAG, "-->onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		HealthDayLog.d(TAG, "-->onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}
	
	public void updateWSetting(WSettings settings){
		mWSettings = settings;
		// Skips the refresh while the fragment is not attached to an activity; onResume calls
		// updateSummary again once it is.
		if(isAdded())
		updateSummary();
	}
	
	private void updateSummary(){
	}
	
	/**
	 * Sends a request built from did, the logged-in account's phone (the "userid" preference), the
	 * current time and type 0. If building the JSON or the entity fails, it returns before the
	 * progress message is queued.
	 */
	private void setListener(int did){
		JSONObject obj = null, body=null;
		String jsonData = null;
		try {
			obj = HealthDayApplication.getBaseJson(210);
			body=new JSONObject();
			body.put("did", did);
			body.put("phonenum", Util.getPrefKeyValue("userid", ""));
			// Seconds since the epoch: the millisecond clock divided by 1000 with integer
			// division, e.g. 1,700,000,000,999 ms becomes 1,700,000,000.
			body.put("time", Calendar.getInstance().getTimeInMillis()/1000);
			body.put("type", 0);
				
			obj.put("body", body);
			jsonData = obj.toString();
			HealthDayLog.i(TAG,"setListener jsonData="+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// Both strings are read before the request starts, so the response callbacks use these
		// captured values instead of calling getActivity.
		final String sendingWatchStr = getActivity().getString(R.string.sending_to_watch);
		final String parsingErrorStr = getActivity().getString(R.string.data_parsing_exception);
		// 1: show progress
		mHandler.sendEmptyMessageDelayed(1, 800L);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String response = new String(responseBody);
							JSONObject obj = new JSONObject(response);
							HealthDayLog.i(TAG,"setListener="+response);
							
							int status = obj.getInt("status");
							// Status 0 hands message 3 to the handler with the sending-to-watch
							// text under MSG_CONTENT. Status 12 and every other status send
							// message 2 and show a toast, and only the other statuses also go
							// through handleStatus.
							if(status == 0){
								Message msg = mHandler.obtainMessage(3);
								Bundle data = new Bundle();
								data.putString("MSG_CONTENT", sendingWatchStr);
								msg.setData(data);
								mHandler.sendMessage(msg);
	               
							} else if(status == 12){
								mHandler.sendEmptyMessage(2);
								showToast(R.string.watch_not_online);
							}else {
								mHandler.sendEmptyMessage(2);
								showToast(R.string.set_fail);
								handleStatus(status);
							}
							
						} catch (Exception e) {
							// Any exception while reading the reply, including a body that is not
							// JSON or lacks status, sends message 2 and shows the parsing-error
							// text.
							HealthDayLog.e(TAG, e.toString());
							mHandler.sendEmptyMessage(2);
							showToast(parsingErrorStr);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,"=setHrAlarm=onFailure====");
						// A transport failure only sends message 2, and no toast is shown.
						mHandler.sendEmptyMessage(2);
					}
				});
	}
		
}
