/*
 * Shows one device's temperature alarm range and alarm switch from a WSettings object and sends
 * changes to the app server. Settings arrive through the constructor or updateWSetting, and
 * onResume and updateWSetting copy them into the summary text and checkbox. Tapping the range row
 * opens a two-seek-bar dialog whose OK button calls setTeRange (cmd 112), and toggling the
 * checkbox calls setTeAlarm (cmd 106). On reply status 0 the handlers write the new values into
 * the shared mWSettings and store them through HealthControl; otherwise the views are restored
 * from mWSettings. Each post schedules message 1 on mHandler after 800 ms and sends message 2 once
 * a reply or failure arrives.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description：设备设置界面
 */
public class TeSettingsFragment extends BaseFragment {
	private final static String TAG = "DataFragment";
	private RelativeLayout teRangeLayout;
	private TextView teRangeTv;
	private CheckBox mWarnningCheck;
	/**
	 * Format strings loaded in onCreateView: the summary takes low then high, and the dialog
	 * labels each take one temperature.
	 */
	String mTeRangeSummary;
	String upperStr;
	String lowerStr;
	Cursor cursorWs;

	/**
	 * Stays null until the constructor or updateWSetting supplies it, so every path that reads it
	 * from the views checks for null first.
	 */
	WSettings mWSettings=null;
	/**
	 * Set only while updateTeAlarm changes the checkbox in code, so the change listener can tell
	 * that change from a user tap and skip the server request.
	 */
	private boolean mUpdatingAlarm = false;
	public TeSettingsFragment() {
		
	}

	public TeSettingsFragment(WSettings wSettings) {
		mWSettings=wSettings;
	
	}
	
