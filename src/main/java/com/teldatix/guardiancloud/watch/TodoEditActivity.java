package com.teldatix.guardiancloud.watch;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.ToastUtils;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.activity.BaseActivity;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.util.PermissionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class TodoEditActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener, View.OnClickListener, View.OnTouchListener {

    private final static String TAG = "TodoEditActivity";
    /**
     * Sent as the body's "type" field; the audio value is used only after an upload has returned a
     * file URL.
     */
    private final static int CONTENT_TYPE_TEXT = 0x01;  // 提醒内容类型为文字
    private final static int CONTENT_TYPE_AUDIO = 0x02; // 提醒内容类型为语音
    /**
     * Stored in the daysofweek column and sent as "frequency"; only the once value gets the
     * past-time check in remindAddForT9S.
     */
    private final static int ALARM_TYPE_ONCE = 0x00;  // 单次闹铃
    private final static int ALARM_TYPE_EVERY = 0x01; // 每天闹铃

    private View mLl_rcd;
    /**
     * Device id from the DEV_DID extra; 0 closes the screen at once, and any other value filters
     * the push broadcasts in MyReceiver.
     */
    private int mDid;
    private int mId;
    /**
     * Decides whether the voice area shows (4097), and which dialog text and timeout follow a
     * successful post (4098 and 4099 versus all other types).
     */
    private int mDevType;

    EditText mMsgEditText;
    TextView mTimeTxt;
    TextView mDateTxt;
    Calendar myCalendar;
    /**
     * Only its calendar day counts: remindAddForT9S replaces hour, minute, second and millisecond
     * with mHour, mMinute and zeros.
     */
    private long mDateTime;
    RadioGroup mTypeRadioGroup;
    private ImageView mBtnBack;
    HealthControl mHealthControl;
    private Cursor mCursor;
    private static final String TODO_ID = "todo_id";  // Todo表Key
    private static final String TODO_DATETIME = "todo_datetime";  // Todo表Key
    /**
     * Defaults for a new reminder: 7:30, repeated every day, empty message.
     */
    private int mHour = 7;
    private int mMinute = 30;
    private int mAlarmType = ALARM_TYPE_EVERY;  // 0=单次闹铃  1=每天闹铃
    private TextView mMABTextMenu;
    private String mMessage = "";
    /**
     * Server-relative path of a saved clip, read from the amr_path column; its last path segment
     * names the local cache file.
     */
    private String mAmrPath;
    LinearLayout timeLinearLayout;
    LinearLayout dateLinearLayout;
    MyReceiver myReceiver;
    AudioRecoderUtils mAudioRecoderUtils;
    /**
     * 录音时长
     */
    private int second = 30;
    /**
     * Checked while the clip plays; the playback completion callback unchecks it again.
     */
    private CheckBox cb_file;
    private View ll_rcd_paly;

    List<Todo> todoList = new ArrayList<>();
    TextView btn_rcd;

    /**
     * 服务器id
     */
    private long mServerId = 0L;
    /**
     * 语音文件地址
     */
    private String mFilePath = null;
    /**
     * 录音view
     */
    View rl_rcd_view, iv_record_rotate_round;
    /**
     * 显示时长的textView
     */
    TextView tv_second;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_todolist_edit_layout);
        waitStr = getString(R.string.wait_for_moment);
    }

    /**
     * Written in onCreate and read by the static MyHandler when it first builds its dialog.
     */
    static String waitStr;

    @Override
    protected void initView() {
        // Looks up the views once; initData and initListener use these fields, so this must run
        // before them.
        View actionLayout = initActionbar(R.layout.custom_actionbar_layout);
        TextView titleTxt = (TextView) actionLayout.findViewById(R.id.custom_actionbar_title);
        titleTxt.setText(R.string.program_todo_item_txt);
        mBtnBack = (ImageView) actionLayout.findViewById(R.id.custom_actionbar_back);

        mMABTextMenu = (TextView) actionLayout.findViewById(R.id.custom_actionbar_menu_1);
        mMABTextMenu.setText(R.string.button_save);
        mMABTextMenu.setVisibility(View.VISIBLE);

        mMsgEditText = (EditText) findViewById(R.id.watch_todo_edit_edittext);
        timeLinearLayout = (LinearLayout) findViewById(R.id.watch_todo_edit_time_item);
        mTimeTxt = (TextView) findViewById(R.id.watch_todo_edit_time);
        dateLinearLayout = (LinearLayout) findViewById(R.id.watch_todo_edit_date_item);
        mDateTxt = (TextView) findViewById(R.id.watch_todo_edit_date);
        mTypeRadioGroup = (RadioGroup) findViewById(R.id.watch_todo_edit_radiogroup);

        mLl_rcd = findViewById(R.id.ll_rcd);
        btn_rcd = (TextView) findViewById(R.id.btn_rcd);
        rl_rcd_view = findViewById(R.id.rl_rcd_view);
        iv_record_rotate_round = findViewById(R.id.iv_record_rotate_round);
        tv_second = (TextView) findViewById(R.id.tv_second);
        ll_rcd_paly = findViewById(R.id.ll_rcd_paly);
        cb_file = (CheckBox) findViewById(R.id.cb_file);

    }

    @Override
    protected void initData() {
        mHealthControl = HealthControl.getInstance();
        mId = getIntent().getIntExtra(TODO_ID, -1);
        mDid = getIntent().getIntExtra("DEV_DID",0);
        // Without a device id there is nothing to save the reminder for, so the screen closes
        // before any other state is set up.
        if(mDid==0){
            finish();
            return;
        }
        mDevType = HealthControl.getInstance().getMemberDeviceType(mDid);
        if (4097 == mDevType) {//该类设备显示语音提醒区域,其他隐藏
            mLl_rcd.setVisibility(View.VISIBLE);
        } else {
            mLl_rcd.setVisibility(View.GONE);
        }
        // Created here and used by initListener, so initData must run before the listeners are
        // attached.
        mAudioRecoderUtils = new AudioRecoderUtils();
        // Now as the default date; replaced by the row's date when one is loaded.
        mDateTime = new Date().getTime();
        if (mId != -1) {
            mCursor = mHealthControl.queryTodoByID(mId);
        }
        // An id with no row leaves every default in place and mServerId at 0, so the screen acts
        // and saves as a new reminder.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            mMessage = mCursor.getString(mCursor.getColumnIndex("message"));
            mHour = mCursor.getInt(mCursor.getColumnIndex("hour"));
            mMinute = mCursor.getInt(mCursor.getColumnIndex("minutes"));
            mDateTime = mCursor.getLong(mCursor.getColumnIndex("date"));
            // The daysofweek column holds the once or every-day flag, 0 or 1.
            mAlarmType = mCursor.getInt(mCursor.getColumnIndex("daysofweek"));
            mAmrPath = mCursor.getString(mCursor.getColumnIndex("amr_path"));
            mServerId = mCursor.getLong(mCursor.getColumnIndex("server_id"));
        }
        mMsgEditText.setText(mMessage);
        myCalendar = Calendar.getInstance();
        // Shows mHour:mMinute in the time row; myCalendar must exist before this call.
        updateTime();
        if (mAlarmType == ALARM_TYPE_ONCE) {
            mTypeRadioGroup.check(R.id.watch_todo_edit_radiobtn_once);
        } else {
            mTypeRadioGroup.check(R.id.watch_todo_edit_radiobtn_everyday);
        }
        mDateTxt.setText(Util.formatDateTime(new Date(mDateTime), "yyyy-MM-dd"));
        if (mAmrPath != null && !mAmrPath.isEmpty()) {
            // Keeps only the text after the last slash, e.g. x/y/abc.amr gives abc.amr, and looks
            // for that name in the recorder's folder.
            String s = mAmrPath.substring(mAmrPath.lastIndexOf("/") + 1);
            mFilePath = mAudioRecoderUtils.FolderPath + s;
            File f = new File(mFilePath);
            // mFilePath is already set here, so a save made before the download finishes reaches
            // uploadFile, which shows the file-not-found toast while the file is absent.
            if (!f.exists()) {
                downloadFile(mAmrPath);
            } else {
                mAudioRecoderUtils.setFilePath(s);
                //显示播放区域
                showPlayView();
            }
        }

        // Registered for the life of the screen and unregistered in onDestroy; it closes the
        // screen when a matching push confirms the reminder.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SHY.PUSH.MSG_INTENT");
        registerReceiver(myReceiver, filter);

    }

    @Override
    protected void initListener() {
        super.initListener();
        // Press and release on this button start and stop recording through onTouch.
        btn_rcd.setOnTouchListener(this);
        findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path makes saveTodo post a text-only reminder; this code does not
                // delete the local file.
                mFilePath = null;
                hidePlayView();
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMABTextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTodo();
            }
        });
        timeLinearLayout.setOnClickListener(this);
        dateLinearLayout.setOnClickListener(this);
        //录音文件的播放
        cb_file.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the box in the completion callback fires this listener again with
                    // false, which calls stop.
                    mAudioRecoderUtils.play(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            cb_file.setChecked(false);
                        }
                    });
                } else {
                    mAudioRecoderUtils.stop();
                }
            }
        });
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {

            @Override
            public void onUpdate(double db, long time) {
                // Counts down from 30, one step per status update from the recorder; at zero the
                // recording stops as if the button were released, and hideRcdView resets the
                // count.
                second--;
                tv_second.setText(String.valueOf(second));
                if (second == 0) {
                    mAudioRecoderUtils.stopRecord();
                    btn_rcd.setText(getString(R.string.hold_press_on_and_say));
                    hideRcdView();
                }
            }

            @Override
            public void onStop(String filePath) {//结束录音
                // The recorder reports the finished file, which becomes the clip that saveTodo
                // uploads.
                mFilePath = filePath;
                hideRcdView();
                showPlayView();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback when the screen leaves the foreground; this is the same call made when
        // the play box is unchecked.
        mAudioRecoderUtils.stop();
    }

    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
        // Drops pending dialog and finish messages, whose delays reach 60 s, so none of them run
        // after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.releaseDialog();
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.watch_todo_edit_time_item) {
            // Opens at the current mHour and mMinute in the device's 12- or 24-hour format; the
            // chosen values arrive in onTimeSet.
            TimePickerDialog timePicker = new TimePickerDialog(TodoEditActivity.this, TodoEditActivity.this, mHour, mMinute, DateFormat.is24HourFormat(TodoEditActivity.this));
            timePicker.show();
        } else if (v.getId() == R.id.watch_todo_edit_date_item) {
            // Starts the picker on the day held in mDateTime rather than on today.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mDateTime);
            DatePickerDialog datePickerDialog = new DatePickerDialog(TodoEditActivity.this, mDateSet, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
    }

    /**
     * 保存待办
     */
    public void saveTodo() {
        // Reads the radio group at save time, so mAlarmType follows the UI rather than the value
        // loaded from the row.
        int radioId = mTypeRadioGroup.getCheckedRadioButtonId();
        if (radioId == R.id.watch_todo_edit_radiobtn_once) {
            mAlarmType = ALARM_TYPE_ONCE;
        } else {
            mAlarmType = ALARM_TYPE_EVERY;
        }
        // The text is required even when a voice clip is attached, because it is sent as content
        // in both paths.
        if (mMsgEditText.getText().toString().length() <= 0) {
            showToast(R.string.input_todo_title);
            return;
        }
        // The text path posts at once with an empty voice URL; the audio path posts only after
        // uploadFile's success callback supplies the file URL.
        if (mFilePath == null) {//无录音提交
            remindAddForT9S(mDid,mAlarmType,CONTENT_TYPE_TEXT,mMsgEditText.getText().toString(),"");
        } else {//有录音上传
            try {
                uploadFile(mFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    DatePickerDialog.OnDateSetListener mDateSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Starts from the current moment and replaces only year, month and day; the time of
            // day left in it is ignored later, because remindAddForT9S sets hour and minute
            // itself.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mDateTime = calendar.getTimeInMillis();
            mDateTxt.setText(Util.formatDateTime(new Date(mDateTime), "yyyy-MM-dd"));
        }
    };

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        updateTime();
    }

    private void updateTime() {
        // Only hour and minute are changed before Util.formatTime renders this calendar for the
        // time row.
        myCalendar.set(Calendar.HOUR_OF_DAY, mHour);
        myCalendar.set(Calendar.MINUTE, mMinute);
        mTimeTxt.setText(Util.formatTime(this, myCalendar));
    }

    /**
     * 添加提醒：0表示单次提醒,1表示每天提醒
     *
     * @param did
     * @param remindType
     * @param contentType
     * @param content
     * @param amrPath
     */
    private void remindAddForT9S(final int did, final int remindType, final int contentType, final String content,final String amrPath) {
        // nowtime is read before the same Calendar object is reused for the reminder moment, so
        // the comparison below is made against the real current time.
        Calendar nowcalendar = Calendar.getInstance();
        long nowtime = nowcalendar.getTimeInMillis();
        Calendar calendar = nowcalendar;
        calendar.setTimeInMillis(mDateTime);
        calendar.set(Calendar.HOUR_OF_DAY, mHour);
        calendar.set(Calendar.MINUTE, mMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long editTime = calendar.getTimeInMillis();
        // Twelve digits, the date then hour and minute; for example, a time of 7:30 makes the
        // string end in 0730.
        String date = Util.formatDateTime(calendar, "yyyyMMddHHmm");
        // An every-day reminder whose first moment has passed is sent as is.
        if (remindType == 0 && editTime < nowtime) {//设置为单次提醒且时间已经过期，提示时间过期
            showToast(R.string.time_be_overdue);
            return;
        }
        String jsonArgs;
        try {
            // The base request built for code 111 carries this body; remindid is 0 for a new
            // reminder and the row's server id when editing.
            JSONObject json = HealthDayApplication.getBaseJson(111);
            JSONObject body = new JSONObject();
            body.put("did", did);
            body.put("type", contentType);//1表示纯文字、2表示纯语音
            body.put("frequency", remindType);//提醒频率
            body.put("content", content);//提醒内容
            body.put("settime", date);//设置的时间
            body.put("voiceurl", amrPath);//语音文件地址
            body.put("remindid", mServerId);//当进行编辑时传参
            json.put("body", body);
            jsonArgs = json.toString();
            HealthDayLog.i(TAG, "remindAddForT9S jsonArgs=" + jsonArgs);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // A conversion failure returns before any dialog is queued.
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonArgs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        String sendingWatchStr;
        //部分设备显示已保存等待手表响应，其他设备显示正在发送数据到手表
        int timeOut;
        // Types 4098 and 4099 wait 5 s and then close on a timer; all other types wait up to 60 s
        // for a push confirmation.
        if (4098 == mDevType || 4099 == mDevType) {
            sendingWatchStr = getString(R.string.save_already_wait_to_watch);
            timeOut = R02R03_DIA_TIMEOUT;
        } else {
            sendingWatchStr = getString(R.string.sending_to_watch);
            timeOut = T9T9S_DIA_TIMEOUT;
        }
        // The dialog appears only if no reply comes within 800 ms, because every reply path sends
        // DIS_PROGRESS_DIALOG, which also removes this pending message.
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
        HttpUtil.post(this, Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // An empty response body counts as a failure.
                if (binaryData.length > 0) {
                    String jsonStr = new String(binaryData);
                    HealthDayLog.i(TAG, "remindAddForT9S==onSuccess====" + jsonStr);
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        int status = json.getInt("status");//服务器返回的状态码
                        if (status == 0) {//请求成功
                            // Status 0 only means the server accepted the reminder; the dialog
                            // text switches to the wait message and the dialog is dismissed after
                            // the chosen timeout, unless MyReceiver closes the screen first.
                            Message msg = mHandler.obtainMessage(UPDATE_PROGRESS_DIALOG_MSG);
                            Bundle bundle = new Bundle();
                            bundle.putString("MSG_CONTENT", sendingWatchStr);
                            bundle.putInt("MSG_TIME_OUT", timeOut);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                            mHandler.sendEmptyMessageDelayed(DIS_PROGRESS_DIALOG, timeOut);
                            //延时等待手表响应如果手表未响应直接返回
                            if (timeOut == R02R03_DIA_TIMEOUT) {
                                // Only the short-timeout types close on their own; other types
                                // stay open after the 60 s dismiss if no push arrives.
                                mHandler.sendEmptyMessageDelayed(FINISH_MSG, timeOut);
                            }
                        } else if (status == 12) {
                            mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                            showToast(R.string.watch_not_online);
                        } else if (status == -2) {
                            mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                            ToastUtils.showToast(mContext, getString(R.string.set_fail) + "，干预计划已满");
                        } else {
                            mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                            showToast(R.string.set_fail);
                            handleStatus(status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                        showToast(R.string.set_fail);
                    }
                } else {
                    mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                    showToast(R.string.set_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                HealthDayLog.i(TAG, "=remindAddForT9S=onFailure====");
                // On a network failure the dialog is removed and the screen stays open, so the
                // user can save again.
                mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                showToast(R.string.network_connect_error_txt);
            }
        });
    }


    @Override
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            //按下事件
            case MotionEvent.ACTION_DOWN: {
                // The request is made on each press; if the permission is not yet granted,
                // returning false drops the rest of this gesture, so no ACTION_UP follows and
                // nothing is recorded.
                String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
                PermissionUtil.requestPermissions(TodoEditActivity.this, new String[]{RECORD_AUDIO}, 104);
                if (!EasyPermissions.hasPermissions(this, RECORD_AUDIO)) {
                    return false;
                }
                // Returning true below keeps the gesture, so the matching ACTION_UP stops this
                // recording.
                btn_rcd.setText("松开停止");
                mAudioRecoderUtils.startRecord();
                showRcdView();
            }
            break;
            //抬起事件
            case MotionEvent.ACTION_UP:
                mAudioRecoderUtils.stopRecord();
                btn_rcd.setText("按住说话");
                hideRcdView();
                break;
        }
        // Every action other than a refused press is consumed, including moves, which change
        // nothing.
        return true;
    }

    /**
     * 显示录音
     */
    private void showRcdView() {
        rl_rcd_view.setVisibility(View.VISIBLE);
        tv_second.setText(String.valueOf(second));
        // Rotating from 450 to 90 degrees turns the ring one full circle backwards about its
        // center every 2000 ms, repeating without end (-1) until hideRcdView clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(450, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f
                , RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(-1);
        iv_record_rotate_round.startAnimation(rotateAnimation);
    }

    /**
     * 隐藏录音
     */
    private void hideRcdView() {
        // Resetting the countdown here means every new press starts again from 30.
        second = 30;
        rl_rcd_view.setVisibility(View.GONE);
        iv_record_rotate_round.clearAnimation();
    }

    /**
     * 上传文件
     *
     * @param filePath 文件路径
     */
    public void uploadFile(final String filePath) throws FileNotFoundException {
        HealthDayLog.i("uploadFile", " ====call===" + filePath);
        File file = new File(filePath);
        // A missing or empty file stops the save with a toast; no request is sent and no dialog is
        // shown.
        if (!file.exists() || file.length() <= 0) {
            showToast(R.string.file_not_found);
            return;
        }
        // The user id and token come from stored preferences, 0 and empty when absent, and go into
        // the query string.
        int userId = Util.getPrefKeyValue("use_uid", 0);
        String userToken = Util.getPrefKeyValue("use_token", "");
        FileEntity fEntity = new FileEntity(file, "application/octet-stream");
        // The query tells the file server the suffix and size; for example, a 2048-byte clip adds
        // filesize=2048.
        String addr = Util.URI_FILE_SERVER + "?type=1&id=" + userId + "&token=" + userToken +
                "&suffix=.amr&filetype=3&filesize=" + file.length();
        HttpUtil.post(this, addr, fEntity, "application/octet-stream", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if (binaryData.length > 0) {
                    String jsonStr = new String(binaryData);
                    HealthDayLog.i("uploadFile", " ==onSuccess=====" + jsonStr);
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        int status = json.getInt("status");
                        // Only status 0 with a fileurl in the body goes on to remindAddForT9S,
                        // which then posts the reminder with the audio content type and that URL.
                        if (status == 0) {
                            JSONObject body = json.getJSONObject("body");
                            if (body.has("fileurl")) {
                                String url = body.getString("fileurl");
                                showToast(R.string.upload_successfully);
                                remindAddForT9S(mDid,mAlarmType,CONTENT_TYPE_AUDIO,mMsgEditText.getText().toString(),url);
                            } else {
                                showToast(R.string.upload_failure);
                            }
                        } else {
                            showToast(R.string.upload_failure);
                        }
                    } catch (JSONException e) {
                        showToast(R.string.upload_failure);
                        HealthDayLog.e(TAG, e.toString());
                    }
                } else {
                    showToast(R.string.upload_failure);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                showToast(R.string.upload_failure);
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
        });
    }

    /**
     * 显示播放页面
     */
    private void showPlayView() {
        ll_rcd_paly.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏播放页面
     */
    private void hidePlayView() {
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift.
        ll_rcd_paly.setVisibility(View.INVISIBLE);
    }

    /**
     * 下载文件
     *
     * @param amrPath 文件在服务器上的相对地址
     */
    private void downloadFile(final String amrPath) {
        // The relative path from the row is appended to a fixed base address, both for the log and
        // for the request.
        HealthDayLog.i(TAG, "https://files.example/" + amrPath);
        // The single pattern accepts any content type, since BinaryHttpResponseHandler rejects
        // responses whose type matches none of its patterns.
        String[] allowedTypes = new String[]{".*"};
        HttpUtil.get("https://files.example/" + amrPath, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                HealthDayLog.i(TAG, "下载 Progress>>>>>完成");
                // Saved under the same file name that initData looks for, so the next time this
                // reminder is opened the file is found and the download is skipped.
                String s = amrPath.substring(amrPath.lastIndexOf("/") + 1);
                mAudioRecoderUtils.createFileWithByte(binaryData, s);
                //显示播放区域
                showPlayView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // After a failure the play row stays hidden while mFilePath still names the absent
                // file.
                Toast.makeText(mContext, "语音下载失败", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                HealthDayLog.i("下载 Progress>>>>>", bytesWritten + " / " + totalSize);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });
    }

    /**
     * Message codes handled by MyHandler.
     */
    public final static int SHOW_PROGRESS_DIALOG = 0x01;
    public final static int DIS_PROGRESS_DIALOG = 0x02;
    public final static int UPDATE_PROGRESS_DIALOG_MSG = 0x03;
    public final static int FINISH_MSG = 0x04;
    /**
     * In milliseconds, 60 s and 5 s: how long the dialog stays after the server accepts a
     * reminder, for ordinary devices and for types 4098 and 4099.
     */
    public final static int T9T9S_DIA_TIMEOUT = 60 * 1000;
    public final static int R02R03_DIA_TIMEOUT = 5 * 1000;

    public final MyHandler mHandler = new MyHandler(this);

    public static class MyHandler extends Handler {
        /**
         * Holds the activity weakly, so delayed messages still queued do not keep a finished
         * activity in memory.
         */
        private final WeakReference<Activity> mActivity;
        ProgressDialog dialog = null;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        /**
         * Called from onDestroy, so a dialog still open does not outlive its window.
         */
        public void releaseDialog() {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            if (mActivity.get() == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    // One dialog is reused across messages; DIS_PROGRESS_DIALOG sets it to null,
                    // so the next show builds a fresh one.
                    if (dialog == null) {
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage(waitStr);
                    }
                    dialog.show();
                    break;
                case DIS_PROGRESS_DIALOG:
                    // Removing a pending show here keeps the 800 ms delayed show from opening the
                    // dialog after the reply has already come.
                    removeMessages(SHOW_PROGRESS_DIALOG);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                case UPDATE_PROGRESS_DIALOG_MSG:
                    // Builds a dialog if the delayed show has not fired yet, otherwise only swaps
                    // the text of the open one.
                    if (dialog == null) {
                        String content = msg.getData().getString("MSG_CONTENT");
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage(content);
                    } else {
                        String content = msg.getData().getString("MSG_CONTENT");
                        dialog.setMessage(content);
                    }
                    dialog.show();
                    break;
                case FINISH_MSG:
                    // Sent only for the short-timeout types, timed to arrive with the dismiss
                    // message.
                    Activity activity = mActivity.get();
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
            }
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("SHY.PUSH.MSG_INTENT".equals(action)) {
                // A missing did extra reads as 0, which never equals mDid, since a 0 id closes the
                // screen in initData.
                int did = intent.getIntExtra("SHY.PUSH.MSG_DID", 0);
                int result = intent.getIntExtra("SHY.PUSH.MSG_RESULT", 0);
                int seqnum = intent.getIntExtra("SHY.PUSH.MSG_SEQNUM", 0);
                int type = intent.getIntExtra("SHY.PUSH.MSG_TYPE", 0);
                HealthDayLog.i(TAG, "MyReceiver=did=" + did + ", result=" + result + ", seqnum=" + seqnum + ", type=" + type);
                // Only pushes for this device with type 9 or 20 count as confirmation; result and
                // seqnum are only logged.
                if (mDid == did && (9 == type || 20 == type)) {
                    String suc = getString(R.string.add_success);
                    Toast.makeText(TodoEditActivity.this, getString(R.string.intervention_program) + suc, Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                    // Closing here ends the wait before the 60 s or 5 s timer fires; onDestroy
                    // then removes the messages still pending.
                    finish();
                }
            }
        }
    }

}
