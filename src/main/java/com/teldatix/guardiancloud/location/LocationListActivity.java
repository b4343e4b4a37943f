/*
 * Lists the stored location records for one device, lets the user filter them by detection type
 * and delete them one at a time or in bulk, and opens the map screen on Back. onCreate loads every
 * row whose did equals mDid into a cursor that TaskCursorAdapter shows. The view dialog swaps in a
 * filtered cursor through updateQuery. The delete dialog builds a where clause from the chosen
 * option and passes it to HealthControl. The date picker writes mYear, mMonth and mDay, and the
 * delete dialog reads them when its third option is confirmed, so the date must be picked before
 * OK is pressed.
 */
package com.teldatix.guardiancloud.location;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.util.Calendar;

public class LocationListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private static final String TAG = "LocationListActivity";
	ListView listView;
	/**
	 * The cursor that currently backs the list. updateQuery closes the previous one before
	 * replacing it, and onDestroy closes whichever one is current.
	 */
	private Cursor mCursor;
	/**
	 * Index checked in the delete dialog, from 0 to 2. onPrepareDialog sets it to -1, which
	 * matches no branch of the OK handler, so OK deletes nothing until an option is tapped.
	 */
	int userSelectId = 0;
	/**
	 * Index checked in the view dialog, starting at 0. It is not reset between showings, so
	 * pressing OK without tapping again reapplies the previous filter.
	 */
	int viewTypeSelectId = 0;

	private LayoutInflater mFactory;
	
	private static final String ID = "locatin_id";
	private static final String LAT = "locatin_lat";
	private static final String LOC = "locatin_loc";

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id)
	{
		Log.d(TAG, "onItemClick, id is " + id);
		// The adapter's getItem moves its cursor to row pos and returns it, so the column reads
		// below come from the tapped row.
		Cursor cursor = (Cursor) listView.getAdapter().getItem(pos);
		
		double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
		double loc = cursor.getDouble(cursor.getColumnIndex("longitude"));
		if (lat > -999) {

		} else {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		/*---- Back button ----*/
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToWhere();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts BaiduMapActivity with the device id under DEV_DID, then finishes this activity so it
	 * is not left on the back stack. The action-bar back arrow only calls finish() and does not
	 * take this path.
	 */
	public void backToWhere()
	{
		Intent intent = new Intent();
		intent.setClass(this, BaiduMapActivity.class);
		intent.putExtra("DEV_DID", mDid);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == R.id.list_item_delete) {
			// info.position is the long-pressed row, and getItem moves the shared cursor there
			// before _id is read.
			Cursor cursor = (Cursor) listView.getAdapter().getItem(info.position);
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			HealthControl.getInstance().deleteLocationByID(_id);
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		getMenuInflater().inflate(R.menu.context_menu, menu);

		// The header view, with the location icon and title, replaces a plain menu title. The null
		// check lets a layout that lacks header_time still work.
		View headerView = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		ImageView imageView = (ImageView) headerView.findViewById(R.id.header_icon);
		imageView.setImageResource(R.drawable.icon_main_location);;
		TextView v = (TextView) headerView.findViewById(R.id.header_time);
		if (v != null) {
			v.setText(R.string.sport_location_item_txt);
		}
		menu.setHeaderView(headerView);
	}

	/**
	 * Ids for the managed dialogs: showDialog passes them, and onCreateDialog and onPrepareDialog
	 * switch on them.
	 */
	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;

	/**
	 * Single-choice dialog with three bulk deletes, each limited to did=mDid. Option 0 removes
	 * rows whose type is not 1, option 1 removes every row (_id>0), and option 2 removes rows
	 * whose datetime falls before the end of the picked day.
	 */
	private Dialog CreateDelSelectDialog()
	{
		String[] listItems = getResources().getStringArray(R.array.locate_delete_item_menu);
		return new AlertDialog.Builder(LocationListActivity.this).setIcon(R.drawable.distance_orange)
				.setTitle(R.string.action_delete)

				.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener()/*-- 选中列表事件监听 --*/
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						userSelectId = whichButton;
						// Choosing the third option opens the date picker at once. The picked date
						// lands in mYear, mMonth and mDay, which the OK handler reads later.
						if (userSelectId == 2) {
							showDialog(DATE_DIALOG_ID);
						}
					}
				})
				.setPositiveButton(android.R.string.ok, /* 设置确定按钮 */
						new DialogInterface.OnClickListener()
						{
							/* 单击事件 */
							public void onClick(DialogInterface dialog, int whichButton)
							{
								if (userSelectId == 0) {
									// The adapter labels type 1 as GPS and types 2 and 3 as LBS,
									// so this clause clears the non-GPS rows.
									HealthControl.getInstance().deleteData(HealthSettings.Locations.CONTENT_URI,
											"type<>1 and did=" + mDid);
								} else if (userSelectId == 1) {
									HealthControl.getInstance().deleteData(HealthSettings.Locations.CONTENT_URI,
											"_id>0" + " and " + "did=" + mDid);
								} else if (userSelectId == 2) {
									Util.getDate(mYear, mMonth, mDay);
									// The bound is the picked date's timestamp plus 24*60*60*1000
									// = 86,400,000 ms, the start of the next day, and "<"
									// excludes the bound itself.
									long curDate = Util.getDate(mYear, mMonth, mDay).getTime();

									HealthControl.getInstance().deleteData(HealthSettings.Locations.CONTENT_URI,
											"datetime<" + (curDate + 24 * 60 * 60 * 1000)
													+ " and " + "did=" + mDid);
								}
							}
						})
				.setNegativeButton(android.R.string.cancel, /* 设置取消按钮 */
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}
						}).create();

	}

	/**
	 * Three filters, applied by updateQuery: 0 shows non-type-1 rows, 1 shows type-1 rows, and 2
	 * shows all rows for the device.
	 */
	private Dialog CreateViewSelectDialog()
	{
		String[] listItems = getResources().getStringArray(R.array.location_view_item_menu);
		return new AlertDialog.Builder(LocationListActivity.this)
				.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener()/*-- 选中列表事件监听 --*/
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						viewTypeSelectId = whichButton;
					}
				})
				.setPositiveButton(android.R.string.ok, /* 设置确定按钮 */
						new DialogInterface.OnClickListener()
						{
							/* 单击事件 */
							public void onClick(DialogInterface dialog, int which)
							{
								updateQuery(viewTypeSelectId);
							}
						})
				.setNegativeButton(android.R.string.cancel, /* 设置取消按钮 */
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}
						}).create();

	}

	/**
	 * Closes the current cursor, queries a new one with the matching filter and attaches a fresh
	 * adapter. A viewType outside 0 to 2 leaves the list as it is.
	 */
	private void updateQuery(int viewType)
	{
		if (viewType == 0) {
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid + " and " + "type<>1",
					HealthSettings.Locations.CONTENT_URI);
			listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		} else if (viewType == 1) {
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid + " and " + "type=1",
					HealthSettings.Locations.CONTENT_URI);
			listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		} else if (viewType == 2) {
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Locations.CONTENT_URI);
			listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		}

	}

	/**
	 * The managed-dialog mechanism calls this once per id; later showings reuse the dialog and run
	 * only onPrepareDialog again. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id) {
		case DELETE_DIALOG_ID:
			dialog = CreateDelSelectDialog();
			break;
		case VIEW_DIALOG_ID:
			dialog = CreateViewSelectDialog();
			break;
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id) {
		case DELETE_DIALOG_ID:
			// This reset runs on every showing, so a choice left from an earlier showing is not
			// applied to this one nor shown as checked.
			userSelectId = -1;
			ListView choiceList = ((AlertDialog) dialog).getListView();
			choiceList.setItemChecked(choiceList.getCheckedItemPosition(), false);
			break;
		case VIEW_DIALOG_ID:
			break;
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * The picked date. The month is 0-based, as Calendar and DatePicker use it, and onCreate sets
	 * the date to today.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Only stores the date; nothing is deleted until OK is pressed in the delete dialog.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initActionbar is inherited from BaseActivity and returns the custom bar whose widgets
		// are wired below.
		View mAtBar = initActionbar(R.layout.custom_actionbar_list_layout);

		TextView mTitle = (TextView) mAtBar.findViewById(R.id.custom_actionbar_title);
		mTitle.setText(R.string.sport_location_item_txt);

		ImageView mBack = (ImageView) mAtBar.findViewById(R.id.custom_actionbar_back);
		/* 添加监听事件 */
		mBack.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				finish();
			}

		});
		TextView mAction1 = (TextView) mAtBar.findViewById(R.id.custom_actionbar_menu_1);
		mAction1.setText(R.string.action_view);
		mAction1.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				showDialog(VIEW_DIALOG_ID);
			}

		});

		TextView mAction2 = (TextView) mAtBar.findViewById(R.id.custom_actionbar_menu_2);
		mAction2.setText(R.string.action_delete);
		mAction2.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				showDialog(DELETE_DIALOG_ID);
			}

		});

		ImageView mAction = (ImageView) mAtBar.findViewById(R.id.custom_actionbar_menu_3);

		/* 添加监听事件 */
		mAction.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				showSyncSelectDialog(LocationListActivity.this, 5);
			}

		});
		
		// Must be set before the first adapter creates rows, because newView and the context-menu
		// header inflate through it.
		mFactory = LayoutInflater.from(this);
		
		setContentView(R.layout.healthday_list_layout);

		// The first query shows every location row for the device, the same set as view option 2.
		mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Locations.CONTENT_URI);

		listView = (ListView) findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(this);

		listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		
		// Registering makes this activity the listener, so a long press calls onCreateContextMenu
		// and then onContextItemSelected.
		registerForContextMenu(listView);
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Closes whichever cursor updateQuery last installed, or the one from onCreate.
		mCursor.close();
	}

	/**
	 * newView inflates one row layout; bindView fills in the time, the address and a
	 * type-and-coordinate line from the cursor's current row.
	 */
	class TaskCursorAdapter extends CursorAdapter
	{
		String[] typeArry;

		public TaskCursorAdapter(Context context, Cursor c)
		{
			super(context, c);

			Resources res = context.getResources();
			// Mode labels: index 0 is used for types 2 and 3, and index 1 for type 1.
			typeArry = res.getStringArray(R.array.entries_location_mode_list_preference);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{

			TextView  mTime = (TextView) view.findViewById(R.id.location_listview_item_time);
			TextView mLocation = (TextView) view.findViewById(R.id.location_listview_item_location);
			TextView mInfo = (TextView) view.findViewById(R.id.location_listview_item_info);
			
			long dataValues = cursor.getLong(cursor.getColumnIndex("datetime"));
			// datetime is read as a long timestamp, the same column that the delete-by-date clause
			// compares with milliseconds.
			mTime.setText(Util.formatDateTime(context, dataValues, "  "));

			String location = cursor.getString(cursor.getColumnIndex("location"));
			int detectType = cursor.getInt(cursor.getColumnIndex("type"));
			double mLat = cursor.getDouble(cursor.getColumnIndex("latitude"));
			double mLog = cursor.getDouble(cursor.getColumnIndex("longitude"));

			// 添加地址显示
			if (location != null && location.length() > 0) {
				mLocation.setText(cursor.getString(cursor.getColumnIndex("location")));
			} else {
				mLocation.setText(R.string.sport_location_item_get_address);
			}

			// Example: type 1 at latitude 22.5 and longitude 113.9 gives typeArry[1] + " GPS:
			// LAT=22.5, LOC=113.9". Any other type leaves mInfo as it is.
			if (detectType == 3 || detectType == 2) {
				String info = typeArry[0] + " LBS: LAT=" + mLat + ", LOC=" + mLog;
				mInfo.setText(info);
			} else if (detectType == 1) {
				String info = typeArry[1] + " GPS: LAT=" + mLat + ", LOC=" + mLog;
				mInfo.setText(info);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// attachToRoot is false because CursorAdapter adds the row itself; parent only
			// supplies layout parameters.
			return mFactory.inflate(R.layout.location_listview_item_layout, parent, false);
		}
	}
}
