/*
 * Lists the sleep records stored for the device mDid and lets the user open or delete them.
 * initView builds the action bar and sets the content view, then initData queries HealthControl
 * for rows with did=mDid and binds them through TaskCursorAdapter. Tapping a row opens
 * HealthSleepNewChart with its id when the row holds sleep data, and the context menu deletes a
 * single row. The action bar's delete button offers deleting every row of the device, or those up
 * to the end of a date picked in a DatePickerDialog and kept in mYear, mMonth and mDay.
 */
package com.teldatix.guardiancloud;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatix.guardiancloud.bean.DataSl;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.util.Calendar;
import java.util.Date;

public class SleepListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener{

	/**
	 * These ids are passed to showDialog and dispatched by onCreateDialog and onPrepareDialog.
	 */
	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	
	ListView listView;
	private Cursor mCursor;
	
	/**
	 * Index chosen in the delete dialog: 0 deletes all of the device's rows and 1 deletes up to
	 * the picked date.
	 */
	int userSelectId = 0;
	/**
	 * Index chosen in the view dialog, handed to updateQuery when OK is pressed.
	 */
	int viewTypeSelectId = 0;
	
	/**
	 * Date for ranged deletion: initData sets it to today, the date picker overwrites it, and the
	 * delete dialog's OK reads it.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;

    private LayoutInflater mFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first because it calls setContentView, and initData then looks up the
		// list view in that layout.
		initView();
		initData();
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if(item.getItemId() == R.id.list_item_delete)
        {
        	// The adapter's item is the shared cursor moved to the long-pressed row, and its
        	// column 0 is taken as the row id.
        	Cursor cursor = (Cursor) listView.getAdapter().getItem(info.position);
        	HealthControl.getInstance().deleteSleepById(cursor.getInt(0));
            return true;
        }

        return super.onContextItemSelected(item);
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
        
        // A custom header with the sleep icon and title replaces a plain menu title; mFactory is
        // set in initView.
        View view = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
    	((ImageView)view.findViewById(R.id.header_icon)).setImageResource(R.drawable.icon_title_sleep);
        TextView titleTextView = (TextView)view.findViewById(R.id.header_time);
        if(titleTextView != null)
        	titleTextView.setText(R.string.health_sleep_item_txt);
        menu.setHeaderView(view);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		Cursor cursor = (Cursor) listView.getAdapter().getItem(pos);
		DataSl sleepData = new DataSl(cursor);
		Bundle bundle = new Bundle();
		// id is the adapter's row id, which CursorAdapter reads from the cursor's _id column; the
		// chart screen receives it under "ID".
		bundle.putLong("ID", id);
		
		Intent intent = new Intent();
		//判断对应的数据是否为空
		if(sleepData.getSleepData() == null || sleepData.getSleepData().length() <= 0)
			return;
			
		// Reached only when the row's sleep data string is non-empty; otherwise the click does
		// nothing.
		intent.setClass(this, HealthSleepNewChart.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private Dialog CreateDelSelectDialog() {
		String[] select_items = this.getResources().getStringArray(
				R.array.data_delete_item_menu);

		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon_title_sleep)
				.setTitle(R.string.action_delete)
				.setSingleChoiceItems(select_items, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								userSelectId = whichButton;

								// The picked date reaches mYear, mMonth and mDay only through
								// mDateSetListener, so cancelling the picker leaves the earlier
								// date for OK to use.
								if (whichButton == 1) {
									// 如果选择的是时间段，那么需要显示日期选择框
									showDialog(DATE_DIALOG_ID);
								}
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								if (userSelectId == 0) {
									// The _id>0 term matches every row with a positive id, so all
									// of this device's rows go.
									HealthControl
											.getInstance()
											.deleteData(
													HealthSettings.Sleep.CONTENT_URI,
													"_id>0 and did="
															+ mDid);
								} else if (userSelectId == 1) {
									// Example: if deldate is T ms, the bound is T + 86,399,999,
									// and the strict "<" keeps any row whose datetime equals or
									// exceeds that bound.
									Date deldate = Util.getDate(mYear, mMonth,mDay);
									
									// delete everything up to the end of the selected day
									HealthControl
											.getInstance()
											.deleteData(
													HealthSettings.Sleep.CONTENT_URI,
													"datetime<"
															+ (deldate.getTime() + 86400000L - 1L)
															+ " and did="
															+ mDid);
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
							}
						}).create();
	}


	private Dialog CreateViewSelectDialog(){
		String[] sel_items = this.getResources().getStringArray(R.array.data_view_item_menu);
		
		return new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon_title_sleep)
			.setTitle(R.string.action_view)
			.setSingleChoiceItems(sel_items, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					viewTypeSelectId = whichButton;
				}
			})
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Uses the index last picked, or 0 if none was ever picked, since
					// viewTypeSelectId is never reset.
					updateQuery(viewTypeSelectId);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
	}
	
	private void updateQuery(int flag){
	}
	
    private DatePickerDialog.OnDateSetListener mDateSetListener
    	= new DatePickerDialog.OnDateSetListener() {
        // This only stores the chosen date; nothing is deleted until the delete dialog's OK is
        // pressed.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
        }
    };

	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity keeps each dialog created here and reuses it on later showDialog calls, so
		// per-show state is reset in onPrepareDialog.
		switch (id) {
		case DELETE_DIALOG_ID:
			return CreateDelSelectDialog();
		case VIEW_DIALOG_ID:
			return CreateViewSelectDialog();
		case DATE_DIALOG_ID:
	        return new DatePickerDialog(this,mDateSetListener,mYear, mMonth, mDay);
		}
		
		return null;
	}

	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DELETE_DIALOG_ID:
            // Resetting to -1 each time the delete dialog opens means pressing OK without picking
            // an item deletes nothing, because neither branch of the OK handler matches -1. The
            // reused list's check mark is cleared too, so it does not show the previous choice.
            userSelectId = -1;
            ListView choiceList = ((AlertDialog) dialog).getListView();
            choiceList.clearChoices();
            choiceList.invalidateViews();
            break;
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            break;
        }
    }
	
	private void initData() {
		
		// Only rows whose did equals mDid are listed; the cursor stays open until onDestroy.
		mCursor  = HealthControl.getInstance().getDataByURI( "did="+mDid, HealthSettings.Sleep.CONTENT_URI);
		
		listView = (ListView)findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(this);
		listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		// A long press then builds the menu in onCreateContextMenu, and the choice reaches
		// onContextItemSelected.
		registerForContextMenu(listView);
		
        // The deletion date defaults to today until the picker changes it.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	private void initView() {
		View customActionbar = initActionbar(R.layout.custom_actionbar_list_layout);
        ((TextView)customActionbar.findViewById(R.id.custom_actionbar_title)).setText(R.string.health_sleep_item_txt);
        ((ImageView)customActionbar.findViewById(R.id.custom_actionbar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        ((TextView)customActionbar.findViewById(R.id.custom_actionbar_menu_1)).setVisibility(View.GONE);
        ((TextView)customActionbar.findViewById(R.id.custom_actionbar_menu_2)).setText(R.string.action_delete);
        ((TextView)customActionbar.findViewById(R.id.custom_actionbar_menu_2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DELETE_DIALOG_ID);
			}
		});
        ((ImageView)customActionbar.findViewById(R.id.custom_actionbar_menu_3)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showSyncSelectDialog(SleepListActivity.this, 6);
			}
		});
        
        mFactory = LayoutInflater.from(this);
        
        setContentView(R.layout.healthday_list_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor opened in initData is closed here.
        mCursor.close();
    }

	class TaskCursorAdapter extends CursorAdapter {

		String mDataItem;
		Calendar cal;
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			mDataItem = context.getResources().getString(R.string.sleep_quality_uint);
			cal = Calendar.getInstance();
		}

		/**
		 * Divisors that turn milliseconds into minutes (1000 × 60), minutes into hours, and hours
		 * into days.
		 */
		final int millisUnit = 1000;
	    final int timeUnit = 60;
	    final int dayOfHoursUnit = 24;
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
	        int sleepValue = cursor.getInt(cursor.getColumnIndex("quiet"));       
	        long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
	        int showTips = cursor.getInt(cursor.getColumnIndex("maxhr"));
	        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
	        // Example: a duration of 95,400,000 ms gives 1590 minutes and 26 hours, so days is 1,
	        // hours is 26 % 24 = 2 and minutes is 1590 % 60 = 30.
	        long minutes = duration/(long)(millisUnit*timeUnit);
	        long hours = minutes/timeUnit;
	        long days = hours/dayOfHoursUnit;
	        hours = hours%dayOfHoursUnit;
	        minutes = minutes%timeUnit;
	        
