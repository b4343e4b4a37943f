/*
 * Lists the blood glucose records of the current device id (mDid) from the local health database.
 * From this list the user can delete one record through a long-press menu, delete records in bulk,
 * or set a record's measurement type. Bulk delete uses two managed dialogs. The delete dialog
 * stores the chosen option in userSelectId, the date picker stores a day in mYear/mMonth/mDay, and
 * the delete dialog's OK button reads both. Tapping a row opens a type chooser, and updateBgType
 * posts the choice to the app server, writing it into the local record only after the server
 * reports status 0.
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

import com.teldatix.guardiancloud.bean.DataBg;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BgListActivity extends BaseActivity {

    /**
     * Inflates both the list rows and the context menu header; it is set in onCreate before the
     * adapter is attached, since newView uses it.
     */
    private LayoutInflater mFactory;
    /**
     * Rows filtered by did, opened in onCreate, backing the list adapter and closed in onDestroy.
     */
    private Cursor mCursor;
    private static final String TAG = "BgListActivity";

    ListView listView;
    static final int DELETE_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 2;
    /**
     * Option picked in the bulk-delete dialog: 0 deletes all rows, 1 deletes up to a picked day;
     * it is reset to -1 each time that dialog is shown.
     */
    int userSelectId = 0;
    /**
     * Position picked in the type chooser, reset to -1 each time it opens so that OK without a
     * pick changes nothing.
     */
    int typeSelectId = -1;
    int viewTypeSelectId = 0;
    /**
     * Handle of the latest type update request; each call replaces it, and onDestroy cancels only
     * the one it holds.
     */
    RequestHandle mRequestHandle = null;
    /* 分享系统时间对象，供datepiker初始化数据 */
    private int mYear;
    /**
     * Zero-based month, 0-11, as Calendar and DatePicker use it.
     */
    private int mMonth;
    private int mDay;

    /**
     * Only stores the picked day; nothing is deleted here, the delete dialog's OK button reads
     * these fields later. Cancelling the picker keeps the earlier day, which starts as today.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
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
            // getItem returns the adapter's cursor moved to the long-pressed row, so column 0 of
            // that row is passed as the id of the record to delete.
            Object obj = listView.getAdapter().getItem(info.position);
            Cursor cursor = (Cursor) obj;
            // 删除
            HealthControl.getInstance().deleteBloodGlucoseById(cursor.getInt(0));
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // Adds the shared delete item and replaces the menu title with a header view showing the
        // glucose icon and label.
        getMenuInflater().inflate(R.menu.context_menu, menu);
        // 设置头部图标
        View header = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
        ((ImageView) header.findViewById(R.id.header_icon)).setImageResource(R.drawable.icon_main_bloodg);
        TextView title_tv = (TextView) header.findViewById(R.id.header_time);
        if (title_tv != null) {
            title_tv.setText(R.string.health_bloodg_item_txt);
        }
        menu.setHeaderView(header);
    }

    /**
     * Built once by onCreateDialog for DELETE_DIALOG_ID and then reused; onPrepareDialog clears
     * its state before each showing.
     */
    private Dialog CreateDelSelectDialog() {
        String[] stringArray = getResources().getStringArray(R.array.data_delete_item_menu);
        return new AlertDialog.Builder(BgListActivity.this)
                .setIcon(R.drawable.icon_main_bloodg)
                .setTitle(R.string.action_delete)
                .setSingleChoiceItems(stringArray, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        userSelectId = whichButton;
                        // Picking the second option opens the date picker on top of this dialog,
                        // so the day is chosen before OK is pressed.
                        if (whichButton == 1) {
                            showDialog(DATE_DIALOG_ID);
                        }
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // onPrepareDialog resets userSelectId to -1 and clears the list's check,
                        // so pressing OK without picking an item deletes nothing.
                        if (userSelectId == 0) {
                            // Removes every row of this did; the _id>0 term matches any stored
                            // row.
                            HealthControl.getInstance().deleteData(HealthSettings.BloodGlucose.CONTENT_URI, "_id>0 and did=" + mDid);
                        } else if (userSelectId == 1) {
                            Date mUserDat = Util.getDate(mYear, mMonth, mDay);
                            // Cutoff is one day after the date Util.getDate builds, less one
                            // millisecond: if that date is T, rows with datetime below T +
                            // 86,399,999 ms are deleted.
                            Long mUserDat_Next = mUserDat.getTime() + (60 * 60 * 24 * 1000) - 1;
                            HealthControl.getInstance().deleteData(HealthSettings.BloodGlucose.CONTENT_URI, "datetime<" + mUserDat_Next + " and did=" + mDid);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /* 显示血糖类型选择对话框 */
    private void showTypeSelectDialog(final DataBg dataBg) {
        // Cleared before every showing so a pick left over from an earlier dialog is not applied.
        typeSelectId = -1;
        String[] BGTypeNames = new String[]{getString(R.string.fasting_blood_glucose), getString(R.string.postprandial_blood_sugar),
                getString(R.string.glucose_2_hours)};
        new AlertDialog.Builder(BgListActivity.this)
                .setIcon(R.drawable.icon_main_bloodg)
                .setTitle(R.string.blood_glucose_type_recognition)
                .setSingleChoiceItems(BGTypeNames, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        typeSelectId = whichButton;
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (dataBg == null) {
                            showToast(R.string.old_data_del_update_confirm);
                            return;
                        }
                        // Maps the list position to the stored type code: 0 to 1 fasting, 1 to 2
                        // postprandial, 2 to 3 two hours; bindView shows the tip from these same
                        // codes.
                        if (typeSelectId == 0) {
                            updateBgType(dataBg, 1);
                        } else if (typeSelectId == 1) {
                            updateBgType(dataBg, 2);
                        } else if (typeSelectId == 2) {
                            updateBgType(dataBg, 3);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create().show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DELETE_DIALOG_ID:
                return CreateDelSelectDialog();
            case DATE_DIALOG_ID:
                // Opens on the stored day; because the managed dialog is created only once,
                // onPrepareDialog moves it to the stored day on later showings.
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DELETE_DIALOG_ID:
                // The delete dialog is reused, so its selection state and the list's check are
                // cleared each time it is shown.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置自定义actionbar
        View actionBar = initActionbar(R.layout.custom_actionbar_list_layout);
        TextView actionBar_tv = (TextView) actionBar
                .findViewById(R.id.custom_actionbar_title);
        actionBar_tv.setText(R.string.health_bloodg_item_txt);
        // 设置返回层级
        ImageView actionBar_iv_back = (ImageView) actionBar
                .findViewById(R.id.custom_actionbar_back);
        actionBar_iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BgListActivity.this.finish();
            }
        });
        // 设置双按钮
        TextView update = (TextView) actionBar
                .findViewById(R.id.custom_actionbar_menu_1);
        // The first actionbar slot is hidden, so only delete and sync are offered.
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
                // Opens the sync dialog from BaseActivity, passing 3; the blood pressure list
                // passes 2.
                showSyncSelectDialog(BgListActivity.this, 3);
            }
        });
        mFactory = LayoutInflater.from(this);
        setContentView(R.layout.healthday_list_layout);
        // Shows only rows whose did matches this activity's mDid.
        String select = "did=" + mDid;
        mCursor = HealthControl.getInstance().getDataByURI(select, HealthSettings.BloodGlucose.CONTENT_URI);
        listView = (ListView) findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnCreateContextMenuListener(BgListActivity.this);
        listView.setAdapter(new TaskCursorAdapter(BgListActivity.this, mCursor));
        // A tap builds a DataBg from the adapter's cursor at that row and opens the type chooser
        // for it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View parent, int position,
                                    long id) {
                Object obj = listView.getAdapter().getItem(position);
                Cursor cursor = (Cursor) obj;
                DataBg dataBg = new DataBg(cursor);
                showTypeSelectDialog(dataBg);
            }
        });
        // A long press on a row opens the menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(listView);
        // 加载数据到选择日期对象mYear、mMonth、mDay
        Date now = new Date();
        // Seeds the date picker with today's date; the dialogs that read it can only be opened
        // after onCreate returns.
        Calendar cal = Calendar.getInstance(); //使用日历类
        cal.setTime(now);//设置起时间
        mYear = cal.get(Calendar.YEAR);//得到年
        mMonth = cal.get(Calendar.MONTH);//得到月,月份从0开始 0-11
        mDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the list cursor and cancels the last pending type update request.
        if (mCursor != null) {
            mCursor.close();
        }
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
        }
    }

    /**
     * Binds each glucose row: icon, formatted time, the value with one decimal place, and a tip
     * naming the measurement type.
     */
    class TaskCursorAdapter extends CursorAdapter {

        String mDataItem;

        public TaskCursorAdapter(Context ctx, Cursor c) {
            super(ctx, c);
            Resources rs = ctx.getResources();
            // Template into which the formatted glucose value is inserted.
            mDataItem = rs.getString(R.string.health_blood_glucose_uint_txt);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            DataBg dataBg = new DataBg(cursor);
            ImageView image = (ImageView) view.findViewById(R.id.health_data_item_img);
            image.setImageResource(R.drawable.icon_main_bloodg);
            TextView date = (TextView) view.findViewById(R.id.health_data_item_date);
            TextView data = (TextView) view.findViewById(R.id.health_data_item_data);
            TextView tip = (TextView) view.findViewById(R.id.health_data_item_tip);
            date.setText(Util.formatDateTime(context, dataBg.datetime, "  "));
            // One decimal place: 5.63 is shown as 5.6, and 5 as 5.0.
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            data.setText(String.format(mDataItem, decimalFormat.format(dataBg.getGluvalue())));

            // Type 0 marks an unconfirmed reading; 1 to 3 are the codes written by updateBgType.
            if (dataBg.type == 0) {
                tip.setText(R.string.help_tip_view_unconfirmed);
            } else if (dataBg.type == 1) {
                tip.setText(R.string.fasting_blood_glucose);
            } else if (dataBg.type == 2) {
                tip.setText(R.string.postprandial_blood_sugar);
            } else if (dataBg.type == 3) {
                tip.setText(R.string.glucose_2_hours);
            }

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Rows are inflated without attaching; the list view adds them itself.
            return mFactory.inflate(R.layout.data_listview_item_layout, parent, false);
        }
    }

    /**
     * 更新血糖类型，丰富血糖数据类型信息
     */
    private void updateBgType(final DataBg dataBg, final int type) {
        // Builds the request from the base JSON for code 47, with a body of did, server id and the
        // new type as remark. A JSON or encoding failure logs the error and sends nothing.
        String jsonData = "";
        try {
            JSONObject requestHr = HealthDayApplication.getBaseJson(47);
            JSONObject body = new JSONObject();
            body.put("did", dataBg.getDid());
            body.put("id", dataBg.getId());
            body.put("remark", type);
            requestHr.put("body", body);
            jsonData = requestHr.toString();
            HealthDayLog.i(TAG, "=updateBgType=jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return;
        }
        // Posts to the app server. The local database is changed only inside onSuccess, so a
        // failed or rejected request leaves the row as it was.
        mRequestHandle = HttpUtil.post(BgListActivity.this, Util.URI_APP_SERVER, se, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        // An empty response body produces no toast and no update.
                        if (arg2.length > 0) {
                            String json = new String(arg2);
                            HealthDayLog.i(TAG, "=updateBgType=onSuccess====" + json);
                            try {
                                JSONObject jo = new JSONObject(json);
                                // Status 0 counts as success; the local row is then updated by its
                                // local _id, not by the server id sent in the body.
                                if (jo.getInt("status") == 0) {
                                    showToast(R.string.modify_success);
                                    HealthControl.getInstance().updateBloodGTypeById(dataBg.get_id(), type);
                                } else {
                                    showToast(R.string.modify_fail);
                                }
                            } catch (Exception e) {
                                // A missing status field or a body that is not JSON ends here with
                                // a parsing error toast.
                                showToast(R.string.data_parsing_exception);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        // Network or HTTP errors only show a toast; nothing is retried.
                        HealthDayLog.i(TAG, "=requestHr=onFailure====");
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }
}
