package com.teldatix.guardiancloud.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.teldatix.guardiancloud.DailyReportActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.WeeklyReportActivity;
import com.teldatix.guardiancloud.WelcomeActivity;
import com.teldatix.guardiancloud.bean.DataBg;
import com.teldatix.guardiancloud.bean.DataBp;
import com.teldatix.guardiancloud.bean.DataHr;
import com.teldatix.guardiancloud.bean.DataPe;
import com.teldatix.guardiancloud.bean.DataPos;
import com.teldatix.guardiancloud.bean.DataSl;
import com.teldatix.guardiancloud.bean.DataSpo2;
import com.teldatix.guardiancloud.bean.DataTe;
import com.teldatix.guardiancloud.bean.DataWth;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.chat.ChatMsgEntity;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.model.AdLogo;
import com.teldatix.guardiancloud.util.FileUtil;
import com.teldatix.guardiancloud.watch.Todo;
import com.teldatix.push.PushService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthDayService extends Service {
    /**
     * Gates the verbose logging below; it changes nothing except what is written to the log.
     */
    private static boolean DEBUG = true;

    /**
     * Action of the broadcast sent from onDestroy, so other components can learn that the service
     * is going away.
     */
    public static final String Action_Destroy = "HealthDayService_Died";
    private static final String TAG = "HealthDayService";
    /**
     * Assigned in onCreate and returned by getInstance; stays null until the system has created
     * the service.
     */
    private static HealthDayService sInstance;
    /**
     * Application context taken once at class load, so HealthDayApplication must already be
     * initialised when this class is first touched; broadcasts, resources and startService all go
     * through it rather than through the service itself.
     */
    private static final Context sContext = HealthDayApplication
            .getInstance();

    /**
     * Codes 1 to 3 drive the address pipeline: QUERY picks the next stored position without an
     * address, SEARCH starts the reverse geocode for it, and SEARCH_ADDRESS_RESULT writes the
     * result back and queues the next QUERY.
     */
    private static final int MSG_QUERY_ADDRESS=1;
    private static final int MSG_SEARCH_ADDRESS=2;
    private static final int MSG_SEARCH_ADDRESS_RESULT=3;

    private static final int MSG_SEARCH_LATLOC_RESULT=4;
    private static final int MSG_SEARCH_LATLOC_RESULT_NULL_RETRY=5;

    /**
     * Codes 6 to 10 drive the server sync: SEND turns mSyncAction into a WebSyncParam,
     * WEB_SYNC_DATA requests one page, WEB_SYNC_DATA_DONE moves to the next data type or finishes,
     * and CLEAR ends the run and frees mSyncAction.
     */
    private static final int MSG_SEND_SYNC_ACTION=      6;
    public static final int MSG_WEB_SYNC_DATA=         7;
    public static final int MSG_WEB_SYNC_DATA_DONE=    8;
    public static final int MSG_DAILY_REPORT_SYNC=     9;
    public static final int MSG_CLEAR_SYNC_ACTION=     10;
    public static final int MSG_WEEKLY_REPORT_SYNC=    11;
    public static final int MSG_USER_HEAD_IMG_SYNC=    12;
    public static final int MSG_MQTT_UPDATE=           13;
    public static final int MSG_WSETTINGS_UPDATE=      14;
    public static final int MSG_MEMBER_INFO_UPDATE=    16;
    public static final int MSG_DAILY_REPORT_QUIRY_UP=   18;
    public static final int MSG_DAILY_REPORT_QUIRY_DOWN= 19;

    public static final int MSG_COMPUTE_HR_AVR=       20;
    public static final int MSG_COMPUTE_HR_AVR_DONE=  21;
    public static final int MSG_ASK_SEND_MSG_PHOTO=   23;
    public static final int MSG_MQTT_NEW_LEAVE_MSG = 24;
    /**
     * Handled ahead of the login check in handleMessage, so it ends the process even when no user
     * is logged in; onDestroy posts it one second after teardown.
     */
    public static final int MSG_LOGOUT = 100;

    /**
     * NOTIFICATION_UPDATE is the fixed id used by notifyUserToActivity when commit is false, so
     * such notifications replace one another instead of stacking.
     */
    public static final int NOTIFICATION_ONGOING = 1;
    public static final int NOTIFICATION_UPDATE = 2;

    /**
     * Page size sent to the server as field e; a handler that receives at least this many rows
     * requests another page, while any smaller count ends the current data type.
     */
    private static final int ONCE_SYNC_SIZE=         1500;
    private static final int RETRY_LOCATE_TIMES= 5;
    private static final int SENDMSG_DELAYED_MSEC = 1000;
    /**
     * Three-second pause before the next address lookup, used between rows and after connectivity
     * returns.
     */
    private static final int SENDMSG_DELAYED_TIMES = 3000;
    private static final int SENDMSG_DELAYED_TIMES_COMMIT = 180000;

    private static List<String> mDeviceIdList = new ArrayList<String>(20);
    private static List<String> mWeeklyDeviceList = new ArrayList<String>(10);
    private static List<String> mTodoList = new ArrayList<String>(20);
    private static List<Todo> mTodo = new ArrayList<Todo>(20);

    private static List<AdLogo> mAdLogoList = new ArrayList<AdLogo>(5);
    private static List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>(1);

    /**
     * Member whose data the app is showing. It is static, so it outlives one service instance, and
     * only updateCurrentUser and switchDev rewrite it. A null value makes addActionRequest refuse
     * syncs.
     */
    public static MemberBean mCurrentUser = null;
    /**
     * Settings row of mCurrentUser's device as read from the local database; null while no user is
     * chosen or while the row still has to be fetched from the server.
     */
    public static WSettings mCurrentSettings = null;

    /**
     * Placeholder text stored as the address when a position has the -999 coordinate marker or the
     * geocoder returns an empty address, so the row still receives a value.
     */
    private static String ERROR_ADDRESS = sContext.getResources()
            .getString(R.string.sport_location_address_invalid);
    /**
     * Created in registMKSearch during onCreate and destroyed in onDestroy; searchAddress relies
     * on it being set, so no lookup may run before onCreate.
     */
    GeoCoder mSearch = null;
    /**
     * Progress notification builder created by showUpdateProgress and then reused by the older-API
     * download callbacks to update the same notification.
     */
    private Notification.Builder builder;
    private NotificationManager notificationManager;

    /**
     * Phase of the address pipeline: QUERYING while a row is being picked, SEARCHING while the
     * geocoder works, SEARCHED once a result is queued, and NONE when idle or when stopped by a
     * missing network, no remaining rows or a geocoder error.
     */
    private State mState=State.NONE;
    private enum State {NONE, QUERYING, SEARCHING,SEARCHED};

    /**
     * Row currently being geocoded. queryToSearch sets it, the geocoder listener writes the
     * address into this same object and updateSearchResult saves it, so only one lookup may be in
     * flight at a time.
     */
    private DataPos mGeoDataPos=null;

    ConnectionChangeReceiver mConnectionChangeReceiver = null;
    TimerSyncReceiver mTimerSyncReceiver;

    /**
     * One shared toast whose text showToast replaces, so quick successive messages overwrite each
     * other rather than queueing.
     */
    Toast mSyncToast;
    /**
     * Chat notification id rotated by notifyUserToActivityMsg. Starting at 149000 it goes 149001
     * up to 149006 and then back to 149000, so at most seven chat notifications stay visible and
     * the oldest slot is reused.
     */
    public static int NOTIFICATION_CHAT_MSG_ID = 149000;

    /**
     * Bound to the main looper, so the cases below run on the UI thread one message at a time and
     * never run concurrently with one another.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        /*
         * handlemessage() continue process user actions.
         */
        @Override
        public void handleMessage(Message msg) {
            // System.exit ends the whole process, not just the service; onDestroy takes this path
            // one second after teardown.
            if (msg.what == MSG_LOGOUT) {
                System.exit(0);
            }
            // Without a stored userid every other message is dropped, including sync, address and
            // photo steps, so these pipelines stall silently while logged out.
            String userid = Util.getPrefKeyValue("userid", null);
            if(userid == null || userid.equals("")){
                return;
            }
            switch (msg.what) {
                case MSG_QUERY_ADDRESS:
                    // queryToSearch may set the state back to NONE at once when there is no
                    // network or nothing is left to geocode.
                    mState=State.QUERYING;
                    queryToSearch();
                    break;
                case MSG_SEARCH_ADDRESS:
                    mState=State.SEARCHING;
                    // The object is mGeoDataPos itself, posted by queryToSearch, so results
                    // written into it reach updateSearchResult.
                    DataPos dpos=(DataPos)msg.obj;
                    searchAddress(dpos);
                    break;
                case MSG_SEARCH_ADDRESS_RESULT:
                    mState=State.SEARCHED;
                    updateSearchResult();
                    break;
                case MSG_WEB_SYNC_DATA:
                    // A message without a parameter ends the run instead of requesting anything.
                    WebSyncParam syncParam=(WebSyncParam)msg.obj;
                    if(syncParam==null){
                        sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
                        return;
                    }
                    // Progress tip for manual syncs, shown when the running total is a non-zero
                    // multiple of 1000. With pages of 1500 rows, totals of 1500 and 4500 show
                    // nothing, while 3000 and 6000 show the tip.
                    if(syncParam.total>0&&syncParam.total%1000==0&&!syncParam.auto){
                        String tip=sContext.getString(R.string.health_sync_network_num_tip_txt);
                        showToast(String.format(tip, syncParam.total));
                    }
                    // A startTime of 0 marks a data type that has not been requested yet
                    // (sendAction and the chain below reset it), so its time window is derived
                    // from the local database once; later pages keep the window that the response
                    // handlers moved.
                    if(syncParam.startTime==0){
                        long[] times=syncDateTimeRequest(syncParam.did, syncParam.type, syncParam.syncType);
                        syncParam.startTime=times[0];
                        syncParam.endTime=times[1];
                    }
                    HealthDayLog.i(TAG, "handle message=starttime=="+Util.formatDateTime(syncParam.startTime, "yyyy-MM-dd HH:mm:ss")
                            +"endtime="+Util.formatDateTime(syncParam.endTime, "yyyy-MM-dd HH:mm:ss"));
                    // Sends one page; the response handler posts this message again for another
                    // page, or WEB_SYNC_DATA_DONE when the type is finished.
                    webSyncRequest(syncParam);
                    break;
                case MSG_WEB_SYNC_DATA_DONE:
                    WebSyncParam sp=(WebSyncParam)msg.obj;
                    if(sp!=null){
                        HealthDayLog.i("sync done ", sp.toString());
                        // Automatic syncs stay silent; only user-started runs report the count for
                        // each data type.
                        if(!sp.auto){
                            showSyncDoneToast(sp.name, sp.type, sp.total);
                        }
                        // A single-type request finishes here; a sync-all request walks on through
                        // the chain below.
                        if(sp.syncAll==false) {
                            sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
                        }else{
                            // Clearing startTime makes the next type compute its own window in the
                            // WEB_SYNC_DATA case, and clearing total restarts the per-type count
                            // used by the toasts.
                            sp.startTime=0;
                            sp.total=0;
                            // heart rate, steps, location, sleep, blood pressure, blood glucose,
                            // temperature, weight, oxygen
                            if(sp.type==4){
                                sp.type=7;
                                sendSyncNextMsg(sp);
                            }else if(sp.type==7){
                                sp.type=5;
                                sendSyncNextMsg(sp);
                            }else if(sp.type==5){
                                sp.type=6;
                                sendSyncNextMsg(sp);
                            }else if(sp.type==6){
                                sp.type=2;
                                sendSyncNextMsg(sp);
                            }else if(sp.type==2){
                                sp.type=3;
                                sendSyncNextMsg(sp);
                            }else if(sp.type==3){
                                sp.type=1;
                                sendSyncNextMsg(sp);
                            }else if(sp.type==1){
                                sp.type=8;
                                sendSyncNextMsg(sp);
                            }else if (8 == sp.type) {
                                sp.type = 9;
                                sendSyncNextMsg(sp);
                            }else if (9 == sp.type) {
                                // Type 9 is the last link of the chain that sendAction starts at
                                // type 4, so reaching it ends the whole run.
                                sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
                            }
                        }
                    }else{
                        sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
                    }
                    break;
                case MSG_CLEAR_SYNC_ACTION:
                    // Broadcasts SYNC_END and frees mSyncAction, so addActionRequest will accept a
                    // new request.
                    notifySyncEnd();
                    mSyncAction=null;
                    break;
                case MSG_SEND_SYNC_ACTION:
                    // Fires one second or 2.5 seconds after addActionRequest, depending on whether
                    // the request was automatic.
                    sendAction();
                    break;
                case MSG_WSETTINGS_UPDATE:
                    // The device id arrives in the bundle under DEV_DID, as askWSettingsUpdate
                    // puts it there.
                    int did=msg.getData().getInt("DEV_DID");
                    queryWebSettings(did);
                    break;
                case MSG_MEMBER_INFO_UPDATE:
                    //check memeber info changed
                    String deviceid=msg.getData().getString("DEVICEID");
                    queryMemberInfo(deviceid);
                    break;
                case MSG_DAILY_REPORT_QUIRY_UP:
                    String send_device_id = msg.getData().getString("deviceId");
                    long send_datetime = msg.getData().getLong("datetime");
                    int send_count = msg.getData().getInt("count");
                    boolean send_upFlag = msg.getData().getBoolean("upFlag");
                    break;
                // Photo uploads form a loop: uploadMsgPhoto handles one pending message, and every
                // outcome calls askSendMsgPhoto, which posts this case again one second later,
                // until no message matches.
                case MSG_ASK_SEND_MSG_PHOTO: {
                    int msg_did = msg.getData().getInt("DEV_DID");
                    long datetime = msg.getData().getLong("datetime");
                    uploadMsgPhoto(msg_did, datetime);
                }
                break;
                // requireUpdateLeaveMsg posts this with the device's did, or with 0 when the
                // device id is not in the local member table.
                case MSG_MQTT_NEW_LEAVE_MSG: {
                    int msg_did=msg.getData().getInt("DEV_DID");
                    quireChatLeaveMsg(msg_did);
                }
                break;
            }
        }
    };

    /*
     * monitor member and settings change, update current user and settings
     */
    private final ContentObserver mMemberObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateCurrentUser();
        }
    };

    /**
     * Same pattern for the settings table: any change reloads mCurrentSettings and broadcasts it.
     */
    private final ContentObserver mWSettingsObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateCurrentWSettings();
        }
    };

    /**
     * Receives the two report alarms and the push broadcast while registered, from onCreate to
     * onDestroy. AlarmManager.set schedules a single delivery, so each alarm is re-armed here
     * after it fires.
     */
    class TimerSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HealthDayLog.i(TAG, "TimerSyncReceiver===" + intent);
            String action = intent.getAction();
            // Code 0 selects the daily reminders; the alarm is then re-armed for the next evening.
            if ("Daily_report_timer".equals(action)) {
                handDailyWeeklyTimer(0);
                setDailyReportTimer();
            } else if ("Weekly_report_timer".equals(action)) {
                handDailyWeeklyTimer(1);
                setWeeklyReportTimer();
            } else if("SHY.PUSH.MSG_INTENT".equals(intent.getAction())){
                // Missing extras read as 0, which counts as a successful result for the check
                // below.
                int did=intent.getIntExtra("SHY.PUSH.MSG_DID", 0);
                int result=intent.getIntExtra("SHY.PUSH.MSG_RESULT", 0);
                int seqnum=intent.getIntExtra("SHY.PUSH.MSG_SEQNUM", 0);
                int type=intent.getIntExtra("SHY.PUSH.MSG_TYPE", 0);
                String alertStr=intent.getStringExtra("SHY.PUSH.MSG_ALERT");
                HealthDayLog.i(TAG, "MyReceiver="
                    + "did="+did
                    + ", result="+ result
                    + ", seqnum="+ seqnum
                    + ", type="+ type
                    +", alertStr=" + alertStr
                );
                // these push types carry no notification text
                if(type==1
                        ||type==2
                        ||type==3
                        ||type==55
                        ||type==4
                        ||type==5){
                    return;
                }
                // A non-zero result or a missing alert payload means there is nothing to show.
                if(result!=0||alertStr==null){
                    return;
                }
                // The alert string holds a JSON object whose title and body fields supply the
                // notification text.
                com.alibaba.fastjson.JSONObject pushObject = com.alibaba.fastjson.JSONObject.parseObject(alertStr);
                if(pushObject==null){
                    return;
                }
                // The local names swap the fields: alert holds the title field and title holds the
                // body field. Traced through notifyUser(title, alert, title), the notification
                // shows the title field as its heading and the body field as both its text and its
                // ticker.
                String alert = pushObject.getString("title");
                String title = pushObject.getString("body");
                if (alert != null && !alert.isEmpty() && title != null && !title.isEmpty()) {
                    // Both fields must be non-empty, or no notification is posted.
                    notifyUser(title, alert, title);
                }else{
                    return;
                }
            }
        }
    }
    public MemberBean getCurrentUser() {
        return mCurrentUser;
    }

    public WSettings getCurrentWSettings() {
        return mCurrentSettings;
    }

    /**
     * Reads the settings row of the current user's device. A found row is cached and broadcast. An
     * empty result clears the cache and asks the server, whose reply successGetSettings stores. A
     * null cursor keeps the old cache but still broadcasts, and no current user clears the cache.
     */
    public void updateCurrentWSettings() {
        if (mCurrentUser != null) {
            Cursor cur = HealthControl.getInstance().queryWSettingsByDevId(
                    mCurrentUser.getDid());
            if (cur != null) {
                if (cur.moveToFirst()) {
                    mCurrentSettings = new WSettings(cur);
                    cur.close();
                    notifyCurrentWSChange();
                    // Returns early because the broadcast for the found row has already been sent.
                    return;
                }
                cur.close();
                mCurrentSettings = null;
                // Runs asynchronously; mCurrentSettings stays null until the settings arrive and
                // are stored locally.
                queryWebSettings(mCurrentUser.getDid());
            }
        } else {
            mCurrentSettings = null;
        }
        notifyCurrentWSChange();
    }

    /**
     * notity user sync start
     */
    public void notifySyncStart() {
        HealthDayLog.i(TAG, "notifySyncStart");
        Intent intent = new Intent();
        intent.setAction("SYNC_START");
        // Sent through the application context and paired with SYNC_END from notifySyncEnd, which
        // the CLEAR case and a stale-request takeover in addActionRequest send.
        sContext.sendBroadcast(intent);
    }

    /**
     * notity user sync stop
     */
    public void notifySyncEnd() {
        HealthDayLog.i(TAG, "notifySyncEnd");
        Intent intent = new Intent();
        intent.setAction("SYNC_END");
        sContext.sendBroadcast(intent);
    }

    /**
     * Listeners receive only the action and must read the new settings through
     * getCurrentWSettings.
     */
    public void notifyCurrentWSChange() {
        HealthDayLog.i(TAG, "notifyCurrentWSChange " + mCurrentSettings);
        Intent intent = new Intent();
        intent.setAction("HEALTH_CURRENT_WSETTINGS_ACTION");
        sContext.sendBroadcast(intent);
    }

    /**
     * Resolves the current member in this order: the member with the saved did; if that finds no
     * row, the first member of the table; if the table is empty, null. If the fallback query
     * returns a null cursor, the previous mCurrentUser is kept. The chosen did is saved back
     * through Util.setCurrentUserDid so later starts resolve the same member, and then settings
     * are reloaded and listeners notified.
     */
    public void updateCurrentUser() {
        // 0 for default value
        int mDid = Util.getCurrentUserDid();
        HealthDayLog.i(TAG, "updateCurrentUser mDid = " + mDid);
        // A saved did of 0 means no member has been chosen yet, so the first member in the table
        // becomes current.
        if (mDid == 0) {
            // not login in
            Cursor cursor = HealthControl.getInstance().getMembers();
            if (cursor != null) {
                HealthDayLog.i(TAG, "updateCurrentUser mCurMem Count= " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    mCurrentUser = new MemberBean(cursor);
                    Util.setCurrentUserDid(mCurrentUser.getDid());
                } else {
                    mCurrentUser = null;
                }
                cursor.close();
            } else {
                mCurrentUser = null;
            }
        } else {
            Cursor cursor = HealthControl.getInstance().getMembersByDid(mDid);
            if (cursor != null) {
                HealthDayLog.i(TAG, "updateCurrentUser 2 mCurMem Count= " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    mCurrentUser = new MemberBean(cursor);
                    Util.setCurrentUserDid(mCurrentUser.getDid());
                    cursor.close();
                } else {
                    // The saved did matches no stored member, so selection falls back to the first
                    // member of the table.
                    cursor.close();
                    cursor = HealthControl.getInstance().getMembers();
                    if (cursor != null) {
                        HealthDayLog.i(TAG, "updateCurrentUser mCurMem Count= " + cursor.getCount());
                        if (cursor.moveToFirst()) {
                            mCurrentUser = new MemberBean(cursor);
                            Util.setCurrentUserDid(mCurrentUser.getDid());
                        } else {
                            mCurrentUser = null;
                        }
                        cursor.close();
                    }
                }
            } else {
                mCurrentUser = null;
            }
        }
        // Must follow the assignments above, since the settings are looked up by mCurrentUser's
        // did.
        updateCurrentWSettings();
        notifyCurrentUserChange();
        HealthDayLog.i(TAG, "updateCurrentUser to user = " + mCurrentUser);
    }

    /**
     * Listeners get only the action and read the member through getCurrentUser.
     */
    public void notifyCurrentUserChange() {
        HealthDayLog.i(TAG, "notifyUserChange " + mCurrentUser);
        Intent intent = new Intent();
        intent.setAction("HEALTH_CURRENT_USER_ACTION");
        sContext.sendBroadcast(intent);
    }

    /**
     * Switches by local row id (this overload takes a long, the next one an int did). Selecting
     * the member that is already current only re-saves its did, and an unknown id changes nothing.
     * Otherwise the member is loaded and its did saved; updateCurrentUser then re-resolves it from
     * that saved did, reloads settings and broadcasts. The two calls after it repeat the settings
     * reload and the user broadcast, so listeners must tolerate receiving them twice.
     */
    public void switchDev(long mId) {
        HealthDayLog.i(TAG, "switchDev to mId = "+mId);
        if(mCurrentUser!=null&&mCurrentUser.getId()==mId){
            Util.setCurrentUserDid(mCurrentUser.getDid());
            return;
        }else{
            Cursor cursor = HealthControl.getInstance().getMembersById(mId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mCurrentUser = new MemberBean(cursor);
                    Util.setCurrentUserDid(mCurrentUser.getDid());
                    updateCurrentUser();// notify app
                    updateCurrentWSettings();
                    notifyCurrentUserChange();
                }
                cursor.close();
            }
        }
        HealthDayLog.i(TAG, "switchUser to  = " + mCurrentUser);
    }

    /**
     * Same as the row-id overload but keyed by the device did; a caller passing an int gets this
     * one, and a caller passing a long gets the row-id version.
     */
    public void switchDev(int mDid){
        HealthDayLog.i(TAG, "switchDev to mDid = "+mDid);
        if(mCurrentUser!=null&&mCurrentUser.getDid()==mDid){
            Util.setCurrentUserDid(mCurrentUser.getDid());
            return;
        }else{
            Cursor cursor = HealthControl.getInstance().getMembersByDid(mDid);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mCurrentUser = new MemberBean(cursor);
                    Util.setCurrentUserDid(mCurrentUser.getDid());
                    updateCurrentUser();// notify app
                    updateCurrentWSettings();
                    notifyCurrentUserChange();
                }
                cursor.close();
            }
        }
        HealthDayLog.i(TAG, "switchUser to  = " + mCurrentUser);
    }

    /*
     * query a location without address, then reverse geocode it
     */
    public void queryToSearch() {
        // Takes one stored position that lacks an address and hands it to SEARCH_ADDRESS. Each
        // finished row schedules the next QUERY three seconds later, so rows are handled one at a
        // time until the query returns none. Without a network the pipeline stops and waits for
        // onConnectionChange to restart it.
        if (!Util.isNetWorkAvailable(sContext)) {
            mState=State.NONE;
            return;
        }
        if (DEBUG) {
            HealthDayLog.i(TAG, "queryAndSearch()");
        }
        Cursor cur = HealthControl.getInstance().queryNoLocateAddress();
        if (cur != null) {
            if (cur.moveToFirst()) {
                mGeoDataPos =new DataPos(cur);
                // The literal 2 is MSG_SEARCH_ADDRESS; the posted object is mGeoDataPos itself.
                Message msg = mHandler.obtainMessage(2);
                msg.obj = mGeoDataPos;
                mHandler.sendMessage(msg);
                if (DEBUG) {
                    HealthDayLog.i(TAG, "queryAndSearch() mGeoDataPos = "+ mGeoDataPos);
                }
            } else {
                // Nothing is left to geocode, so no further QUERY is scheduled.
                mState=State.NONE;
                mGeoDataPos=null;
                if (DEBUG) {
                    HealthDayLog.i(TAG, "queryAndSearch() already update all address");
                }
            }
            cur.close();
        } else {
            mState=State.NONE;
        }
    }

    /**
     * Saves the address held in mGeoDataPos and queues the next row after three seconds; the
     * SEARCH_ADDRESS_RESULT case calls it.
     */
    public void updateSearchResult() {
        HealthControl.getInstance().updateNoLocateAddress(mGeoDataPos);
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_ADDRESS, SENDMSG_DELAYED_TIMES);
    }

    /**
     * Stores coordinates obtained by updatelbs for the row with this id, then queues an address
     * query so the new coordinates can be geocoded.
     */
    public void updateLatLocResult(long mId, double lat,double loc){
        HealthControl.getInstance().updateNoLocateLatLoc(mId,lat,loc);
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_ADDRESS, SENDMSG_DELAYED_TIMES);
    }

    /**
     * A value of -999 in either coordinate marks a position without usable coordinates. Such a row
     * receives ERROR_ADDRESS at once instead of a geocoder call, so the pipeline still advances.
     */
    public void searchAddress(DataPos dpos) {
        if (DEBUG) {
            HealthDayLog.i(TAG, "searchAddress()");
        }
        if (dpos.getLatitude() != -999 && dpos.getLongitude() != -999) {
            LatLng ll = new LatLng(dpos.getLatitude(),dpos.getLongitude());
            HealthDayLog.i(TAG, "searchAddress latitude="+ll.latitude+", longitude"+ll.longitude);
            // Asynchronous: the result arrives in onGetReverseGeoCodeResult, registered in
            // registMKSearch, which posts SEARCH_ADDRESS_RESULT.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(new LatLng(dpos.getLatitude(),dpos.getLongitude())));
        }else{
            // dpos is the same object as mGeoDataPos, so updateSearchResult saves this
            // placeholder.
            dpos.setAddress(ERROR_ADDRESS);
            mHandler.sendEmptyMessage(MSG_SEARCH_ADDRESS_RESULT);
        }
    }

    /**
     * Converts a standard GPS coordinate into the coordinate system the map SDK uses and returns
     * the converted LatLng.
     */
    public static LatLng convertGpsToBaidu(LatLng srouceLatLng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(srouceLatLng);
        LatLng desLatLng = converter.convert();
        return desLatLng;
    }
    /**
     * Creates the one geocoder used for the service's lifetime. Forward geocode results are
     * ignored; a reverse result either fills mGeoDataPos and continues the pipeline or, on error,
     * stops it.
     */
    public void registMKSearch() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                }
            }
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // After a failed lookup no message is posted, so the pipeline halts with the row
                // still unaddressed until something triggers the next QUERY, such as a
                // connectivity change.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    mState=State.NONE;
                    return;
                }
                String str=result.getAddress();
                // An empty address is replaced with the placeholder so that the row is still
                // written.
                if(str==null||str.equals("")){
                    str=ERROR_ADDRESS;
                }
                // Writes into the shared row set by queryToSearch; a second concurrent lookup
                // would overwrite it.
                mGeoDataPos.setAddress(str);
                HealthDayLog.i(
                        TAG,
                        "onGetReverseGeoCodeResult address="
                                + str
                                + ", latitude=" + result.getLocation().latitude + ", longitude"
                                + result.getLocation().longitude
                );
                mHandler.sendEmptyMessage(MSG_SEARCH_ADDRESS_RESULT);
            }
        });
    }
    /**
     * Frees the geocoder; onDestroy calls this.
     */
    public void unRegistMKSearch() {
        if (DEBUG) {
            HealthDayLog.i(TAG, "call unRegistMKSearch");
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
    }
    /**
     * Broadcasts a position id and coordinates under the locatin_* keys, so receivers must use
     * these exact key strings. The id is narrowed to int, so a row id above Integer.MAX_VALUE
     * would arrive wrapped.
     */
    private void sendUpdateLATLOC(long sportID, double lat, double loc) {
        if(DEBUG){
            HealthDayLog.i(TAG, "sendUpdateLATLOC mID="+ sportID
                    +", lat="+ lat
                    +", loc="+ loc
            );
        }
        Bundle extras = new Bundle();
        extras.putInt("locatin_id", (int) sportID);
        extras.putDouble("locatin_lat", lat);
        extras.putDouble("locatin_loc", loc);

        Intent intent = new Intent("GET_LAT_LOC_BY_LBS_WEB_SEARCH");
        intent.putExtras(extras);
        sContext.sendBroadcast(intent);
    }
  /**
   * Posts MSG_MEMBER_INFO_UPDATE after five seconds, with the device id under DEVICEID.
   */
  public void askMemberInfoUpdate(String deviceId) {
      Message msg = mHandler.obtainMessage(MSG_MEMBER_INFO_UPDATE);
      Bundle data = new Bundle();
      data.putString("DEVICEID", deviceId);
      msg.setData(data);
      mHandler.sendMessageDelayed(msg, 5000);
  }
   /**
    * Posts MSG_WSETTINGS_UPDATE after msec milliseconds; the handler then fetches that device's
    * settings from the server through queryWebSettings.
    */
   public void askWSettingsUpdate(int did, int msec) {
     Message msg=mHandler.obtainMessage(MSG_WSETTINGS_UPDATE);
     Bundle b=new Bundle();
     b.putInt("DEV_DID", did);
     msg.setData(b);
     mHandler.sendMessageDelayed(msg, msec);
   }
    /**
     * Posts a report reminder for every member whose settings enable it: type 0 checks the daily
     * flag, type 1 the weekly flag, and any other value gets the weekly title but no notification.
     * Members without a settings row are skipped. Each notification opens the matching report
     * activity for that member's did with the current time and uses a time-derived id, so several
     * members get separate notifications.
     */
    public void handDailyWeeklyTimer(int type) {
        Cursor cmNet = HealthControl.getInstance().getMembers();
        if(cmNet != null){
            String curType = null;
            if(type == 0) {
                curType = getString(R.string.daily_report);
            }else {
                curType = getString(R.string.weekly_report);
            }
            // A fresh cursor sits before the first row, so moveToNext visits every member,
            // including the first.
            while(cmNet.moveToNext()){
                MemberBean memberBean = new MemberBean(cmNet);
                Cursor curSettings = HealthControl.getInstance().queryWSettingsByDevId(memberBean.getDid());
                if(curSettings != null){
                    if(curSettings.moveToFirst()){
                        WSettings wSettings = new WSettings(curSettings);
                        if(type == 0){
                            if (wSettings.isDailyEnable()) {
                                notifyUserToActivity(memberBean.getName(), memberBean.getName(), curType,
                                        DailyReportActivity.class,
                                        memberBean.getDid(), new Date().getTime(), true);
                            }
                        }else if (type == 1) {
                            if (wSettings.isWeeklyEnable()) {
                                notifyUserToActivity(memberBean.getName(), memberBean.getName(), curType,
                                        WeeklyReportActivity.class,
                                        memberBean.getDid(), new Date().getTime(), true);
                            }
                        }
                    }
                    curSettings.close();
                }
            }
            cmNet.close();
        }
    }

    /**
     * Arms a one-shot RTC alarm for Sunday 10:00 of this week, or of next week if that moment has
     * passed. FLAG_CANCEL_CURRENT plus cancel keep a single pending weekly alarm. It differs from
     * the daily alarm by action, even though both use request code 0.
     */
    public void setWeeklyReportTimer() {
        HealthDayLog.i(TAG, "call setWeeklyReportTimer");
        String action = "Weekly_report_timer";
        Intent intent = new Intent();
        intent.setAction(action);
        AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(sContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        // next Sunday 10:00
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so adding 1 minus it moves back to
        // this week's Sunday. Wednesday (4) adds -3 and lands on the past Sunday, which the check
        // below moves seven days on; Sunday at 09:00 adds 0, and the alarm fires at 10:00 the same
        // day.
        calendar.add(Calendar.DATE, 1 - calendar.get(Calendar.DAY_OF_WEEK));
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long triggerTime = calendar.getTimeInMillis();
        if (currentTime > triggerTime) {
            calendar.add(Calendar.DATE, 7);
            triggerTime = calendar.getTimeInMillis();
        }
        HealthDayLog.i(TAG, "currentTime==" + new Date(currentTime) + ", WeeklyReport triggerTime=="
                + new Date(triggerTime));
        // RTC does not wake the device, so a reminder that falls due while the device sleeps is
        // delivered when it next wakes.
        alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);
    }

    /**
     * Arms a one-shot alarm for 21:00 today, or for tomorrow if 21:00 has passed: at 22:30 the
     * trigger becomes 21:00 on the next day.
     */
    public void setDailyReportTimer() {
        HealthDayLog.i(TAG, "call setDailyReportTimer");
        String action = "Daily_report_timer";
        Intent intent = new Intent();
        intent.setAction(action);
        AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(sContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long triggerTime = calendar.getTimeInMillis();
        if (currentTime > triggerTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            triggerTime = calendar.getTimeInMillis();
        }
        HealthDayLog.i(TAG, "currentTime==" + new Date(currentTime) + ", DailyReport triggerTime=="
                + new Date(triggerTime));
        alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);
    }

    /**
     * The receivers are registered at runtime, so alarms and push broadcasts are handled only
     * while the service lives; both observers also watch descendant URIs.
     */
    private void registerService() {
        mTimerSyncReceiver = new TimerSyncReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Daily_report_timer");
        filter.addAction("Weekly_report_timer");
        filter.addAction("SHY.PUSH.MSG_INTENT");
        registerReceiver(mTimerSyncReceiver, filter);

        registerConnectService();

        getContentResolver().registerContentObserver(
                HealthSettings.Members.CONTENT_URI, true, mMemberObserver);
        getContentResolver().registerContentObserver(
                HealthSettings.Settings.CONTENT_URI, true, mWSettingsObserver);
    }

    /**
     * Mirror of registerService, called from onDestroy.
     */
    private void unRegisterService() {
        unregisterReceiver(mTimerSyncReceiver);
        unRegisterConnectService();
        getContentResolver().unregisterContentObserver(mMemberObserver);
        getContentResolver().unregisterContentObserver(mWSettingsObserver);
    }

    /**
     * Registers ConnectionChangeReceiver for the platform CONNECTIVITY_ACTION broadcast.
     */
    private void registerConnectService() {
        // register receiver
        mConnectionChangeReceiver = new ConnectionChangeReceiver();
        // intent filter
        IntentFilter filter = new IntentFilter(
                android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectionChangeReceiver, filter);
    }

    private void unRegisterConnectService() {
        if (mConnectionChangeReceiver != null) {
            unregisterReceiver(mConnectionChangeReceiver);
        }
    }


    /**
     * Returns the running instance, or starts the service when there is none. startService only
     * queues the start, so a caller on the main thread gets null on the first call; callers must
     * check for null.
     */
    public static HealthDayService getInstance() {
        if (sInstance == null) {
            if (DEBUG) {
                HealthDayLog.i(TAG,
                        "getInstance(), HealthDay service is null.");
            }
            // start service
            startHealthDayService();
        }
        return sInstance;
    }

    private static void startHealthDayService() {
        if (DEBUG) {
            HealthDayLog.i(TAG, "startHealthDayService()");
        }

        // Uses the application context, so the start does not depend on any activity.
        sContext.startService(new Intent(sContext, HealthDayService.class));
    }

    public HealthDayService() {
        if (DEBUG) {
            HealthDayLog.i(TAG, "HealthDayService(), HealthDayService in construction!");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters here. sInstance is set first so getInstance returns this, the geocoder exists
     * before any address lookup, receivers and observers are in place before the first user
     * resolution, and notificationManager is set before any download can call showUpdateProgress.
     */
    @Override
    public void onCreate() {
        if (DEBUG) {
            HealthDayLog.i(TAG, "Service onCreate");
        }
        super.onCreate();
        sInstance = this;
        mState=State.NONE;
        registMKSearch();
        registerService();
        updateCurrentUser();
        // Both alarms are re-armed at every creation; the cancel in each timer method replaces any
        // earlier pending alarm rather than adding a second one.
        setDailyReportTimer();
        setWeeklyReportTimer();
        // No download carries over into a new instance, so the flag starts out false.
        isDownloadingApk=false;

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Tears down everything registered in onCreate, then schedules MSG_LOGOUT. The handler lives
     * on the main looper, so it still runs after the service is gone and ends the process a second
     * later.
     */
    @Override
    public void onDestroy() {
        if (DEBUG) {
            HealthDayLog.i(TAG, "--->onDestroy() Service onDestroy");
        }
        super.onDestroy();
        unRegistMKSearch();
        unRegisterService();
        // downloadNewApk registers the download-complete receiver only when first needed, so it is
        // unregistered only when the flag says it was registered.
        if (apkReceiverRegistered) {
            unregisterReceiver(onDownloadApkComplete);
            apkReceiverRegistered = false;
        }
        mHandler.sendEmptyMessageDelayed(MSG_LOGOUT, 1000);
        // Announces Action_Destroy through the service's own context.
        sendBroadcast(new Intent(Action_Destroy));
    }

    /**
     * Runs ps and collects every process named like this package whose parent is this process or
     * pid 1. If one of them has the pid mpid, the method returns true, and every other match is
     * killed with killProcess. With no match it returns false.
     */
    public static boolean checkChildProcess(Context ctx, String mpid) {
        boolean ifRunning = false;
        int mypid = android.os.Process.myPid();
        Log.i("OnAppUninstall", "mypid-->" + mypid);

        List<Map<String, String>> mappinfo = new ArrayList<Map<String, String>>();
        long startTime = System.currentTimeMillis();
        BufferedReader bufferedReader = null;
        try {
            // The first line of the ps output is a column header and is skipped through isTitle.
            Process exec = Runtime.getRuntime().exec("ps");
            bufferedReader = new BufferedReader(new InputStreamReader(
                    exec.getInputStream()));
            String line = null;
            boolean isTitle = true;
            while ((line = bufferedReader.readLine()) != null) {
                if (isTitle) {
                    isTitle = false;
                    continue;
                } else {

                    // Runs of spaces collapse to one, so split yields fixed columns: index 1 is
                    // the pid, 2 the parent pid and 8 the process name. A line with fewer than
                    // nine fields throws, and the outer catch then ends the whole scan.
                    String[] temp = line.replaceAll(" +", " ").split(" ");
                    System.out.println(ctx.getPackageName());
                    System.out.println(temp[8]);
                    if (temp[8].trim().equals(ctx.getPackageName().trim()) && (temp[2].trim().equals(mypid + "") || temp[2].trim().equals("1"))) {
                        Log.i("OnAppUninstall", "get it");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("pid", temp[1]);
                        map.put("pname", temp[8]);
                        mappinfo.add(map);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Time spent on the scan, used only for the log.
        long spendtime = System.currentTimeMillis() - startTime;


        for (int i = 0; i < mappinfo.size(); i++) {
            // 错误处理，干掉多余的服务进程

            if (mappinfo.get(i).get("pid").equals(mpid)) {
                ifRunning = true;
            } else {
                Log.w("OnAppUninstall", "捕获到多余守护进程-->" + mappinfo.get(i).get("pid") + " " + mappinfo.get(i).get("pname"));
                try {
                    android.os.Process.killProcess(Integer.parseInt(mappinfo.get(i).get("pid").trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.i("OnAppUninstall", mappinfo.get(i).get("pid") + " " + mappinfo.get(i).get("pname"));
        }

        Log.i("OnAppUninstall", "spendtime-->" + spendtime);

        return ifRunning;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (DEBUG) {
            HealthDayLog.i(TAG, "Service onStart");
        }
        super.onStart(intent, startId);
    }


    @Override
    public void onLowMemory() {
        if (DEBUG) {
            HealthDayLog.i(TAG, "onLowMemory()");
        }
        super.onLowMemory();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is not
     * read, so a null intent on restart needs no handling here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(DEBUG) {
            HealthDayLog.i(TAG, "onStartCommand()");
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (DEBUG) {
            HealthDayLog.i(TAG, "onTaskRemoved()");
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        if(DEBUG) {
            HealthDayLog.i(TAG, "onTrimMemory()");
        }
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * True only when a process whose name equals packageName has foreground importance; an empty
     * process list gives false.
     */
    public boolean isTopActivity(String packageName){
        ActivityManager activityManager=(ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfo = activityManager.getRunningAppProcesses();
        if (processInfo.isEmpty()){
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcessInfo :processInfo){
            HealthDayLog.i(TAG, Integer.toString(appProcessInfo.importance));
            HealthDayLog.i(TAG, appProcessInfo.processName);
            if (appProcessInfo.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND&&appProcessInfo.processName.equals(packageName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Maps sync type codes to labels: 1 temperature, 2 blood pressure, 3 glucose, 4 heart rate, 5
     * location, 6 sleep, 7 steps, 8 weight, 9 oxygen. An unknown code leaves the label empty. The
     * format receives the total, the member name and the label, in that order.
     */
    private void showSyncDoneToast(String name, int type, int total) {
        String syncType="";
        if (4 == type) {
            syncType=sContext.getString(R.string.health_heart_rate_item_txt);
        } else if (1 == type) {
            syncType=sContext.getString(R.string.health_temperature_item_txt);
        } else if (3 == type) {
            syncType=sContext.getString(R.string.health_bloodg_item_txt);
        }else if (7 == type) {
            syncType=sContext.getString(R.string.sport_step_count_item_txt);
        }else if (5 == type) {
            syncType=sContext.getString(R.string.sport_location_btn_text_send);
        }else if (6 == type) {
            syncType=sContext.getString(R.string.health_sleep_item_txt);
        }else if (2 == type) {
            syncType=sContext.getString(R.string.health_bloodp_item_txt);
        }else if (8 == type) {
            syncType=sContext.getString(R.string.health_weight_item_txt);
        }else if (9 == type) {
            syncType=sContext.getString(R.string.health_oxygen_item_txt);
        }
        String tipFormat=sContext.getString(R.string.health_sync_many_data_tip_txt);
        showToast(String.format(tipFormat, total, name, syncType));
    }

    /**
     * One pending or running sync request, as accepted by addActionRequest. action is a type code
     * from 1 to 9, or 99 for every type; syncType selects the time window in syncDateTimeRequest
     * and the request direction in webSyncRequest.
     */
    class SyncAction {
        int did;
        int action;
        /**
         * Filled only for manual requests, because the name appears only in toasts, which
         * automatic runs never show.
         */
        String memName = "";
        int syncType = 0;
        /**
         * Automatic requests start later and show no toasts.
         */
        boolean auto = false;
        /**
         * Creation time in ms; addActionRequest lets a new request replace one that is older than
         * 25 seconds.
         */
        long actionStartTime;

        public SyncAction(int did, int action_in, int syncNew_in, boolean auto_in) {
            this.did = did;
            action = action_in;
            syncType = syncNew_in;
            auto = auto_in;
            if(!auto) {
                initMemberName();
            }
            actionStartTime = new Date().getTime();
        }

        /**
         * Uses the cached current user when the did matches, to avoid a query; for another device
         * it reads the member table and leaves memName empty when no row exists.
         */
        public void initMemberName() {
            Cursor cursor;
            if (mCurrentUser != null && did == mCurrentUser.getDid()) {
                memName = mCurrentUser.getName();
            } else {
                cursor = HealthControl.getInstance().getMembersByDid(did);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        memName = new MemberBean(cursor).getName();
                    }
                    cursor.close();
                }
            }
        }

        @Override
        public String toString() {
            return "did=" + did + "action=" + action
                    + ", syncNew=" + syncType + ", auto=" + auto;
        }
    }

    /**
     * Mutable state of one sync run, passed as the message object from page to page and from type
     * to type. The response handlers move startTime (latest mode) or endTime (earlier mode) to the
     * last row received and add to total.
     */
    class WebSyncParam {
        public String name;
        public int did;
        public int type;
        /**
         * startTime and endTime are epoch milliseconds; webSyncRequest sends them divided by 1000.
         */
        public long startTime;
        public long endTime;
        public int syncType;
        /**
         * True when every type is synced; WEB_SYNC_DATA_DONE then moves to the next type instead
         * of ending.
         */
        public boolean syncAll;
        public boolean auto;
        /**
         * Rows received for the current type; reset between types and used by the progress and
         * done toasts.
         */
        public int total;

        public WebSyncParam(String sn, int sdid, int st, long sts, long ste, int syncNew, boolean wsa, int total, boolean auto) {
            this.name = sn;
            this.did = sdid;
            this.type = st;
            this.startTime = sts;
            this.endTime = ste;
            this.syncType = syncNew;
            this.syncAll = wsa;
            this.total = total;
            this.auto = auto;
        }

        /**
         * Any non-zero syncType means earlier mode: older records are fetched and endTime moves
         * backwards.
         */
        public boolean isSyncEarlier() {
            if (this.syncType != 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "WebSyncParam{" +
                    "name='" + name + '\'' +
                    ", did=" + did +
                    ", type=" + type +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", syncType=" + syncType +
                    ", syncAll=" + syncAll +
                    ", auto=" + auto +
                    ", total=" + total +
                    '}';
        }
    }

    /**
     * Non-null while a sync is queued or running; the CLEAR case and addActionRequest set it back
     * to null.
     */
    public SyncAction mSyncAction = null;

    /**
     * Turns the accepted request into the first WebSyncParam and posts WEB_SYNC_DATA; start and
     * end times of 0 make that case derive the window. Does nothing if the request was cleared
     * during the delay.
     */
    public void sendAction() {
        if (mSyncAction == null) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_WEB_SYNC_DATA);
        // 99: sync all data types, starting with heart rate
        if (mSyncAction.action == 99) {
            // Action 99 starts at heart rate (type 4) with syncAll set, so the DONE chain walks
            // through every type.
            msg.obj = new WebSyncParam(mSyncAction.memName, mSyncAction.did,
                    4, 0, 0, mSyncAction.syncType, true, 0,
                    mSyncAction.auto);
        } else {
            // Any other action is itself the single type to fetch.
            msg.obj = new WebSyncParam(mSyncAction.memName, mSyncAction.did,
                    mSyncAction.action, 0, 0, mSyncAction.syncType, false, 0,
                    mSyncAction.auto);
        }
        mHandler.sendMessage(msg);
        if(!mSyncAction.auto){
            showToast(R.string.health_sync_network_tip_txt);
        }
    }

    /**
     * Once back online the address pipeline restarts after three seconds; when offline, any
     * running sync is ended.
     */
    public void onConnectionChange() {
        if (DEBUG) {
            HealthDayLog.i(TAG, "call checkLocateAddress()");
        }
        if (Util.isNetWorkAvailable(sContext)) {
            mHandler.sendEmptyMessageDelayed(MSG_QUERY_ADDRESS, SENDMSG_DELAYED_TIMES);
        } else {
            mHandler.sendEmptyMessage(MSG_CLEAR_SYNC_ACTION);
        }
    }

    /**
     * Manual sync of every type for did, in latest mode.
     */
    public void syncAllDataRequest(int did) {
        addActionRequest(did, 99, 0, false);
    }

    /**
     * Accepts a sync request when no other is active. Without a current user it is rejected with a
     * toast. A request that has been active for more than 25 seconds is ended and replaced; a
     * younger one is kept and the new request is dropped silently. Example: a request at 0 s
     * blocks another at 10 s, but one at 30 s replaces it.
     */
    public void addActionRequest(int did, int action_in, int syncNew_in, boolean auto) {
        HealthDayLog.i(TAG, "mSyncAction==" + mSyncAction);
        if (mCurrentUser == null) {
            mSyncAction = null;
            showToast(R.string.no_device);
            return;
        }
        if (mSyncAction != null) {
            long preTime=mSyncAction.actionStartTime;
            long currTime=new Date().getTime();
            if((currTime-preTime)>25*1000){
                // Removes a queued CLEAR so that it cannot end the replacement run that starts
                // next.
                mHandler.removeMessages(MSG_CLEAR_SYNC_ACTION);
                notifySyncEnd();
                mSyncAction=null;
            }else{
                return;
            }
        }
        notifySyncStart();
        mSyncAction = new SyncAction(did, action_in, syncNew_in, auto);
        // Automatic requests wait 2.5 s and manual ones 1 s before sendAction runs.
        if(auto){
            mHandler.sendEmptyMessageDelayed(MSG_SEND_SYNC_ACTION, 2500);
        }else {
            mHandler.sendEmptyMessageDelayed(MSG_SEND_SYNC_ACTION, 1000);
        }
    }

    /**
     * Returns {start, end} in epoch ms for the first page of a type. Local rows for did are read
     * newest first, so times[0] becomes the newest and times[1] the oldest stored savetime, or 0
     * when there are none or the type is unknown. syncType then chooses the window, as traced in
     * the branches below.
     */
    public long[] syncDateTimeRequest(int did, int type, long syncType) {
        long[] times=new long[]{0, 0};
        String selection = "did=" + did;
        String sortOrder="savetime DESC";
        Cursor cursor = null;
        if (4 == type) {
            cursor = HealthControl.getInstance().getDataByURI(
                    HealthSettings.Heartbeat.CONTENT_URI, selection, sortOrder);
        } else if (1 == type) {
            cursor = HealthControl.getInstance().getDataByURI(
                    HealthSettings.Temperature.CONTENT_URI, selection, sortOrder);
        } else if (3 == type) {
            cursor = HealthControl.getInstance().getDataByURI(
                    HealthSettings.BloodGlucose.CONTENT_URI, selection, sortOrder);
        }  else if (7 == type) {
            cursor = HealthControl.getInstance().getDataByURI(
                    HealthSettings.StepCount.CONTENT_URI, selection, sortOrder);
        } else if (5 == type) {
            cursor = HealthControl.getInstance().getDataByURI(
                    HealthSettings.Locations.CONTENT_URI, selection, sortOrder);
        } else if (6 == type) {
            cursor = HealthControl.getInstance().getDataByURI(
                    HealthSettings.Sleep.CONTENT_URI, selection, sortOrder);
        } else if (2 == type) {
            cursor = HealthControl.getInstance().getDataByURI(
                    HealthSettings.Bloodp.CONTENT_URI, selection, sortOrder);
        } else if (9 == type) {
            cursor = HealthControl.getInstance().getDataByURI(
                    HealthSettings.Oxygen.CONTENT_URI, selection, sortOrder);
        } else if (8 == type) {
            cursor = HealthControl.getInstance().getDataByURI(
                    HealthSettings.BodyWth.CONTENT_URI, selection, sortOrder);
        }
        if (cursor != null) {
            if(cursor.moveToFirst()){
                times[0]=cursor.getLong(cursor.getColumnIndex("savetime"));
            }
            if(cursor.moveToLast()){
                times[1]=cursor.getLong(cursor.getColumnIndex("savetime"));
            }
            cursor.close();
        }
        Calendar calendar=Calendar.getInstance();
        // Mode 1 looks 30 days into the past: with no local rows it covers the last 30 days,
        // otherwise the 30 days before the oldest stored record.
        if(syncType==1){
            if (times[0] == 0) {
                times[1]=calendar.getTimeInMillis();
                calendar.add(Calendar.DATE, -30);
                times[0]=calendar.getTimeInMillis();
            } else {
                times[1]=times[1];
                calendar.setTimeInMillis(times[1]);
                calendar.add(Calendar.DATE, -30);
                times[0]=calendar.getTimeInMillis();
            }
        }else if(syncType==2){
            // Mode 2 starts at a fixed calendar date (Calendar months are zero-based, so month 1
            // is the second month) and ends now, or at the oldest stored record when rows exist.
            // Seconds and milliseconds are not reset, so they keep the current clock values.
            if (times[0] == 0) {
                times[1]=calendar.getTimeInMillis();
                calendar.set(Calendar.YEAR, 2015);
                calendar.set(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                times[0]=calendar.getTimeInMillis();
            } else {
                times[1]=times[1];
                calendar.set(Calendar.YEAR, 2015);
                calendar.set(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                times[0]=calendar.getTimeInMillis();
            }
        }else{
            // Mode 0 fetches new data: with no local rows it covers the last seven days, otherwise
            // it runs from the newest stored savetime to now. Example: newest row saved at 08:00,
            // now 12:00, window 08:00 to 12:00.
            if (times[0] == 0) {
                times[1]=calendar.getTimeInMillis();
                calendar.add(Calendar.DATE, -7);
                times[0]=calendar.getTimeInMillis();
            } else {
                times[1]=calendar.getTimeInMillis();
            }
        }
        return times;
    }

    /**
     * Posts a notification that opens WelcomeActivity. The id comes from the current minute,
     * second and millisecond within the hour, plus 300000: at 12:34.567 past the hour it is (720 +
     * 34) * 1000 + 567 + 300000 = 1054567. Ids therefore range from 300000 to 3899999, stay clear
     * of the fixed ids used elsewhere and repeat every hour; two notifications posted in the same
     * millisecond of the hour share an id, and the later one replaces the earlier.
     */
    public void notifyUser(String alert, String title, String content) {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, WelcomeActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share one
        // PendingIntent; this intent carries no extras, so the sharing changes nothing.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this).setContentTitle(title).setContentText(content)
                .setWhen(System.currentTimeMillis()).setTicker(alert).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pi).build();
        // Lights, vibration and sound use the system defaults; FLAG_AUTO_CANCEL removes the
        // notification when it is tapped.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = Color.MAGENTA;
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.MINUTE) * 60;
        int second = c.get(Calendar.SECOND);
        int ms = c.get(Calendar.MILLISECOND);
        int id = (minute + second) * 1000 + ms + 5 * 60 * 1000;
        mgr.notify(id, notification);
    }

    /**
     * Like notifyUser, but opens activity class cl with DEV_DID and DATETIME extras. commit false
     * posts under the fixed NOTIFICATION_UPDATE id so that it replaces the previous one; commit
     * true uses the time-derived id described in notifyUser.
     */
    private void notifyUserToActivity(String alert, String title, String content, Class<?> cl, int did, long datetime, boolean commit) {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, cl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEV_DID", did);
        intent.putExtra("DATETIME", datetime);
        // Setting the did as data makes intents for different members unequal, so the shared
        // request code 0 with FLAG_UPDATE_CURRENT does not make one member's notification open
        // another member's report.
        intent.setData(Uri.parse(String.valueOf(did)));

        PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this).setContentTitle(title).setContentText(content)
                .setWhen(System.currentTimeMillis()).setTicker(alert).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pi).build();
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = Color.MAGENTA;
        if (!commit) {
            mgr.notify(NOTIFICATION_UPDATE, notification);
        }else{
            Calendar c = Calendar.getInstance();
            int minute = c.get(Calendar.MINUTE) * 60;
            int second = c.get(Calendar.SECOND);
            int ms = c.get(Calendar.MILLISECOND);
            int id = (minute + second) * 1000 + ms + 5 * 60 * 1000;
            mgr.notify(id, notification);
        }

    }

    /**
     * Chat-message notification that opens cl for device_id with the member's name, or an empty
     * name if the device is not in the member table. The data Uri keeps per-device PendingIntents
     * apart, and the id rotates through NOTIFICATION_CHAT_MSG_ID.
     */
    private void notifyUserToActivityMsg(String alert, String title, String content, Class<?> cl, String device_id, long datetime, boolean commit) {
        Cursor curMem= HealthControl.getInstance().getMembersByDevId(device_id);
        String memName="";
        if (curMem != null) {
            if (curMem.moveToFirst()) {
                memName= new MemberBean(curMem).getName();
            }
            curMem.close();
        }

        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, cl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEVICEID", device_id);
        intent.putExtra("MEMBER_KICKNAME", memName);
        intent.setData(Uri.parse(device_id));

        PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this).setContentTitle(title).setContentText(content)
                .setWhen(System.currentTimeMillis()).setTicker(alert).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pi).build();
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = Color.MAGENTA;

        if(NOTIFICATION_CHAT_MSG_ID>149005){
            NOTIFICATION_CHAT_MSG_ID=149000;
        }else{
            NOTIFICATION_CHAT_MSG_ID++;
        }
        mgr.notify(NOTIFICATION_CHAT_MSG_ID, notification);
    }

    /**
     * Plays the warning sound by posting, under id 1, a notification that carries only a sound.
     * The preference stores a sound Uri and defaults to the system notification sound; an empty
     * value, or no preference and no system default, means silence.
     */
    public void playWarnSound() {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        String key="warnning_sound_preference";
        Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this,RingtoneManager.TYPE_NOTIFICATION);
        String defValue= defaultUri != null ? defaultUri.toString() : "";
        String uriStr = Util.getPrefKeyValue(key, defValue);
        if(uriStr == null || uriStr.isEmpty()){
            return;
        }
        Uri uri = Uri.parse(uriStr);
        notification.sound=uri;
        mgr.notify(1, notification);
    }

    /**
     * Builds a JSON object with username set to phoneNumber and type set to flag; returns null if
     * building it fails.
     */
    public String getUserCheckJson(String phoneNumber, String flag) {
        String jsonString = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", phoneNumber);
            jsonObject.put("type", flag);

            jsonString = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return jsonString;
        }
        return jsonString;

    }

    public void updateMemberInfo(JSONArray jsonArray, boolean isFoo,
                                 String deviceID) {
    }

    public void queryMemberInfo(final String deviceId) {
    }

    public void requestDaily(final int did, final long datetime, final int count, final boolean upFlag) {
    }

    public void successRequestDaily(int did, String response) {
    }

    private void handleData(JSONArray steps){
    }
    /**
     * Resolves device_id to its did (0 if unknown) and posts MSG_MQTT_NEW_LEAVE_MSG after 800 ms.
     */
    public void requireUpdateLeaveMsg(String device_id){
        Message msg = mHandler.obtainMessage(MSG_MQTT_NEW_LEAVE_MSG);
        Bundle data = new Bundle();
        int did = 0;
        Cursor cur = HealthControl.getInstance().getMembersByDevId(device_id);
        if (cur != null) {
            if (cur.moveToFirst()) {
                did = new MemberBean(cur).getDid();
            }
            cur.close();
        }
        data.putInt("DEV_DID", did);
        msg.setData(data);
        mHandler.sendMessageDelayed(msg, 800);
    }

    public void quireChatLeaveMsg(int did) {
        String username = Util.getPrefKeyValue("userid", null);
        long timestamp = HealthControl.getInstance().getChatLeaveMsgLastTime(did);
    }
    /**
     * Uploads the oldest photo message for did that was sent at or after datetime, is still marked
     * as sending (2) and has no content yet. Success stores the returned file URL as the content
     * and sends the chat message; any failure sets sendState to 0. Either way the row no longer
     * matches the selection, and askSendMsgPhoto schedules the next pass, so the loop stops once
     * no row matches.
     */
    public void uploadMsgPhoto(final int did,final long datetime){
            // photo messages still being sent whose file has not been uploaded yet
            String selection = "did=" + did
                    + " and sendState=2"
                    + " and msgType=2"
                    + " and msgContent=''"
                    + " and sendDate>=" + datetime;
            Cursor cur = HealthControl.getInstance().
                    getChatMsgs(selection, "sendDate ASC");
            ChatMsgEntity entity = null;
            if (cur != null) {
                if (cur.moveToFirst()) {
                    entity = new ChatMsgEntity(cur);
                }
                cur.close();
            }
            // Final copy so that the asynchronous callbacks can reach the entity.
            final ChatMsgEntity chatMsg = entity;
            if (chatMsg != null) {
                // getMsgUrl holds the local file path of the photo; a missing file is handled as a
                // failure below.
                File file = new File(chatMsg.getMsgUrl());
                if (file.exists()) {
                    // Account id and token are read from preferences and passed to the file server
                    // in the query string.
                    int uid = Util.getPrefKeyValue(
                            "use_uid", 0);
                    String pushtoken = Util.getPrefKeyValue(
                            "use_token", "");
                    FileEntity fileEntity = new FileEntity(file,
                            "application/octet-stream");
                    // Query parameters: the upload type, the account id and token, the file's
                    // extension with its dot, the file kind and the size in bytes.
                    String strURI = Util.URI_FILE_SERVER +
                            "?type=1" +
                            "&id=" + uid +
                            "&token=" + pushtoken +
                            "&suffix=" + FileUtil.getExtensionWithDot(file) +
                            "&filetype=2" +
                            "&filesize=" + file.length();

                    HttpUtil.post(HealthDayService.this, strURI,
                            fileEntity, "application/octet-stream",
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode,
                                                      Header[] headers, byte[] responseBody) {
                                    // An empty response body is handled like a failure.
                                    if (responseBody.length > 0) {
                                        try {
                                            String responseString = new String(responseBody);
                                            JSONObject jsonObject = new JSONObject(responseString);
                                            HealthDayLog.i(TAG, "uploadFile=" + responseString);
                                            int status = jsonObject.getInt("status");
                                            // status 0 plus a fileurl field in the body is the
                                            // only success path.
                                            if (status == 0) {
                                                JSONObject bodyObj = jsonObject.getJSONObject("body");
                                                if (bodyObj.has("fileurl")) {
                                                    String fileUrl = bodyObj.getString("fileurl");
                                                    // Storing the URL as content both records the upload
                                                    // and removes the row from the selection used above.
                                                    chatMsg.setMsgContent(fileUrl);
                                                    HealthControl.getInstance().
                                                            updateMsgContent(chatMsg);

                                                    // The chat message goes out only after the file URL
                                                    // is stored, because its content field is that URL.
                                                    sendChatMsg(chatMsg, fileUrl);
                                                    askSendMsgPhoto(did,datetime);
                                                } else {
                                                    // Each failure path resets sendState to 0 and
                                                    // continues the loop, so one bad photo does not
                                                    // block the rest.
                                                    chatMsg.setSendState(0);
                                                    HealthControl.getInstance().
                                                            updateMsgSendState(chatMsg);
                                                    askSendMsgPhoto(did,datetime);
                                                }
                                            } else {
                                                chatMsg.setSendState(0);
                                                HealthControl.getInstance().
                                                        updateMsgSendState(chatMsg);
                                                askSendMsgPhoto(did,datetime);
                                            }
                                        } catch (Exception e) {
                                            HealthDayLog.e(TAG, e.toString());
                                            chatMsg.setSendState(0);
                                            HealthControl.getInstance().
                                                    updateMsgSendState(chatMsg);
                                            askSendMsgPhoto(did,datetime);
                                        }
                                    } else {
                                        chatMsg.setSendState(0);
                                        HealthControl.getInstance().
                                                updateMsgSendState(chatMsg);
                                        askSendMsgPhoto(did,datetime);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      byte[] responseBody, Throwable error) {
                                    chatMsg.setSendState(0);
                                    HealthControl.getInstance().
                                            updateMsgSendState(chatMsg);
                                    askSendMsgPhoto(did,datetime);

                                }

                                @Override
                                public void onProgress(int bytesWritten, int totalSize) {
                                    super.onProgress(bytesWritten, totalSize);
                                    HealthDayLog.i("Progress>>>>>", bytesWritten + " / " + totalSize);
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                    super.onRetry(retryNo);
                                }
                            }
                    );
                } else {
                    chatMsg.setSendState(0);
                    HealthControl.getInstance().
                            updateMsgSendState(chatMsg);
                    askSendMsgPhoto(did,datetime);
                }
            }
        }
    /**
     * Posts MSG_ASK_SEND_MSG_PHOTO after one second with did and the same datetime lower bound,
     * continuing the upload loop.
     */
    public void askSendMsgPhoto(int did,long datetime){
        Message msg = mHandler.obtainMessage(MSG_ASK_SEND_MSG_PHOTO);
        Bundle data = new Bundle();
        data.putInt("DEV_DID", did);
        data.putLong("datetime", datetime);
        msg.setData(data);
        mHandler.sendMessageDelayed(msg, 1000);
    }
    /**
     * Sends an uploaded message through PushService. On a JSON error, or when PushService is not
     * running, the message is marked with sendState 0 and the upload loop continues with its send
     * date as the lower bound.
     */
    private void sendChatMsg(final ChatMsgEntity mChatMsg,
                             final String url) {
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject();
            // Fields: category is the message type, length is the audio length for type 3 and 0
            // otherwise, content is the uploaded URL and mid is the message uid.
            jsObj.put("category", mChatMsg.getMsgType());
            // 3: voice message
            if (3 == mChatMsg.getMsgType()) {
                jsObj.put("length", mChatMsg.getAudiolen());
            } else {
                jsObj.put("length", 0);
            }
            if (1 == mChatMsg.getMsgType()) {
                jsObj.put("filesize", 0);
            } else {
                jsObj.put("filesize", 0);
            }
            jsObj.put("content", mChatMsg.getMsgContent());
            jsObj.put("did", mChatMsg.getDid());
            // Sent in seconds; integer division drops the milliseconds, so 1500 ms becomes 1.
            jsObj.put("sendtime", mChatMsg.getSendDate() / 1000);
            jsObj.put("usertype", 1);
            jsObj.put("mid", mChatMsg.getMsgUid());
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "=sendChatMsg=e=" + e.toString());
            mChatMsg.setSendState(0);
            HealthControl.getInstance().updateMsgSendState(mChatMsg);
            askSendMsgPhoto(mChatMsg.getDid(),mChatMsg.getSendDate());
            return;
        }
        PushService pushService = PushService.getInstance();
        if (pushService != null) {
            pushService.sendChatMsg(200, jsObj, mChatMsg.getMsgUid(), 1);
        } else {
            mChatMsg.setSendState(0);
            HealthControl.getInstance().updateMsgSendState(mChatMsg);
            askSendMsgPhoto(mChatMsg.getDid(),mChatMsg.getSendDate());
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Reuses mSyncToast, so only the latest text is visible.
     */
    public void showToast(String toastStr) {
        if (mSyncToast == null) {
            mSyncToast = Toast.makeText(this, toastStr, Toast.LENGTH_SHORT);
        } else {
            mSyncToast.setText(toastStr);
        }
        mSyncToast.show();
    }

    /**
     * Hides the shared toast if one was ever created.
     */
    public void cancleSyncToast() {
        if (mSyncToast != null) {
            mSyncToast.cancel();
        }
    }

    /**
     * True while a download on API levels below 29 runs; set in downloadNewApk and cleared on
     * failure, on cancel and in onCreate.
     */
    public boolean isDownloadingApk = false;
    /**
     * Handle of the download on API levels below 29, used by cancleDownloadApk.
     */
    RequestHandle rhDownload=null;

    /**
     * Stores one page of heart-rate rows, and the other handlers below follow the same steps. A
     * null body or a missing list ends the type. Each row's timestamps in seconds become ms, the
     * last row moves the window, and the page is saved. A page of ONCE_SYNC_SIZE rows asks for
     * another, while a shorter one ends the type. Any exception, such as a missing field, ends the
     * whole run through CLEAR without a done toast.
     */
    private void handleHr(JSONObject body, WebSyncParam sp) {
        try {
            if (body == null) {
                sendSyncDoneMsg(sp);
            } else {
                if (body.has("list") && !body.isNull("list")) {
                    JSONArray jsonArray = body.getJSONArray("list");
                    int len = jsonArray.length();
                    List<DataHr> listHr = new ArrayList<DataHr>(len);
                    JSONObject object;
                    for (int i = 0; i < len; i++) {
                        DataHr dat = new DataHr();
                        object = jsonArray.getJSONObject(i);
                        dat.setId(object.getLong("id"));
                        dat.setHrtype(object.getInt("hrtype"));
                        dat.setHrvalue(object.getInt("hrvalue"));
                        dat.setWarning(object.getInt("warning"));
                        dat.setRemark(object.getString("remark"));
                        // Server times are in seconds, so 60 s becomes 60000 ms.
                        dat.setDatetime(object.getLong("measuredate") * 1000);
                        dat.setSavetime(object.getLong("savedate") * 1000);
                        dat.setDid(sp.did);
                        listHr.add(dat);
                        if (DEBUG) {
                            HealthDayLog.i(TAG, "=handleHr s="
                                            + Util.formatDateTime(dat.getSavetime(), "yyyy-MM-dd HH:mm:ss")
                                            + " m="
                                            + Util.formatDateTime(dat.getDatetime(), "yyyy-MM-dd HH:mm:ss")
                            );
                        }
                        // Only the last row of the page moves the window: earlier mode lowers
                        // endTime to its savetime and latest mode raises startTime to it, and
                        // neither bound moves the other way. Example in latest mode: a startTime
                        // of 08:00 and a last row saved at 10:15 give a startTime of 10:15 for the
                        // next page.
                        if (i == (len - 1)) {
                            if (sp.isSyncEarlier()) {
                                if (dat.getSavetime() < sp.endTime) {
                                    sp.endTime = dat.getSavetime();
                                }
                            } else {
                                if (dat.getSavetime() > sp.startTime) {
                                    sp.startTime = dat.getSavetime();
                                }
                            }
                        }
                    }
                    // This store call takes the did as a String, unlike the other handlers.
                    HealthControl.getInstance().addHeartbeat(String.valueOf(sp.did), listHr);
                    sp.total += len;
                    // Example: 1500 rows equal the page size and trigger another page, while 420
                    // rows end heart rate and, in a sync-all run, move on to steps.
                    if (len < ONCE_SYNC_SIZE) {
                        sendSyncDoneMsg(sp);
                    } else {
                        sendSyncNextMsg(sp);
                    }
                } else {
                    HealthDayLog.i(TAG, "====handleHr====sendSyncDoneMsg===111");
                    sendSyncDoneMsg(sp);
                }
            }
        } catch (Exception e) {
            HealthDayLog.i(TAG, "====handleHr====e===" + e.toString());
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
        }
    }
    /**
     * Temperature rows; same page flow as handleHr.
     */
    private void handleTe(JSONObject body, WebSyncParam sp) {
        try {
            if (body == null) {
                sendSyncDoneMsg(sp);
            } else {
                if (body.has("list") && !body.isNull("list")) {
                    JSONArray jsonArray = body.getJSONArray("list");
                    int len = jsonArray.length();
                    List<DataTe> listDt = new ArrayList<DataTe>(len);
                    JSONObject object;
                    for (int i = 0; i < len; i++) {
                        DataTe dat = new DataTe();
                        object = jsonArray.getJSONObject(i);
                        dat.setId(object.getLong("id"));
                        dat.setTempvalue((float)object.getDouble("tempvalue"));
                        dat.setTemptype(object.getInt("temptype"));
                        dat.setWarning(object.getInt("warning"));
                        dat.setRemark(object.getString("remark"));
                        dat.setDatetime(object.getLong("measuredate") * 1000);
                        dat.setSavetime(object.getLong("savedate") * 1000);
                        dat.setDid(sp.did);
                        listDt.add(dat);
                        if (DEBUG) {
                            HealthDayLog.i(TAG, "=handleTe=s="
                                            + Util.formatDateTime(dat.getSavetime(), "yyyy-MM-dd HH:mm:ss")
                                            + " m="
                                            + Util.formatDateTime(dat.getDatetime(), "yyyy-MM-dd HH:mm:ss")
                            );
                        }
                        if (i == (len - 1)) {
                            if (sp.isSyncEarlier()) {
                                if (dat.getSavetime() < sp.endTime) {
                                    sp.endTime = dat.getSavetime();
                                }
                            } else {
                                if (dat.getSavetime() > sp.startTime) {
                                    sp.startTime = dat.getSavetime();
                                }
                            }
                        }
                    }
                    HealthControl.getInstance().addTemperature(sp.did, listDt);
                    sp.total += len;
                    if (len < ONCE_SYNC_SIZE) {
                        sendSyncDoneMsg(sp);
                    } else {
                        sendSyncNextMsg(sp);
                    }
                } else {
                    HealthDayLog.i(TAG, "====handleTe====sendSyncDoneMsg===111");
                    sendSyncDoneMsg(sp);
                }
            }
        } catch (Exception e) {
            HealthDayLog.i(TAG, "====handleTe====e1===" + e.toString());
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
        }
    }

    /**
     * Blood glucose rows; same page flow as handleHr, with the server's zone field stored as the
     * type.
     */
    private void handleBg(JSONObject body, WebSyncParam sp) {
        try {
            if (body == null) {
                sendSyncDoneMsg(sp);
            } else {
                if (body.has("list") && !body.isNull("list")) {
                    JSONArray array = body.getJSONArray("list");
                    int len = array.length();
                    List<DataBg> listBg = new ArrayList<DataBg>(len);
                    JSONObject object;
                    for (int i = 0; i < len; i++) {
                        DataBg dat = new DataBg();
                        object = array.getJSONObject(i);
                        dat.setId(object.getLong("id"));
                        dat.setGlu((float)object.getDouble("glu"));
                        dat.setGluvalue((float)object.getDouble("gluvalue"));
                        dat.setGlutype(object.getInt("glutype"));
                        dat.setWarning(object.getInt("warning"));
                        dat.setRemark(object.getString("remark"));
                        dat.setType(object.getInt("zone"));
                        dat.setDatetime(object.getLong("measuredate") * 1000);
                        dat.setSavetime(object.getLong("savedate") * 1000);
                        dat.setDid(sp.did);
                        listBg.add(dat);
                        if (DEBUG) {
                            HealthDayLog.i(TAG, "=handleBg=s="
                                            + Util.formatDateTime(dat.getSavetime(), "yyyy-MM-dd HH:mm:ss")
                                            + " m="
                                            + Util.formatDateTime(dat.getDatetime(), "yyyy-MM-dd HH:mm:ss")
                            );
                        }
                        if (i == (len - 1)) {
                            if (sp.isSyncEarlier()) {
                                if (dat.getSavetime() < sp.endTime) {
                                    sp.endTime = dat.getSavetime();
                                }
                            } else {
                                if (dat.getSavetime() > sp.startTime) {
                                    sp.startTime = dat.getSavetime();
                                }
                            }
                        }
                    }
                    HealthControl.getInstance().addBloodGlucose(sp.did, listBg);
                    sp.total += len;
                    if (len < ONCE_SYNC_SIZE) {
                        sendSyncDoneMsg(sp);
                    } else {
                        sendSyncNextMsg(sp);
                    }
                } else {
                    sendSyncDoneMsg(sp);
                }
            }
        } catch (Exception e) {
            HealthDayLog.i(TAG, "====handleBg====e===" + e.toString());
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
        }
    }



    /**
     * Step rows; same page flow as handleHr, but the rows carry no id and are stored through
     * different calls depending on the direction.
     */
    private void handlePe(JSONObject body,WebSyncParam sp) {
        try {
            if (body == null) {
                sendSyncDoneMsg(sp);
            } else {
                if (body.has("list") && !body.isNull("list")) {
                    JSONArray jsonArray = body.getJSONArray("list");
                    int len = jsonArray.length();
                    List<DataPe> listDp = new ArrayList<DataPe>(len);
                    JSONObject object;
                    for (int i = 0; i < len; i++) {
                        DataPe dat = new DataPe();
                        object = jsonArray.getJSONObject(i);
                        dat.setStepcount(object.getInt("stepcount"));
                        dat.setCalories(object.getInt("calories"));
                        dat.setDistance(object.getInt("distance"));
                        dat.setDatetime(object.getLong("measuredate") * 1000);
                        dat.setSavetime(object.getLong("savedate") * 1000);
                        dat.setDid(sp.did);
                        listDp.add(dat);
                        if (DEBUG) {
                            HealthDayLog.i(TAG, "=handlePe=s="
                                            + Util.formatDateTime(dat.getSavetime(), "yyyy-MM-dd HH:mm:ss")
                                            + " m="
                                            + Util.formatDateTime(dat.getDatetime(), "yyyy-MM-dd HH:mm:ss")
                            );
                        }
                        if (i == (len - 1)) {
                            if (sp.isSyncEarlier()) {
                                if (dat.getSavetime() < sp.endTime) {
                                    sp.endTime = dat.getSavetime();
                                }
                            } else {
                                if (dat.getSavetime() > sp.startTime) {
                                    sp.startTime = dat.getSavetime();
                                }
                            }
                        }
                    }
                    // Earlier mode stores through addHistoryStepCount with ascending order, and
                    // latest mode through addStepCount with descending order.
                    if (sp.isSyncEarlier()) {
                        HealthControl.getInstance().addHistoryStepCount(sp.did, listDp, "datetime ASC");
                    } else {
                        HealthControl.getInstance().addStepCount(sp.did, listDp, "datetime DESC");
                    }
                    sp.total += len;
                    if (len < ONCE_SYNC_SIZE) {
                        sendSyncDoneMsg(sp);
                    } else {
                        sendSyncNextMsg(sp);
                    }
                } else {
                    sendSyncDoneMsg(sp);
                }
            }
        } catch (Exception e) {
            HealthDayLog.i(TAG, "====handlePe====e===" + e.toString());
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
        }
    }

    /**
     * Blood pressure rows; same page flow as handleHr.
     */
    private void handleBp(JSONObject body,WebSyncParam sp) {
        try {
            if (body == null) {
                sendSyncDoneMsg(sp);
            } else {
                if (body.has("list") && !body.isNull("list")) {
                    JSONArray jsonArray = body.getJSONArray("list");
                    int len = jsonArray.length();
                    List<DataBp> listBp = new ArrayList<DataBp>(len);
                    JSONObject object;

                    for (int i = 0; i < len; i++) {
                        DataBp dat = new DataBp();
                        object = jsonArray.getJSONObject(i);

                        dat.setId(object.getLong("id"));
                        dat.setSbp(object.getInt("sbp"));
                        dat.setDbp(object.getInt("dbp"));
                        dat.setDp(object.getInt("dp"));
                        dat.setHr(object.getInt("hr"));
                        dat.setMap(object.getInt("map"));
                        dat.setBlood_type(object.getInt("blood_type"));
                        dat.setWarning(object.getInt("warning"));
                        dat.setRemark(object.getString("remark"));

                        dat.setDatetime(object.getLong("measuredate") * 1000);
                        dat.setSavetime(object.getLong("savedate") * 1000);

                        dat.setDid(sp.did);
                        listBp.add(dat);
                        if (DEBUG) {
                            HealthDayLog.i(TAG, "=handleBp=s="
                                            + Util.formatDateTime(dat.getSavetime(), "yyyy-MM-dd HH:mm:ss")
                                            + " m="
                                            + Util.formatDateTime(dat.getDatetime(), "yyyy-MM-dd HH:mm:ss")
                            );
                        }
                        if (i == (len - 1)) {
                            if (sp.isSyncEarlier()) {
                                if (dat.getSavetime() < sp.endTime) {
                                    sp.endTime = dat.getSavetime();
                                }
                            } else {
                                if (dat.getSavetime() > sp.startTime) {
                                    sp.startTime = dat.getSavetime();
                                }
                            }
                        }

                    }
                    HealthControl.getInstance().addBloodp(sp.did, listBp);
                    sp.total += len;
                    if (len < ONCE_SYNC_SIZE) {
                        sendSyncDoneMsg(sp);
                    } else {
                        sendSyncNextMsg(sp);
                    }
                } else {
                    sendSyncDoneMsg(sp);
                }
            }
        } catch (Exception e) {
            HealthDayLog.i(TAG, "====handleBp====e===" + e.toString());
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
        }
    }

    /**
     * Sleep rows; same page flow as handleHr.
     */
    private void handleSl(JSONObject body,WebSyncParam sp) {
        try {
            if (body == null) {
                sendSyncDoneMsg(sp);
            } else {
                if (body.has("list") && !body.isNull("list")) {
                    JSONArray jsonArray = body.getJSONArray("list");
                    int len = jsonArray.length();
                    List<DataSl> listSl = new ArrayList<DataSl>(len);
                    JSONObject object;

                    for (int i = 0; i < len; i++) {
                        DataSl dat = new DataSl();
                        object = jsonArray.getJSONObject(i);

                        dat.setId(object.getLong("id"));
                        dat.setDeep(object.getInt("deepperc"));
                        dat.setQuiet(object.getInt("quiteperc"));
                        // sleepdate and wakeupdate are stored exactly as received, without the
                        // multiplication by 1000 applied to measuredate and savedate.
                        dat.setStart(object.getLong("sleepdate"));
                        dat.setEnd(object.getLong("wakeupdate"));
                        dat.setDuration(object.getLong("sleeptimes")*60 * 1000);// minutes to millis
                        dat.setSleepData(object.getString("sleepdata"));
                        dat.setMaxHr(object.getInt("highhr"));
                        dat.setMinHr(object.getInt("lowhr"));
                        dat.setAveHr(object.getInt("avghr"));

                        dat.setDatetime(object.getLong("measuredate") * 1000);
                        dat.setSavetime(object.getLong("savedate") * 1000);

                        dat.setDid(sp.did);
                        listSl.add(dat);
                        if (DEBUG) {
                            HealthDayLog.i(TAG, "=handleSl=s="
                                            + Util.formatDateTime(dat.getSavetime(), "yyyy-MM-dd HH:mm:ss")
                                            + " m="
                                            + Util.formatDateTime(dat.getDatetime(), "yyyy-MM-dd HH:mm:ss")
                            );
                        }
                        if (i == (len - 1)) {
                            if (sp.isSyncEarlier()) {
                                if (dat.getSavetime() < sp.endTime) {
                                    sp.endTime = dat.getSavetime();
                                }
                            } else {
                                if (dat.getSavetime() > sp.startTime) {
                                    sp.startTime = dat.getSavetime();
                                }
                            }
                        }
                    }
                    HealthControl.getInstance().addSleep(sp.did, listSl);

                    sp.total += len;
                    if (len < ONCE_SYNC_SIZE) {
                        sendSyncDoneMsg(sp);
                    } else {
                        sendSyncNextMsg(sp);
                    }
                } else {
                    sendSyncDoneMsg(sp);
                }
            }
        } catch (Exception e) {
            HealthDayLog.i(TAG, "====handleSl====e===" + e.toString());
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
        }
    }
    /**
     * Position rows; same page flow as handleHr, with the address taken from the server's location
     * field.
     */
    private void handlePos(JSONObject body,WebSyncParam sp) {
        try {
            if (body == null) {
                sendSyncDoneMsg(sp);
            } else {
                if (body.has("list") && !body.isNull("list")) {
                    JSONArray jsonArray = body.getJSONArray("list");
                    int len = jsonArray.length();
                    List<DataPos> listLocation = new ArrayList<DataPos>(len);
                    JSONObject object;
                    for (int i = 0; i < len; i++) {
                        DataPos dat = new DataPos();
                        object = jsonArray.getJSONObject(i);
                        dat.setId(object.getLong("id"));
                        dat.setType(object.getInt("loctype"));
                        dat.setCoordtype(object.getInt("coordtype"));
                        dat.setDirect(object.getDouble("direct"));
                        dat.setSpeed(object.getDouble("speed"));
                        dat.setSatellites(object.getInt("satellites"));
                        dat.setWarning(object.getInt("warning"));
                        dat.setAddress(object.getString("location"));
                        dat.setLatitude(object.getDouble("laltitude"));
                        dat.setLongitude(object.getDouble("longitude"));
                        // The timestamp field for positions is loctiondate, not measuredate.
                        dat.setDatetime(object.getLong("loctiondate")*1000);
                        dat.setSavetime(object.getLong("savedate")*1000);
                        dat.setDid(sp.did);
                        listLocation.add(dat);
                        if (DEBUG) {
                            HealthDayLog.i(TAG, "=handlePos=s"
                                            + Util.formatDateTime(dat.getSavetime(), "yyyy-MM-dd HH:mm:ss")
                                            + " m="
                                            + Util.formatDateTime(dat.getDatetime(), "yyyy-MM-dd HH:mm:ss")
                            );
                        }
                        if (i == (len - 1)) {
                            if (sp.isSyncEarlier()) {
                                if (dat.getSavetime() < sp.endTime) {
                                    sp.endTime = dat.getSavetime();
                                }
                            } else {
                                if (dat.getSavetime() > sp.startTime) {
                                    sp.startTime = dat.getSavetime();
                                }
                            }
                        }
                    }
                    HealthControl.getInstance().addLocations(sp.did, listLocation);
                    sp.total += len;
                    if (len < ONCE_SYNC_SIZE) {
                        sendSyncDoneMsg(sp);
                    } else {
                        sendSyncNextMsg(sp);
                    }
                } else {
                    sendSyncDoneMsg(sp);
                }
            }
        } catch (Exception e) {
            HealthDayLog.i(TAG, "====handlePos====e===" + e.toString());
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
        }
    }

    /**
     * Oxygen saturation rows; same page flow as handleHr.
     */
    private void handleSpo2(JSONObject body,WebSyncParam sp) {
        try {
            if (body == null) {
                sendSyncDoneMsg(sp);
            } else {
                if (body.has("list") && !body.isNull("list")) {
                    JSONArray jsonArray = body.getJSONArray("list");
                    int len = jsonArray.length();
                    List<DataSpo2> listSpo2 = new ArrayList<DataSpo2>();
                    JSONObject object;
                    for (int i = 0; i < len; i++) {
                        DataSpo2 dat = new DataSpo2();
                        object = jsonArray.getJSONObject(i);

                        dat.setId(object.getLong("id"));
                        // The value is truncated, not rounded: 97.8 is stored as 97.
                        dat.setSpo2((int)object.getDouble("oxygen"));
                        dat.setPi((float)object.getDouble("pi"));

                        dat.setDatetime(object.getLong("measuredate") * 1000);
                        dat.setSavetime(object.getLong("savedate") * 1000);

                        dat.setDid(sp.did);
                        listSpo2.add(dat);
                        if (DEBUG) {
                            HealthDayLog.i(TAG, "=handleSpo2=s"
                                            + Util.formatDateTime(dat.getSavetime(), "yyyy-MM-dd HH:mm:ss")
                                            + " m="
                                            + Util.formatDateTime(dat.getDatetime(), "yyyy-MM-dd HH:mm:ss")
                            );
                        }
                        if (i == (len - 1)) {
                            if (sp.isSyncEarlier()) {
                                if (dat.getSavetime() < sp.endTime) {
                                    sp.endTime = dat.getSavetime();
                                }
                            } else {
                                if (dat.getSavetime() > sp.startTime) {
                                    sp.startTime = dat.getSavetime();
                                }
                            }
                        }
                    }
                    HealthControl.getInstance().addSpo2s(sp.did, listSpo2);
                    sp.total += len;
                    if (len < ONCE_SYNC_SIZE) {
                        sendSyncDoneMsg(sp);
                    } else {
                        sendSyncNextMsg(sp);
                    }
                } else {
                    sendSyncDoneMsg(sp);
                }
            }
        } catch (Exception e) {
            HealthDayLog.i(TAG, "====handleSpo2====e===" + e.toString());
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
        }
    }

    /**
     * Weight rows; same page flow as handleHr.
     */
    private void handleWth(JSONObject body,WebSyncParam sp) {
        try {
            if (body == null) {
                sendSyncDoneMsg(sp);
            } else {
                if (body.has("list") && !body.isNull("list")) {
                    JSONArray jsonArray = body.getJSONArray("list");
                    int len = jsonArray.length();
                    List<DataWth> listWth = new ArrayList<DataWth>();
                    JSONObject object;
                    for (int i = 0; i < len; i++) {
                        DataWth dat = new DataWth();
                        object = jsonArray.getJSONObject(i);

                        dat.setId(object.getLong("id"));
                        dat.setWeight(object.getDouble("weight"));
                        dat.setFat(object.getDouble("fat"));

                        dat.setDatetime(object.getLong("measuredate") * 1000);
                        dat.setSavetime(object.getLong("savedate") * 1000);

                        dat.setDid(sp.did);
                        listWth.add(dat);
                        if (DEBUG) {
                            HealthDayLog.i(TAG, "=handleWth=s"
                                            + Util.formatDateTime(dat.getSavetime(), "yyyy-MM-dd HH:mm:ss")
                                            + " m="
                                            + Util.formatDateTime(dat.getDatetime(), "yyyy-MM-dd HH:mm:ss")
                            );
                        }
                        if (i == (len - 1)) {
                            if (sp.isSyncEarlier()) {
                                if (dat.getSavetime() < sp.endTime) {
                                    sp.endTime = dat.getSavetime();
                                }
                            } else {
                                if (dat.getSavetime() > sp.startTime) {
                                    sp.startTime = dat.getSavetime();
                                }
                            }
                        }
                    }
                    HealthControl.getInstance().addWth(sp.did, listWth);
                    sp.total += len;
                    if (len < ONCE_SYNC_SIZE) {
                        sendSyncDoneMsg(sp);
                    } else {
                        sendSyncNextMsg(sp);
                    }
                } else {
                    sendSyncDoneMsg(sp);
                }
            }
        } catch (Exception e) {
            HealthDayLog.i(TAG, "====handleWth====e===" + e.toString());
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
        }
    }

    /**
     * Posts the same WebSyncParam to the DONE case, which shows the toast and picks the next type.
     */
    private void sendSyncDoneMsg(WebSyncParam sp) {
        Message msg = mHandler.obtainMessage(MSG_WEB_SYNC_DATA_DONE);
        msg.obj=sp;
        mHandler.sendMessage(msg);
    }

    /**
     * Posts the same WebSyncParam back to WEB_SYNC_DATA; its non-zero startTime makes that case
     * reuse the moved window instead of computing a new one.
     */
    private void sendSyncNextMsg(WebSyncParam sp) {
        Message msg = mHandler.obtainMessage(MSG_WEB_SYNC_DATA);
        msg.obj=sp;
        mHandler.sendMessage(msg);
    }
    /**
     * Fetches the settings of device did from the app server with command code 68 from
     * getBaseJson. Status 0 stores them through successGetSettings, and any other status shows a
     * toast with the raw response. A network failure shows a generic toast, and a malformed reply
     * is only logged.
     */
    public void queryWebSettings(final int did) {
        String jsonString;
        try {
            JSONObject jsonObject = HealthDayApplication
                    .getBaseJson(68);
            JSONObject body=new JSONObject();
            body.put("did", did);
            jsonObject.put("body", body);
            jsonString = jsonObject.toString();
            HealthDayLog.i(TAG, "queryWebSettings jsonData=" + jsonString);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity;
        try {
            // No charset is given, so the HTTP library's default is used, whereas webSyncRequest
            // passes UTF-8.
            entity = new StringEntity(jsonString);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        HealthDayLog.i(TAG, "==queryWebSettings==post==");
        HttpUtil.post(this, Util.URI_APP_SERVER, entity,
                "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String resultStr=new String(responseBody);
                        HealthDayLog.i(TAG, "==onSuccess===="+resultStr);
                        try {
                            JSONObject json = new JSONObject(resultStr);
                            int status=json.getInt("status");
                            if (status == 0) {
                                successGetSettings(did, json.getJSONObject("body"));
                            } else {
                                Toast.makeText(
                                        sContext,
                                        getString(R.string.failed_get_settings) + " "
                                                + resultStr, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "=queryWebSettings=onFailure====");
                        showToast(R.string.failed_get_settings_by_net);
                    }
                });
    }

    /**
     * Maps the server's body keys onto a WSettings for did and stores it. Each getter throws on a
     * missing key, so one absent field discards the whole record and shows the parse-error toast,
     * and nothing partial is stored. A null body does nothing.
     */
    public void successGetSettings(int did,JSONObject bodyObject) {
        if(bodyObject!=null){
           try {
               WSettings settings=new WSettings();
                settings.setHrStart(bodyObject.getString("hrs"));
                settings.setHrEnd(bodyObject.getString("hre"));
                settings.setHrSpan(bodyObject.getInt("hri"));
                settings.setHrUp(bodyObject.getInt("hrupperlimit"));
                settings.setHrLow(bodyObject.getInt("hrlowerlimit"));
                settings.setHrAlarm(bodyObject.getInt("hralarm"));
                settings.setBpSysUp(bodyObject.getInt("sbpupperlimit"));
                settings.setBpSysLow(bodyObject.getInt("sbplowerlimit"));
                settings.setBpDisaUp(bodyObject.getInt("dbpupperlimit"));
                settings.setBpDisaLow(bodyObject.getInt("dbplowerlimit"));
                settings.setBpAlarm(bodyObject.getInt("bpalarm"));
                settings.setBgUp((float)bodyObject.getDouble("highbs"));
                settings.setBgLow((float)bodyObject.getDouble("lowbs"));
                settings.setBgAlarm(bodyObject.getInt("bsalarm"));
                settings.setTeUp((float)bodyObject.getDouble("hightemp"));
                settings.setTeLow((float)bodyObject.getDouble("lowtemp"));
                settings.setTeAlarm(bodyObject.getInt("tempalarm"));
                settings.setPeStart(bodyObject.getString("scs"));
                settings.setPeEnd(bodyObject.getString("sce"));
                settings.setPeSpan(bodyObject.getInt("sci"));
                settings.setPeGoal(bodyObject.getInt("stepcount"));
                settings.setLocateStart(bodyObject.getString("los"));
                settings.setLocateEnd(bodyObject.getString("loe"));
                settings.setLocateSpan(bodyObject.getInt("loi"));
                settings.setSleepStart(bodyObject.getString("sls"));
                settings.setSleepEnd(bodyObject.getString("sle"));
                settings.setSleepEnable(bodyObject.getInt("sli"));
                settings.setSosNum1(bodyObject.getString("sos1"));
                settings.setSosNum2(bodyObject.getString("sos2"));
                settings.setSosNum3(bodyObject.getString("sos3"));
                settings.setSosSms(bodyObject.getString("soscontent"));
                settings.setSdNum1(bodyObject.getString("sdnum1"));
                settings.setSdNum2(bodyObject.getString("sdnum2"));
                settings.setSdNum3(bodyObject.getString("sdnum3"));
                settings.setSdNum4(bodyObject.getString("sdnum4"));
                settings.setNickname1(bodyObject.getString("sdname1"));
                settings.setNickname2(bodyObject.getString("sdname2"));
                settings.setNickname3(bodyObject.getString("sdname3"));
                settings.setNickname4(bodyObject.getString("sdname4"));
                settings.setHead1(bodyObject.getString("sdpic1"));
                settings.setHead2(bodyObject.getString("sdpic2"));
                settings.setHead3(bodyObject.getString("sdpic3"));
                settings.setHead4(bodyObject.getString("sdpic4"));
                settings.setSedStart(bodyObject.getString("sedstarttime"));
                settings.setSedEnd(bodyObject.getString("sedendtime"));
                settings.setSedEnable(bodyObject.getInt("sedstatus"));
                settings.setDailyAlarm(bodyObject.getInt("dayreport"));
                settings.setWeeklyAlarm(bodyObject.getInt("weekreport"));
                // The did comes from the request, not from the response.
                settings.setDid(did);
                HealthControl.getInstance().addWSettings(settings);
            } catch (Exception e) {
                HealthDayLog.e(TAG, "====successGetSettings====e1==="+e);
                showToast(R.string.parse_error);
            }
        }
    }

    /**
     * Same shape as getUserCheckJson with the type fixed to phone; returns null on failure.
     */
    public String buildPhoneJson(String phoneNumber) {
        String jsonString = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", phoneNumber);
            jsonObject.put("type", "phone");
            jsonString = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return jsonString;
        }
        return jsonString;
    }

    /**
     * Posts MSG_MQTT_UPDATE after two seconds, with target and message in its bundle.
     */
    public void mqttMsgUpdate(final String target, final String message){
        Message msg = mHandler.obtainMessage(MSG_MQTT_UPDATE);
         Bundle data = new Bundle();
        data.putString("target", target);
        data.putString("message", message);
        msg.setData(data);
         mHandler.sendMessageDelayed(msg, 2000);
    }
    /**
     * Parses a JSON array of objects that hold lat and lng strings and writes every parsable pair
     * to the row sportID, each write queuing an address lookup. An entry with an unparsable number
     * is skipped. A JSON error stops at that entry and keeps the writes already made, and a null
     * result does nothing.
     */
    public void updatelbs(long sportID, String result) {
            if(result != null){
                JSONArray jsoArr;
                try {
                    jsoArr = new JSONArray(result);
                    for (int i = 0; i < jsoArr.length(); i++) {
                        JSONObject jsoObj = jsoArr.getJSONObject(i);
                        String lng = jsoObj.getString("lng");
                        String lat = jsoObj.getString("lat");
                        // -999 is the same no-coordinate marker that searchAddress checks; the
                        // continue below keeps it from being written.
                        double lat_ = -999;
                        double lng_ = -999;
                        try {
                            lat_ = Double.parseDouble(lat);
                            lng_ = Double.parseDouble(lng);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        updateLatLocResult(sportID,lat_,lng_);
                    }
                } catch (JSONException e) {
                    HealthDayLog.i(TAG, "========e1===");
                    e.printStackTrace();
                }
            }
    }

    /**
     * Requests one page of type wsp.type for wsp.did in the window from startTime to endTime, with
     * command code 65 from getBaseJson. On status 0 the body goes to the matching handler, which
     * posts the next page or DONE, and status 18 exits the app. Any other status, an unknown type,
     * a parse error or a network failure ends the run through CLEAR.
     */
    public void webSyncRequest(final WebSyncParam wsp) {
        String jsonString;
        try {
            JSONObject jsonObject = HealthDayApplication.getBaseJson(65);
            JSONObject bodyObject=new JSONObject();
            bodyObject.put("did", wsp.did);
            bodyObject.put("type", wsp.type);
            // Times are sent in seconds; integer division drops the milliseconds, so 12345 ms
            // becomes 12.
            bodyObject.put("st",wsp.startTime/1000);
            bodyObject.put("et",wsp.endTime/1000);
            if(wsp.isSyncEarlier()){
                bodyObject.put("c",0);// 0: earlier, 1: latest
                bodyObject.put("d",0);
            }else{
                bodyObject.put("c",1);
                bodyObject.put("d",1);
            }
            bodyObject.put("s","");
            bodyObject.put("e",ONCE_SYNC_SIZE);// page size
            jsonObject.put("body",bodyObject);
            jsonString = jsonObject.toString();
            HealthDayLog.i(TAG, "webSyncRequest jsonData=" + jsonString);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity;
        try {
            // The body is encoded as UTF-8.
            entity = new StringEntity(jsonString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        HttpUtil.post(this, Util.URI_APP_SERVER, entity,
                "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String resultStr = new String(responseBody);
                        HealthDayLog.i(TAG, "webSyncRequest==onSuccess====" + resultStr);
                        try {
                            JSONObject json = new JSONObject(resultStr);
                            int status = json.getInt("status");
                            if(status==0){
                                JSONObject body=json.optJSONObject("body");
                                // The type codes match those in showSyncDoneToast and
                                // syncDateTimeRequest.
                                if (4 == wsp.type) {
                                    handleHr(body, wsp);
                                } else if (7 == wsp.type) {
                                    handlePe(body, wsp);
                                } else if (2 == wsp.type) {
                                    handleBp(body, wsp);
                                } else if (6 == wsp.type) {
                                    handleSl(body, wsp);
                                } else if (1 == wsp.type) {
                                    handleTe(body, wsp);
                                } else if (9 == wsp.type) {
                                    handleSpo2(body, wsp);
                                } else if (8 == wsp.type) {
                                    handleWth(body, wsp);
                                } else if (3 == wsp.type) {
                                    handleBg(body, wsp);
                                } else if (5 == wsp.type) {
                                    handlePos(body, wsp);
                                } else {
                                    // An unknown type has no handler, so the run ends here.
                                    mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
                                }
                            } else if(status == 18){
                                // logged in on another device
                                showToast(R.string.login_in_other);
                                HealthDayApplication.getInstance().AppExit(true);
                            }else{
                                mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
                            }
                        } catch (Exception e1) {
                            HealthDayLog.i(TAG, "==webSyncRequest==error=" + e1.toString());
                            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // The run ends before the toast. Automatic runs fail silently, while
                        // manual ones tell a timeout apart from other connection errors.
                        mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SYNC_ACTION, 0);
                        HealthDayLog.i(TAG, "==onFailure==statusCode="+statusCode+", error="+error.toString());
                        if(!wsp.auto){
                            if(error instanceof java.net.SocketTimeoutException){
                                showToast(R.string.socket_timeout);
                            }else{
                                showToast(R.string.network_connect_error_txt);
                            }
                        }
                    }
                });
    }

    /**
     * Downloads the update APK, which first needs external storage with free space. On API 29 and
     * newer the system DownloadManager saves it into a subfolder of the public Downloads
     * directory, and a completion receiver installs it. On older versions the HTTP client writes
     * it under external storage while the service runs in the foreground with a progress
     * notification, and installs it on success.
     */
    public void downloadNewApk(final String downLoadUrl)
    {
        HealthDayLog.i(TAG, "downloadNewApk===post==url=====" + downLoadUrl);

        if(!Util.isExistSDCard() || !Util.diskSpaceAvailable()){
            showToast(R.string.sdcard_not_exist_or_space_available);
            return;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downLoadUrl));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/GuardianCloud/apk/GuardianCloud.apk");

            request.setTitle("守护云更新");
            request.setDescription("正在下载新版本");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setMimeType("application/vnd.android.package-archive");
            request.allowScanningByMediaScanner();

            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // 下载完 install
            downloadId = downloadManager.enqueue(request);
            // The receiver is registered once and stays until onDestroy; downloadId is updated on
            // each call, so only the latest enqueued download is installed.
            if (!apkReceiverRegistered) {
                registerReceiver(onDownloadApkComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                apkReceiverRegistered = true;
            }
        } else {
            // Creates the apk directory under external storage on first use.
            File targetDir = new File(Environment.getExternalStorageDirectory().getPath(),
                    "/apk");
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            // Parsing the plain path into a Uri and reading its path back yields the same path,
            // which becomes the download target.
            Uri path = Uri.parse(new File(targetDir, "GuardianCloud.apk").getPath());
            final File target = new File(path.getPath());

            // Puts the service in the foreground with the progress notification before the request
            // starts; the callbacks below update that notification through builder.
            showUpdateProgress();
            isDownloadingApk=true;
            rhDownload= HttpUtil.get(downLoadUrl, new FileAsyncHttpResponseHandler(target) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                    // On failure the notification turns into a dismissible error, and the service
                    // leaves the foreground while keeping the notification shown.
                    builder.setContentText(getString(R.string.download_failed)).setProgress(0,0,false).setOngoing(false).setAutoCancel(true);
                    notificationManager.notify(DOWNLOAD_NOTIFICATION_ID,builder.build());
                    stopForeground(false);
                    isDownloadingApk=false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    HealthDayLog.i(TAG, "downloadNewApk==onSuccess=====");
                    // On success the notification is finished, the service leaves the foreground
                    // and the installer opens with a file Uri of the downloaded file.
                    builder.setContentTitle("下载完成").
                            setContentText("文件已下载完毕").setProgress(0,0,false).setOngoing(false).setAutoCancel(true);
                    notificationManager.notify(DOWNLOAD_NOTIFICATION_ID,builder.build());
                    stopForeground(true);
                    installApk(Uri.fromFile(new File(file.getAbsolutePath())));
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Progress notification
                    builder.setProgress(100, (int) (((bytesWritten * 1.0) / totalSize) * 100), false);
                    // Progress shows a percentage and megabytes: 2621440 of 10485760 bytes gives
                    // 25 and the text 2.50/10.00M.
                    builder.setContentText(String.format("%.2f", bytesWritten / 1024f / 1024f) + "/" + String.format("%.2f",totalSize / 1024f / 1024f) + "M");
                    notificationManager.notify(DOWNLOAD_NOTIFICATION_ID,builder.build());
                    HealthDayLog.i("downloadNewApk Progress>>>>>", bytesWritten + " / " + totalSize);
                }

                @Override
                public boolean deleteTargetFile() {
                    HealthDayLog.i(TAG, "downloadNewApk==deleteTargetFile=====");
                    return super.deleteTargetFile();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    HealthDayLog.i(TAG, "downloadNewApk==onFinish=====");
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    // A cancelled download clears the flag; cancleDownloadApk triggers this path.
                    isDownloadingApk=false;

                    HealthDayLog.i(TAG, "downloadNewApk==onCancel=====");
                }
            });
        }
    }
    /**
     * Opens the system installer for packageUri. NEW_TASK is needed because a service context
     * starts the activity, and FLAG_GRANT_READ_URI_PERMISSION on the intent passes read access to
     * the activity that handles it, which matters for content Uris such as those from
     * DownloadManager.
     */
    public void installApk(Uri packageUri) {
        Context context=HealthDayService.sContext;
        context.grantUriPermission(context.getPackageName(), packageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent install = new Intent();
        install.setAction(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setDataAndType(packageUri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(install);

    }

    /**
     * Cancels the older-API download if one was started; its onCancel callback then clears
     * isDownloadingApk.
     */
    public void cancleDownloadApk() {
        if(rhDownload!=null){
            rhDownload.cancel(true);
        }
    }
    /**
     * Channel id created in showUpdateProgress on API 26 and newer.
     */
    public static String GUARDIAN_CLOUD_DOWNLOAD_CHANNEL = "guardian_cloud_download";

    public static String DOWNLOAD_NOTIFICATION_CHANNEL="download_channel";
    /**
     * One id for the foreground notification and every progress update, so each update replaces it
     * in place.
     */
    public static int DOWNLOAD_NOTIFICATION_ID=11001;
    /**
     * Id of the most recent DownloadManager request; the completion receiver ignores any other
     * download.
     */
    long downloadId;
    /**
     * Keeps onDownloadApkComplete from being registered twice and tells onDestroy whether to
     * unregister it.
     */
    private boolean apkReceiverRegistered = false;

    /**
     * Matches completion broadcasts against downloadId and installs a matching download from the
     * Uri that DownloadManager reports for it.
     */
    private final BroadcastReceiver onDownloadApkComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id != downloadId) {
                return;
            }
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = manager.getUriForDownloadedFile(id);
            installApk(uri);
        }
    };

    /**
     * Creates the download notification and puts the service in the foreground. On API 26 and
     * newer it first starts itself with startForegroundService and creates the channel; the
     * platform then requires startForeground soon afterwards, which the final startForeground call
     * provides. Tapping the notification opens HomeActivity.
     */
    public void showUpdateProgress(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sContext.startForegroundService(new Intent(sContext, HealthDayService.class));
            NotificationChannel notificationChannel = new NotificationChannel(
                    GUARDIAN_CLOUD_DOWNLOAD_CHANNEL, "安装包下载通知", NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists has no effect, so repeated downloads can call
            // this again.
            notificationManager.createNotificationChannel(notificationChannel);

            builder = new Notification.Builder(this, GUARDIAN_CLOUD_DOWNLOAD_CHANNEL);
        }else{
            builder = new Notification.Builder(this);
        }

        Intent intent = new Intent(sInstance,HomeActivity.class);
       PendingIntent pi = PendingIntent.getActivity(
                this, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setTicker(getString(R.string.downloading_new_version))
                .setContentTitle(getString(R.string.downloading_new_version))
                .setSmallIcon(R.drawable.ic_launcher)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setContentIntent(pi);

        startForeground(DOWNLOAD_NOTIFICATION_ID,builder.build());
    }

}
