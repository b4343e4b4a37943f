/*
 * Shows the settings screen for one device, found by the "DEV_DID" intent extra. It loads that
 * device's member row, picks a menu of labels and numeric values by device type, and shows one
 * settings fragment at a time in the right pane. Settings are read from the local database first,
 * then fetched from the server, and the response body is passed to HealthDayService. Broadcasts
 * then either reload the settings from the database into the visible fragment, or report a push
 * result: a toast, then a fresh query whose reply closes the matching fragment's dialog. Menu
 * clicks do nothing until mWSettings is non-null.
 */
package com.teldatix.guardiancloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.fragment.BgSettingsFragment;
import com.teldatix.guardiancloud.fragment.BpSettingsFragment;
import com.teldatix.guardiancloud.fragment.HrSettingsFragment;
import com.teldatix.guardiancloud.fragment.LeaveMsgSettingsFragment;
import com.teldatix.guardiancloud.fragment.ListenSettingsFragment;
import com.teldatix.guardiancloud.fragment.PeSettingsFragment;
import com.teldatix.guardiancloud.fragment.PosSettingsFragment;
import com.teldatix.guardiancloud.fragment.SdT9sSettingsFragment;
import com.teldatix.guardiancloud.fragment.SedSettingsFragment;
import com.teldatix.guardiancloud.fragment.SlSettingsFragment;
import com.teldatix.guardiancloud.fragment.SosSettingsFragment;
import com.teldatix.guardiancloud.fragment.TeSettingsFragment;
import com.teldatix.guardiancloud.fragment.WhiteListSettingsFragment;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettingsActivity extends BaseActivity {
	private final static String TAG = "DeviceSettingsActivity";
	public static final int R02R03_DIA_TIMEOUT = 5000;
	public static final int T9T9S_DIA_TIMEOUT = 60 * 1000;
	//成员
	public static MemberBean mMemberBean = null;
	
	private FragmentManager fragmentManager;
	TextView mABTitle;
	MyReceiver myReceiver;
	ListView mListViewMenu;
	/**
	 * Each field keeps the latest instance created for its menu index, so updateWSettings and
	 * updateByMqttMsg can reach it; an old instance stays referenced after the user switches to
	 * another item.
	 */
	HrSettingsFragment mHrSettingsFragment = null;
	PeSettingsFragment mPeSettingsFragment = null;
	PosSettingsFragment mPosSettingsFragment = null;
	SlSettingsFragment mSlSettingsFragment = null;
	BpSettingsFragment mBpSettingsFragment = null;
	BgSettingsFragment mBgSettingsFragment = null;
	TeSettingsFragment mTeSettingsFragment = null;
	SdT9sSettingsFragment mSdSettingsFragment = null;
	SedSettingsFragment mSedSettingsFragment = null;
	SosSettingsFragment mSosSettingsFragment = null;
	LeaveMsgSettingsFragment mLeaveMsgSettingsFragment = null;
	ListenSettingsFragment mListenSettingsFragment = null; // 远程监听
	WhiteListSettingsFragment mWhiteListSettingsFragment = null; // 白名单
	
	/**
	 * Stays 0 when the extra is missing; updateWSettings skips the database reload unless this is
	 * above 0.
	 */
	int mDid = 0;
	WSettings mWSettings = null;
	/**
	 * Parallel arrays: menuArray holds row labels, menuValueArray the numeric strings that select
	 * a fragment for the row at the same position.
	 */
	String[] menuArray = null;
	String[] menuValueArray = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_settings);
	
		mDid = getIntent().getIntExtra("DEV_DID", 0);
		mMemberBean = null;
		// Only the first matching row is used; any further rows are ignored.
		Cursor cursor = HealthControl.getInstance().getMembersByDid(mDid);
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				mMemberBean = new MemberBean(cursor);
			}
			cursor.close();
		}

		// Returning here skips receiver registration, which is why onDestroy checks myReceiver for
		// null.
		if(null == mMemberBean) {
			finish();
			return;
		}
		//toolbar
		View v = initActionbar(R.layout.custom_actionbar_layout);
		mABTitle = (TextView) v.findViewById(R.id.custom_actionbar_title);
		mABTitle.setText(R.string.main_layout_settings_txt);
		ImageView mIv = (ImageView) v.findViewById(R.id.custom_actionbar_back);
		mIv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fragmentManager = getSupportFragmentManager();		
		mListViewMenu = (ListView)findViewById(R.id.left_menu_settings);
		// Device type 1 uses the t9 arrays, 4098 or 4099 the r02 arrays, and every other value the
		// t9s arrays.
		if(1 == mMemberBean.getDevicetype()) {
			menuArray = getResources().getStringArray(R.array.settings_menu_items_t9);
			menuValueArray = getResources().getStringArray(R.array.settings_values_items_t9);
		}else if(4098 == mMemberBean.getDevicetype() || 4099 == mMemberBean.getDevicetype())
		{
			menuArray = getResources().getStringArray(R.array.settings_menu_items_r02);
			menuValueArray = getResources().getStringArray(R.array.settings_values_items_r02);
		}else {
			menuArray = getResources().getStringArray(R.array.settings_menu_items_t9s);
			menuValueArray = getResources().getStringArray(R.array.settings_values_items_t9s);
		}
		mListViewMenu.setAdapter(new MyAdapter(this, menuArray, menuValueArray));
		mListViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {				
				// Every fragment needs mWSettings, either whole or just its did, so clicks are
				// ignored until settings have loaded.
				if(mWSettings == null) {
					return;
				}
				
				  HealthDayLog.d(TAG, "view.getTag()=" + v.getTag() + ", view=" + v + ", position=" + pos + ", id=" + id);
				  // The tag is the value string that MyAdapter.getView set on the row, so the
				  // fragment is chosen by that value, not by the list position; a non-numeric
				  // value would throw NumberFormatException.
				  int index = Integer.parseInt((String)v.getTag());				  
				  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				  
				  switch(index) {
				  case 0: {
					  mHrSettingsFragment = new HrSettingsFragment(mWSettings);
					  fragmentTransaction.replace(R.id.right_content, mHrSettingsFragment);
				  	}
					break;
				  case 1:{
					  mPeSettingsFragment = new PeSettingsFragment(mWSettings);
					  fragmentTransaction.replace(R.id.right_content, mPeSettingsFragment);
				  }
					break;
				  case 2:{
					  mPosSettingsFragment = new PosSettingsFragment(mWSettings);
					  fragmentTransaction.replace(R.id.right_content, mPosSettingsFragment);
				  }
					break;
				  case 3:{
					  mSlSettingsFragment = new SlSettingsFragment(mWSettings);
					  fragmentTransaction.replace(R.id.right_content, mSlSettingsFragment);
				  } 
					break;
				  case 4:{
					  mBpSettingsFragment = new BpSettingsFragment(mWSettings);
					  fragmentTransaction.replace(R.id.right_content, mBpSettingsFragment);
				  } 
					break;
				  case 5:{
					  mBgSettingsFragment = new BgSettingsFragment(mWSettings);
					  fragmentTransaction.replace(R.id.right_content, mBgSettingsFragment);
				  }
					break;
				  case 6:{
					  mTeSettingsFragment = new TeSettingsFragment(mWSettings);
					  fragmentTransaction.replace(R.id.right_content, mTeSettingsFragment);
				  }
					break;
				  case 7:{
					  mSdSettingsFragment = new SdT9sSettingsFragment(mWSettings);
					  fragmentTransaction.replace(R.id.right_content, mSdSettingsFragment);
				  }
					break;
				  case 8:{
					  mSedSettingsFragment = new SedSettingsFragment(mWSettings);
					  fragmentTransaction.replace(R.id.right_content, mSedSettingsFragment);
				  }
					break;
				  case 9:{
					  mSosSettingsFragment = new SosSettingsFragment(mWSettings);
					  fragmentTransaction.replace(R.id.right_content, mSosSettingsFragment);
				  }
					break;
				  case 10:{
					  mLeaveMsgSettingsFragment = new LeaveMsgSettingsFragment(mWSettings.getDid());
					  fragmentTransaction.replace(R.id.right_content, mLeaveMsgSettingsFragment);
				  }
					  break;
				  case 11: {
					  mListenSettingsFragment = new ListenSettingsFragment(mWSettings);
					  fragmentTransaction.replace(R.id.right_content, mListenSettingsFragment);
					}
					  break;
				  case 12: {
					  mWhiteListSettingsFragment = new WhiteListSettingsFragment(mWSettings.getDid());
					  fragmentTransaction.replace(R.id.right_content, mWhiteListSettingsFragment);
					}
				  default:
					  break;
				  }
				  
				  // Committed even when the index matches no case, which leaves the right pane
				  // unchanged.
				  fragmentTransaction.commit();
			}
		});
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HEALTH_CURRENT_WSETTINGS_ACTION");
		filter.addAction("SHY.PUSH.MSG_INTENT");
		registerReceiver(myReceiver, filter);	
		
		// Loads local settings and starts the web query with type -1, which shows a progress
		// dialog. With no local row the method returns here, so no initial fragment is shown and
		// the menu stays inert until a reload fills mWSettings.
		getWSettingsByDeviceId(mDid);
		if(mWSettings == null)return;
		mListViewMenu.requestFocus();
		mListViewMenu.setItemChecked(0, true);
		mListViewMenu.setSelection(0);
		mListViewMenu.smoothScrollToPosition(0);
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		mHrSettingsFragment = new HrSettingsFragment(mWSettings);
		fragmentTransaction.replace(R.id.right_content, mHrSettingsFragment);
		fragmentTransaction.commit();
	}
	
	/**
	 * Reads only the first settings row; with no row, mWSettings keeps its earlier value. The web
	 * query runs whether or not a local row was found.
	 */
	public void getWSettingsByDeviceId(int did) {
		Cursor cursorSettings = HealthControl.getInstance().queryWSettingsByDevId(did);		
		if(cursorSettings != null) {
			if(cursorSettings.moveToFirst()) {
				mWSettings = new WSettings(cursorSettings);
			}
			cursorSettings.close();
					
		}

		queryWebSettings(did, -1);
	}
	
	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Null when onCreate finished early for a missing member, so no receiver was ever
		// registered.
		if(myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

	/**
	 * Reloads settings from the database, then pushes them into the fragment of the checked menu
	 * item. For example, with nothing checked the position becomes 0; if menuValueArray[0] is "0",
	 * the heart-rate fragment is updated if it exists. A negative value resets the menu to its
	 * first row and shows a new heart-rate fragment.
	 */
	public void updateWSettings() {
		if(mDid > 0) {
			Cursor cursorSettings = HealthControl.getInstance().queryWSettingsByDevId(mDid);		
			if(cursorSettings != null) {
				if(cursorSettings.moveToFirst()) {
					mWSettings = new WSettings(cursorSettings);
				}
				cursorSettings.close();
			}
		}
		// Fragments for indexes 10 and above receive no update here.
		if (mWSettings != null) {
			int checkedItemPos = mListViewMenu.getCheckedItemPosition();
			if(checkedItemPos == -1) checkedItemPos = 0;
			int index = Integer.parseInt(menuValueArray[checkedItemPos]);				
			HealthDayLog.d(TAG, "-->index===" + index);
			if(index < 0) {
				mListViewMenu.requestFocus();
				mListViewMenu.setItemChecked(0, true);
				mListViewMenu.setSelection(0);
				mListViewMenu.smoothScrollToPosition(0);
				
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				mHrSettingsFragment = new HrSettingsFragment(mWSettings);
				fragmentTransaction.replace(R.id.right_content, mHrSettingsFragment);
				fragmentTransaction.commit();
				mHrSettingsFragment.updateWSetting(mWSettings);
			}else
			if(index == 0 && mHrSettingsFragment != null) {
				HealthDayLog.d(TAG, "-->index=ddd==" + index);
				mHrSettingsFragment.updateWSetting(mWSettings);
			}else 
			if(index == 1 && mPeSettingsFragment != null) {
				mPeSettingsFragment.updateWSetting(mWSettings);
			}else 
			if(index == 2 && mPosSettingsFragment != null) {
				mPosSettingsFragment.updateWSetting(mWSettings);
			}else
			if(index == 3 &&  mSlSettingsFragment != null) {
				mSlSettingsFragment.updateWSetting(mWSettings);
			}else
			if(index == 4 && mBpSettingsFragment != null) {
				mBpSettingsFragment.updateWSetting(mWSettings);
			}else
			if(index == 5 && mBgSettingsFragment != null) {
				mBgSettingsFragment.updateWSetting(mWSettings);
			}else
			if(index == 6 && mTeSettingsFragment != null) {
				mTeSettingsFragment.updateWSetting(mWSettings);
			}else
			if(index == 7 && mSdSettingsFragment != null) {
				mSdSettingsFragment.updateWSetting(mWSettings);
			}else 
			if(index == 8 && mSedSettingsFragment != null) {
				mSedSettingsFragment.updateWSetting(mWSettings);
			}else 
			if(index == 9 && mSosSettingsFragment != null) {
				mSosSettingsFragment.updateWSetting(mWSettings);
			}
		}
	}
	
	/**
	 * Closes the waiting dialog of the visible fragment when the message type pairs with its
	 * index: 19 with 0, 16 with 1, 18 with 2, 17 with 3, 13 with 7, 12 with 8 and 14 with 9. These
	 * are the same type codes the receiver uses for its toasts. Nothing happens when no item is
	 * checked or the did differs.
	 */
	public void updateByMqttMsg(int did, int type) {
		if (did == mDid) {
			int checkedItemPos = mListViewMenu.getCheckedItemPosition();
			if (checkedItemPos == -1) return;
			int index = Integer.parseInt(menuValueArray[checkedItemPos]);
			if (index == 0 && 19 == type && mHrSettingsFragment != null) {
				HealthDayLog.d(TAG, "-->index=ddd==" + index);
				mHrSettingsFragment.dismissDialog();
			} else if (index == 1 && 16 == type && mPeSettingsFragment != null) {
				mPeSettingsFragment.dismissDialog();
			} else if (index == 2 && 18 == type && mPosSettingsFragment != null) {
				mPosSettingsFragment.dismissDialog();
			}else if(index == 3 && 17 == type && mSlSettingsFragment != null) {
				mSlSettingsFragment.dismissDialog();
			}else if (index == 7 && 13 == type && mSdSettingsFragment != null) {
				mSdSettingsFragment.dismissDialog();
			} else if (index == 8 && 12 == type && mSedSettingsFragment != null) {
				mSedSettingsFragment.dismissDialog();
			} else if (index == 9 && 14 == type && mSosSettingsFragment != null) {
				mSosSettingsFragment.dismissDialog();
			}
		}
	}
	
	/**
	 * Passed to getBaseJson to build the request envelope for fetching settings.
	 */
	private static final int COMMAND_ID_GET_WEB_SETTINGS = 0x44;
	/**
	 * Posts a request whose "body" object holds the did. A type of -1 marks the first load: the
	 * progress dialog is shown now and closed on reply. Any other type is a push message type, and
	 * the reply goes to updateByMqttMsg instead.
	 */
	public void queryWebSettings(final int did, final int type) {
		//获取配置
		JSONObject jsobj = null;
		String jsonData = null;

		try {
			jsobj = HealthDayApplication.getBaseJson(COMMAND_ID_GET_WEB_SETTINGS);
			
			JSONObject body = new JSONObject();
			body.put("did", did);
			jsobj.put("body", body);
			
			jsonData = jsobj.toString();
			HealthDayLog.i(TAG, "queryWebSettings jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity entity = null;
		try {
			// Any encoding failure aborts before the dialog is shown, so no dialog is left open.
			entity = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HealthDayLog.i(TAG, "==queryWebSettings==post==");
		if(type == -1) {
			showProgressDialog();
		}
		HttpUtil.post(this, Util.URI_APP_SERVER, entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Runs before parsing, so the dialog also closes when the reply is
						// malformed.
						if(type == -1) {
							dismissDialog();
						}else{
							updateByMqttMsg(did, type);
						}
						
						String result = new String(responseBody);
						JSONObject json;
						HealthDayLog.i(TAG, "==onSuccess===="+result);
						try {
							json = new JSONObject(result);

							// Only status 0 counts as success and hands the "body" object to the
							// service. Other values show a failure toast; a JSONException is only
							// printed.
							int status = json.getInt("status");// 0成功
							if (status == 0) {
								HealthDayService.getInstance().successGetSettings(did, json.getJSONObject("body"));
							}else{
								showToast(R.string.failed_get_settings);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=queryWebSettings=onFailure====");	
						// A failed request gets the same dialog handling as a successful one
						// before the network-error toast.
						if(type == -1) {
							dismissDialog();
						}else{
							updateByMqttMsg(did, type);
						}
						showToast(R.string.failed_get_settings_by_net);
					}
				});
	}
		
	/**
	 * Backs the left menu; each row view is tagged with its value string, which the item click
	 * handler parses to pick a fragment.
	 */
	public class MyAdapter extends BaseAdapter
	{
		Context mContext;
		String[] mStrArray;
		String[] mValArray;
		public MyAdapter(Context context,String[] strings, String[] valArray)
		{
			mContext = context;
			mStrArray = strings;
			mValArray = valArray;
		}
		
		@Override
		public int getCount() {
			return mStrArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mStrArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null)
			{
				// A recycled convertView is relabelled and re-tagged below, so its tag always
				// matches the current position.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.settings_menu_item,null);
			}
			TextView txt = (TextView)convertView.findViewById(R.id.settings_title);
			txt.setText(mStrArray[position]);
			txt.setMaxLines(2);

			convertView.setTag(mValArray[position]);
			
			return convertView;
		}

	}
	
	/**
	 * Handles two actions: a settings-changed notice that triggers updateWSettings, and a push
	 * result for a settings command sent to a device.
	 */
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("HEALTH_CURRENT_WSETTINGS_ACTION".equals(intent.getAction())) {
				HealthDayLog.i(TAG, "currentWSettings change ======>");
				updateWSettings();
			}else if("SHY.PUSH.MSG_INTENT".equals(intent.getAction())) {
				// Missing extras default to 0, and a missing result is then treated as success.
				int did = intent.getIntExtra("SHY.PUSH.MSG_DID", 0);
				int result = intent.getIntExtra("SHY.PUSH.MSG_RESULT", 0);
				int seqnum = intent.getIntExtra("SHY.PUSH.MSG_SEQNUM", 0);
				int type = intent.getIntExtra("SHY.PUSH.MSG_TYPE", 0);
				HealthDayLog.i(TAG, "MyReceiver=did=" + did + ", result=" + result + ", seqnum=" + seqnum + ", type=" + type);
				// Aborting only has an effect on an ordered broadcast, where it stops
				// lower-priority receivers. It runs before the did check, so it also applies to
				// messages for other devices.
				abortBroadcast();
				if (mDid == did) {
					if (result == 0) {
						String s = getString(R.string.set_success);						
						switch(type) {
						case 19:
							showToast(getString(R.string.timer_hr_pref_title) + s);
							break;
						case 16:
							showToast(getString(R.string.timer_pe_pref_title) + s);
							break;
						case 18:
							showToast(getString(R.string.timer_locate_pref_title) + s);
							break;
						case 17:
							showToast(getString(R.string.sleep_detect_timer_set_ok) + s);
							break;
						case 13:
							showToast(getString(R.string.speed_dial) + s);
							break;
						case 12:
							showToast(getString(R.string.sedentary_reminder) + s);
							break;
						case 14:
							showToast(getString(R.string.emergency_phone) + s);
							break;
						// The leave-message fragment's dialog is closed here directly, because
						// updateByMqttMsg has no case for index 10.
						case 42:
							Toast.makeText(DeviceSettingsActivity.this, "留言联系人" + s, Toast.LENGTH_SHORT).show();
							if (mLeaveMsgSettingsFragment != null) {
								mLeaveMsgSettingsFragment.dismissDialog();
								mLeaveMsgSettingsFragment.updateSdSummary();
							}
							break;
						}
					} else {
						showToast(R.string.set_fail);
					}
					
					// Runs for success and failure alike; passing the message type makes the reply
					// call updateByMqttMsg, which closes the matching fragment's dialog.
					queryWebSettings(mDid, type);
				}
			}
		}
	}
}
