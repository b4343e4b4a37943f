/*
 * Shows the stored SpO2 readings whose did equals mDid and lets the user delete them, either one
 * row through the long-press context menu or many rows through a delete dialog. onCreate opens a
 * cursor on the Oxygen content URI and hands it to TaskCursorAdapter, which fills each row from
 * the spo2 and datetime columns. The delete dialog, the date picker and the date fields share
 * state. Choosing the second delete option opens the picker, whose listener stores the day in
 * mYear, mMonth and mDay. OK then reads userSelectId and those fields to build the delete
 * selection.
 */
package com.teldatix.guardiancloud;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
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

import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.util.Calendar;

public class Spo2ListActivity extends BaseActivity {
	ListView listView;
	private LayoutInflater mFactory;
	/**
	 * Opened in onCreate and closed in onDestroy; it feeds the list adapter for the whole life of
	 * the screen.
	 */
	private Cursor mCursor;

	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;

	/**
	 * Index of the tapped delete option: 0 deletes all rows for mDid and 1 deletes up to the
	 * picked day. onPrepareDialog sets it to -1, so OK with nothing tapped deletes nothing.
	 */
	int userSelectId = 0;
	int viewTypeSelectId = 0;
	/**
	 * Holds the last picked day, seeded with today in onCreate; it preloads the date picker and
	 * sets the cutoff for the date-based delete.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
		}
	};

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The menu info carries the adapter position of the long-pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		if (item.getItemId() == R.id.list_item_delete) {
			// delete the selected record
			Cursor signal = (Cursor) listView.getAdapter().getItem(info.position);
			// The adapter returns its cursor moved to that position, and the value in column 0 of
			// that row is passed as the id to delete.
			HealthControl dbControl = HealthControl.getInstance();
			dbControl.deleteById(
					HealthSettings.Oxygen.CONTENT_URI, signal.getInt(0));

			// Consumes the event; any other menu item falls through to the base class.
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
		// Add the header view with the icon and title
		View headerView = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		ImageView image = (ImageView) headerView.findViewById(R.id.header_icon);
		image.setImageResource(R.drawable.img_blood_o);
		// set the title
		TextView title = (TextView) headerView.findViewById(R.id.header_time);
		// The title is set only when the header layout has a header_time view.
		if (title != null) {
			title.setText(R.string.health_oxygen_item_txt);
		}
		menu.setHeaderView(headerView);
	}

	/**
	 * Built once, because the activity caches managed dialogs; onPrepareDialog clears the old
	 * choice before each showing.
	 */
	private Dialog CreateDelSelectDialog() {
		String[] options = getResources().getStringArray(R.array.data_delete_item_menu);
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.img_blood_o)
				.setTitle(R.string.action_delete)
				.setSingleChoiceItems(options, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Choosing index 1 also opens the date picker on top, so the
								// cutoff day can be set before OK is pressed.
								userSelectId = whichButton;
								if(whichButton == 1) {
									showDialog(DATE_DIALOG_ID);
								}
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Option 0 removes every row whose _id is above 0 and whose did
								// equals mDid.
								if(userSelectId == 0) {
									HealthControl dbControl = HealthControl.getInstance();
									dbControl.deleteData(HealthSettings.Oxygen.CONTENT_URI, "_id>0 and did=" + mDid);
								}
								else if(userSelectId == 1) {
									// delete everything up to the end of the selected day
									long selectTime = Util.getDate(mYear, mMonth, mDay).getTime();
									HealthControl dbControl = HealthControl.getInstance();
									// 86,400,000 ms is 24 hours, so the bound is the picked
									// timestamp plus 86,399,999. A day stamped 0 gives
									// datetime<86399999 and keeps rows from later days.
									dbControl.deleteData(HealthSettings.Oxygen.CONTENT_URI,
											"datetime<" + (selectTime+86400000L-1L) + " and did=" + mDid);
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the delete and date dialogs are built here; other ids get null.
		switch (id) {
		case DELETE_DIALOG_ID:
			return(CreateDelSelectDialog());

		case DATE_DIALOG_ID:
			// The picker opens on the stored date and reports the user's choice through
			// mDateSetListener.
			return new DatePickerDialog(this,
										mDateSetListener,
										mYear, mMonth, mDay);
		default:
			break;
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DELETE_DIALOG_ID:
			// Dialogs are cached after their first creation, so the choice and the list's
			// check are reset on every showing.
			userSelectId = -1;
			// Clearing the checked item and redrawing removes the radio mark left from the
			// previous showing.
			ListView delList = ((AlertDialog) dialog).getListView();
			delList.clearChoices();
			delList.invalidateViews();
			break;

		// Moves the cached picker to the stored date, because its starting date was fixed when it
		// was first created.
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthday_list_layout);

		View view = initActionbar(R.layout.custom_actionbar_list_layout);
		TextView title = (TextView) view.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.health_oxygen_item_txt);
		ImageView back = (ImageView) view.findViewById(R.id.custom_actionbar_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView option1 = (TextView) view.findViewById(R.id.custom_actionbar_menu_1);
		option1.setText(R.string.action_view);
		option1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(VIEW_DIALOG_ID);
			}
		});
		// The view option is hidden on this screen, so the actionbar offers only delete and sync.
		option1.setVisibility(View.GONE);
		TextView option2 = (TextView) view.findViewById(R.id.custom_actionbar_menu_2);
		option2.setText(R.string.action_delete);
		option2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DELETE_DIALOG_ID);
			}
		});

		ImageView icon = (ImageView) view.findViewById(R.id.custom_actionbar_menu_3);
		icon.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				showSyncSelectDialog(Spo2ListActivity.this,9);
			}
		});


		// Must be set before the adapter exists, since newView and the context menu header both
		// inflate through it.
		mFactory = LayoutInflater.from(this);
		// mDid is read here, so it must already hold its value when onCreate reaches this line.
		mCursor = HealthControl.getInstance().getDataByURI("did="+mDid,HealthSettings.Oxygen.CONTENT_URI);
		listView = (ListView) findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnCreateContextMenuListener(this);
		// The two-argument CursorAdapter constructor turns on auto-requery, so the list can
		// refresh when the provider notifies the cursor of a delete.
		listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		registerForContextMenu(listView);

		final Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the cursor opened in onCreate.
		mCursor.close();
	}

	/**
	 * newView inflates a row layout, and bindView fills it from the cursor's current row.
	 */
	class TaskCursorAdapter extends CursorAdapter {
		String mDataItem;

		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			mDataItem = context.getResources().getString(R.string.health_oxygen_date_txt);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int oxygen = cursor.getInt(cursor.
					getColumnIndex("spo2"));
			long datetime = cursor.getLong(cursor.
					getColumnIndex("datetime"));

			ImageView img1 = (ImageView) view.findViewById(R.id.health_data_item_img);
			img1.setImageResource(R.drawable.img_blood_o);

			TextView text = (TextView) view.findViewById(R.id.health_data_item_date);
			TextView text1 = (TextView) view.findViewById(R.id.health_data_item_data);
			TextView text2 = (TextView) view.findViewById(R.id.health_data_item_tip);
			// INVISIBLE keeps the tip's space, so every row keeps the same layout.
			text2.setVisibility(View.INVISIBLE);

			text.setText(Util.formatDateTime(context, datetime, "  "));
			// The reading gets a percent sign before formatting, so 97 becomes the string 97%
			// placed in the template.
			text1.setText(String.format(mDataItem, oxygen+"%"));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflating against the parent without attaching gives the row the ListView's layout
			// params, and the list attaches the row itself.
			return mFactory.inflate(R.layout.data_listview_item_layout,parent,false);
		}
	}
}
