/*
 * Chat screen for one device's message thread (mDid), backed by a local cursor and sent through
 * PushService. onCreate wires the views, and initData binds a LeaveMsgAdapter over the stored
 * messages and then posts a request for newer ones. Holding btn_rcd starts an AudioRecorder and a
 * timer thread that advances recordTime. A release or the time cap stops it and drops clips under
 * MIX_TIME; otherwise the clip is stored locally, uploaded, and its URL is sent. Text takes the
 * same path without the upload, and recordState, msgUid and recordTime are static fields shared by
 * the touch handler, mHandler and the timer thread.
 */
package com.teldatix.guardiancloud;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.guardiancloud.bean.LeaveMsg;
import com.teldatix.guardiancloud.bean.LeaveMsgAdapter;
import com.teldatix.guardiancloud.chat.AudioRecorder;
import com.teldatix.guardiancloud.chat.ChatAudioPlayer;
import com.teldatix.guardiancloud.chat.ChatMsgEntity;
import com.teldatix.guardiancloud.chat.ChatUtil;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.model.UserInfo;
import com.teldatix.guardiancloud.util.FileUtil;
import com.teldatix.guardiancloud.util.NetworkHandleUtil;
import com.teldatix.guardiancloud.util.PermissionUtil;
import com.teldatix.push.PushService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ChatToWatchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
    /**
     * These what-codes share mHandler with MSG_RECORDING (1) and MSG_RECORD_OUT_MAXTIME (0), so
     * every code must stay distinct.
     */
    private static final int MSG_CHATMSG_UPDATE = 2;
    private static final int MSG_MQTT_NEW_MSG = 3;
    private static final int MSG_FAMILY_MEMBERS_UPDATE = 4;
    private static final String TAG = "ChatToWatchActivity";
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Being static, the adapter outlives one instance; onDestroy clears it only while this
     * screen's list still shows it.
     */
    private static LeaveMsgAdapter mAdapter;
    /**
     * Id of the message being built; each recording or text send sets a fresh one, and it names,
     * uploads and deletes the audio file.
     */
    private static String msgUid = "msgUid";
    private static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
    private static List<UserInfo> mUserInfoArrays = new ArrayList<UserInfo>();
    private static boolean isFristGetMsg = true;
    private boolean isSyncingMsg = false;
    /**
     * Time of the last release of a recording; startRecordAudio refuses a press within 1000 ms of
     * it. Starting at 0 means the first press is never refused.
     */
    private long recordDownTime = 0;
    private String accountId;
    private Cursor mCursor;
    private ListView mListView;
    private ImageView btn_voice;
    private ImageView btn_add;
    private ImageView btn_face;
    private View rl_record_part;
    private ImageView iv_record_rotate_round;
    private TextView btn_rcd;
    private Thread recordThread;
    private static final int MSG_RECORDING = 1; //录音中
    private static final int MSG_RECORD_OUT_MAXTIME = 0; //录音超出最大时长
    public static final int RECORD_ING = 1; //录音中
    public static final int RECODE_END = 2; //录音结束
    private static final int RECORD_NO = 0; //不在录音
    private AudioRecorder audioRecorder;
    /**
     * State moves from RECORD_NO to RECORD_ING on a press, then to RECODE_END on release or the
     * cap. It returns to RECORD_NO only when a clip is too short, and stays RECODE_END after a
     * clip is kept.
     */
    public static int recordState = 0;
    /**
     * Cap in units of recordTime; a value of 0 turns off the cap check in ImgThread.
     */
    public static int MAX_TIME = 20;
    /**
     * ImgThread adds 0.2 after every 200 ms sleep, so this roughly counts seconds; the cap of 20
     * is about 100 ticks.
     */
    private static float recordTime = 0; //计时
    private static double voiceValue = 0.0; //获取音量
    /**
     * Minimum kept length: a release after 7 ticks (1.4) is dropped, and one after 8 ticks (1.6)
     * is kept.
     */
    private static final float MIX_TIME = 1.5f;
    private EditText et_sendmessage;
    /**
     * Collapses bursts of changes into one scroll. Each change cancels the pending update and
     * reposts it 300 ms later, so only the last change of a rapid series fires.
     */
    private final ContentObserver mChatMsgObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            mHandler.removeMessages(MSG_CHATMSG_UPDATE);
            mHandler.sendEmptyMessageDelayed(MSG_CHATMSG_UPDATE, 300L);
        }
    };

    private String mMemberHead;
    private String mMemberName;

    /**
     * Bound to the looper of the thread that builds the activity, so the UI work here runs on that
     * thread even when ImgThread posts the message.
     */
    private final Handler mHandler = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_CHATMSG_UPDATE:
                    // Scrolls to the newest row.
                    mListView.setSelection(mAdapter.getCount() - 1);
                    break;
                case MSG_MQTT_NEW_MSG:
                    getChatMsgList();
                    break;
                // ImgThread keeps posting this once the cap is reached; the recordState check lets
                // only the first post act, because it moves the state to RECODE_END.
                case MSG_RECORD_OUT_MAXTIME:
                    if (recordState == RECORD_ING)
                    {
                        recordState = RECODE_END;
                        rl_record_part.setVisibility(View.GONE);
                        // 短处理
                        try
                        {
                            audioRecorder.stop();
                            voiceValue = 0.0;
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        // Same length rule as the release path in onTouch: a short clip is
                        // discarded and its file deleted.
                        if (recordTime < MIX_TIME)
                        {
                            showWarnToast();
                            btn_rcd.setText(getResources().getString(R.string.hold_press_on_and_say));
                            recordState = RECORD_NO;
                            ChatUtil.deleteAudioFile(msgUid, accountId);
                        }
                        else
                        {
                            btn_rcd.setText(getResources().getString(R.string.hold_press_on_and_say));
                            buildAudioMsgAndUpload();

                        }
                    }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_family_circle_new);
        // The member's nickname and head image come from the intent; the name becomes the action
        // bar title and the head goes to the adapter.
        mMemberName = getIntent().getStringExtra("MEMBER_KICKNAME");
        mMemberHead = getIntent().getStringExtra("MEMBER_HEAD");
        View actionBarView = initActionbar(R.layout.custom_actionbar_layout);
        TextView panelTitle = (TextView) actionBarView.findViewById(R.id.custom_actionbar_title);
        panelTitle.setText(mMemberName);
        View back = actionBarView.findViewById(R.id.custom_actionbar_back);
        back.setOnClickListener(v ->
        {
            finish();
        });
        mListView = (ListView) findViewById(R.id.chatfragment_listview);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        // 限制edittext输入emoji表情
        Util.setEmojiFilter(et_sendmessage);

        btn_voice = (ImageView) findViewById(R.id.btn_voice);
        btn_rcd = (TextView) findViewById(R.id.btn_rcd);
        btn_add = (ImageView) findViewById(R.id.btn_add);
        btn_face = (ImageView) findViewById(R.id.btn_face);

        rl_record_part = findViewById(R.id.chatfragment_rl_record_part);
        iv_record_rotate_round = (ImageView) findViewById(R.id.chatfragment_iv_record_rotate_round);

        btn_add.setVisibility(View.GONE);
        btn_face.setVisibility(View.GONE);
        btn_voice.setOnClickListener(this);
        btn_rcd.setOnTouchListener(this);
        // Touching the message list hides the keyboard; returning false leaves scrolling and
        // clicks to the list.
        mListView.setOnTouchListener((view, arg1) ->
        {
            hideIme(view);
            return false;
        });

        et_sendmessage.setOnKeyListener((v, keyCode, event) -> {
            /** 判断是否是“Enter”键 **/
            HealthDayLog.i("keyCode", "==========" + String.valueOf(event) + "===" + keyCode);
            // The key listener can fire for both the press and the release of Enter; the second
            // call finds the field already cleared, so pressedSendBtn returns early.
            if (keyCode == KeyEvent.KEYCODE_ENTER)
            {
                pressedSendBtn();
                return true;
            }
            return false;
        });
        // The user id as text is used as userUid of every outgoing message and in the audio file
        // paths.
        accountId = String.valueOf(Util.getPrefKeyValue("use_uid", 0));
        initData();
        // Runs after initData has bound the adapter, so the list opens on its newest row.
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_voice:
                // Toggles between the hold-to-talk button and the text field, swapping the icon;
                // switching to voice also hides the keyboard.
                if (btn_rcd.getVisibility() == View.VISIBLE)
                {
                    btn_rcd.setVisibility(View.GONE);
                    et_sendmessage.setVisibility(View.VISIBLE);
                    btn_voice.setImageResource(R.drawable.chat_voice_btn);
                }
                else
                {
                    btn_rcd.setVisibility(View.VISIBLE);
                    et_sendmessage.setVisibility(View.GONE);
                    btn_voice.setImageResource(R.drawable.chat_keyboard_btn);
                    hideIme(v);
                }
                break;
            default:
                break;
        }
    }

    // 给按钮设置监听，处理录音
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // The recording starts on the press itself, and the release below ends it.
                startRecordAudio();
                break;
            case MotionEvent.ACTION_UP:
                if (recordState == RECORD_ING)
                {
                    // The release time feeds the 1000 ms press guard in startRecordAudio.
                    recordDownTime = System.currentTimeMillis();
                    iv_record_rotate_round.clearAnimation();
                    rl_record_part.setVisibility(View.GONE);
                    // 短处理
                    recordState = RECODE_END;
                    try
                    {
                        audioRecorder.stop();
                        voiceValue = 0.0;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    if (recordTime < MIX_TIME)
                    {
                        showWarnToast();
                        recordState = RECORD_NO;
                        ChatUtil.deleteAudioFile(msgUid, accountId);
                    }
                    else
                    {
                        buildAudioMsgAndUpload();
                    }
                }
                break;
        }
        // Consuming every event keeps ACTION_UP coming to this view after ACTION_DOWN.
        return true;
    }

    private boolean startRecordAudio()
    {
        String[] PERMISSIONS_REQUEST = {Manifest.permission.RECORD_AUDIO};
        // The permission is requested on every press. Without it the method returns false and
        // nothing is recorded, so the first press after granting must be repeated.
        PermissionUtil.requestPermissions(ChatToWatchActivity.this, PERMISSIONS_REQUEST, 104);
        if (!EasyPermissions.hasPermissions(mContext, PERMISSIONS_REQUEST))
        {
            return false;
        }
        long curTime = System.currentTimeMillis();
        long timeDiff = curTime - recordDownTime;
        // Example: a release at t followed by a press at t+800 ms gives a diff of 800, which is at
        // most 1000, so the toast shows. recordDownTime moves to the new press, so each rapid
        // retry is refused again.
        if (timeDiff <= 1000L)
        {
            showToast(R.string.time_is_too_short);
            recordDownTime = curTime;
            return true;
        }
        // 创建文件
        msgUid = ChatUtil.buildMsgId(accountId, new Date());
        stopPlayAudio();
        // Guards against starting a second recorder while one is running.
        if (recordState != RECORD_ING)
        {
            try
            {
                audioRecorder = new AudioRecorder(msgUid, false, accountId);
                // The state is set before the recorder and timer start, because ImgThread loops
                // only while the state is RECORD_ING.
                recordState = RECORD_ING;
                showRecordingInterface();
                audioRecorder.start();
                StartRecordTimethread();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The thread is marked read each time the screen comes to the front.
        HealthControl.getInstance().updateLeaveMsgReadState(mDid);
    }

    @Override
    protected void onDestroy()
    {
        // A recording still running would let the timer thread post the cap message later,
        // which uploads through mAdapter after it is cleared below; end it and drop the clip.
        if (recordState == RECORD_ING)
        {
            recordState = RECORD_NO;
            try
            {
                audioRecorder.stop();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            ChatUtil.deleteAudioFile(msgUid, accountId);
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mAdapter == mListView.getAdapter())
        {
            mAdapter = null;
        }
        if (mCursor != null)
        {
            mCursor.close();
        }
        super.onDestroy();
    }

    public void initData()
    {
        // The cursor is owned by this activity and closed in onDestroy.
        mCursor = HealthControl.getInstance().getChatLeaveMsgs(mDid);
        WindowManager wm = getWindowManager();
        // The display width is passed to the adapter for its row layout.
        int width = wm.getDefaultDisplay().getWidth();
        mAdapter = new LeaveMsgAdapter(this, accountId, width, mCursor, mMemberHead);
        mListView.setAdapter(mAdapter);
        isSyncingMsg = false;
        // A delay of 0 still queues the request, so the sync runs after onCreate returns.
        mHandler.sendEmptyMessageDelayed(MSG_MQTT_NEW_MSG, 0);
    }

    public void pressedSendBtn()
    {
        HealthDayLog.i(TAG, "pressedSendBtn()");
        CharSequence s = et_sendmessage.getText();
        String et_str = s.toString();
        // Empty text is ignored, which also absorbs the second Enter event.
        if (et_str.isEmpty())
        {
            return;
        }
        // 生成消息ID
        msgUid = ChatUtil.buildMsgId(accountId, new Date());

        LeaveMsg leaveMsg = new LeaveMsg();
        leaveMsg.userUid = accountId;
        leaveMsg.msgUid = msgUid;
        leaveMsg.userType = "ue";
        leaveMsg.did = mDid;
        // Type 1 marks text; sendChatMsg stores type 1 rows itself, while voice (type 3) rows are
        // stored before upload.
        leaveMsg.msgType = 1;
        leaveMsg.msgContent = et_str;
        leaveMsg.sendDate = new Date().getTime();
        leaveMsg.sendState = 2;
        leaveMsg.readState = 1;
        leaveMsg.type = 1;
        sendChatMsg(leaveMsg);
        et_sendmessage.setText("");
    }

    private void sendChatMsg(final LeaveMsg leaveMsg)
    {
        JSONObject jsonData = null;
        try
        {
            jsonData = new JSONObject();
            jsonData.put("category", leaveMsg.msgType);
            // Only voice messages carry a length, taken from audiolen; every other type sends 0.
            if (3 == leaveMsg.msgType)
            {
                jsonData.put("length", leaveMsg.audiolen);
            }
            else
            {
                jsonData.put("length", 0);
            }
            if (1 == leaveMsg.msgType)
            {
                jsonData.put("filesize", 0);
            }
            else
            {
                jsonData.put("filesize", 0);
            }

            jsonData.put("content", leaveMsg.msgContent);
            jsonData.put("did", mDid);
            // Milliseconds become whole seconds, for example 12345 becomes 12.
            jsonData.put("sendtime", leaveMsg.sendDate / 1000L);
            jsonData.put("usertype", 1);
            jsonData.put("mid", leaveMsg.msgUid);
        }
        catch (JSONException e)
        {
            HealthDayLog.e(TAG, "=sendChatMsg=e=" + e.toString());
            return;
        }

        // Only text rows are inserted here. Voice rows were already inserted by
        // buildAudioMsgAndUpload, so inserting them again would duplicate the row.
        if (1 == leaveMsg.msgType)
        {
            HealthControl.getInstance().addLeaveChatMsg(leaveMsg);
            mListView.setSelection(mAdapter.getCount() - 1);
        }

        PushService push = PushService.getInstance();
        if (push != null)
        {
            push.sendChatMsg(199, jsonData, leaveMsg.msgUid, 1);
        }
        else
        {
            // With no PushService instance the message is stored with sendState 0 instead of being
            // sent.
            leaveMsg.sendState = 0;
            HealthControl.getInstance().updateLeaveMsgSendStatus(leaveMsg);
        }

    }

    private void getChatMsgList()
    {
        long lastMsgTime = HealthControl.getInstance().getChatLeaveMsgLastTime(mDid);
        JSONObject jsonData = null;
        try
        {
            jsonData = new JSONObject();
            jsonData.put("did", mDid);
            // A lastMsgTime of 0 means nothing is stored, so the start time falls back to 7 days
            // before now; otherwise the latest stored time, in seconds, is used.
            if (0 != lastMsgTime)
            {
                jsonData.put("st", lastMsgTime / 1000L);
                jsonData.put("et", "");
            }
            else
            {
                Calendar syncTime = Calendar.getInstance();
                syncTime.add(Calendar.DAY_OF_MONTH, -7);
                jsonData.put("st", syncTime.getTimeInMillis() / 1000L);
                jsonData.put("et", "");
            }
            jsonData.put("e", 500);
            jsonData.put("s", "");
            jsonData.put("c", "");

            PushService push = PushService.getInstance();
            if (push != null)
            {
                push.sendMsg(198, jsonData);
            }

            HealthDayLog.i(TAG, "=sendChatMsg=jsonData=" + jsonData.toString());
        }
        catch (JSONException e)
        {
            HealthDayLog.e(TAG, e.toString());
            isSyncingMsg = false;
            return;
        }

        // The flag ends false on both the success and the JSON-failure path.
        isSyncingMsg = false;
    }

    // 构建音频消息并且上传
    public void buildAudioMsgAndUpload()
    {
        final LeaveMsg leaveMsg = new LeaveMsg();
        leaveMsg.userUid = accountId;
        leaveMsg.msgUid = msgUid;
        leaveMsg.userType = "ue";
        leaveMsg.did = mDid;
        leaveMsg.msgType = 3;
        leaveMsg.msgContent = "";
        // getDuration rounds recordTime up to whole units.
        leaveMsg.audiolen = getDuration(recordTime);
        leaveMsg.sendDate = new Date().getTime();
        leaveMsg.sendState = 2;
        leaveMsg.readState = 1;
        leaveMsg.type = 1;
        // The row is stored before the upload, so it shows in the list right away and the send
        // only fills in its content.
        HealthControl.getInstance().addLeaveChatMsg(leaveMsg);
        mListView.setSelection(mAdapter.getCount() - 1);

        // The file is uploaded off the UI thread. On success the returned URL replaces the empty
        // content and the message is sent; on failure the stored row gets sendState 0.
        NetworkHandleUtil.executeAsync(() -> FileUtil.uploadAudioWithFileType(
                ChatUtil.getAudioAbsolutePath(leaveMsg.msgUid, leaveMsg.userUid), 3),
                new NetworkHandleUtil.NetworkCallback<String>()
        {
            @Override
            public void onComplete(String url)
            {
                leaveMsg.msgContent = url;
                sendChatMsg(leaveMsg);
            }

            @Override
            public void onError(Exception e)
            {
                HealthDayLog.e(TAG, e.toString());
                leaveMsg.sendState = 0;
                HealthControl.getInstance().updateLeaveMsgSendStatus(leaveMsg);
            }
        });
    }

    private void stopPlayAudio()
    {
        // mAdapter may be null before initData or after onDestroy.
        if (mAdapter != null)
        {
            ChatAudioPlayer player;
            player = mAdapter.getPlayer();
            if (player != null)
            {
                player.stopPlay();
            }
        }
    }

    private void StartRecordTimethread()
    {
        // 计时器功能
        recordThread = new Thread(ImgThread);
        recordThread.start();
    }

    private void showRecordingInterface()
    {
        rl_record_part.setVisibility(View.VISIBLE);
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        aa.setDuration(1500);
        rl_record_part.setAnimation(aa);
        SetRecordRotateRound();
    }

    private void SetRecordRotateRound()
    {
        // Turning from 450 to 90 degrees around the center is a full backward turn every 2000 ms,
        // repeated until onTouch clears the animation.
        RotateAnimation anim = new RotateAnimation(450f, 90f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 设置插入器就是一个匀速运动
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(2000);
        anim.setRepeatCount(Animation.INFINITE);
        iv_record_rotate_round.startAnimation(anim);
    }

    private final Runnable ImgThread = new Runnable()
    {
        @Override
        public void run()
        {
            // The count is reset each time the thread starts, so every clip counts from zero.
            recordTime = 0;
            while (recordState == RECORD_ING)
            {
                if (recordTime >= MAX_TIME && MAX_TIME != 0)
                {
                    mHandler.sendEmptyMessage(MSG_RECORD_OUT_MAXTIME);
                }
                else
                {
                    try
                    {
                        Thread.sleep(200);
                        recordTime += 0.2f;
                        // The state is checked again after the sleep, because a release may arrive
                        // during it; the amplitude is only read from a running recorder.
                        if (recordState == RECORD_ING)
                        {

                            voiceValue = audioRecorder.getAmplitude();
                            mHandler.sendEmptyMessage(MSG_RECORDING);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    void showWarnToast()
    {
        Toast toast = Toast.makeText(this, R.string.timeshort, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The toast is built with LENGTH_SHORT, but this call changes it to LENGTH_LONG; it is
        // centered with no margin.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setMargin(0, 0);
        toast.show();
    }

    public void hideIme(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only if the input method reports itself active.
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void registObserver()
    {
        // Passing true also reports changes to URIs below CONTENT_URI; each change schedules the
        // debounced scroll.
        getContentResolver().registerContentObserver(HealthSettings.ChatLeaveMsg.CONTENT_URI, true, mChatMsgObserver);
    }

    public void unRegistObserver()
    {
        getContentResolver().unregisterContentObserver(mChatMsgObserver);
    }

    /**
     * 将字符串转为时间戳
     *
     * @param timeString
     */
    public static long format2Time(String timeString)
    {
        try
        {
            // Parses with the shared "yyyy-MM-dd HH:mm:ss" pattern in the default locale.
            return SDF.parse(timeString).getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // Returns 0 when the text does not match the pattern.
        return 0;
    }

    public static String format2String(long timeStamp)
    {
        return SDF.format(new Date(timeStamp));
    }

    /**
     * Rounds up: 3.2 gives 4 and 3.0 gives 3, so any partial unit counts as a full one.
     */
    private int getDuration(float recordTime)
    {
        int duration = (int) recordTime;
        if (recordTime == duration)
        {
            return duration;
        }
        else
        {
            return duration + 1;
        }
    }
}
