/*
 * Lists the stored daily reports of one member at a time, chosen from a member spinner in the
 * actionbar. onCreate needs a current user from HealthDayService. It takes the device from the
 * DEV_DID extra or falls back to that user's device, then binds all members to the spinner. The
 * spinner adapter selects the matching member once, and each selection swaps the report cursor
 * behind the list. Tapping a row opens DailyReportActivity with the row id, and a long-press
 * offers delete; both cursors stay open for their views until onDestroy.
 */
package com.teldatix.guardiancloud;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldatix.guardiancloud.bean.DailyReport;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;

public class DailyReportListActivity extends BaseActivity  implements AdapterView.OnItemClickListener {
	private static final String TAG = "DailyReportListActivity";
	private Cursor mCursorMember;
	private Cursor mCursorDaily;
	Spinner selectSpinner;
	ListView listView;
	int selectDid = 0;
	private LayoutInflater mFactory;
	
	@Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
        switch (item.getItemId()) 
        {
        	case R.id.list_item_delete:
    			// Column 0 of the long-pressed row is taken as the record id to delete.
    			Cursor cursor = (Cursor)listView.getAdapter().getItem(menuInfo.position);
            	HealthControl.getInstance().deleteDailyById(cursor.getInt(0));
            	return true;
        	default:
        		break;
        }
        
        return super.onContextItemSelected(item);
    }
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.context_menu, menu);
        
    }
	
	@Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        Log.d(TAG, "onItemClick, id is " + id);
        Intent intent = new Intent();
        intent.setClass(this, DailyReportActivity.class);
        Bundle bundle = new Bundle();
        // id is the row id CursorAdapter reads from the cursor's _id column; only daily_ID is
        // sent, so back on the report screen just finishes.
        bundle.putLong("daily_ID", id);
        intent.putExtras(bundle);
        startActivity(intent);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		TextView titleView;
		super.onCreate(savedInstanceState);
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.healthday_list_layout);
		
		//actionbar
        View actionbarView = initActionbar(R.layout.custom_actionbar_select_layout);        
        titleView = (TextView) actionbarView.findViewById(R.id.custom_actionbar_title);
        titleView.setText(R.string.daily_push);
        
        ImageView backButton = (ImageView)actionbarView.findViewById(R.id.custom_actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                backToWhere();
            }
        });
        
        selectSpinner = (Spinner) actionbarView.findViewById(R.id.select_sp);
        HealthDayService mService = HealthDayService.getInstance();
		MemberBean currentUser = null;
		// No service or no current user closes the screen before any list is set up.
		if (mService != null && mService.getCurrentUser() != null) {
			currentUser = mService.getCurrentUser();
		}
		
		if (currentUser == null) {
        	finish();
        	return;
        }
		
		// A missing extra or 0 falls back to the current user's device.
		selectDid = getIntent().getIntExtra("DEV_DID", 0);
		if (selectDid == 0) {
			selectDid = currentUser.getDid();
        }
        
        listView = (ListView) findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(this);
        // A long-press on a row then opens the menu inflated in onCreateContextMenu.
        registerForContextMenu(listView);
		
        mCursorMember = HealthControl.getInstance().getMembers();
        selectSpinner.setAdapter(new CursorSpinnerAdapter(this, mCursorMember));
        //设置点击事件
        selectSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
        	// Fires for the spinner's first selection and for the one set by the adapter, so the
        	// list fills without user action. The old report cursor is closed before the new one
        	// replaces it.
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		Cursor cursor = (Cursor)parent.getAdapter().getItem(position);
        		MemberBean mb = new MemberBean(cursor);

                if (mCursorDaily != null) {
        			mCursorDaily.close();
        		}
        		mCursorDaily = HealthControl.getInstance().getDailyReport(mb.getDid());
        		listView.setAdapter(new TaskCursorAdapter(DailyReportListActivity.this, mCursorDaily));
        	}

        	public void onNothingSelected(AdapterView<?> parent) {

        	}
        });
		
        
    }
    
	
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	if (mCursorDaily != null) {
			mCursorDaily.close();
		}
		
		if (mCursorMember != null) {
			mCursorMember.close();
		}  
    }   
    class CursorSpinnerAdapter extends CursorAdapter {
    	/**
    	 * Makes the jump to selectDid happen only once; without it, binding the matching row
    	 * again, e.g. in the dropdown, could reselect it over a member the user picked.
    	 */
    	boolean doneFlag = false;
		public CursorSpinnerAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = mFactory;
			return inflater.inflate(R.layout.ab_spinner_layout, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MemberBean mb = new MemberBean(cursor);
						
			// E.g. with selectDid 5 and member rows for devices 2 and 5, the spinner moves to
			// position 1 when that row is first bound.
			if (doneFlag == false && mb.getDid() == selectDid) {
				doneFlag = true;
				selectSpinner.setSelection(cursor.getPosition());			
			}
			
			((TextView) view).setText(mb.getName());
		}
	}
    
    class TaskCursorAdapter extends CursorAdapter {		

		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Each row shows the report's formatted datetime and its status.
			DailyReport dailyRecord = new DailyReport(cursor);
			
			TextView dateTView = (TextView) view.findViewById(R.id.health_data_item_date);
			TextView dataTView = (TextView) view.findViewById(R.id.health_data_item_data);
			
			dateTView.setText(Util.formatDate(context,dailyRecord.getDatetime()));
			dataTView.setText(dailyRecord.getStatus());
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = mFactory;
			return inflater.inflate(R.layout.daily_listview_item_layout, parent, false);
			
		}
	}
	
	/**
	 * Starts HealthMonitorActivity and closes this screen on every call, whichever member was
	 * shown.
	 */
	public void backToWhere() {
		Intent intent = new Intent();
		intent.setClass(this, HealthMonitorActivity.class);
		
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so that it too goes to HealthMonitorActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToWhere();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
