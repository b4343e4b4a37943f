/*
 * Lets the user pick a member from an action-bar spinner backed by the local members Cursor. It
 * then fetches that member's device-user data from the app server. On startup the current service
 * user's row is preselected and the map-selection fragment is added. Each spinner selection posts
 * a request carrying the member's did. A status-0 reply is parsed into a MemberBean, written to
 * the local database and passed to the fragment. onResume repeats the fetch once a member has been
 * chosen. The cursor is shared by the adapter and closed only in onDestroy.
 */
package com.teldatix.guardiancloud.envoy;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.envoy.fragment.EnvoyMapSelectFragment;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特使管理
 * 
 */
public class EnvoyManagerActivity extends BaseActivity {
	private static final String TAG = "EnvoyManagerActivity";
	TextView mABTitle;
	/**
	 * fragment
	 */
	private FragmentManager fragmentManager;// 对fragment进行管理
	EnvoyMapSelectFragment mEnvoyMapSelectFragment = null;
	Spinner selectSpinner;// 老人选择
	CursorSpinnerAdapter mCursorSpinnerAdapter;
	/**
	 * Owned by this activity: the spinner adapter reads from it until onDestroy closes it.
	 */
	private android.database.Cursor mCursorMember;
	private LayoutInflater mFactory;
	/**
	 * Stays -1 when there is no current user or its imei is not in the cursor; the spinner then
	 * keeps its default first row.
	 */
	int mSelectPosition = -1;
	/**
	 * Null until the spinner first reports a selection; onResume uses it as the sign that a fetch
	 * has already happened.
	 */
	MemberBean member = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.d(TAG, "-->onCreate" );
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.envoy_manager_layout);
		// 得到fragment的管理器
		fragmentManager = getSupportFragmentManager();
		
		View ab = initActionbar(R.layout.custom_actionbar_select_layout);
		
		mABTitle  =  (TextView)ab.findViewById(R.id.custom_actionbar_title);
		mABTitle.setText(R.string.select_special_envoy);
		mABTitle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		final ImageView mABBack = (ImageView) ab.findViewById(R.id.custom_actionbar_back);
		mABBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// /////////////////////////老人选择/////////////////////////////////
		mCursorMember = HealthControl.getInstance().getMembers();

		HealthDayService hds = HealthDayService.getInstance();
		if (hds != null) {
			MemberBean mb = hds.getCurrentUser();
			if (mb != null) {
				// The scan moves the cursor before the adapter is built; CursorAdapter positions
				// the cursor itself for each row it draws.
				mSelectPosition = getSelectPosition(mCursorMember, mb.getImei());
			}
		}
		selectSpinner = (Spinner) ab.findViewById(R.id.select_sp);
		mCursorSpinnerAdapter = new CursorSpinnerAdapter(this, mCursorMember);
		selectSpinner.setAdapter(mCursorSpinnerAdapter);
		selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor cursor = (Cursor) parent.getAdapter()
						.getItem(position);
				member = new MemberBean(cursor);
				updateMember(member);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Set after the listener is attached, so the selected row goes through onItemSelected and
		// triggers the server fetch.
		if (mSelectPosition >= 0) {
			selectSpinner.setSelection(mSelectPosition);
		}
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// successGetDevUserInfo checks this field for null, so a reply arriving before it is set
		// only updates the database.
		mEnvoyMapSelectFragment = new EnvoyMapSelectFragment(null);
		fragmentTransaction.replace(R.id.content, mEnvoyMapSelectFragment);
		fragmentTransaction.commit();
	}
	
	/**
	 * Walks forward from the cursor's current position and returns the position of the first row
	 * whose imei equals the argument. It rewinds to the first row on a match. For rows with imeis
	 * A, B, C and argument B it returns 1. A null cursor, a null argument or no match gives -1.
	 */
	public int getSelectPosition(Cursor c, String imei) {
		if (c != null) {
			int posi = -1;
			while (c.moveToNext()) {
				MemberBean mbean = new MemberBean(c);
				if (mbean.getImei().equals(imei)) {
					posi = c.getPosition();
					c.moveToFirst();
					return posi;
				}
			}
		}
		return -1;
	}

	/**
	 * One spinner row per member; each row shows only the member's name.
	 */
	class CursorSpinnerAdapter extends CursorAdapter {
		public boolean doneFlag = false;

		public CursorSpinnerAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mFactory.inflate(R.layout.ab_spinner_layout, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The cast requires the root of ab_spinner_layout to be a TextView.
			MemberBean mb = new MemberBean(cursor);
			((TextView) view).setText(mb.getName());
		}
	}
	
	public void updateMember(MemberBean member) {
		getDevUserInfo(member);
	}

	/**
	 * Synchronized, but the request is asynchronous, so this only serializes building and posting
	 * it. Request type 150 goes in the head from getBaseJson and {did} in the body. If the JSON or
	 * entity cannot be built, the error is logged and nothing is sent.
	 */
	public synchronized void getDevUserInfo(MemberBean member) {
		HealthDayLog.i(TAG, "getDevUserInfo()");
		String jsonData = null;
		try {
			// 构造JSON head部分
			JSONObject obj = HealthDayApplication
					.getBaseJson(150);
			// 构造JSON body部分
			JSONObject body = new JSONObject();
			body.put("did", member.getDid());

			obj.put("body", body);
			jsonData = obj.toString();
			HealthDayLog.i(TAG, "==getDevUserInfo=jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(this, Util.URI_APP_SERVER, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// An empty reply body is ignored, with no log or toast.
						if (responseBody.length > 0) {
							HealthDayLog.i(TAG, "getDevUserInfo==onSuccess===="
									+ new String(responseBody));
							try {
								JSONObject json = new JSONObject(new String(
										responseBody));
								int status = json.getInt("status");
								// Status 0 is success. Any other status goes to handleStatus.
								if (status == 0) {
									JSONObject j = json.getJSONObject("body");
									// updateMember finds the local row by its id, which the server's
									// record lacks
									j.put("id", member.getId());
									successGetDevUserInfo(j);
								} else {
									handleStatus(status);
								}
							} catch (JSONException e) {
								HealthDayLog
										.e(TAG, "========e1===" + e.toString());
								// Parse errors are shown to the user together with the exception
								// text.
								showToast(EnvoyManagerActivity.this
										.getString(
												R.string.data_parsing_exception)
										+ e.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,
								"==onFailure====" + error.toString());
						// Any transport failure or error HTTP status shows the generic network
						// error toast.
						showToast(R.string.network_connect_error_txt);
					}
				});
	}

	/**
	 * fastjson maps the body's keys onto MemberBean properties. Any exception from parsing, the
	 * database update or the fragment call is only logged, so a failed update leaves the fragment
	 * unchanged.
	 */
	public void successGetDevUserInfo(JSONObject json) {
		if(json!=null){
			MemberBean member;
			try {
				member = JSON.parseObject(json.toString(), MemberBean.class);
				HealthControl.getInstance().updateMember(member);
				
				if(mEnvoyMapSelectFragment!=null)mEnvoyMapSelectFragment.updateSelectedMem(member);
			} catch (Exception e) {
				HealthDayLog.e(TAG, "===successSyncTrainList error===" + e.toString());
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		HealthDayLog.d(TAG, "-->onResume" );
		// Rebuilds the bean from the spinner's currently selected row rather than reusing the
		// field, then fetches again so returning to this screen refreshes that member's server
		// data.
		if(member!=null){
			Cursor cursor = (Cursor) selectSpinner.getAdapter()
					.getItem(selectSpinner.getSelectedItemPosition());
			member = new MemberBean(cursor);
			HealthDayLog.d(TAG, "-->onResume===>"+member.getName());
			updateMember(member);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HealthDayLog.d(TAG, "-->onDestroy" );
		// The only place the members cursor is closed.
		if (mCursorMember != null) {
			mCursorMember.close();
		}
	}
}
