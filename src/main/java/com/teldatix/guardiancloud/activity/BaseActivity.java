/*
 * Wraps every subclass layout inside a shared shell layout that also holds a no-network view, then
 * runs a fixed sequence of setup hooks. onCreate installs the shell. setContentView nests the
 * subclass view in it and calls initButterKnife, init, initView, initData, initListener and
 * initReciver in that order. init registers the activity with the application, reads the device id
 * and optionally joins the event bus, and onDestroy undoes each of these. Event-bus "netState"
 * messages toggle the no-network view, and helpers show dialogs, toasts and status messages and
 * start other activities.
 */
package com.teldatix.guardiancloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.bean.EventCenter;
import com.teldatix.guardiancloud.receiver.NetReceiver;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.guardiancloud.util.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有Activity入口
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final String TAG = "BaseActivity";

    /**主布局*/
    private LinearLayout root_layout;
    /**无网布局*/
    private RelativeLayout layout_net;

    /**无网广播*/
    private NetReceiver mReceiver;

    /**
     * Read from the "DEV_DID" intent extra in init and stays 0 when the extra is absent;
     * showSyncSelectDialog sends it to the service as the target of sync requests.
     */
    public int mDid = 0;
    protected Context mContext;

    /**
     * The single progress dialog shared by showProgressDialog and dismissDialog; onDestroy cancels
     * it and clears the field.
     */
    ProgressDialog mDialog;
    /**
     * Starts as the wait string set in init and is replaced by any non-empty text passed to
     * showProgressDialog, so a later call without text reuses the last message.
     */
    String waitStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly so the shell becomes the window content; going through the
        // override below would instead try to nest it inside the shell's own root.
        super.setContentView(R.layout.baseactivity_root);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent gives a standalone view, which the View overload then adds
        // to the shell.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {

        // Both lookups search the shell installed in onCreate, so this override only works after
        // onCreate has run.
        root_layout = (LinearLayout) f(R.id.root);//主布局
        layout_net = (RelativeLayout) f(R.id.net_view_rl);//无网路布局

        // If the shell has no root container, the view is not added and none of the init hooks
        // run.
        if (root_layout != null) {
            //inflate 到 root_layout
            root_layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Order matters: init sets mContext, mDid and waitStr before initView and initData
            // run, so subclasses can use them there; the network receiver is registered last.
            initButterKnife();
            init();
            initView();
            initData();
            initListener();
            initReciver();
        }
    }


    protected void init(){
        mContext = this;
        // Undone by finishActivity in onDestroy.
        HealthDayApplication.getInstance().addActivity(this);

        waitStr =  getString(R.string.wait_for_moment);;
        mDid = getIntent().getIntExtra("DEV_DID", 0);
        Log.e("----mDid----", mDid+"");
        // Subclasses opt in by overriding isRegisterEventBus; onNetStateChange only receives
        // events after this registration. onDestroy checks the same method to unregister, so its
        // result must stay the same for the activity's whole life.
        if(isRegisterEventBus()){
            EventBusUtil.register(this);
        }

    }

    protected void initButterKnife() {

    }

    protected boolean isRegisterEventBus() {
        return false;
    }


    protected abstract void initData() ;


    protected abstract void initView() ;

    protected void initListener() {

    }

    /*
     * 网络状态变化广播接收
     */
    protected void initReciver() {
        // onDestroy unregisters the receiver only when this field has been set.
        mReceiver = new NetReceiver();
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }

    //修改自定义的actionbar
    protected View initActionbar(int resId) {
        // getSupportActionBar returns null when the theme provides no action bar, so this needs a
        // theme that has one.
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(resId, null);
        // The next call sets the same view again, this time with full-size, centered layout
        // params.
        actionBar.setCustomView(layout);//结合下面的参数
        //定义actionbar显示的位置
        actionBar.setCustomView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the title and home
        // icon are hidden and only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        return layout;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        //取消dialog
        if(mDialog!=null){
            mDialog.cancel();
            mDialog=null;
        }

        if(isRegisterEventBus()){
            EventBusUtil.unregister(this);
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        HealthDayApplication.getInstance().finishActivity(this);
    }


    /**
     * Offers three sync choices. The chosen index (0 new data, 1 month history, 2 all history)
     * goes to the running service together with mDid and the given action. Nothing is sent if no
     * service instance exists, and the parameter mContext hides the field of the same name.
     */
    public void showSyncSelectDialog(Context mContext, final int action){
        CharSequence[] items = {mContext.getString(R.string.sync_new_data), mContext.getString(R.string.sync_history_month_data), mContext.getString(R.string.sync_history_all_data)};
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HealthDayService instance = HealthDayService.getInstance();
                if (instance != null) {
                    instance.addActionRequest(mDid, action, which, false);
                }
            }
        }).create();
        // Touches outside the dialog do not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }




    /*显示/隐藏ProgressDialog*/
    protected void showProgressDialog() {
        showProgressDialog(waitStr);
    }

    protected void showProgressDialog(String pleaseWait) {
        // 设置正在加载时的显示字符
        if (!TextUtils.isEmpty(pleaseWait)) {
            waitStr = pleaseWait;
        }
        // Any dialog already showing is cancelled before mDialog is replaced.
        dismissDialog();

        // dialog的效果，设置正在加载的显示
        mDialog = new ProgressDialog(this);
        mDialog.setCancelable(true);
        mDialog.setIndeterminate(false);
        mDialog.setMessage(waitStr);
        mDialog.show();
    }

    protected void dismissDialog() {
        if (mDialog != null) {
            mDialog.cancel();
        }
    }



    /*toast*/
    public void showToast(int toast) {
        // Uses mContext, which init sets, so toasts need setContentView to have run the hooks
        // first.
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
    public void showToast(String strToast) {
        Toast.makeText(mContext, strToast, Toast.LENGTH_SHORT).show();
    }
    public void showToastLong(String strToast){
        Toast.makeText(mContext, strToast, Toast.LENGTH_LONG).show();
    }
    /*处理错误码**/
    public void handleStatus(int status) {
        // Maps server status codes to localized toasts; a code not listed shows its raw number,
        // e.g. status 7 shows "状态码：7".
        switch (status) {
            case 2://未知错误
                showToast(getString(R.string.system_error));
                break;
            case 4: /**无在线设备**/
                showToast(getString(R.string.not_online_device));
                break;
            case 12: /**云端找寻设备时没找到**/
                showToast(getString(R.string.watch_not_online));
                break;
            case 15:/** 该手机号未注册用户不存在**/
                showToast(getString(R.string.user_not_exist));
                break;
            case 18:/**app被其他设备登陆认证**/
                showToast(R.string.login_in_other);
                // Code 18 is the only case that goes beyond a toast: it also calls the
                // application's AppExit(true).
                HealthDayApplication.getInstance().AppExit(true);
                break;
            case 20:/**校验码获取的太频繁**/
                showToast(getString(R.string.get_smmcode_frequently));
                break;
            case 21:/**校验码过期**/
                showToast(getString(R.string.verifycode_be_overdue));
                break;
            case 23: /**校验码验证出错**/
                showToast(getString(R.string.verifycode_error));
                break;
            case 100001:/**未知错误***/
                showToast(getString(R.string.system_error));
                break;
            case 100101:/**文件大小超限**/
                showToast(getString(R.string.upload_file_size_too_big));
                break;
            case 100102:/**文件格式错误**/
                showToast(getString(R.string.upload_file_format_error));
                break;
            case 100201:/**身份证数据中心获取信息失败**/
                showToast(getString(R.string.IDcard_identification_failed));
                break;
            case 100202:/**身份证和姓名不一致**/
                showToast(getString(R.string.upload_cardId_error));
                break;
            case 100210:/**该身份码已经开通过钱包**/
                showToast(getString(R.string.IDcard_has_open_wallet));
                break;
            case 100701:/**校验码发送次数太多(统一为100701)**/
                showToast(getString(R.string.get_smmcode_frequently));
                break;
            case 201:/**设备取消绑定**/
                showToast(getString(R.string.bind_failed)+" 设备取消绑定");
                break;
            default:
                showToast("状态码："+status);
        }
    }

    /**
     * Delivered on the main thread because it changes view visibility. Only events whose message
     * is "netState" are handled: code 0 shows the no-network view and any other code hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetStateChange(EventCenter eventCenter){
        HealthDayLog.i(TAG, "center:" + eventCenter.toString());
        if (eventCenter != null && "netState".equals(eventCenter.getMsg())) {
            layout_net.setVisibility(eventCenter.getCode() == 0 ? View.VISIBLE : View.GONE);
        }
    }



    /**工具方法**/

    /*Find View*/
    @SuppressWarnings("unchecked")
    protected <T extends View> T f(int containerId) {
        // The cast is unchecked, so a wrong type parameter shows up as a ClassCastException at the
        // caller.
        return (T) findViewById(containerId);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T f(int containerId, View v) {
        // Searches under v instead of the activity's window.
        return (T) v.findViewById(containerId);
    }


    /*Go To Activity*/
    protected void goToActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    protected void goToActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the activity without extras.
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void goToActivity(Class<?> cls, Intent intent) {
        // Reuses the caller's intent, keeping its extras and flags, and only sets the target
        // class.
        intent.setClass(this, cls);
        startActivity(intent);
    }

    protected void goToThenKill(Class<?> cls) {
        goToActivity(cls);
        // Finishing right after the start takes this activity off the back stack.
        finish();
    }

    protected void goToForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        // The result comes back in onActivityResult with this requestCode.
        startActivityForResult(intent, requestCode);
    }

}
