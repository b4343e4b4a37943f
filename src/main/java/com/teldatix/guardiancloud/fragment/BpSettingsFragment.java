/*
 * Shows and edits a device's blood-pressure alarm switch and its four limits (diastolic and
 * systolic, lower and upper), all held in a WSettings object. Tapping the range row opens a dialog
 * of four spinners, and pressing OK posts the chosen values as JSON to the app server. The alarm
 * checkbox posts its state the same way. Only a reply with status 0 updates the WSettings and
 * saves it through HealthControl; any other outcome redraws the views from the unchanged settings.
 * The owner pushes fresh settings through updateWSetting, and the mSyncingAlarmCheck flag stops
 * those programmatic checkbox changes from sending requests.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.MySpinnerAdapter;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BpSettingsFragment extends BaseFragment {

	private TextView bpRangeTv; 
	private CheckBox mWarnningCheck;
	private RelativeLayout bpRangeLayout;
	private static final String TAG = "DataFragment";
	/**
	 * Rebuilt each time the range dialog opens as the 221 strings "30" to "250", so an entry's
	 * position plus START_INDEX is its value.
	 */
	List<String> spnValueList; 
	// Spinner position 0 corresponds to this value
	final private int START_INDEX = 30;
	Cursor cursorWs;
	/**
	 * Format pattern read in onCreateView; it receives the four limits in the order diastolic low,
	 * diastolic up, systolic low, systolic up.
	 */
	String mBpRangeSummary;
	/**
	 * Settings of the device being edited; stays null until updateWSetting is called if the
	 * fragment was built with the no-argument constructor.
	 */
	WSettings mWSettings = null;
	/**
	 * True only while updateBpAlarm sets the checkbox, so the change listener can tell
	 * programmatic changes from user taps.
	 */
	private boolean mSyncingAlarmCheck = false;

	public BpSettingsFragment() {
		super();
	}


	public BpSettingsFragment(WSettings mWSettings) {
		super();
		this.mWSettings = mWSettings;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){		
		View v = inflater.inflate(R.layout.bp_settings_layout, null);
		bpRangeLayout = (RelativeLayout) v.findViewById(R.id.bp_range_layout);
		bpRangeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				// Without settings there are no current limits to preselect and no device id, so
				// the tap does nothing.
				if(null != mWSettings) {
					showRangeDialog(mWSettings);
				}					
			}			
		});
		bpRangeTv = (TextView)v.findViewById(R.id.bp_range_summary);
		mWarnningCheck = (CheckBox) v.findViewById(R.id.bp_warnning_check);
		// mWSettings is null when the system recreated the fragment with the no-argument
		// constructor (for example after a rotation). The checkbox then keeps its default and the
		// listener sends nothing; DeviceSettingsActivity only updates the instances it created.
		if(null != mWSettings) {
			mWarnningCheck.setChecked(mWSettings.isBpAlarmEnable());
		}
		mWarnningCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {					
				// User taps send a request, while changes made inside updateBpAlarm are dropped
				// here by the flag.
				if(null != mWSettings && !mSyncingAlarmCheck) {
					setBpAlarm(mWSettings.getDid(),isChecked);
				}				
			}
		});
		// Must be set before any summary is drawn, and onResume, which draws it, runs after
		// onCreateView.
		mBpRangeSummary = getString(R.string.bp_range_up_low);
		// Created per view with the hosting activity; each request method posts message 1 before
		// sending and message 2 when the reply or failure arrives.
		mHandler = new MyHandler(getActivity());
		return v;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");

	}
	public void onDestroy()
	{
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	
	}

	/**
	 * Called by the owner with fresh settings; both redraw steps return early while the fragment
	 * is not added.
	 */
	public void updateWSetting(WSettings mWSettings) {
		this.mWSettings = mWSettings;
		updateBpRangeSummary();
		updateBpAlarm();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		updateBpRangeSummary();
	}
	private void updateBpRangeSummary() {
		// Returns early when the fragment is detached or no settings are known yet, leaving the
		// previous text in place.
		if(!isAdded() || null == mWSettings) {
			return ;
		}
		// Example: diastolic 60 to 90 and systolic 90 to 140 are passed as 60, 90, 90, 140.
		bpRangeTv.setText(String.format(
						mBpRangeSummary, 
						mWSettings.getBpDisaLow(), 
						mWSettings.getBpDisaUp(), 
						mWSettings.getBpSysLow(), 
						mWSettings.getBpSysUp()));			

	}
	private void updateBpAlarm() {
		if(!isAdded()) {
			return ;
		}
		// The flag is raised only for the duration of setChecked, so the listener, which runs
		// synchronously inside that call, sends nothing.
		mSyncingAlarmCheck = true;
		mWarnningCheck.setChecked(mWSettings.isBpAlarmEnable());	
		mSyncingAlarmCheck = false;
	}
	/**
	 * Builds a new dialog each time it is opened; each spinner's position is the stored value
	 * minus START_INDEX, so a systolic upper limit of 140 selects position 110.
	 */
	private void showRangeDialog(final WSettings mWSettings) {
		View mRootView = View.inflate(getActivity(), R.layout.set_bp_range_layout, null);
		Spinner diastolicLowSp = (Spinner)mRootView.findViewById(R.id.diastolic_low_sp);
		Spinner diastolicUpSp = (Spinner)mRootView.findViewById(R.id.diastolic_up_sp);
		Spinner systolicLowSp = (Spinner)mRootView.findViewById(R.id.systolic_low_sp);
		Spinner systolicUpSp = (Spinner)mRootView.findViewById(R.id.systolic_up_sp);
		spnValueList = new ArrayList<String>();
		// Inclusive range 30 to 250, so position 0 matches START_INDEX.
		for (int i = 30; i <= 250; i++) {  
			spnValueList.add(String.format("%1$d", i));
		}
		diastolicLowSp.setAdapter(new MySpinnerAdapter(getActivity(),spnValueList));
		diastolicLowSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		diastolicLowSp.setSelection(mWSettings.getBpDisaLow()-START_INDEX);
		diastolicUpSp.setAdapter(new MySpinnerAdapter(getActivity(),spnValueList));	
		diastolicUpSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		diastolicUpSp.setSelection(mWSettings.getBpDisaUp()-START_INDEX);
		systolicLowSp.setAdapter(new MySpinnerAdapter(getActivity(),spnValueList));	
		systolicLowSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		systolicLowSp.setSelection(mWSettings.getBpSysLow()-START_INDEX);
		systolicUpSp.setAdapter(new MySpinnerAdapter(getActivity(),spnValueList));	
		systolicUpSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		systolicUpSp.setSelection(mWSettings.getBpSysUp()-START_INDEX);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		
		builder.setTitle(R.string.blood_pressure_range);
		builder.setView(mRootView);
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
				// Converts positions back to values, so position 110 plus 30 gives 140.
				int systolicUp = systolicUpSp.getSelectedItemPosition()+START_INDEX;
				int systolicLow = systolicLowSp.getSelectedItemPosition()+START_INDEX;
				int diastolicUp = diastolicUpSp.getSelectedItemPosition()+START_INDEX;
				int diastolicLow = diastolicLowSp.getSelectedItemPosition()+START_INDEX;
				// The argument order matches setBpRange: systolic upper, systolic lower, diastolic
				// upper, diastolic lower.
				setBpRange(mWSettings.getDid(),systolicUp,systolicLow,diastolicUp,diastolicLow);
			}
		});

		AlertDialog timePickDialog = builder.create();
		timePickDialog.show();
	}


	/**
	 * Sends the alarm switch for device did with cmd 102 inside the base JSON from
	 * getBaseJson(109); the stored settings change only after the server accepts it.
	 */
	private void setBpAlarm(final int did, final boolean isCheck){
		String jsonData;
		try {
			JSONObject outerObject = HealthDayApplication.getBaseJson(109);
			JSONObject object = new JSONObject();
			object.put("did", did);
			object.put("cmd", 102);
			object.put("alarm",mWarnningCheck.isChecked()?1:0);
			outerObject.put("body", object);
			jsonData = outerObject.toString();
			HealthDayLog.i(TAG,"setBpAlarm jsonData="+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG,e.toString());
			// If the JSON cannot be built, the method only logs and returns, so no request is sent
			// and the checkbox keeps its new state.
			return;
		} 
		StringEntity se;
		try {
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		// Message 1 is posted with an 800 ms delay just before the request, and both callbacks
		// post message 2.
		mHandler.sendEmptyMessageDelayed(1,800);
		HttpUtil.post(getActivity(),Util.URI_APP_SERVER, se,"application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mHandler.sendEmptyMessage(2);
				try {
					String jsonResult = new String(responseBody);
					JSONObject retObject = new JSONObject(jsonResult);
					HealthDayLog.i(TAG,"setBpAlarm="+jsonResult);
					int retCode = retObject.getInt("status");
					// Status 0 means the server accepted the change, so the in-memory settings and
					// the database copy are both updated.
					if(retCode == 0){
						mWSettings.setBpAlarm(isCheck?1:0);
						HealthControl.getInstance().updateWSettingsByWS(mWSettings);
						showToast(R.string.set_success);
					}else{
						// Any other status puts the checkbox back to the stored value, and the
						// sync flag stops that from sending a second request.
						updateBpAlarm();
						showToast(R.string.set_fail);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG,e.toString());
					showToast(R.string.data_parsing_exception);
				}							
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"=setHrAlarm=onFailure====");
				mHandler.sendEmptyMessage(2);
				// A network failure also reverts the checkbox to the stored setting.
				updateBpAlarm();
			}
		});		

	}

	/**
	 * Sends the four limits with cmd 110 in a nested bplimit object, and updates the stored
	 * settings only when the server accepts them.
	 */
	private void setBpRange(final int did,final int sysUp, final int sysLow,final int disaUp,final int disaLow){
		String jsonData;
		try {
			JSONObject outerObject = HealthDayApplication.getBaseJson(109);
			JSONObject object = new JSONObject();
			object.put("did", did);
			object.put("cmd", 110);
			JSONObject bpLimit = new JSONObject();
			bpLimit.put("sbpupper", sysUp);
			bpLimit.put("sbplower", sysLow);
			bpLimit.put("dbpupper", disaUp);
			bpLimit.put("dbplower", disaLow);		
			object.put("bplimit", bpLimit);
			outerObject.put("body", object);
			jsonData = outerObject.toString();
			HealthDayLog.i(TAG,"setBpRange jsonData="+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		} 
		StringEntity se;
		try {
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		// Same message 1 and message 2 pairing around the request as in setBpAlarm.
		mHandler.sendEmptyMessageDelayed(1,800);
		HttpUtil.post(getActivity(),Util.URI_APP_SERVER, se,"application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mHandler.sendEmptyMessage(2);
				try {
					String jsonResult = new String(responseBody);
					JSONObject retObject = new JSONObject(jsonResult);
					HealthDayLog.i(TAG,"setBpRange="+jsonResult);
					int retCode = retObject.getInt("status");
					// On acceptance the four limits are copied into the settings and saved before
					// the summary is redrawn.
					if(retCode == 0){
						mWSettings.setBpSysUp(sysUp);
						mWSettings.setBpSysLow(sysLow);
						mWSettings.setBpDisaUp(disaUp);
						mWSettings.setBpDisaLow(disaLow);
						HealthControl.getInstance().updateWSettingsByWS(mWSettings);
						updateBpRangeSummary();
						showToast(R.string.set_success);
					}else{
						// On rejection the dialog is already closed, so the chosen values are
						// dropped and the summary shows the unchanged limits.
						updateBpRangeSummary();
						showToast(R.string.set_fail);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG,e.toString());
					showToast(R.string.data_parsing_exception);
				}							
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"=setBpRange=onFailure====");
				mHandler.sendEmptyMessage(2);
				// A network failure leaves the settings untouched and just redraws the summary
				// from them.
				updateBpRangeSummary();
			}
		});		

	}
}
