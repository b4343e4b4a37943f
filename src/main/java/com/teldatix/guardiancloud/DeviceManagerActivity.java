/*
 * Shows the locally stored members (bound devices) from HealthControl in a list and gives each row
 * controls for wearer info, device settings, wallet, QR code and unbinding. TaskCursorAdapter
 * binds each cursor row and hands its data to the per-control click listeners through view tags:
 * the IMEI string, the boxed did, or the whole MemberBean. Server calls wrap a "body" object in
 * the envelope from HealthDayApplication.getBaseJson, show a progress dialog, post through
 * HttpUtil, and dismiss the dialog first in both callbacks. Wallet state is fetched per row by
 * getOldWallet, and WatchWallet.onClick later reads the label and tag it leaves behind. The
 * members cursor is opened in onCreate and closed in onDestroy.
 */
package com.teldatix.guardiancloud;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.util.ZxingUtils;
import com.teldatix.guardiancloud.activity.BaseActivity;
import com.teldatix.guardiancloud.activity.InputWearerInfoActivity;
import com.teldatix.guardiancloud.activity.RealNameAuthActivity;
import com.teldatix.guardiancloud.activity.StartBindActivity;
import com.teldatix.guardiancloud.activity.WatchWalletActvity;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.bean.WalletBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.http.BaseResponse;
import com.teldatix.guardiancloud.http.RequestCallback;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "DeviceManagerActivity";
    /**
     * Singleton fetched in onCreate; onResume reads the current user from it.
     */
    HealthDayService hds = null;
    /**
     * Refreshed in each onResume; bindView compares its IMEI with each row's to highlight the
     * current device.
     */
    MemberBean currentUser = null;
    TaskCursorAdapter cursorAdapter;
    ListView listView;
    Drawable defaultHead;
    Drawable addHead;
    String waitStr;

    /**
     * Message codes handled by mHandler; DIS also removes any SHOW still queued.
     */
    private static final int SHOW_PROGRESS_DIALOG = 1;
    private static final int DIS_PROGRESS_DIALOG = 2;

    private static final int MENU_ADD = Menu.FIRST;
    private static final int MENU_SWITCH = Menu.FIRST + 1;
    /**
     * Cursor that backs cursorAdapter. The activity owns it and closes it in onDestroy, so it
     * stays open for the whole life of the list.
     */
    private Cursor mCursor;

    /**
     * Dialog id understood by onCreateDialog.
     */
    static final int DELETE_USER_WARN_DIALOG_ID = 1;
    /**
     * Read from preferences in onCreate; null when the key has never been stored.
     */
    String accountId = null;
    String accountType = null;
    String selectUserId = null;
    long switchUserSelectId = -1;

    /**
     * Progress dialog that mHandler creates on first use and then reuses.
     */
    ProgressDialog dialog;
    /**
     * Created in onCreate before the adapter is set, because TaskCursorAdapter.newView inflates
     * every row with it.
     */
    private LayoutInflater mFactory;

    /**
     * Builds the delete-user warning only for DELETE_USER_WARN_DIALOG_ID. Any other id returns
     * null, which the framework takes as no dialog. Both buttons have empty bodies, so either one
     * simply closes the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DELETE_USER_WARN_DIALOG_ID:
                Dialog dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.user_image_h)
                        .setTitle(R.string.user_manager_preference_title)
                        .setMessage(R.string.user_del_warn_tip)//用户删除警告
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                /* User clicked Cancel */
                            }
                        })
                        .create();
                return dialog;
        }
        return null;
    }

    /**
     * Setup is done in onCreate, so this override does nothing.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
    }

    /**
     * Sets up the custom action bar (back finishes, "add" opens StartBindActivity), then the list.
     * mFactory and the drawables must exist before setAdapter, since the list may start binding
     * rows right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        View customActionBarView = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
        TextView actionbar_title = (TextView) customActionBarView.findViewById(R.id.custom_actionbar_title);
        actionbar_title.setText(R.string.devices_manager_title);
        ImageView actionbar_back = (ImageView) customActionBarView.findViewById(R.id.custom_actionbar_back);
        //自定义ActionBar返回按钮事件
        actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView actionbar_item1 = (TextView) customActionBarView.findViewById(R.id.custom_actionbar_menu_1);
        actionbar_item1.setText(R.string.action_add);
        actionbar_item1.setVisibility(View.VISIBLE);
        actionbar_item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toAddDeviceIntent = new Intent();
                toAddDeviceIntent.putExtra("DM", true);
                toAddDeviceIntent.setClass(DeviceManagerActivity.this, StartBindActivity.class);
                startActivity(toAddDeviceIntent);
            }
        });

        actionBar.setCustomView(customActionBarView);
        // The second call replaces the view set just above, this time with full-size layout
        // params, so the custom bar fills the action bar.
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        // Passing only DISPLAY_SHOW_CUSTOM clears every other display flag, such as the title, so
        // only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mFactory = LayoutInflater.from(this);
        setContentView(R.layout.healthday_list_layout);
        waitStr = getString(R.string.wait_for_moment);
        defaultHead = getResources().getDrawable(R.drawable.default_man_img);
        addHead = getResources().getDrawable(R.drawable.bind_add_icon);
        hds = HealthDayService.getInstance();
        HealthControl hc = HealthControl.getInstance();

        // The adapter uses this cursor directly and nothing here requeries it, so rows show the
        // store as it was at this moment.
        mCursor = hc.getMembers();
        listView = (ListView) findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnCreateContextMenuListener(this);
        cursorAdapter = new TaskCursorAdapter(this, mCursor);
        listView.setAdapter(cursorAdapter);

        registerForContextMenu(listView);

        // Both values default to null when the preference is missing.
        this.accountId = Util.getPrefKeyValue("userid", null);
        this.accountType = Util.getPrefKeyValue("providerType", null);

    }

    /**
     * Updates currentUser on each return to the screen. Only rows bound after this point use the
     * new value for highlighting.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HealthDayLog.d(TAG, "onResume()");
        if (hds != null) {
            currentUser = hds.getCurrentUser();
        }

    }

    /**
     * Closes the cursor the adapter was built on; it must not be read again once the activity is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Row clicks do nothing here; each control inside a row has its own listener set in bindView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Asks for confirmation. Only OK runs doDeleteDevice, with the same bean the row stored in the
     * delete button's tag.
     */
    public void showDelDeviceDialog(final MemberBean memberBean) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.user_image_h)
                .setTitle(R.string.delete_device)
                .setMessage(R.string.delete_device_tip)//设备删除提示
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        doDeleteDevice(memberBean);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                    }
                })
                .create().show();
    }

    /**
     * Requests the QR payload for one device, with body {"did": did} in the envelope. If building
     * the JSON or the entity fails, the method returns before the progress dialog is shown, so
     * there is nothing to dismiss. Only status 0 with body.devQrcode leads to showQrcodeDialog;
     * other statuses show nothing.
     */
    private void getQrCode(final int did) {
        JSONObject jsonObject = null;
        String jsonData = "";

        try {
            jsonObject = HealthDayApplication.getBaseJson(300);//获取设备对应的二维码

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("did", did);

            jsonObject.put("body", jsonObj);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "getQrCode jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity;
        try {
            entity = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        showProgressDialog();
        HttpUtil.post(DeviceManagerActivity.this, Util.URI_APP_SERVER, entity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        // Dismissing before parsing means a parse failure below cannot leave the
                        // spinner up.
                        dismissDialog();
                        try {
                            // Decodes the bytes with the platform default charset.
                            String json = new String(binaryData);
                            JSONObject js = new JSONObject(json);
                            HealthDayLog.i(TAG, "getQrCode onSuccess=" + json);
                            int status = js.getInt("status");
                            if (status == 0) {
                                JSONObject body = js.getJSONObject("body");
                                String devQrcode = body.getString("devQrcode");
                                showQrcodeDialog(devQrcode);
                            }

                        } catch (Exception je) {
                            String errorMessage = je.toString();
                            HealthDayLog.e(TAG, errorMessage);
                            showToast(getString(R.string.data_parsing_exception));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                                          Throwable error) {
                        String errorMessage = error.toString();
                        HealthDayLog.e(TAG, errorMessage);
                        showToast(getString(R.string.network_connect_error_txt));
                        dismissDialog();
                    }
                });
    }

    /**
     * The reply can arrive after the user has left. Showing a dialog on a finishing or destroyed
     * activity fails with a bad window token, so the method returns early in that case.
     */
    public void showQrcodeDialog(String devQrcode) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ImageView iv = new ImageView(this);
        // Renders the payload as a 300 by 300 QR bitmap through ZxingUtils and shows it with 30 px
        // padding above and below.
        iv.setImageBitmap(ZxingUtils.createQRImage(devQrcode, 300, 300, null, ""));
        iv.setPadding(0, 30, 0, 30);
        builder.setView(iv);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Posts the envelope with body {"did": the member's did, "userid": 10026}. On success the
     * status is only read: a missing key throws and shows the parsing toast, and no other result
     * is shown.
     */
    private void doTransferAdmin(final MemberBean memberBean) {
        JSONObject jsonObject = null;
        String jsonData = "";

        try {
            jsonObject = HealthDayApplication.getBaseJson(42);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("did", memberBean.getDid());
            jsonObj.put("userid", 10026);

            jsonObject.put("body", jsonObj);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "doTransferAdmin jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity;
        try {
            entity = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        showProgressDialog();
        HttpUtil.post(this, Util.URI_APP_SERVER, entity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        dismissDialog();
                        try {
                            String json = new String(binaryData);
                            JSONObject js = new JSONObject(json);
                            HealthDayLog.i(TAG, "doTransferAdmin onSuccess=" + json);
                            js.getInt("status");
                        } catch (Exception je) {
                            String errorMessage = je.toString();
                            HealthDayLog.e(TAG, errorMessage);
                            showToast(getString(R.string.data_parsing_exception));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                                          Throwable error) {
                        String errorMessage = error.toString();
                        HealthDayLog.e(TAG, errorMessage);
                        showToast(getString(R.string.network_connect_error_txt));
                        dismissDialog();
                    }
                });
    }

    /**
     * Asks the server to unbind the member's did, with an empty "userid" in the body. Only status
     * 0 removes the local row and shows the success toast; any other status shows the failure
     * toast and leaves local data untouched.
     */
    private void doDeleteDevice(final MemberBean memberBean) {
        JSONObject jsonObject = null;
        String jsonData = "";
        try {
            jsonObject = HealthDayApplication.getBaseJson(27);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("did", memberBean.getDid());
            jsonObj.put("userid", "");

            jsonObject.put("body", jsonObj);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "doGetMembers jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity;
        try {
            entity = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        showProgressDialog();
        HttpUtil.post(this, Util.URI_APP_SERVER, entity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        dismissDialog();
                        try {
                            String json = new String(binaryData);
                            JSONObject js = new JSONObject(json);
                            HealthDayLog.i(TAG, "doGetMembers=" + json);
                            int status = js.getInt("status");
                            if (status == 0) {
                                // Local deletion comes only after the server confirms, so a failed
                                // or unparsable reply keeps the row in the store.
                                successDelDevice(memberBean);
                                showToast(R.string.delete_success);
                            } else {
                                showToast(R.string.delete_fail);
                            }
                        } catch (Exception je) {
                            String errorMessage = je.toString();
                            HealthDayLog.e(TAG, errorMessage);
                            showToast(getString(R.string.data_parsing_exception));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                                          Throwable error) {
                        String errorMessage = error.toString();
                        HealthDayLog.e(TAG, errorMessage);
                        showToast(getString(R.string.network_connect_error_txt));
                        dismissDialog();
                    }
                });
    }

    /**
     * Removes the member whose did matches from the local store through HealthControl.
     */
    private void successDelDevice(MemberBean memberBean) {
        HealthControl hc = HealthControl.getInstance();
        hc.deleteMemberByDid(memberBean.getDid());
    }

    /**
     * Removes the watch settings stored locally for the given did.
     */
    private void deleteDevRelateData(int did) {
        HealthControl hc = HealthControl.getInstance();
        hc.deleteWSettingsByDevId(did);
    }

    /**
     * newView inflates a bare row and bindView fills it. CursorAdapter recycles row views, so
     * bindView has to reset everything a previous row may have set: background, image, listeners
     * and the wallet tags.
     */
    class TaskCursorAdapter extends CursorAdapter {
        HealthControl hc = HealthControl.getInstance();
        MyOnClickListener myOnClickListener;

        public TaskCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.device_item_layout);
            TextView imeiTxt = (TextView) view.findViewById(R.id.device_img);
            LinearLayout wearerImgLayout = (LinearLayout) view.findViewById(R.id.wearer_img_layout);
            TextView nameTxt = (TextView) view.findViewById(R.id.wearer_name);
            TextView set = (TextView) view.findViewById(R.id.device_set);//设置
            TextView watch_wallet = (TextView) view.findViewById(R.id.watch_wallet);//钱包
            TextView delete = (TextView) view.findViewById(R.id.device_delete);//解绑

            ImageView wearerImg = (ImageView) view.findViewById(R.id.wearer_img);
            ImageView qr_img_btn = (ImageView) view.findViewById(R.id.app_qrcode_img);

            // Reads the member from the row the cursor is positioned on for this bind.
            MemberBean bean = new MemberBean(cursor);
            // Resetting to white first stops a recycled view from keeping the highlight of the row
            // it showed before.
            layout.setBackgroundColor(Color.WHITE);
            if (currentUser != null) {
                if (currentUser.getImei().equals(bean.getImei())) {
                    layout.setBackgroundColor(Color.parseColor("#FF18c0bc"));
                }
            }
            // A new listener per bind. Its stored IMEI is only logged; onClick takes the IMEI from
            // the layout's tag.
            myOnClickListener = new MyOnClickListener();
            myOnClickListener.setUserId(bean.getImei());
            wearerImgLayout.setTag(bean.getImei());
            wearerImgLayout.setOnClickListener(myOnClickListener);


            imeiTxt.setText(bean.getImei());
            // Stored as a boxed Integer; SetOnClickListener and QrOnClickListener cast the tag
            // back to Integer.
            set.setTag(bean.getDid());//将did存放在tag中
            set.setOnClickListener(new SetOnClickListener());

            // Captures did, name and head at bind time; the balance is read from the button's tag
            // at click time instead.
            watch_wallet.setOnClickListener(new WatchWallet(bean.getDid(), bean.getName(),bean.getHead()));

            delete.setTag(bean);
            delete.setOnClickListener(new DelOnClickListener());
            nameTxt.setText(bean.getName());

            qr_img_btn.setTag(bean.getDid());
            qr_img_btn.setOnClickListener(new QrOnClickListener());

            // Picks the head image in order: a local file under the profile path if it exists and
            // decodes; else, when the file is missing, the remote head loaded by ImageUtil; else
            // the default image. A null file name also falls back to the default.
            String head_name = bean.getHeadPicName();//获取头像文件名
            if (head_name != null) {
                File file = new File(Util.LOCAL_PIC_PROFILE_PATH, head_name);
                if (file.exists()) {
                    Bitmap bm = Util.getLoacalBitmap(file.getPath());//从本地取图片
                    if (bm != null) {
                        wearerImg.setImageBitmap(bm); //设置Bitmap
                    } else {
                        wearerImg.setImageResource(R.drawable.default_man_img);
                    }
                } else {
                    ImageUtil.getInstance().loadImage(DeviceManagerActivity.this, bean.getHead(), wearerImg);
                }
            } else {
                wearerImg.setImageResource(R.drawable.default_man_img);
            }

            // Runs on every bind, so scrolling or notifyDataSetChanged sends a fresh wallet
            // request for each row that gets bound.
            getOldWallet(bean.getDid(),watch_wallet);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // attachToRoot is false because the ListView attaches the row itself.
            return mFactory.inflate(R.layout.devices_item_layout, parent, false);
        }

    }

    /**
     * 绑定头像点击事件
     */
    class MyOnClickListener implements View.OnClickListener {
        /**
         * Only used in the log line; the IMEI sent on comes from the clicked view's tag.
         */
        String imei;

        public void setUserId(String imei) {
            this.imei = imei;
        }

        @Override
        public void onClick(View v) {
            // The tag was set to the row's IMEI in bindView; it is sent as "IMEI" along with
            // "JUMPPAGE" = "DM".
            String deviceId = v.getTag().toString();
            HealthDayLog.i("onClick", "====deviceId=====" + deviceId + "==imei==" + imei);
            Intent welcome2MainIntent = new Intent();
            welcome2MainIntent.putExtra("IMEI", deviceId);
            welcome2MainIntent.putExtra("JUMPPAGE", "DM");
            welcome2MainIntent.setClass(DeviceManagerActivity.this, InputWearerInfoActivity.class);
            DeviceManagerActivity.this.startActivity(welcome2MainIntent);

        }
    }

    class SetOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unboxes the did that bindView stored in this view's tag.
            int did = (Integer) v.getTag();
            HealthDayLog.i("onClick", "====did=====" + did);
            Intent toDevSettingIntent = new Intent();
            toDevSettingIntent.setClass(DeviceManagerActivity.this, DeviceSettingsActivity.class);
            Bundle bundle = new Bundle();
            toDevSettingIntent.putExtra("DEV_DID", did);
            // The bundle is empty, so this adds no extras; the did travels only in "DEV_DID".
            toDevSettingIntent.putExtras(bundle);
            startActivity(toDevSettingIntent);
        }
    }

    /**
     * Wallet button listener. It decides where to go from the label and plain tag that
     * getOldWallet left on the button.
     */
    class WatchWallet implements View.OnClickListener {
        int dev_did;
        String watch_head;
        String watch_name;

        public WatchWallet(int dev_did, String watch_name,String watch_head) {
            this.dev_did = dev_did;
            this.watch_head = watch_head;
            this.watch_name = watch_name;
        }

        /**
         * A null tag means no wallet reply has been applied since the last bind, so the click does
         * nothing. With the "open wallet" label, a tag of "100402" (a reply code saved by
         * getOldWallet) shows a toast, and any other tag opens RealNameAuthActivity. Otherwise the
         * tag holds the balance, which goes to WatchWalletActvity with the name and head. Example:
         * code 100, status 1, money "12.50" gives the wallet label and tag "12.50", so a click
         * opens the wallet screen with user_money "12.50".
         */
        @Override
        public void onClick(View v) {
            TextView btn = (TextView) v;
            if(btn.getTag()!=null) {
                String user_money = (String) btn.getTag();
                if (getString(R.string.open_wallet).equals(btn.getText().toString())) {
                    if (user_money.equals(String.valueOf(100402))) {
                        showToast(getString(R.string.watc_not_payment));
                    } else {
                        Intent toWalletIntent = new Intent(DeviceManagerActivity.this, RealNameAuthActivity.class);
                        toWalletIntent.putExtra("DEV_DID", dev_did);
                        // Both branches use request code 256, which onActivityResult treats as a
                        // reason to rebind the list.
                        startActivityForResult(toWalletIntent, 256);
                    }
                } else {
                    Intent toWalletIntent = new Intent(DeviceManagerActivity.this, WatchWalletActvity.class);
                    toWalletIntent.putExtra("DEV_DID", dev_did);
                    toWalletIntent.putExtra("user_money", user_money);
                    toWalletIntent.putExtra("watch_name", watch_name);
                    toWalletIntent.putExtra("watch_head", watch_head);

                    startActivityForResult(toWalletIntent, 256);
                }
            }
        }
    }

    class QrOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unboxes the did that bindView stored in the QR button's tag.
            int did = (Integer) v.getTag();
            getQrCode(did);
        }
    }

    class DelOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // bindView stored the whole MemberBean in this tag so the delete flow gets did and the
            // rest of the member.
            MemberBean memberBean = (MemberBean) v.getTag();
            showDelDeviceDialog(memberBean);
        }
    }

    /**
     * Runs on the main thread. It keeps at most one ProgressDialog and shows it again on each
     * SHOW. DIS first removes SHOW messages still queued, so a pending show cannot pop up after
     * the dismiss.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG: {
                    if (dialog == null) {
                        dialog = new ProgressDialog(DeviceManagerActivity.this);
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage(waitStr);
                    }
                    dialog.show();
                }
                break;
                case DIS_PROGRESS_DIALOG: {
                    removeMessages(SHOW_PROGRESS_DIALOG);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
            }
        }
    };

    /**
     * 获取用户钱包入口
     *
     * @param dev_did
     */

    private void getOldWallet(final int dev_did,final TextView view) {
        // The keyed tag records which did this recycled button currently stands for. Both
        // callbacks compare against it and drop replies meant for an earlier row. Example: the
        // button is bound to did 5 and a request is sent, then the button is rebound to did 9;
        // when the reply for 5 arrives the keyed tag holds 9, so the reply is ignored.
        view.setTag(R.id.watch_wallet, dev_did);
        // Only a nonzero did sends a request.
        if (dev_did != 0) {
            // A reused button still holds the previous device's balance; clear it so a click
            // before this reply does nothing (see WatchWallet.onClick).
            view.setTag(null);
            RequestParams params = new RequestParams();
            params.put("did", dev_did);
            // Sent as form parameters to the wallet endpoint, not as the JSON envelope the other
            // calls use.
            params.put("uid", Util.getUID());
            HttpUtil.php_post("https://wallet.example/moneyapi/v1/getoldmoney.php", params, new RequestCallback<BaseResponse<WalletBean>>() {
                @Override
                public void onSuccess(BaseResponse<WalletBean> response) {
                    // getTag returns an Object, so the did is boxed before equals. A null keyed
                    // tag also fails the test and drops the reply.
                    if (!Integer.valueOf(dev_did).equals(view.getTag(R.id.watch_wallet))) {
                        return;
                    }
                    // Every path that applies the reply sets both the label and the tag, because
                    // WatchWallet.onClick reads the two as a pair.
                    if (response != null) {
                        // With code 100, data status 1 gives the wallet label plus the balance as
                        // tag, and any other status gives the open label with an empty tag. Any
                        // other code gives the open label with the code as a string, which
                        // WatchWallet.onClick compares against "100402".
                        if (response.getCode() == 100) {
                            if (response.getData().getStatus() == 1) {
                                view.setText(getString(R.string.watch_wallet));
                                view.setTag(response.getData().getUser_money());

                            } else {
                                view.setText(getString(R.string.open_wallet));
                                view.setTag("");
                            }
                        } else {
                            view.setText(getString(R.string.open_wallet));
                            view.setTag(String.valueOf(response.getCode()));

                            handleStatus(response.getCode());
                        }
                    } else {
                        view.setText(getString(R.string.open_wallet));
                        view.setTag("");
                    }
                }

                @Override
                public void onFailed(int status) {
                    // Same staleness check as onSuccess. After it, a failure leaves the open label
                    // with an empty tag, so a click goes to RealNameAuthActivity.
                    if (!Integer.valueOf(dev_did).equals(view.getTag(R.id.watch_wallet))) {
                        return;
                    }
                    view.setText(getString(R.string.open_wallet));
                    view.setTag("");
                }
            });
        }
    }

    /**
     * Request code 256 comes only from the two wallet launches in WatchWallet. The result code is
     * not checked, so any return rebinds the visible rows, and each rebound row calls getOldWallet
     * and fetches its wallet state again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 256){
            if(cursorAdapter!=null){
                cursorAdapter.notifyDataSetChanged();
            }
        }
    }
}