	/*
	 * 初始化界面控件并设置监听
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView=null;


				mView = inflater.inflate(R.layout.te_settings_layout,null);
				teRangeLayout=(RelativeLayout)mView.findViewById(R.id.te_range_layout);
				teRangeLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// showRangeDialog reads limits and the device id from mWSettings without
						// checking it, so it is opened only when settings exist.
						if(mWSettings != null) {
							showRangeDialog();
						}
					}
				});
				teRangeTv=(TextView)mView.findViewById(R.id.te_range_summary);
				upperStr=getString(R.string.temperature_range_upper);
				lowerStr=getString(R.string.temperature_range_lower);
				mTeRangeSummary=getString(R.string.temperature_range_preference_summary);
				mWarnningCheck=(CheckBox)mView.findViewById(R.id.te_warnning_check);
				// The initial state is set before the listener is attached, so filling in the view
				// does not post a request.
				if(mWSettings != null) {
					mWarnningCheck.setChecked(mWSettings.isTeAlarm());
				}
				mWarnningCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						// Also skipped while there are no settings, because the request needs the
						// device id.
						if(mWSettings != null && !mUpdatingAlarm) {
							setTeAlarm(mWSettings.getDid(),isChecked);
						}
					}
					
				});
				
		// Created before either request can be sent; both request methods post messages 1 and 2 to
		// it.
		mHandler = new MyHandler(getActivity());
		
		return mView;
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
	 * Replaces the shared settings object that the response handlers later change and store, then
	 * refreshes both views.
	 */
	public void updateWSetting(WSettings settings) {
		mWSettings = settings;
		
		updateTeRangeSummary();
		updateTeAlarm();
	}
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Redraws from mWSettings each time the fragment becomes visible again.
		updateTeRangeSummary();
		updateTeAlarm();
	}


	/**
	 * 修改温度范围界面
	 */
	private void updateTeRangeSummary() {
		// Returns when the fragment is not attached, which is also the case when a late server
		// reply calls this after the fragment has left its activity.
		if(!isAdded()) {//判断当前fragment是否已经被加入到activity
			return;
		}
		
		if(mWSettings != null) {
			// With low 35.5 and high 38.0 the summary string receives 35.5 and 38.0, in that
			// order.
			teRangeTv.setText(String.format(mTeRangeSummary,
					mWSettings.getTeLow(),mWSettings.getTeUp()));			
		}else{
			// No settings means nothing to show, so a failure message takes the place of the
			// range.
			teRangeTv.setText(R.string.update_failed);
		}
	}

	/**
	 * 修改温度报警界面
	 */
	private void updateTeAlarm() {
		if(!isAdded()) {//判断当前fragment是否已经被加入到activity
			return;
		}
		if(mWSettings != null) {
			// The flag wraps setChecked because the listener runs synchronously inside it.
			mUpdatingAlarm = true;
			mWarnningCheck.setChecked(mWSettings.isTeAlarm());
			mUpdatingAlarm = false;
		}
	}


	/**
	 * 生成温度范围修改对话框
	 */
	private void showRangeDialog() {
		final View view = View.inflate(getActivity(), R.layout.set_range_layout, null);
		final TextView upperTxt =(TextView)view.findViewById(R.id.upper_limit_txt);
		final TextView lowerTxt =(TextView)view.findViewById(R.id.lower_limit_txt);
		final SeekBar upperSb=(SeekBar) view.findViewById(R.id.upper_limit_sb);
		final SeekBar lowerSb=(SeekBar)view.findViewById(R.id.lower_limit_sb);
		upperSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
						
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Progress p stands for (p+320)/10 °C; p = 55 gives 37.5.
				upperTxt.setText(String.format(upperStr, (progress+320)/10F));				
			}
		});
		lowerSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				lowerTxt.setText(String.format(lowerStr, (progress+320)/10F));
				
			}
		});
		// With the 0.1 °C step, a maximum of 100 limits both bars to 32.0–42.0 °C.
		upperSb.setMax(100);
		lowerSb.setMax(100);
		// 进度0对应32.0℃，每格0.1℃
		int upperProgress=(int)(mWSettings.getTeUp()*10F)-320;
		// A stored low of 35.5 gives 355 − 320 = 35; values under 32.0 give a negative number,
		// which SeekBar clamps to 0.
		int lowerProgress=(int)(mWSettings.getTeLow()*10F)-320;
		upperSb.setProgress(upperProgress);
		lowerSb.setProgress(lowerProgress);
		// Labels are also set directly, because setProgress does not call the listener when the
		// progress is already at that value, such as 0.
		upperTxt.setText(String.format(upperStr, (upperSb.getProgress()+320)/10F));
		lowerTxt.setText(String.format(lowerStr, (lowerSb.getProgress()+320)/10F));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.temperature_range_preference_title);
		builder.setView(view);
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The bars can cross, so the larger value is always sent as the upper limit: upper
				// progress 30 (35.2) and lower 50 (37.2) send high 37.2 and low 35.2.
				if(upperSb.getProgress()<lowerSb.getProgress()){
					setTeRange( mWSettings.getDid(),
							(lowerSb.getProgress()+320)/10F,
							(upperSb.getProgress()+320)/10F);
				}else{
					setTeRange( mWSettings.getDid(),
							(upperSb.getProgress()+320)/10F,
							(lowerSb.getProgress()+320)/10F);
					
				}
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	/*
	 * 修改温度报警
	 */
	private void setTeAlarm(final int did,final boolean isCheck) {
		String  mJsonData;

		try {

			JSONObject mJsonSend=HealthDayApplication.getBaseJson(109);
			JSONObject body= new JSONObject();
			body.put("did", did);
			body.put("cmd", 106);
			// The checkbox has already changed when the listener calls this, so this matches
			// isCheck.
			int alarm=mWarnningCheck.isChecked()?1:0;
			body.put("alarm",alarm);
			mJsonSend.put("body", body);
			mJsonData=mJsonSend.toString();
			HealthDayLog.i(TAG,"setTeAlarm jsonData="+mJsonData);
		} catch (JSONException e) {

			HealthDayLog.e(TAG,e.toString());
			return;
		}
		StringEntity entity;
		try {
			entity = new StringEntity(mJsonData , "UTF-8");

		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		// Message 1 is queued before the post, and every reply or failure then sends message 2.
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						try {
							String responString=new String(responseBody);
							JSONObject mJsonRes=new JSONObject(responString);
							HealthDayLog.i(TAG,"setTeAlarm="+responString);
							int status=mJsonRes.getInt("status");
							if (status == 0) {

								// The setting changes only after the server accepts, then it is
								// stored through HealthControl.
								mWSettings.setTeAlarm(isCheck?1:0);		
								HealthControl.getInstance().updateWSettingsByWS(mWSettings);
								showToast(R.string.set_success);
							} else {
								// The checkbox goes back to the stored value. updateTeAlarm sets
								// mUpdatingAlarm, so the listener sends no new request.
								updateTeAlarm();
								showToast(R.string.set_fail);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG,e.toString());
							// showToast here is guarded by isAdded, because getString needs an
							// attached fragment.
							if(isAdded()) {
								showToast(getString(R.string.data_parsing_exception));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable e) {
						HealthDayLog.i(TAG,"=setTeAlarm=onFailure====");		
						mHandler.sendEmptyMessage(2);
						// On a network failure the checkbox goes back to the stored alarm state
						// with no new request.
						updateTeAlarm();
					}

				});
	}

	/*
	 * 修改温度范围
	 */
	private void setTeRange(final int did,final float TeUp, final float TeLow) {
		String  mJsonData;

		try {

			JSONObject mJsonSend=HealthDayApplication.getBaseJson(109);


			JSONObject body= new JSONObject();
			body.put("did", did);
			body.put("cmd", 112);

			JSONObject tempLimit= new JSONObject();

			tempLimit.put("lowtemp",TeLow*1.000001f);
			tempLimit.put("hightemp", TeUp*1.000001f);
			body.put("templimit", tempLimit);
			mJsonSend.put("body", body);
			mJsonData=mJsonSend.toString();
			HealthDayLog.i(TAG,"setTeRange jsonData="+mJsonData);
		} catch (JSONException e) {

			HealthDayLog.e(TAG,e.toString());
			return;
		}
		StringEntity entity;
		try {
			entity = new StringEntity(mJsonData , "UTF-8");

		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		// Same message 1 and 2 pattern as setTeAlarm.
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mHandler.sendEmptyMessage(2);
						try {
							String responString=new String(responseBody);
							JSONObject mJsonRes=new JSONObject(responString);
							HealthDayLog.i(TAG,"setTeRange="+responString);
							int status=mJsonRes.getInt("status");
							
							if (status == 0) {

								// Only an accepted reply changes the shared settings, so the
								// summary shows the new range.
								mWSettings.setTeUp(TeUp);
								mWSettings.setTeLow(TeLow);	
								HealthControl.getInstance().updateWSettingsByWS(mWSettings);

								updateTeRangeSummary();
								showToast(R.string.set_success);
							} else {
								// On rejection the unchanged settings are shown again.
								updateTeRangeSummary();
								showToast(R.string.set_fail);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG,e.toString());
							if(isAdded()) {
								showToast(getString(R.string.data_parsing_exception));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable e) {
						HealthDayLog.i(TAG,"=setTeRange=onFailure====");		
						mHandler.sendEmptyMessage(2);
						// A failed request leaves mWSettings unchanged, so the summary keeps the
						// old range.
						updateTeRangeSummary();
					}

				});
	}
}