	        Log.i("MIN","======min=days="+days+", ==hours="+hours+", ==minutes=="+minutes);
	        
	        String day = "";
	        String hour = "";
	        String min = "";
	        // Each part is empty when zero, uses the singular string when one, and otherwise uses
	        // the plural string with the number filled in.
	        if(days == 0)
	        	day = "";
	        else if (days == 1)
				day = context.getString(R.string.day);
			else 
				day = context.getString(R.string.days, Long.toString(days));
	        
	        if(hours == 0)
	        	hour = "";
	        else if (hours == 1)
	            hour = context.getString(R.string.hour);
	        else
	            hour = context.getString(R.string.hours, Long.toString(hours));
	        
	        if(minutes == 0)
	        	min = "";
	        else if (minutes == 1)
				min = context.getString(R.string.minute);
			else
				min = context.getString(R.string.minutes, Long.toString(minutes));
	        
	        ImageView  image = (ImageView)view.findViewById(R.id.health_data_item_img);
	        image.setImageResource(R.drawable.icon_title_sleep);
	        
	        
	        TextView dateTv = (TextView) view.findViewById(R.id.health_data_item_date);
	        TextView dataTv = (TextView) view.findViewById(R.id.health_data_item_data);
	        TextView tips =  (TextView) view.findViewById(R.id.health_data_item_tip);
	        // The tip shows only when the row's maxhr column is zero.
	        if(showTips != 0)
	        	tips.setVisibility(View.GONE);
	        else
	        	tips.setVisibility(View.VISIBLE);
	        
	        // The text is the date from Util.formatDateTime followed by the day, hour and minute
	        // parts joined directly.
	        dateTv.setText(Util.formatDateTime(context, datetime, "  ")+"  "+day+hour+min);
	        // mDataItem, read once in the constructor, is the format string that receives the
	        // quiet column's value.
	        dataTv.setText(String.format(mDataItem, sleepValue));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// With attachToRoot false, the ListView attaches the row itself, while parent only
			// supplies layout parameters.
			return mFactory.inflate(R.layout.data_listview_item_layout, parent, false);
		}
		
	}
	
}
