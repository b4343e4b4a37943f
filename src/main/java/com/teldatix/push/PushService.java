/*
 * Runs a long-lived foreground service that keeps one Netty TCP connection to a push server, whose
 * address and session values it loads from preferences in onCreate. onStartCommand shows the
 * ongoing notification and calls handleStart on a worker thread. handleStart connects through
 * startConnect, and mHandler retries a failed attempt every 5 seconds until a count runs out.
 * handleComingMsg parses incoming JSON text and dispatches on cmd, and for push envelopes on
 * body.subcmd, to handlers that post notifications, play an alarm sound, broadcast results inside
 * the app, or store chat and leave messages through HealthControl. A wake-up alarm every
 * keepAliveSeconds sends a heartbeat, or restarts the service when the channel is gone, and
 * sendChatMsg uses a wheel timer to resend unconfirmed chat messages. mChannel is the shared
 * state: null means disconnected, and both send methods do nothing while it is null.
 */
package com.teldatix.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.activity.InputWearerInfoActivity;
import com.teldatix.guardiancloud.bean.LeaveMsg;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.bean.PushMsg;
import com.teldatix.guardiancloud.chat.ChatMsgEntity;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.push.sdk.MsgBuilder;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;
import io.netty.util.Timer;
import io.netty.util.TimerTask;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends Service {
    /**
     * Static, so one alarm sound player is shared. initMediaPlayer creates it, and it is set back
     * to null when playback completes or the service is destroyed, so null means no player is
     * held.
     */
    static MediaPlayer mMediaPlayer;
    /**
     * Session values loaded from preferences in onCreate. serverip and serverport also decide
     * whether handleStart and onChannelInactive try to connect, and cmd 214 clears them.
     */
    public static String token = "";
    public static int uid = 0;
    public static String serverip = "";
    public static int serverport = 0;
    public static final boolean DEBUG = true;
    public static final String CLIENT_ID = "SHY";
    /**
     * Used as ids in notificationManager.notify and, in the notifyUser overload that takes a did,
     * as PendingIntent request codes. Each type therefore keeps one notification slot, and a new
     * alert of the same type replaces the earlier one.
     */
    public static final int NOTY_TYPE_TE_ALARM = 139090, NOTY_TYPE_HR_ALARM = 139091, NOTY_TYPE_BP_ALARM = 139092, NOTY_TYPE_BG_ALARM = 139093;

    public static final int NOTY_TYPE_POS_OUT = 139094, NOTY_TYPE_SOS = 139096, NOTY_TYPE_PM_SPM = 139098, NOTY_TYPE_HR_GET = 139099;

    public static final int NOTY_TYPE_POS_GET = 139095, NOTY_TYPE_LOW_BATTERY = 139097, NOTY_TYPE_NEW_CHAT_MSG = 139100, NOTY_TYPE_APP_BIND_DEV = 139101;

    public static final int NOTY_TYPE_APP_ORDER_STATUS = 139102, NOTY_TYPE_ENVOY_ACTION = 139103, NOTY_TYPE_APP_LOGIN_OTHER = 139199;

    public static final int NOTY_TYPE_HR_ALARM_HANDLE = 139800, NOTY_TYPE_BP_ALARM_HANDLE = 139801, NOTY_TYPE_BG_ALARM_HANDLE = 139802, NOTY_TYPE_POS_OUT_HANDLE = 139803, NOTY_TYPE_SOS_HANDLE = 139804, NOTY_TYPE_NEWJOURNAL = 139805;

    /**
     * Preference keys read in onCreate.
     */
    public static final String PRE_TOKEN = "use_token", PRE_UID = "use_uid", PRE_CONNECT_IP = "use_ip", PRE_CONNECT_PORT = "use_port";

    /**
     * The what value of messages handled by mHandler; the message data carries the remaining
     * attempt count under "COUNT".
     */
    public static final int MSG_TRY_TCP_CONNECT = 1;

    /**
     * Id of the ongoing notification passed to startForeground. It is negative while every
     * NOTY_TYPE id is positive, so alert notifications never replace it.
     */
    private static final int GRAY_SERVICE_ID = -1001;

    public static final int NOTY_ONGOING = 1;
    public static final int NOTY_UPDATE = 2;

    /**
     * Channel ids, used as strings on O and later: status for the foreground notice, msg for the
     * plain notifyUser, and alarm (high importance) for the notifyUser overload that takes a did.
     */
    public static final int NOTY_CHANNEL_APP_STATUS = 120000, NOTY_CHANNEL_MSG = 120001, NOTY_CHANNEL_ALARM = 120002;

    /**
     * Attempts in one connect cycle. handleStart passes 10, each failure retries with one less,
     * and a retry message with count 0 ends the chain.
     */
    public static final int DEFAULT_TRY_CONNECT_COUNT = 10;

    /**
     * Action and extra keys of the in-app ordered broadcast built by broadcastReceivedMessage.
     */
    public static final String PUSH_MSG_RECEIVED_RESULT = "SHY.PUSH.MSG_RESULT";
    public static final String PUSH_MSG_RECEIVED_SEQNUM = "SHY.PUSH.MSG_SEQNUM";
    public static final String PUSH_MSG_RECEIVED_DID = "SHY.PUSH.MSG_DID";
    public static final String PUSH_MSG_RECEIVED_TYPE = "SHY.PUSH.MSG_TYPE";
    public static final String PUSH_MSG_RECEIVED_ALERT = "SHY.PUSH.MSG_ALERT";
    public static final String PUSH_MSG_RECEIVED_INTENT = "SHY.PUSH.MSG_INTENT";

    public static final String TAG = "PushService";
    private static PushService sInstance = null;
    /**
     * Application context captured when the class is initialized, so the static startPushService
     * can use it before any service instance exists.
     */
    private final static Context sContext = HealthDayApplication.getInstance();
    /**
     * Returns the running instance. When none exists it asks the system to start the service, but
     * sInstance is only set later in onCreate, so this call normally still returns null and
     * callers must handle that.
     */
    public static PushService getInstance() {
        if (sInstance == null) {
            Log.i(TAG, "getInstance(), PushService is null, go to start.");
            startPushService();
        }
        return sInstance;
    }

    /**
     * On O and later startForegroundService is used, and the service must then call
     * startForeground promptly; setupNotificationBar does that from onStartCommand.
     */
    private static void startPushService(){
        Log.i(TAG, "startPushService()");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            sContext.startForegroundService(new Intent(sContext, PushService.class));
        }else{
            Intent intent = new Intent(sContext, PushService.class);
            sContext.startService(intent);
        }
    }

    /**
     * Netty state reused across attempts: the event loop group and bootstrap are built once, and
     * mChannel holds the live connection or null.
     */
    private NioEventLoopGroup mWorkerGroup = null;
    private Bootstrap mBootstrap = null;
    private Channel mChannel = null;

    /**
     * Seconds between heartbeat alarms set by scheduleNextPing: 4*60 = 240, so one ping roughly
     * every four minutes.
     */
    private short keepAliveSeconds = 4*60;
    /**
     * Idle limits for the IdleStateHandler, which startConnect creates with TimeUnit.MINUTES, so 9
     * means nine minutes without writes or reads.
     */
    private short MY_WRITER_IDLE = 9;
    private short MY_READER_IDLE = 9;

    public PushService() {
        super();
        Log.i(TAG, "PushService(), PushService in construction!");
    }

    /**
     * Runs before any onStartCommand, so the preference values and notificationManager are ready
     * when setupNotificationBar and handleStart use them. sInstance is set first, so getInstance
     * and the pipeline built in startConnect see this object. The token and server ip default to
     * null when absent, and handleStart treats a null ip as not configured.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;

        token = Util.getPrefKeyValue(PRE_TOKEN, null);
        uid = Util.getPrefKeyValue(PRE_UID, 0);
        serverip = Util.getPrefKeyValue(PRE_CONNECT_IP, null);
        serverport = Util.getPrefKeyValue(PRE_CONNECT_PORT, 0);

        timer = new HashedWheelTimer();
        registerReceiver();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Wheel timer for the resend tasks scheduled by sendChatMsg. onDestroy stops it, and pending
     * tasks then no longer run.
     */
    Timer timer;

    /**
     * Created in registerReceiver from onCreate and removed in onDestroy; it receives the
     * heartbeat broadcast fired by the alarm from scheduleNextPing.
     */
    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * The filter holds ACTION_PUSH_PING, the action of the PendingIntent built in
     * scheduleNextPing, so each heartbeat alarm reaches MyBroadcastReceiver.onReceive.
     */
    public void registerReceiver(){
        myBroadcastReceiver = new MyBroadcastReceiver();
        //创建IntentFilter对象
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PUSH_PING);
        //注册Receiver
        registerReceiver(myBroadcastReceiver, filter);
    }

    public void unregisterReceiver(){
        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Started service only; returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * handleStart runs on its own thread because startConnect blocks in connect().sync().
     * setupNotificationBar runs on every start request, which covers the startForeground call due
     * after startForegroundService. With START_STICKY the system recreates a killed service and
     * may call this with a null intent; handleStart ignores the intent, so that case still
     * reconnects.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Log.i(TAG, "onStartCommand() intent=" + intent);
        new Thread(new Runnable() {

            @Override
            public void run() {
                handleStart(intent, startId);
            }

        }, TAG).start();
        setupNotificationBar();

        return Service.START_STICKY;
    }

    private NotificationManager notificationManager;
    /**
     * Creates the three notification channels on O and later before any notification uses them,
     * then posts the ongoing status notification and moves the service to the foreground. Tapping
     * the notification opens HomeActivity.
     */
    private void setupNotificationBar(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel_sta = new NotificationChannel(String.valueOf(NOTY_CHANNEL_APP_STATUS), "状态通知", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel_sta);
            NotificationChannel channel_msg = new NotificationChannel(String.valueOf(NOTY_CHANNEL_MSG), "消息通知", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel_msg);
            NotificationChannel channel_alm = new NotificationChannel(String.valueOf(NOTY_CHANNEL_ALARM), "警报通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel_alm);
        }

        Notification.Builder builder = new Notification.Builder(this);
        builder.setTicker(getString(R.string.guarding_your_family));
        builder.setContentTitle(getString(com.callevex.ui.R.string.app_name));
        builder.setContentText(getString(R.string.guarding_your_family));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(String.valueOf(NOTY_CHANNEL_APP_STATUS));
        }
        Intent intent = new Intent(sContext, HomeActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);// PendingIntent.FLAG_CANCEL_CURRENT 替换旧改变后新的PendingIntent
        builder.setContentIntent(pIntent);
        startForeground(GRAY_SERVICE_ID, builder.build());
    }


    /**
     * Synchronized on the service, as startConnect is, so concurrent start requests run one
     * connect cycle at a time. With no server address, or a port of 0 or less, it does nothing.
     */
    synchronized void handleStart(Intent intent, int startId) {
        Log.i(TAG, "handleStart() serverip="+serverip+", serverport="+serverport);
        if ((serverip != null) && (!serverip.isEmpty())&&(serverport > 0)){
            startConnect(serverip, serverport, DEFAULT_TRY_CONNECT_COUNT);
        }
    }

    /**
     * Stops and releases the alarm sound, unregisters the heartbeat receiver, closes the
     * connection and stops the wheel timer. The static server values are kept.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        unregisterReceiver();
        stopConnect();
        timer.stop();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Opens the connection unless one exists, so repeated calls from handleStart, the retry
     * handler or the ping path return at once while connected. On success it sends cmd 20 and arms
     * the heartbeat alarm. On failure it closes any half-open channel, drops queued retry messages
     * so only one retry is pending, and queues a retry with count - 1. Example: count 10 fails, a
     * retry with 9 runs about 5 s later, and so on; when the attempt with count 1 fails it queues
     * 0, and the handler then schedules a ping instead.
     */
    public synchronized void startConnect(String serverIp, int serverPort, int count) {
        Log.i(TAG, "startConnect() serverIp="+serverIp+", serverPort="+serverPort+", count="+count+", mChannel="+mChannel);
        if (mChannel != null){
            return;
        }
        // 配置客户端NIO线程池
        if (mWorkerGroup == null){
            mWorkerGroup = new NioEventLoopGroup();
        }
        if (mBootstrap == null){
            mBootstrap = new Bootstrap();
            mBootstrap.group(mWorkerGroup);
            mBootstrap.channel(NioSocketChannel.class);
            mBootstrap.option(ChannelOption.TCP_NODELAY, true);
            mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            mBootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                public void initChannel(SocketChannel ch) throws Exception {
                    ChannelPipeline pipeline = ch.pipeline();
                    // Each new channel gets fresh handlers in this order: idle detection, then
                    // CustomDecoder, then APPClientHandler, which is given the service instance.
                    pipeline.addLast(new IdleStateHandler(MY_READER_IDLE, MY_WRITER_IDLE, 0, TimeUnit.MINUTES));
                    pipeline.addLast(new CustomDecoder(Integer.MAX_VALUE, 1, 2, 0, 0, true));
                    pipeline.addLast(new APPClientHandler(sInstance));
                }
            });

        }
        try {
            // sync() blocks this thread until the connect finishes; a failure is thrown here and
            // handled in the catch below.
            mChannel = mBootstrap.connect(serverIp, serverPort).sync().channel();
            // Sent only after mChannel is set, because sendMsg does nothing while mChannel is
            // null.
            sendMsg(20, null);
            scheduleNextPing();
        }catch (Exception e){
            Log.e(TAG, "startConnect() error"+e.toString());
            if (mChannel != null){
                mChannel.close();
                mChannel = null;
            }
            mHandler.removeMessages(MSG_TRY_TCP_CONNECT);
            tryTcpConnect(count-1);
        }


    }

    /**
     * Clears mChannel so the next startConnect does not return early. It then restarts the service
     * only when a network is connected and a server is configured; startPushService leads to
     * onStartCommand and a fresh cycle of 10 attempts. Otherwise the service stays disconnected
     * until the heartbeat receiver or a later start calls startPushService.
     */
    public void onChannelInactive(){
        mChannel = null;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (conMan.getActiveNetworkInfo()!= null && conMan.getActiveNetworkInfo().isAvailable()
                &&conMan.getActiveNetworkInfo().isConnected()){     // 有网络时才重新启动服务
            if ((serverip != null) && (!serverip.isEmpty())&&(serverport > 0)){
                startPushService();
            }
        }

    }

    /**
     * Queues the retry on mHandler 5000 ms later, with the remaining count in the message Bundle;
     * the handler decides whether to connect again or stop.
     */
    public void tryTcpConnect(int count){
        Message message = mHandler.obtainMessage(MSG_TRY_TCP_CONNECT);
        Bundle data = new Bundle();
        data.putInt("COUNT", count);
        message.setData(data);
        mHandler.sendMessageDelayed(message, 5000);
    }

    /**
     * Closes the channel and shuts down the event loop group's threads; clearing mBootstrap makes
     * a later startConnect build a new one.
     */
    public void stopConnect(){
        if (mChannel != null){
            mChannel.close();
            mChannel = null;
        }
        if (mWorkerGroup != null) {
            mWorkerGroup.shutdownGracefully();
            mBootstrap = null;
        }
    }

    /**
     * Every frame must carry an integer seqnum and cmd. If either is missing, or the text is not
     * JSON, the exception is logged and the frame is dropped. cmd 20 is answered with 21, the same
     * command the heartbeat sends, and unlisted commands are ignored. For cmd 172 both aps and
     * body must be objects, or getJSONObject throws before handAllPushMsg runs.
     */
    public void handleComingMsg(String strMsg){
        try{
            JSONObject baseObj = new JSONObject(new String (strMsg));
            int seqnum = baseObj.getInt("seqnum");
            int cmd = baseObj.getInt("cmd");
            switch (cmd){
                case 20:
                    sendMsg(21, null);
                    break;
                case 172:
                    handAllPushMsg(baseObj.getJSONObject("aps"), baseObj.getJSONObject("body"), seqnum);
                    break;
                case 200:
                    handSendFamilyChatMsg(baseObj.getJSONObject("body"));
                    break;
                case 202:
                    handGetFamilyChatMsgById(baseObj.getJSONObject("body"));
                    break;
                case 204:
                    handGetLeaveChatMsgById(baseObj.getJSONObject("body"));
                    break;
                case 201:
                    handGetFamilyChatMsg(baseObj.getJSONObject("body"));
                    break;
                case 199:
                    handSendLeaveChatMsg(baseObj.getJSONObject("body"));
                    break;
                case 198:
                    handGetLeaveChatMsg(baseObj.getJSONObject("body"));
                    break;
                case 214:
                    // Clearing serverip and serverport makes handleStart, onChannelInactive and
                    // the ping path skip reconnecting while the app exits.
                    notifyUser("异地登陆", "异地登陆", "APP已在其他地方登陆！", NOTY_TYPE_APP_LOGIN_OTHER);
                    serverip = null;
                    serverport = 0;
                    HealthDayApplication.getInstance().AppExit(true);
                    break;
            }
        }catch (Exception e){
            Log.e(TAG, "=handleComingMsg="+e.toString());
        }
    }

    /**
     * Routes a push envelope by body.subcmd; a body without subcmd, or an unlisted subcmd, is
     * ignored. Only handleSettingsResult receives the envelope's seqnum, which it forwards in the
     * broadcast.
     */
    public void handAllPushMsg(JSONObject alert, JSONObject body, int seqnum) {
        try {
            if (body != null && body.has("subcmd")) {
                int subcmd = body.getInt("subcmd");
                switch (subcmd) {
                    case 6:    //家庭成员添加
                        handleBindFromAdmin(alert, body);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 10:
                    case 55:
                        handleAlarm(alert, body, subcmd);
                        break;
                    case 9:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 11:
                    case 19:
                    case 42:
                    case 20:
                        handleSettingsResult(alert, body, seqnum);
                        break;
                    case 8:   //体征实时数据
                    case 7:   //GPS实时数据
                        handRealTime(alert, body);
                        break;
                    case 45:    //绑定申请
                        handAppBindMsg(body);
                        break;
                    case 22:    //家庭新消息
                        handFamilyNewMsg(alert, body);
                        break;
                    case 28:
                    case 29:
                    case 35:
                        handleOrderAccpet(alert, body);
                        break;
                    case 41:    //留言板新消息
                        handLeaveNewMsg(alert, body);
                        break;
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                        handleEnvoyAction(alert, body);
                        break;
                    default:
                       break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "=handAllPushMsg=" + e.toString());
        }
    }

    /**
     * Needs aps.alert with string body and title. A missing key throws and is only logged, so no
     * notification appears.
     */
    public void handleEnvoyAction(JSONObject alert, JSONObject body){
        try {
            JSONObject subAlert = alert.getJSONObject("alert");
            String msg = subAlert.getString("body");
            String title = subAlert.getString("title");
            notifyUser(title, title, msg, NOTY_TYPE_ENVOY_ACTION);
        }catch (Exception e){
            Log.e(TAG, "=handleEnvoyAction="+e.toString());
        }
    }

    /**
     * Same shape as handleEnvoyAction, posted under the order status id.
     */
    public void handleOrderAccpet(JSONObject alert, JSONObject body){
        try {
            JSONObject subAlert = alert.getJSONObject("alert");
            String msg = subAlert.getString("body");
            String title = subAlert.getString("title");
            notifyUser(title, title, msg, NOTY_TYPE_APP_ORDER_STATUS);
        }catch (Exception e){
            Log.e(TAG, "=handleOrderAccpet="+e.toString());
        }
    }

    /**
     * Notifies first, then maps the whole body onto MemberBean. Only a did above 0 with a
     * non-empty imei leads to storing the member and opening InputWearerInfoActivity for that
     * imei. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
     */
    public void handleBindFromAdmin(JSONObject alert, JSONObject body) {
        try {
            JSONObject subAlert = alert.getJSONObject("alert");
            String msg = subAlert.getString("body");
            String title = subAlert.getString("title");
            notifyUser(title, title, msg, NOTY_TYPE_APP_BIND_DEV);
            MemberBean bound = JSON.parseObject(body.toString(), MemberBean.class);
            Log.i(TAG, "=handleBindFromAdmin=" + bound);

            if (bound.getDid() > 0 && bound.getImei() != null && bound.getImei().length() > 0) {
                HealthControl.getInstance().addMember(bound);

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(this, InputWearerInfoActivity.class);
                intent.putExtra("IMEI", bound.getImei());
                startActivity(intent);
            }
        }catch (Exception e){
            Log.e(TAG, "=handleBindFromAdmin="+e.toString());
        }

    }

    /**
     * body needs integer did, message and subcmd. message travels as the result extra and subcmd
     * as the type, so receivers of PUSH_MSG_RECEIVED_INTENT can tell settings results apart by
     * type and seqnum.
     */
    public void handleSettingsResult(JSONObject alert, JSONObject body, int seqnum) {
        try {
            JSONObject subAlert = alert.getJSONObject("alert");

            int did = body.getInt("did");
            int result = body.getInt("message");
            int subcmd = body.getInt("subcmd");
            broadcastReceivedMessage(subAlert, did, result, seqnum, subcmd);
        }catch (Exception e){
            Log.e(TAG, "=handleSettingsResult="+e.toString());
        }

    }

    /**
     * Each subcmd picks its notification id and, for most, a HealthDayService action request code:
     * 1 gives BP and 2, 2 gives BG and 3, 3 gives HR and 4, 4 gives POS_OUT and 5, 55 gives TE and
     * 1. 5 (SOS) only notifies and broadcasts, and 10 (low battery) only notifies. The service
     * call is skipped when HealthDayService has no instance. Alarm broadcasts carry result and
     * seqnum 0. The sound plays after the switch for every subcmd routed here, including 10.
     */
    public void handleAlarm(JSONObject alert, JSONObject body, int subcmd) {
        try {
            JSONObject subAlert = alert.getJSONObject("alert");
            String msg = subAlert.getString("body");
            String title = subAlert.getString("title");
            int did = body.getInt("did");
            HealthDayService service = HealthDayService.getInstance();
            switch (subcmd) {
                case 1:
                    notifyUser(title, title, msg, NOTY_TYPE_BP_ALARM, did);
                    broadcastReceivedMessage(subAlert, did, 0, 0, subcmd);
                    if (service != null){
                        service.addActionRequest(did, 2, 0, true);
                    }

                    break;
                case 2:
                    notifyUser(title, title, msg, NOTY_TYPE_BG_ALARM, did);
                    broadcastReceivedMessage(subAlert, did, 0, 0, subcmd);
                    if (service != null){
                        service.addActionRequest(did, 3, 0, true);
                    }
                    break;
                case 3:
                    notifyUser(title, title, msg, NOTY_TYPE_HR_ALARM, did);
                    broadcastReceivedMessage(subAlert, did, 0, 0, subcmd);
                    if (service != null){
                        service.addActionRequest(did, 4, 0, true);
                    }
                    break;
                case 4:
                    notifyUser(title, title, msg, NOTY_TYPE_POS_OUT, did);
                    broadcastReceivedMessage(subAlert, did, 0, 0, subcmd);
                    if (service != null){
                        service.addActionRequest(did, 5, 0, true);
                    }
                    break;
                case 10:
                    notifyUser(title, title, msg, NOTY_TYPE_LOW_BATTERY, did);
                    break;
                case 5:
                    notifyUser(title, title, msg, NOTY_TYPE_SOS, did);
                    broadcastReceivedMessage(subAlert, did, 0, 0, subcmd);
                    break;
                case 55:
                    notifyUser(title, title, msg, NOTY_TYPE_TE_ALARM, did);
                    broadcastReceivedMessage(subAlert, did, 0, 0, subcmd);
                    if (service != null){
                        service.addActionRequest(did, 1, 0, true);
                    }
                    break;
            }

            initMediaPlayer();


        }catch (Exception e){
            Log.e(TAG, "=handleAlarm="+e.toString());
        }
    }

    /**
     * Plays the bundled sound. A player that is already playing is rewound and restarted, not
     * duplicated, since the static field holds at most one. When playback ends, the listener
     * releases it and clears the field, so the next alarm creates a fresh player. If create
     * returns null, the NullPointerException is caught and logged, and no sound plays.
     */
    private void initMediaPlayer(){
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer.create(this, R.raw.ambulance);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        HealthDayLog.d(TAG, "Sos Media onCompletion");
                        mp.stop();
                        mp.release();
                        mMediaPlayer = null;
                    }
                });
            }
            if (mMediaPlayer.isPlaying() == true) {
                mMediaPlayer.seekTo(0);
            }
            mMediaPlayer.start();
            HealthDayLog.d(TAG, "Sos Media start");
        } catch (Exception e) {
            HealthDayLog.e(TAG, ""+e);
        }
    }
    /**
     * All five keys are required, since getString throws on a missing one. The shown name prefers
     * name, then alias, then phone, else an empty string; the device part prefers devmemo, else
     * imei. Example: name "" and alias "A1" with devmemo "" gives "A1 请求绑定 " followed by the imei.
     * The imei is the ticker.
     */
    public void handAppBindMsg(JSONObject body) {
        try {
            String alias = body.getString("alias");
            String devmemo = body.getString("devmemo");
            String phone = body.getString("phone");
            String name = body.getString("name");
            String imei = body.getString("imei");
            String displayName = "";
            if (name != null && !name.isEmpty()) {
                displayName = name;
            } else if (alias != null && !alias.isEmpty()) {
                displayName = alias;
            } else if (phone != null && !phone.isEmpty()) {
                displayName = phone;
            }
            notifyUser(imei, "绑定请求", displayName + " 请求绑定 " + ((devmemo != null && !devmemo.isEmpty()) ? devmemo : imei), NOTY_TYPE_APP_BIND_DEV);
        } catch (Exception e) {
            Log.e(TAG, "=handBindMsg=" + e.toString());
        }
    }

    /**
     * Takes the whole frame, not just its body. The top-level seqnum and cmd are required, while
     * subcmd, did, title and body are copied only when present and not null. The raw frame text is
     * stored, both timestamps are the current time in milliseconds, and status starts at 0.
     */
    public void addPushMsg(JSONObject body) {
        try {
            PushMsg msg = new PushMsg();
            msg.setSeqnum(body.getInt("seqnum"));
            msg.setComeCmd(body.getInt("cmd"));
            if (body.has("body") && !body.isNull("body")) {
                JSONObject dataObj = body.getJSONObject("body");
                if(dataObj.has("subcmd") && !dataObj.isNull("subcmd")) {
                    msg.setSubcmd(dataObj.getInt("subcmd"));
                }
                if(dataObj.has("did") && !dataObj.isNull("did")) {
                    msg.setDid(dataObj.getInt("did"));
                }
            }
            if (body.has("aps") && !body.isNull("aps")) {
                JSONObject aps = body.getJSONObject("aps");
                if (aps.has("alert") && !aps.isNull("alert")) {
                    JSONObject alertobj = aps.getJSONObject("alert");
                    if (alertobj.has("title") && !alertobj.isNull("title")) {
                        msg.setTitle(alertobj.getString("title"));
                    }
                    if (alertobj.has("body") && !alertobj.isNull("body")) {
                        msg.setBody(alertobj.getString("body"));
                    }

                }
            }
            msg.setComeBody(body.toString());
            msg.setUpTime(new Date().getTime());
            msg.setComeTime(new Date().getTime());
            msg.setStatus(0);
            HealthControl.getInstance().addPushMsg(msg);
        } catch (Exception e) {
            Log.e(TAG, "=addPushMsg=" + e.toString());
        }
    }

    /**
     * subcmd 8 sends request code 4 and subcmd 7 sends code 5, the same codes handleAlarm uses for
     * HR and position alarms. A notification follows only when aps has an alert, and any other
     * subcmd does nothing.
     */
    public void handRealTime(JSONObject alert, JSONObject body) {
        try {
            int subcmd = body.getInt("subcmd");
            int did = body.getInt("did");
            HealthDayService service = HealthDayService.getInstance();
            if (service != null){
                if (subcmd == 8){
                    service.addActionRequest(did, 4, 0, true);
                }else if (subcmd == 7){
                    service.addActionRequest(did, 5, 0, true);
                }
            }
            if (alert.has("alert") && !alert.isNull("alert")) {
                JSONObject subAlert = alert.getJSONObject("alert");
                String title = subAlert.getString("title");
                String msg = subAlert.getString("body");
                if (subcmd == 8) {  //体征实时
                    notifyUser(title, title, msg, NOTY_TYPE_HR_GET, did);
                } else if (subcmd == 7) {
                    notifyUser(title, title, msg, NOTY_TYPE_POS_GET, did);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "=handRealTime=" + e.toString());
        }
    }
    /**
     * Notifies with the imei as ticker, then asks the server, with cmd 201, for family chat
     * messages newer than the last one stored for this did; an incoming cmd 201 is stored by
     * handGetFamilyChatMsg. Reading messageid makes it required: a body without it throws before
     * the notification.
     */
    public void handFamilyNewMsg(JSONObject alert, JSONObject body) {
        try {
            JSONObject subAlert = alert.getJSONObject("alert");
            String msg = subAlert.getString("body");
            String title = subAlert.getString("title");
            int did = body.getInt("did");
            String imei = body.getString("imei");
            int messageid = body.getInt("messageid");
            notifyUser(imei, title, msg, NOTY_TYPE_NEW_CHAT_MSG);
            Cursor m_cursor =  HealthControl.getInstance().getChatMsgs(did);
            ChatMsgEntity msgCome = null;
            if (m_cursor != null) {
                // moveToLast takes the last row in the cursor's order; an empty cursor leaves
                // msgCome null. The cursor is closed either way.
                if (m_cursor.moveToLast()){
                    msgCome = new ChatMsgEntity(m_cursor);
                    HealthDayLog.i(TAG, "=quireChatMsg=="+msgCome.toString());
                }
                m_cursor.close();
            }

            JSONObject param = new JSONObject();
            param.put("did", did);
            if (msgCome != null){
                // savedate is kept in milliseconds and sent in seconds, e.g. 12345678 gives st
                // 12345. With no stored message, the start is seven days before now. e is sent as
                // 500, and et, s and c as empty strings.
                param.put("st", msgCome.getSaveDate()/1000);
                param.put("et", "");
            }else{
                Calendar c=Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -7);
                param.put("st", c.getTimeInMillis()/1000);
                param.put("et", "");
            }
            param.put("e", 500);
            param.put("s", "");
            param.put("c", "");
            sendMsg(201, param);
        } catch (Exception e) {
            Log.e(TAG, "=handFamilyNewMsg=" + e.toString());
        }
    }

    /**
     * Same flow as handFamilyNewMsg for leave messages. The title is the ticker, the start time
     * comes from the last stored leave message for did or from seven days back, and the request
     * goes out as cmd 198, handled on return by handGetLeaveChatMsg. Both handlers post under
     * NOTY_TYPE_NEW_CHAT_MSG, so one replaces the other's notification.
     */
    public void handLeaveNewMsg(JSONObject alert, JSONObject body) {
        try {
            JSONObject subAlert = alert.getJSONObject("alert");
            String msg = subAlert.getString("body");
            String title = subAlert.getString("title");
            int did = body.getInt("did");
            int messageid = body.getInt("messageid");
            notifyUser(title, title, msg, NOTY_TYPE_NEW_CHAT_MSG);
            Cursor m_cursor =  HealthControl.getInstance().getChatLeaveMsgs(did);
            LeaveMsg msgCome = null;
            if (m_cursor != null) {
                if (m_cursor.moveToLast()){
                    msgCome = new LeaveMsg(m_cursor);
                    HealthDayLog.i(TAG, "=quireLeaveMsg=="+msgCome.toString());
                }
                m_cursor.close();
            }

            JSONObject param = new JSONObject();
            param.put("did", did);
            if (msgCome != null){
                param.put("st", msgCome.saveDate/1000);
                param.put("et", "");
            }else{
                Calendar c=Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -7);
                param.put("st", c.getTimeInMillis()/1000);
                param.put("et", "");
            }
            param.put("e", 500);
            param.put("s", "");
            param.put("c", "");
            sendMsg(198, param);
        } catch (Exception e) {
            Log.e(TAG, "=handFamilyNewMsg=" + e.toString());
        }
    }
    /**
     * Wraps body in the base envelope from getBaseJson(cmd), using an empty string when body is
     * null, frames it with MsgBuilder and writes it. sync() makes the caller wait until the write
     * completes, so the heartbeat receiver calls this from a new thread. Write and JSON errors are
     * logged and dropped; with no channel nothing is sent and nothing is queued.
     */
    public void sendMsg(int cmd, JSONObject body) {
        if (mChannel != null) {
            try {
                JSONObject baseObject = HealthDayApplication.getBaseJson(cmd);
                if (body == null) {
                    baseObject.put("body", "");
                } else {
                    baseObject.put("body", body);
                }
                Log.i(TAG, "sendMsg() baseObject=" + baseObject.toString());
                byte[] bMsg = MsgBuilder.buildMsg((byte) -115, baseObject.toString());
                ByteBuf out = Unpooled.buffer(bMsg.length);
                out.writeBytes(bMsg);
                mChannel.writeAndFlush(out).sync();
            }catch (Exception e){
                Log.e(TAG, "sendMsg() error="+e.toString());
            }

        }
    }

    /**
     * Frames like sendMsg and adds a resend chain. Example with count 3: sent at 0 s; the task
     * with 2 resends at about 10 s if the row is still in sendState 2; the task with 1 resends at
     * about 20 s; the task with 0 marks it failed at about 30 s. That is three sends in all. With
     * no channel, no task is scheduled, so the message is neither resent nor marked failed here.
     * Exceptions are caught without logging.
     */
    public void sendChatMsg(int cmd, JSONObject body, String mid, int count) {
        if (mChannel != null) {
            try {
                JSONObject baseObject = HealthDayApplication.getBaseJson(cmd);
                if (body == null) {
                    baseObject.put("body", "");
                } else {
                    baseObject.put("body", body);
                }
                Log.i(TAG, "sendMsg() baseObject=" + baseObject.toString());
                byte[] bMsg = MsgBuilder.buildMsg((byte) -115, baseObject.toString());
                ByteBuf out = Unpooled.buffer(bMsg.length);
                out.writeBytes(bMsg);
                // Scheduled before the write, so the check still runs if the write throws.
                timer.newTimeout(new MyTimerTask(cmd, body, mid, count-1), 10, TimeUnit.SECONDS);
                mChannel.writeAndFlush(out).sync();
            }catch (Exception e){
            }

        }
    }

    /**
     * Delayed check for one chat send. cmd 200 uses the family chat table and 199 the leave table;
     * any other cmd does nothing.
     */
    class MyTimerTask implements TimerTask {
           int cmd;
           JSONObject jsonObject;
           String msgId;
           int count;

           public MyTimerTask(int cmd, JSONObject jsonObject, String msgId, int count){
               this.cmd = cmd;
               this.jsonObject = jsonObject;
               this.msgId = msgId;
               this.count = count;
           }
           @Override
           public void run(Timeout timeout) throws Exception {
               Log.i(TAG, "MyTimerTask run msgId="+msgId+", count="+count);
               // Doubles single quotes so the id fits inside the quoted literal of the selection
               // string; String.valueOf turns a null id into "null".
               String safeMsgId = String.valueOf(msgId).replace("'", "''");
               if (cmd == 200){
                   // A count of 0 means the last allowed send got no confirmation.
                   if (count == 0){
                       HealthControl.getInstance().updateMsgSendFail(msgId);
                   }else{
                       // Resends only while a row with this msgUid is still in sendState 2. When
                       // none matches, the chain stops without marking failure.
                       Cursor m_cursor = HealthControl.getInstance().getChatMsgsBySelection("msgUid='"+safeMsgId+"' and sendState=2");
                       if (m_cursor != null) {
                           if (m_cursor.getCount() > 0){
                               sendChatMsg(cmd, jsonObject, msgId, count);
                           }
                           m_cursor.close();
                       }
                   }

               }else if (cmd == 199){
                   if (count == 0){
                       HealthControl.getInstance().updateLeaveMsgSendFail(msgId);
                   }else{
                       Cursor m_cursor = HealthControl.getInstance().getLeaveMsgsBySelection("msgUid='"+safeMsgId+"' and sendState=2");
                       if (m_cursor != null) {
                           if (m_cursor.getCount() > 0){
                               sendChatMsg(cmd, jsonObject, msgId, count);
                           }
                           m_cursor.close();
                       }
                   }
               }

           }
       }

    /**
     * Confirms a sent family message by passing the local id mid, the server's msgid and
     * servertime converted from seconds to milliseconds, e.g. 1234 becomes 1234000.
     */
    public void handSendFamilyChatMsg(JSONObject body){
        Log.i(TAG, "handSendFamilyChatMsg()");
        try {
            String mid = body.getString("mid");
            long msgid = body.getLong("msgid");
            long serverTime = body.getLong("servertime");
            HealthControl.getInstance().updateMsgSendSuccess(mid, msgid, serverTime*1000);
        }catch (Exception e){
            Log.e(TAG, "=handSendFamilyChatMsg="+e.toString());
        }
    }

    /**
     * Stores each listed message with read state 0 and send state 1, refilling one entity object
     * per element before addChatMsg. Dates arrive in seconds and are multiplied by 1000. msgUid
     * joins did, msgid and senddate in milliseconds, e.g. did 7, msgid 42, senddate 100 gives
     * "7_42_100000". did comes from the outer body. The try covers the whole loop, so a bad
     * element stops the rest of the list.
     */
    public void handGetFamilyChatMsg(JSONObject body){
        Log.i(TAG, "handGetFamilyChatMsg()");
        if (body.has("list") && !body.isNull("list")){
            ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
            try {
                JSONArray array = body.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object  = array.getJSONObject(i);
                    chatMsgEntity.setMsgType(object.getInt("category"));
                    chatMsgEntity.setMsgContent(object.getString("content"));
                    chatMsgEntity.setAudiolen(object.getInt("length"));
                    chatMsgEntity.setServerId(object.getLong("msgid"));
                    chatMsgEntity.setDid(body.getInt("did"));
                    chatMsgEntity.setSendDate(object.getLong("senddate") * 1000);
                    chatMsgEntity.setSaveDate(object.getLong("savedate") * 1000);
                    chatMsgEntity.setUserUid(object.getString("sendid"));
                    chatMsgEntity.setReadState(0);
                    chatMsgEntity.setSendState(1);
                    chatMsgEntity.setMsgUid(chatMsgEntity.getDid()+"_"+chatMsgEntity.getServerId()+"_"+chatMsgEntity.getSendDate());
                    HealthControl.getInstance().addChatMsg(chatMsgEntity);
                }
            }catch (Exception e){
                Log.e(TAG, "=handGetFamilyChatMsg="+e.toString());
            }

        }
    }

    /**
     * Same mapping as handGetFamilyChatMsg for one message whose fields, did included, sit
     * directly in body.
     */
    public void handGetFamilyChatMsgById(JSONObject body){
        Log.i(TAG, "handGetFamilyChatMsgById()");
        if (body != null){
            ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
            try {
                chatMsgEntity.setMsgType(body.getInt("category"));
                chatMsgEntity.setMsgContent(body.getString("content"));
                chatMsgEntity.setAudiolen(body.getInt("length"));
                chatMsgEntity.setServerId(body.getLong("msgid"));
                chatMsgEntity.setDid(body.getInt("did"));
                chatMsgEntity.setSendDate(body.getLong("senddate") * 1000);
                chatMsgEntity.setSaveDate(body.getLong("savedate") * 1000);
                chatMsgEntity.setUserUid(body.getString("sendid"));
                chatMsgEntity.setReadState(0);
                chatMsgEntity.setSendState(1);
                chatMsgEntity.setMsgUid(chatMsgEntity.getDid()+"_"+chatMsgEntity.getServerId()+"_"+chatMsgEntity.getSendDate());
                HealthControl.getInstance().addChatMsg(chatMsgEntity);
            }catch (Exception e){
                Log.e(TAG, "=handGetFamilyChatMsgById="+e.toString());
            }

        }
    }

    /**
     * Leave-table counterpart of handSendFamilyChatMsg, with the same seconds-to-milliseconds
     * conversion.
     */
    public void handSendLeaveChatMsg(JSONObject body){
        Log.i(TAG, "handSendLeaveChatMsg()");
        try {
            String mid = body.getString("mid");
            long msgid = body.getLong("msgid");
            long serverTime = body.getLong("servertime");
            HealthControl.getInstance().updateLeaveMsgSendSuccess(mid, msgid, serverTime*1000);
        }catch (Exception e){
            Log.e(TAG, "=handSendLeaveChatMsg="+e.toString());
        }
    }

    /**
     * Leave counterpart of handGetFamilyChatMsg. Each element must also carry an integer type, and
     * one LeaveMsg object is refilled per element.
     */
    public void handGetLeaveChatMsg(JSONObject body){
        Log.i(TAG, "handGetLeaveChatMsg()");
        if (body.has("list") && !body.isNull("list")){
            LeaveMsg leaveMsg = new LeaveMsg();
            try {
                JSONArray array = body.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object  = array.getJSONObject(i);
                    leaveMsg.msgType = object.getInt("category");
                    leaveMsg.msgContent = object.getString("content");
                    leaveMsg.audiolen = object.getInt("length");
                    leaveMsg.serverId = object.getLong("msgid");
                    leaveMsg.sendDate = object.getLong("senddate") * 1000;
                    leaveMsg.saveDate = object.getLong("savedate") * 1000;
                    leaveMsg.userUid = object.getString("sendid");
                    leaveMsg.did = body.getInt("did");
                    leaveMsg.readState = 0;
                    leaveMsg.sendState = 1;
                    leaveMsg.msgUid = leaveMsg.did+"_"+leaveMsg.serverId+"_"+leaveMsg.sendDate;
                    leaveMsg.type = object.getInt("type");
                    HealthControl.getInstance().addLeaveChatMsg(leaveMsg);
                }
            }catch (Exception e){
                Log.e(TAG, "=handGetLeaveChatMsg="+e.toString());
            }

        }
    }

    /**
     * Single-message leave mapping; unlike the list version it reads no type field, so type is not
     * set here.
     */
    public void handGetLeaveChatMsgById(JSONObject body){
        Log.i(TAG, "handGetLeaveChatMsgById()");
        if (body != null){
            LeaveMsg leaveMsg = new LeaveMsg();
            try {
                leaveMsg.msgType = body.getInt("category");
                leaveMsg.msgContent = body.getString("content");
                leaveMsg.audiolen = body.getInt("length");
                leaveMsg.serverId = body.getLong("msgid");
                leaveMsg.sendDate = body.getLong("senddate") * 1000;
                leaveMsg.saveDate = body.getLong("savedate") * 1000;
                leaveMsg.userUid = body.getString("sendid");
                leaveMsg.did = body.getInt("did");
                leaveMsg.readState = 0;
                leaveMsg.sendState = 1;
                leaveMsg.msgUid = leaveMsg.did+"_"+leaveMsg.serverId+"_"+leaveMsg.sendDate;
                HealthControl.getInstance().addLeaveChatMsg(leaveMsg);
            }catch (Exception e){
                Log.e(TAG, "=handGetLeaveChatMsgById="+e.toString());
            }

        }
    }
    /**
     * setPackage limits delivery to this app's receivers. As an ordered broadcast it reaches them
     * one at a time by priority, and any of them can stop it. The alert object travels as JSON
     * text.
     */
    private void broadcastReceivedMessage(JSONObject alert, int did, int result, int seqnum, int type) {
        Log.i(TAG, "broadcastReceivedMessage() did=" + did + ", result=" + result + ", seqnum=" + seqnum + ", type=" + type);
        Intent intent = new Intent();
        intent.setAction(PUSH_MSG_RECEIVED_INTENT);
        intent.setPackage(getPackageName());
        intent.putExtra(PUSH_MSG_RECEIVED_DID, did);
        intent.putExtra(PUSH_MSG_RECEIVED_RESULT, result);
        intent.putExtra(PUSH_MSG_RECEIVED_SEQNUM, seqnum);
        intent.putExtra(PUSH_MSG_RECEIVED_TYPE, type);
        intent.putExtra(PUSH_MSG_RECEIVED_ALERT, alert.toString());
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Plain message notification on the msg channel, with no tap action. notyType is the id, so a
     * later notification of the same type replaces this one. Lights, vibration and sound use the
     * system defaults.
     */
    private void notifyUser(String ticker, String title, String msg, int notyType){
        Notification.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, String.valueOf(NOTY_CHANNEL_MSG));
        }else{
            builder = new Notification.Builder(this);
        }

        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(ticker);
        builder.setSmallIcon(R.drawable.ic_launcher);
        Notification noty = builder.build();
        noty.defaults |= Notification.DEFAULT_LIGHTS;
        noty.defaults |= Notification.DEFAULT_VIBRATE;
        noty.defaults |= Notification.DEFAULT_SOUND;

        noty.flags |= Notification.FLAG_AUTO_CANCEL;
        noty.ledARGB = 0xffff00ff;
        notificationManager.notify(notyType, noty);
    }

    /**
     * Alarm-channel variant whose tap opens HomeActivity with DEV_DID, TITLE and MESSAGE extras.
     * notyType is also the request code, and FLAG_UPDATE_CURRENT rewrites the extras of an earlier
     * PendingIntent of that type, so a tap always delivers the latest alert of that type.
     * SINGLE_TOP lets a HomeActivity already on top receive it in onNewIntent instead of a new
     * instance.
     */
    private void notifyUser(String ticker, String mTitle, String body, int notyType, int did){
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DEV_DID", did);
        intent.putExtra("TITLE", mTitle);
        intent.putExtra("MESSAGE", body);

        Notification.Builder builder;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notyType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder = new Notification.Builder(this, String.valueOf(NOTY_CHANNEL_ALARM));
        }else{
            builder = new Notification.Builder(this);
        }
        builder.setContentTitle(mTitle);
        builder.setContentText(body);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(ticker);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pendingIntent);
        Notification noty = builder.build();
        noty.defaults |= Notification.DEFAULT_LIGHTS;
        noty.defaults |= Notification.DEFAULT_VIBRATE;
        noty.defaults |= Notification.DEFAULT_SOUND;

        noty.flags |= Notification.FLAG_AUTO_CANCEL;
        noty.ledARGB = 0xffff00ff;
        notificationManager.notify(notyType, noty);
    }

    /**
     * Action of the heartbeat broadcast, matched by the filter registered in onCreate.
     */
    public static final String ACTION_PUSH_PING = "SHY.PING";
    /**
     * Sets a wake-up alarm keepAliveSeconds ahead, e.g. a call at t fires near t + 240 s.
     * RTC_WAKEUP wakes the device. The PendingIntent always has request code 0 and an equal
     * intent, so each call replaces the previous alarm and at most one heartbeat is pending. On
     * API 19 and later set is inexact, so the delay is a lower bound.
     */
    public void scheduleNextPing() {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, 0, new Intent(ACTION_PUSH_PING),PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar wakeUpTime = Calendar.getInstance();
        wakeUpTime.add(Calendar.SECOND, keepAliveSeconds);
        AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);

    }
    /**
     * Bound to the looper of the thread that constructs the service. That thread runs
     * handleMessage, which starts startConnect on a new thread.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_TRY_TCP_CONNECT:
                    // count is the number of attempts still allowed. 0 ends the retry chain and
                    // falls back to the heartbeat alarm, whose receiver restarts the service if
                    // the channel is still null.
                    final int count = msg.getData().getInt("COUNT");
                    if (count > 0){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                startConnect(serverip, serverport, count);
                            }
                        }, TAG).start();
                    }else{
                        scheduleNextPing();
                    }
                    break;

            }
        }
    };


    /**
     * With a live channel it sends cmd 21 from a new thread, because sendMsg blocks on the write;
     * without one it restarts the service, which reconnects through handleStart. The next alarm is
     * scheduled in both cases, so heartbeats continue while the receiver stays registered.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive() intent="+intent+", mChannel="+mChannel);
            if (ACTION_PUSH_PING.equals(intent.getAction())){
                if (mChannel != null){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "sendMsg(21, null)"+Util.formatDateTime(Calendar.getInstance(), "HH:mm:ss"));
                            sendMsg(21, null);
                        }
                    }).start();
                }else{
                    startPushService();
                }
                scheduleNextPing();
            }else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())){
               ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (conMan.getActiveNetworkInfo()!= null && conMan.getActiveNetworkInfo().isAvailable()
                        &&conMan.getActiveNetworkInfo().isConnected()){     // 有网络时启动服务，否则停止服务
                    Intent intentService = new Intent(context, PushService.class);
                    context.startService(intentService);
                } else {
                    Intent intentService = new Intent(context, PushService.class);
                    context.stopService(intentService);
                }
            }
        }
    }
}
