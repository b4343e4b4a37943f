/*
 * Lists the blood pressure records of the current device id (mDid) from the local health database,
 * showing systolic pressure, diastolic pressure and heart rate for each row. Single records are
 * deleted from a long-press menu. Bulk deletion uses the delete dialog, which stores its option in
 * userSelectId, and the date picker, which stores a day in mYear/mMonth/mDay that the delete
 * dialog's OK button then reads. Managed dialogs are created once by onCreateDialog and reset in
 * onPrepareDialog before each showing.
 */
package com.teldatix.guardiancloud;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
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

import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.util.Calendar;
import java.util.Date;

public class BloodpListActivity extends BaseActivity {

	private LayoutInflater mFactory;
	private Cursor mCursor;
	private static final String TAG = "BloodpListActivity";

	ListView listView;
	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	/**
	 * Bulk delete option: 0 deletes all rows of this did, 1 deletes up to a picked day, and -1,
	 * set on each reset, deletes nothing.
	 */
	int userSelectId = 0;
	int viewTypeSelectId = 0;
	/* 分享系统时间对象，供datepiker初始化数据 */
	private int mYear;
	/**
	 * Zero-based month, 0-11, matching Calendar and DatePicker.
	 */
	private int mMonth;
	private int mDay;

	/**
	 * Only records the picked day; the deletion happens when OK is pressed in the delete dialog.
	 * If the picker is cancelled, the earlier day stays, which is today at first.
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
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (item.getItemId() == R.id.list_item_delete) {
			// The adapter's cursor is moved to the long-pressed row, and column 0 of that row is
			// taken as the record id.
			Object obj = listView.getAdapter().getItem(info.position);
			Cursor cursor = (Cursor) obj;
			// 删除
			HealthControl.getInstance().deleteBloodpById(cursor.getInt(0));
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.context_menu, menu);

		// 设置头部图标
		View header = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		((ImageView) header.findViewById(R.id.header_icon))
				.setImageResource(R.drawable.icon_title_bloodp);
		TextView title_tv = ((TextView) header.findViewById(R.id.header_time));
		if (title_tv != null) {
			title_tv.setText(R.string.health_bloodp_item_txt);
		}
		menu.setHeaderView(header);
	}

	/**
	 * Created once and reused; the selection index and the checked item are cleared in
	 * onPrepareDialog.
	 */
	private Dialog CreateDelSelectDialog() {
		String[] stringArray = getResources().getStringArray(
				R.array.data_delete_item_menu);
		return new AlertDialog.Builder(BloodpListActivity.this)
				.setIcon(R.drawable.icon_title_bloodp)
				.setTitle(R.string.action_delete)
				.setSingleChoiceItems(stringArray, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								userSelectId = whichButton;
								// The second option opens the date picker over this dialog, so the
								// cutoff day is set before OK is pressed.
								if (whichButton == 1) {
									showDialog(DATE_DIALOG_ID);
								}
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// If userSelectId is still -1 from onPrepareDialog, neither branch
								// runs and nothing is deleted.
								if (userSelectId == 0) {
									HealthControl.getInstance().deleteData(
											HealthSettings.Bloodp.CONTENT_URI,
											"_id>0 and did=" + mDid);
								} else if (userSelectId == 1) {
									Date mUserDat = Util.getDate(mYear, mMonth,
											mDay);
									// Cutoff is the date from Util.getDate plus one day less 1 ms:
									// for a date T, rows with datetime below T + 86,399,999 are
									// deleted.
									Long mUserDat_Next = mUserDat.getTime()
											+ (60 * 60 * 24 * 1000) - 1;
									HealthControl.getInstance().deleteData(
											HealthSettings.Bloodp.CONTENT_URI,
											"datetime<" + mUserDat_Next + " and did=" + mDid);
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

	private Dialog CreateViewSelectDialog() {
		String[] stringArray = getResources().getStringArray(
				R.array.data_view_item_menu);
		return new AlertDialog.Builder(BloodpListActivity.this)
				.setIcon(R.drawable.icon_title_sleep)
				.setTitle(R.string.action_view)
				.setSingleChoiceItems(stringArray, -1,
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
						}).create();
	}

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
			// Reset before each showing, so OK without a new pick deletes nothing and no old check
			// mark remains.
			userSelectId = -1;
			ListView delList = ((AlertDialog) dialog).getListView();
			delList.clearChoices();
			delList.invalidateViews();
			break;
		case VIEW_DIALOG_ID:
			break;
		// The date dialog is created only once, so it is moved to the stored day on every later
		// showing.
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置自定义actionbar
		View actionBar = initActionbar(R.layout.custom_actionbar_list_layout);
		TextView actionBar_tv = (TextView) actionBar
				.findViewById(R.id.custom_actionbar_title);
		actionBar_tv.setText(R.string.health_bloodp_item_txt);
		// 设置返回层级
		ImageView actionBar_iv_back = (ImageView) actionBar
				.findViewById(R.id.custom_actionbar_back);
		actionBar_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BloodpListActivity.this.finish();
			}
		});
		// 设置双按钮
		TextView update = (TextView) actionBar
				.findViewById(R.id.custom_actionbar_menu_1);
		update.setVisibility(View.GONE);
		// 批量删除
		TextView delete_tv = (TextView) actionBar
				.findViewById(R.id.custom_actionbar_menu_2);
		delete_tv.setText(R.string.action_delete);
		delete_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DELETE_DIALOG_ID);
			}
		});
		// 上传数据
		ImageView share = (ImageView) actionBar
				.findViewById(R.id.custom_actionbar_menu_3);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the sync dialog from BaseActivity, passing 2; the glucose list passes 3.
				showSyncSelectDialog(BloodpListActivity.this,2);	
			}
		});
		// Must be set before the adapter is attached, because newView and the menu header both
		// inflate with it.
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.healthday_list_layout);
		// Shows only rows whose did equals mDid.
		String select="did="+mDid;
		mCursor = HealthControl.getInstance().getDataByURI(select,HealthSettings.Bloodp.CONTENT_URI);
		listView = (ListView) findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnCreateContextMenuListener(BloodpListActivity.this);
		listView.setAdapter(new TaskCursorAdapter(BloodpListActivity.this,
				mCursor));
		registerForContextMenu(listView);
		// 加载数据到选择日期对象mYear、mMonth、mDay
		Date now = new Date();
		// Seeds the date picker with today's date.
		Calendar cal = Calendar.getInstance(); // 使用日历类
		cal.setTime(now);// 设置起时间
		mYear = cal.get(Calendar.YEAR);// 得到年
		mMonth = cal.get(Calendar.MONTH);// 得到月,月份从0开始 0-11
		mDay = cal.get(Calendar.DAY_OF_MONTH);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the cursor that backs the list.
		mCursor.close();
	}

	/**
	 * Fills each row from the hr, sbp and dbp columns and the datetime column. The tip line is
	 * hidden, since these rows carry no type.
	 */
	class TaskCursorAdapter extends CursorAdapter {

		String mDataItem;

		public TaskCursorAdapter(Context ctx, Cursor c) {
			super(ctx, c);
			Resources rs = ctx.getResources();
			// Template that receives systolic pressure, diastolic pressure and heart rate as its
			// arguments, in that order.
			mDataItem = rs.getString(R.string.health_bloodp_date_txt);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// 取出数据
			int hr = cursor.getInt(cursor.getColumnIndex("hr"));
			// Columns are looked up by name, so the column order of the query does not matter
			// here.
			int sbp = cursor
					.getInt(cursor.getColumnIndex("sbp"));
			int dbp = cursor
					.getInt(cursor.getColumnIndex("dbp"));
			long datetime = cursor.getLong(cursor
					.getColumnIndex("datetime"));
			ImageView image = (ImageView) view
					.findViewById(R.id.health_data_item_img);
			image.setImageResource(R.drawable.icon_title_bloodp);
			TextView date = (TextView) view
					.findViewById(R.id.health_data_item_date);
			TextView data = (TextView) view
					.findViewById(R.id.health_data_item_data);
			TextView tip = (TextView) view
					.findViewById(R.id.health_data_item_tip);
			// INVISIBLE hides the tip but keeps its space in the row layout.
			tip.setVisibility(View.INVISIBLE);
			date.setText(Util.formatDateTime(context, datetime, "  "));
			data.setText(String.format(mDataItem, sbp, dbp, hr));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mFactory.inflate(R.layout.data_listview_item_layout, parent,
					false);
		}

	}
	private void updateQuery(int typeId){
		
	}
	
}
