/*
 * Shows the action-record fragment under a titled action bar. It also keeps a static map from
 * device id to member in step with the local members table. onCreate fills the map and registers a
 * ContentObserver on the members URI. Each change notice restarts a 500 ms delay on mHandler, and
 * the map is rebuilt when the delay ends. onDestroy unregisters the observer.
 */
package com.teldatix.guardiancloud.envoy;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.envoy.fragment.ActionRecordFragment;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.util.HashMap;

public class EnvoyServiceActivity extends BaseActivity {
	private static final String TAG = "EnvoyServiceActivity";
	TextView mABTitle;
	private FragmentManager fragmentManager;// 对fragment进行管理
	ActionRecordFragment mActionRecordFragment = null;
	
	MemberBean member = null;
	/**
	 * Static, so it is shared by every instance and readable without a reference to this activity.
	 * Keys are dids, so members sharing a did keep only the last row read. The 10 is only an
	 * initial capacity.
	 */
	public static HashMap<Integer, MemberBean> bitMemberMap = new HashMap<Integer, MemberBean>(
			10);

	public void updateBitMember() {
		// Cleared first so members deleted from the table drop out of the map.
		bitMemberMap.clear();
		Cursor mCursorMember = HealthControl.getInstance()
				.getMembers();
		if (mCursorMember != null) {
			while (mCursorMember.moveToNext()) {
				MemberBean mBean = new MemberBean(mCursorMember);
				bitMemberMap.put(mBean.getDid(), mBean);
			}
			mCursorMember.close();
		}
	}
	private static final int MSG_MEMBER_UPDATE = 1;
	
	/**
	 * 注册ContentObserver观察者对象
	 */
	public void registObserver() {
		getContentResolver().registerContentObserver(
				HealthSettings.Members.CONTENT_URI, true, mMemberObserver);
	}

	/**
	 * 取消注册ContentObserver观察者对象
	 */
	public void unRegistObserver() {
		getContentResolver().unregisterContentObserver(mMemberObserver);
	}
	/**
	 * Registered with notifyForDescendants true, so changes under child URIs of the members URI
	 * also trigger it.
	 */
	private final ContentObserver mMemberObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			// Removing the pending message before re-posting merges a burst of changes into one
			// rebuild, 500 ms after the last change.
			mHandler.removeMessages(MSG_MEMBER_UPDATE);
			mHandler.sendEmptyMessageDelayed(MSG_MEMBER_UPDATE, 500);
		}
	};
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the thread that constructs
	 * the activity, and the rebuild happens there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MEMBER_UPDATE:
				updateBitMember();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.envoy_service_layout);
		updateBitMember();
		View ab = initActionbar(R.layout.custom_actionbar_layout);
		
		mABTitle  =  (TextView)ab.findViewById(R.id.custom_actionbar_title);
		mABTitle.setText(R.string.envoy_service_record);

		final ImageView mABBack = (ImageView) ab.findViewById(R.id.custom_actionbar_back);
		mABBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 得到fragment的管理器
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		mActionRecordFragment = new ActionRecordFragment();
		fragmentTransaction.replace(R.id.content, mActionRecordFragment);
		fragmentTransaction.commit();
		
		registObserver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegistObserver();
	}
}
