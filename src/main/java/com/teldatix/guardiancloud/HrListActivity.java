/*
 * Lists the heartbeat rows whose "did" column equals mDid, one row per list item, and lets the
 * user filter or delete them. onCreate opens a cursor on the heartbeat content URI and binds it
 * through TaskCursorAdapter. The action bar buttons open the view and delete dialogs through
 * showDialog, and onCreateDialog and onPrepareDialog build and reset them. updateQuery swaps
 * mCursor for a filtered one and closes the old cursor first. The delete dialog, the date picker
 * and its listener share userSelectId and mYear, mMonth and mDay, so a date must be picked before
 * OK is pressed.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.util.Calendar;

public class HrListActivity extends BaseActivity {

	private static final String TAG = "HrListActivity";
	private Cursor mCursor;
	ListView listView;
	private LayoutInflater mFactory;
	/**
	 * Date used by the "delete before date" choice. It starts as today in onCreate, and the month
	 * is zero-based, as Calendar.MONTH and DatePicker use it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	/**
	 * Index chosen in the delete dialog. onPrepareDialog sets it to -1, which matches no branch in
	 * the OK handler.
	 */
	int userSelectId = 0;
	/**
	 * Index chosen in the view dialog. It is never reset, so OK reuses the last choice; it starts
	 * at 0.
	 */
	int viewTypeSelectId = 0;

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (item.getItemId() == R.id.list_item_delete) {
			ListAdapter adapter = listView.getAdapter();
			Cursor c = (Cursor) adapter.getItem(info.position);
			// Column 0 of the row at the long-pressed position is taken as the row id passed to
			// deleteHeartbeatById.
			int id = c.getInt(0);
			HealthControl.getInstance().deleteHeartbeatById(id);
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);

		View titleView = mFactory.inflate(
				R.layout.img_txt_item_menu_header, null);
		ImageView imageView = (ImageView) titleView
				.findViewById(R.id.header_icon);
		imageView.setImageResource(R.drawable.img_heart_rate_h);
		TextView title = (TextView) titleView.findViewById(R.id.header_time);
		if (title != null) {
			title.setText(R.string.health_heart_rate_item_txt);
		}
		menu.setHeaderView(titleView);
	}

	/**
	 * Builds the delete dialog, whose three choices map onto deleteData filters that are all
	 * limited to mDid. Index 0 removes rows with hrvalue 0, index 1 removes every row with a
	 * positive _id, and index 2 removes rows older than the picked date.
	 */
	private Dialog CreateDelSelectDialog() {
		String[] list = getResources().getStringArray(
				R.array.hr_delete_item_menu);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(R.drawable.img_heart_rate_h)
				.setTitle(R.string.action_delete)
				.setSingleChoiceItems(list, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								userSelectId = whichButton;

								// Picking the third entry opens the date picker at once. Its
								// listener stores the date, which the OK handler reads later.
								if (whichButton == 2) {
									showDialog(DATE_DIALOG_ID);
								}
							}

						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (userSelectId == 0) {
									HealthControl
											.getInstance()
											.deleteData(
													HealthSettings.Heartbeat.CONTENT_URI,
													"hrvalue"
															+ "="
															+ 0
															+ " and "
															+ "did"
															+ "="
															+ mDid);
								} else if (userSelectId == 1) {
									HealthControl
											.getInstance()
											.deleteData(
													HealthSettings.Heartbeat.CONTENT_URI,
													"_id"
															+ ">0"
															+ " and "
															+ "did"
															+ "="
															+ mDid);
								} else if (userSelectId == 2) {
									Util.getDate(mYear, mMonth, mDay);
									// Adds 86400000 ms (one day) minus 1 ms to the time that
									// Util.getDate returns. Rows with a datetime below that bound
									// are deleted, for the mDid rows only.
									HealthControl
											.getInstance()
											.deleteData(
													HealthSettings.Heartbeat.CONTENT_URI,
													"datetime"
															+ "<"
															+ (Util.getDate(
																	mYear,
																	mMonth,
																	mDay)
																	.getTime()
																	+ 86400000L - 1L)
															+ " and "
															+ "did"
															+ "="
															+ mDid);
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});

		return builder.create();
	}

	/**
	 * Builds the filter dialog. OK passes the remembered choice to updateQuery, where 0 means
	 * above the upper limit, 1 below the lower limit and 2 all rows.
	 */
	private Dialog CreateViewSelectDialog() {
		String[] list = getResources().getStringArray(
				R.array.data_view_item_menu);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(R.drawable.img_heart_rate_h)
				.setTitle(R.string.action_view)
				.setSingleChoiceItems(list, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								viewTypeSelectId = whichButton;

							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								updateQuery(viewTypeSelectId);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});

		return builder.create();
	}

	/**
	 * Replaces mCursor and the list adapter with a query chosen by itemType. The old cursor is
	 * closed first, so only one is open at a time. Values other than 0, 1 or 2 change nothing.
	 */
	private void updateQuery(int itemType) {
		if (itemType == 0) {
			
			if (mCursor != null)
				mCursor.close();
			
			// The limit defaults to the "heartbeat_upper" preference, or 200 when it is unset. The
			// first WSettings row for mDid overrides it. For example, with no preference and no
			// settings row, only rows with hrvalue above 200 are listed.
			int upper = Util.getPrefKeyValue("heartbeat_upper", 200);

			Cursor c = HealthControl.getInstance().queryWSettingsByDevId(mDid);
			if (c != null) {
				if (c.moveToFirst()) {
					WSettings ws = new WSettings(c);
					upper = ws.getHrUp();
				}
				c.close();
			}

			mCursor = HealthControl.getInstance().getDataByURI(
					"did" + "="
							+ mDid
							+ " and "
							+ "hrvalue"
							+ ">" + upper,
					HealthSettings.Heartbeat.CONTENT_URI);

			listView.setAdapter(new TaskCursorAdapter(this, mCursor));

		} else if (itemType == 1) {

			if (mCursor != null)
				mCursor.close();

			// Same lookup as the upper limit, with "heartbeat_lower" and a default of 50; the
			// first WSettings row's getHrLow wins when present.
			int lower = Util.getPrefKeyValue("heartbeat_lower", 50);

			Cursor c = HealthControl.getInstance().queryWSettingsByDevId(mDid);
			if (c != null) {
				if (c.moveToFirst()) {
					WSettings ws = new WSettings(c);
					lower = ws.getHrLow();
				}
				c.close();
			}

			mCursor = HealthControl.getInstance().getDataByURI(
					"did" + "="
							+ mDid
							+ " and "
							+ "hrvalue"
							+ "<" + lower,
					HealthSettings.Heartbeat.CONTENT_URI);

			listView.setAdapter(new TaskCursorAdapter(this, mCursor));

		} else if (itemType == 2) {

			if (mCursor != null)
				mCursor.close();

			mCursor = HealthControl.getInstance().getDataByURI(
					"did" + "=" + mDid,
					HealthSettings.Heartbeat.CONTENT_URI);

			listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		}
	}

	/**
	 * showDialog calls this only the first time each id is shown and then reuses the dialog.
	 * Per-show state is therefore reset in onPrepareDialog, not here.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DELETE_DIALOG_ID:
			return CreateDelSelectDialog();
		case VIEW_DIALOG_ID:
			return CreateViewSelectDialog();
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);

		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DELETE_DIALOG_ID:
			// Runs each time the dialog is shown. It clears the previous choice and the list's
			// check, so OK with nothing picked deletes nothing.
			userSelectId = -1;
			ListView delList = ((AlertDialog) dialog).getListView();
			delList.clearChoices();
			delList.invalidateViews();
			break;
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		default:
			break;
		}
	}

	/**
	 * Only stores the picked date. Deletion waits for OK in the delete dialog, and cancelling the
	 * picker keeps the earlier date.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Inflate our custom view.
		View v = initActionbar(R.layout.custom_actionbar_list_layout);

		TextView title = (TextView) v
				.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.health_heart_rate_txt);

		ImageView backImage = (ImageView) v
				.findViewById(R.id.custom_actionbar_back);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView menu1Text = (TextView) v
				.findViewById(R.id.custom_actionbar_menu_1);
		menu1Text.setText(R.string.action_view);
		menu1Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(VIEW_DIALOG_ID);
			}
		});

		TextView menu2Text = (TextView) v
				.findViewById(R.id.custom_actionbar_menu_2);
		menu2Text.setText(R.string.action_delete);
		menu2Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DELETE_DIALOG_ID);
			}
		});

		ImageView refImage = (ImageView) v
				.findViewById(R.id.custom_actionbar_menu_3);
		refImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 4 selects the heartbeat data table
				showSyncSelectDialog(HrListActivity.this, 4);
			}
		});

		// mFactory must be set before the adapter is attached, because newView and
		// onCreateContextMenu inflate through it.
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.healthday_list_layout);

		// The initial list shows every heartbeat row for mDid, the same query as view choice 2.
		mCursor = HealthControl.getInstance().getDataByURI(
				"did" + "=" + mDid,
				HealthSettings.Heartbeat.CONTENT_URI);

		listView = (ListView) findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);

		listView.setOnCreateContextMenuListener(this);

		listView.setAdapter(new TaskCursorAdapter(this, mCursor));

		registerForContextMenu(listView);

		// Initialize date variable

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mCursor.close();

	}

	/**
	 * Binds each heartbeat row to data_listview_item_layout, reading the "hrvalue" and "datetime"
	 * columns by name. The unit and date format strings are loaded once, in the constructor.
	 */
	class TaskCursorAdapter extends CursorAdapter {

		String mHrUnit;
		String mDataItem;

		public TaskCursorAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mHrUnit = context.getResources().getString(
					R.string.health_heartrate_include_uint_txt);
			mDataItem = context.getResources().getString(
					R.string.health_heartrate_date_txt);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			int hrvalue = cursor
					.getInt(cursor
							.getColumnIndex("hrvalue"));
			long date = cursor
					.getLong(cursor
							.getColumnIndex("datetime"));

			ImageView imageView = (ImageView) view
					.findViewById(R.id.health_data_item_img);
			imageView.setImageResource(R.drawable.img_heart_rate_h);

			TextView dtvView = (TextView) view
					.findViewById(R.id.health_data_item_date);
			TextView dataView = (TextView) view
					.findViewById(R.id.health_data_item_data);
			TextView tipView = (TextView) view
					.findViewById(R.id.health_data_item_tip);
			tipView.setVisibility(View.INVISIBLE);
			dtvView.setText(Util.formatDateTime(context, date, "  "));

			// Values above 1 are shown as a reading; for example, 72 is formatted into the unit
			// string and then into the item string. A value of 1 shows "not detected", and 0 or
			// any negative value shows "not wearing".
			if (hrvalue > 1) {
				dataView.setText(String.format(mDataItem,
						String.format(mHrUnit, hrvalue)));
			} else if (hrvalue == 1) {
				dataView.setText(R.string.watch_not_detected);
			} else {
				dataView.setText(R.string.watch_not_wearing);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View view = mFactory.inflate(R.layout.data_listview_item_layout,
					parent, false);

			return view;
		}
	}

}
