/*
 * Shows the step-count rows stored for mDid as a list and lets the user delete them in three ways.
 * onCreate queries a Cursor through HealthControl, binds it with the inner TaskCursorAdapter and
 * wires the custom action bar. Its delete entry opens a managed dialog whose choice either removes
 * every row of mDid or, through a date picker, every row up to the end of the picked day. A long
 * press on a row opens a context menu that deletes that row's whole calendar day. The picked date
 * lives in mYear/mMonth/mDay, which the picker, its listener and the delete dialog all share.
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

import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.util.Calendar;

public class PeListActivity extends BaseActivity {

  private static final String TAG = "PeListActivity";
  private LayoutInflater mFactory;
  private Cursor mCursor;
  ListView listView;
  static final int DELETE_DIALOG_ID = 0;
  static final int VIEW_DIALOG_ID = 1;
  static final int DATE_DIALOG_ID = 2;
  private int mYear;
  private int mMonth;
  private int mDay;
  int userSelectId = 0;

  /**
   * Only stores the picked date; nothing is deleted until OK in the delete dialog reads these
   * fields.
   */
  private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      mYear = year;
      mMonth = monthOfYear;
      mDay = dayOfMonth;
    }
  };

  /**
   * onCreateDialog builds this once and showDialog reuses it afterwards, so the selection is reset
   * in onPrepareDialog rather than here.
   */
  private Dialog CreateDelSelectDialog() {
    String[] items = getResources().getStringArray(R.array.data_delete_item_menu);
    Dialog dialog = new AlertDialog.Builder(PeListActivity.this)
        .setIcon(R.drawable.icon_title_pedometer)
        .setTitle(R.string.action_delete)
        .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // Index 0 deletes every row of mDid and index 1 deletes up to a date, which is why
            // choosing index 1 opens the date picker at once.
            userSelectId = whichButton;
            if (whichButton == 1) {
              showDialog(DATE_DIALOG_ID);
            }
          }
        })
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // If no item was chosen, userSelectId is still -1 from onPrepareDialog, neither branch
            // runs, and OK deletes nothing.
            if (userSelectId == 0) {
              HealthControl.getInstance().deleteData(HealthSettings.StepCount.CONTENT_URI,
                  "_id>0 and did=" + mDid);
            } else if (userSelectId == 1) {
              Util.getDate(mYear, mMonth, mDay);
              // Deletes rows whose datetime is before the time from Util.getDate for the picked
              // day plus 86,399,999 ms (24*60*60*1000 - 1); that int product fits before it is
              // added to the long.
              HealthControl.getInstance().deleteData(
                  HealthSettings.StepCount.CONTENT_URI,
                  "datetime<" + (Util.getDate(mYear, mMonth, mDay).getTime() + 24 * 60 * 60
                      * 1000 - 1) + " and did=" + mDid);
            }
          }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        }).create();
    return dialog;
  }


  @Override
  protected Dialog onCreateDialog(int id) {
    // VIEW_DIALOG_ID has no case here and falls through to null.
    switch (id) {
      case DELETE_DIALOG_ID:
        final Dialog dialog = CreateDelSelectDialog();
        return dialog;
      case DATE_DIALOG_ID:
        // The picker opens on the stored date, which is today until the user picks another.
        return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
    }
    return null;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    switch (id) {
      case DELETE_DIALOG_ID:
        // Runs before every show, unlike onCreateDialog, so clearing the radio choice and
        // userSelectId stops an earlier pick from carrying over to the next OK.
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

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    int itemId = item.getItemId();
    if (itemId == R.id.list_item_delete) {
      ListAdapter adapter = listView.getAdapter();
      // The adapter's item is its Cursor moved to the pressed position, so datetime is read from
      // the long-pressed row.
      Cursor c = (Cursor) adapter.getItem(info.position);
      long millis =
          c.getLong(c.getColumnIndex("datetime"));
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(millis);
      // Cuts the row's time back to local midnight and then adds one calendar day, which gives the
      // day's bounds: 14:30 on the 5th yields 00:00 on the 5th to 00:00 on the 6th. Calendar.add
      // handles month ends and days that are not 24 hours long.
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      millis = calendar.getTimeInMillis();
      calendar.add(Calendar.DATE, 1);
      long endmills = calendar.getTimeInMillis();
      HealthControl.getInstance().deleteStepByDateTime(millis,endmills,mDid);
      return true;
    }
    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.context_menu, menu);
    // mFactory is set in onCreate, before the list can be long-pressed.
    View headerView = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
    ImageView img = (ImageView) headerView.findViewById(R.id.header_icon);
    img.setImageResource(R.drawable.icon_title_pedometer);
    TextView txt = (TextView) headerView.findViewById(R.id.header_time);
    if (txt != null) {
      txt.setText(R.string.sport_step_count_item_txt);
    }
    menu.setHeaderView(headerView);
  }

  /**
   * Binds each step row from the activity's Cursor; the data label format is read once here
   * instead of on every bind.
   */
  class TaskCursorAdapter extends CursorAdapter {
    String mDataItem;

    public TaskCursorAdapter(Context context, Cursor c) {
      super(context, c);
      Resources resources = context.getResources();
      mDataItem = resources.getString(R.string.sport_step_date_txt);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      int stepcount = cursor.getInt(cursor.getColumnIndex("stepcount"));
      long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
      ImageView img = (ImageView) view.findViewById(R.id.health_data_item_img);
      img.setImageResource(R.drawable.icon_title_pedometer);
      TextView tvDate = (TextView) view.findViewById(R.id.health_data_item_date);
      TextView tvData = (TextView) view.findViewById(R.id.health_data_item_data);
      TextView tvTip = (TextView) view.findViewById(R.id.health_data_item_tip);
      tvTip.setVisibility(View.INVISIBLE);
      tvDate.setText(Util.formatDate(context, datetime));
      // mDataItem receives the step count as its only format argument.
      String tmp = String.format(mDataItem, stepcount);
      tvData.setText(tmp);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      // attachToRoot is false because the ListView adds the row itself.
      return mFactory.inflate(R.layout.data_listview_item_layout, parent, false);
    }

  }

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.healthday_list_layout);

    // init custom actionbar
    View abView;
    abView = initActionbar(R.layout.custom_actionbar_list_layout);
    // init the title text view
    TextView tvTitle = (TextView) abView.findViewById(R.id.custom_actionbar_title);
    tvTitle.setText(R.string.sport_step_count_item_txt);

    ImageView ivBack = (ImageView) abView.findViewById(R.id.custom_actionbar_back);
    ivBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        finish();
      }
    });
    // init the menu item
    TextView tvMenu1 = (TextView) abView.findViewById(R.id.custom_actionbar_menu_1);
    tvMenu1.setVisibility(View.GONE);

    TextView tvMenu2 = (TextView) abView.findViewById(R.id.custom_actionbar_menu_2);
    tvMenu2.setText(R.string.action_delete);
    tvMenu2.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        showDialog(DELETE_DIALOG_ID);
      }
    });

    ImageView ivMenu3 = (ImageView) abView.findViewById(R.id.custom_actionbar_menu_3);
    ivMenu3.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        showSyncSelectDialog(PeListActivity.this, 7);
      }
    });

    // Must be set before any row or header is inflated, since newView and onCreateContextMenu use
    // it.
    mFactory = LayoutInflater.from(this);

    // Selects rows with daystep >= 0 for this mDid.
    mCursor = HealthControl.getInstance().getStepDataByURI("daystep" + ">=" + 0 
        + " and " + "did" + "=" + "'" + mDid + "'");
    listView = (ListView) findViewById(R.id.health_listview);
    listView.setVerticalScrollBarEnabled(true);
    listView.setOnCreateContextMenuListener(PeListActivity.this);
    TaskCursorAdapter adapter = new TaskCursorAdapter(this, mCursor);
    listView.setAdapter(adapter);
    registerForContextMenu(listView);
    // Sets the shared date to today so the picker and the date-based delete have a value before
    // any pick.
    Calendar c = Calendar.getInstance();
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
    // Closes the Cursor opened in onCreate when the activity is destroyed.
    mCursor.close();
  }

}
