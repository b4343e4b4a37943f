/*
 * Hosts the health management fragment below a custom action bar that holds a spinner of members
 * read from a cursor. The DEVICEID extra preselects the member with the matching IMEI, and only
 * the first time the adapter binds that row. Later spinner choices replace member and
 * selectDeviceId. onResume shows the spinner only when the cursor has rows, and onDestroy closes
 * the cursor the adapter reads from.
 */
package com.teldatix.guardiancloud;

import android.content.Context;
import android.content.Intent;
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

import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.fragment.HealthManagerFragment;
import com.teldatix.guardiancloud.healthdb.HealthControl;

/**
 * @Description: 健康管理界面类
 */	
public class HealthManagerActivity extends BaseActivity{
	private static final String TAG = "HealthManagerActivity";

	private FragmentManager fragmentManager;
	HealthManagerFragment mHealthManagerFragment = null;

	TextView mABTitle;
	Spinner selectSpinner;
	private Cursor mCursor;
	/**
	 * Starts as the DEVICEID extra, which may be null, and is overwritten by each spinner
	 * selection.
	 */
	String selectDeviceId = null;
	MemberBean member = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HealthDayLog.i(TAG, "onCreate()");
		setContentView(R.layout.frame_content);
		
		Intent intent =getIntent();
		selectDeviceId = intent.getStringExtra("DEVICEID");

		// The activity owns this cursor and closes it in onDestroy; the spinner adapter reads rows
		// from it.
		mCursor = HealthControl.getInstance().getMembers();
		View v = initActionbar(R.layout.custom_actionbar_select_layout);
		mABTitle = ((TextView) v.findViewById(R.id.custom_actionbar_title));
		mABTitle.setText(R.string.health_manager);
		ImageView mBtBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
		mBtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HealthManagerActivity.this.finish();
			}
		});
		selectSpinner = (Spinner) v.findViewById(R.id.select_sp);
		
		// 使用FragmentManager管理Fragment
		fragmentManager = getSupportFragmentManager();
		// 开启一个transaction
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();

		mHealthManagerFragment = new HealthManagerFragment();
		transaction.replace(R.id.content, mHealthManagerFragment);
		transaction.commit();
		
		// The adapter is created after selectDeviceId is read, because bindView compares each row
		// against it.
		selectSpinner.setAdapter(new CursorSpinnerAdapter(HealthManagerActivity.this, mCursor));
		selectSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){  
	        @Override  
	        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {  
	        	HealthDayLog.i(TAG, "onItemSelected===position="+position);
	        	// CursorAdapter.getItem returns the cursor moved to that position, so MemberBean
	        	// is built from the selected row.
	        	Cursor cursor = (Cursor)adapterView.getAdapter().getItem(position);
	    		member = new MemberBean(cursor);
	    		selectDeviceId = member.getImei();
	        }  
	          
	        @Override  
	        public void onNothingSelected(AdapterView<?> arg0) {  
	        }  
	    });  
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cursor with no members hides the spinner; a null cursor leaves its visibility
		// unchanged.
		if(mCursor != null) {
			if(mCursor.getCount() > 0)
				selectSpinner.setVisibility(View.VISIBLE);
			else
				selectSpinner.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
	}

	/**
	 * @Description:	成员选择下拉框适配器类
	 */
	class CursorSpinnerAdapter extends CursorAdapter {
		private LayoutInflater mFactory;
		/**
		 * Makes the preselection happen once, so later rebinding of that row does not override the
		 * user's choice. For example, if DEVICEID matches row 2, the first bind of row 2 calls
		 * setSelection(2) and sets the flag.
		 */
		boolean doneFlag = false;

		public CursorSpinnerAdapter(Context context, Cursor c) {
			super(context, c);
			mFactory = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// bindView casts the inflated root to TextView, so this layout's root must be a
			// TextView.
			int resource = R.layout.ab_spinner_layout;
			View view = mFactory.inflate(resource, parent, false);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MemberBean member = new MemberBean(cursor);
			// 首次绑定到传入的设备时选中该项
			if (doneFlag == false && member.getImei().equals(selectDeviceId)) {
				doneFlag = true;
				selectSpinner.setSelection(cursor.getPosition());
			}
			((TextView) view).setText(member.getName());
		}
	}
	
}
