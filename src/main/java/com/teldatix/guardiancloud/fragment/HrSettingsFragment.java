/*
 * Shows and edits one device's heart-rate settings: the alert range, the timed measurement window
 * with its interval, and the alarm switch. All of them are read from the WSettings held in
 * mWSettings, which comes from the constructor or from updateWSetting. Summaries are drawn from
 * mWSettings in onResume and in updateWSetting. A dialog or the checkbox calls setHrAlarm,
 * setHrRange or setHrTimer, and each one builds a JSON request from getBaseJson(109) with a body
 * holding did and cmd, then posts it to Util.URI_APP_SERVER. Alarm and range changes are written
 * into mWSettings and HealthControl only when the reply status is 0, while a timer change is
 * reported through handler message 3 and is not stored locally.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.teldatix.guardiancloud.DeviceSettingsActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public  class HrSettingsFragment extends BaseFragment {

    private static final String TAG = "HrSettingsFragment";

    private RelativeLayout hrRangeLayout;
    private TextView hrRangeTv;
    private RelativeLayout hrTimerLayout;
    private TextView hrTimerTv;
    /**
     * Mirrors mWSettings.isHrAlarmEnable(); user toggles send the new state to the server.
     */
    private CheckBox mWarnningCheck;
    /**
     * True only while updateHrAlarm sets the checkbox from code, so the change listener does not
     * treat that as a user toggle and send a request.
     */
    private boolean mUpdatingAlarm;

    /**
     * Format strings that take one integer, the seek bar progress, for the labels in the range
     * dialog.
     */
    String upperStr;
    String lowerStr;
    /**
     * Format string filled with the low limit first, then the high limit.
     */
    String mHrRangeSummary;
    String mHrTimerSummary;
    /**
     * Stays null when the no-arg constructor is used; the click handlers, the checkbox listener
     * and onResume all skip their work in that case.
     */
    WSettings mWSettings = null;
    Cursor cursorWs;

    /**
     * The framework recreates fragments through a public no-arg constructor, so this one must
     * exist; settings then arrive later through updateWSetting.
     */
    public HrSettingsFragment() {
    }

    public HrSettingsFragment(WSettings mWSettings) {
        this.mWSettings = mWSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hr_settings_layout, null);
        hrRangeLayout = (RelativeLayout) view.findViewById(R.id.hr_range_layout);
        hrRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without settings there are no current values or device id to build the dialog
                // from.
                if (mWSettings != null) {
                    showRangeDialog();
                }
            }
        });
        hrRangeTv = (TextView) view.findViewById(R.id.hr_range_summary);

        // Loaded here because getString needs the fragment attached; the dialog listeners and
        // updateHrRangeSummary read these fields later.
        upperStr = getString(R.string.heart_rate_range_upper);
        lowerStr = getString(R.string.heart_rate_range_lower);
        mHrRangeSummary = getString(R.string.heartbeat_range_preference_summary);
        HealthDayLog.d(TAG, "-->onCreateView=" + mHrRangeSummary);

        hrTimerLayout = (RelativeLayout) view.findViewById(R.id.hr_timer_layout);
        hrTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWSettings != null) {
                    showTimerDialog(mWSettings);
                }
            }
        });
        hrTimerTv = (TextView) view.findViewById(R.id.hr_timer_summary);

        mWarnningCheck = (CheckBox) view.findViewById(R.id.hr_warnning_check);
        // Set before the listener is attached, so this initial state does not trigger a request.
        if (mWSettings != null) mWarnningCheck.setChecked(mWSettings.isHrAlarmEnable());
        mWarnningCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips programmatic changes made by updateHrAlarm, so restoring the checkbox
                // after a failed request does not send another request.
                if (mWSettings != null && !mUpdatingAlarm)
                        setHrAlarm(mWSettings.getDid(), isChecked);
            }
        });
        // Every set* method posts to mHandler, so those methods can only run after this view has
        // been created.
        mHandler = new MyHandler(getActivity());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        // The summaries dereference mWSettings without checks, so they are refreshed only when
        // settings exist.
        if (mWSettings != null) {
            updateHrRangeSummary();
            updateHrTimerSummary();
            updateHrAlarm();
        }
    }

    @Override
    public void onDestroyView() {
         HealthDayLog.d(TAG, "-->onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
         HealthDayLog.d(TAG, "-->onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
         HealthDayLog.d(TAG, "-->onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
         HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
    }

    /**
     * The argument must not be null: the three update methods read it directly. Each one does
     * nothing while the fragment is not added.
     */
    public void updateWSetting(WSettings mWSettings) {
        this.mWSettings = mWSettings;
        updateHrRangeSummary();
        updateHrTimerSummary();
        updateHrAlarm();
    }
    private void updateHrRangeSummary() {
        if(isAdded()){
            HealthDayLog.d(TAG, "-->updateHrRangeSummary=" + hrRangeTv);
            HealthDayLog.d(TAG, "-->updateHrRangeSummary=" + mHrRangeSummary);
            // With low 50 and up 120, the summary format gets 50 then 120.
            hrRangeTv.setText(String.format(mHrRangeSummary, mWSettings.getHrLow(), mWSettings.getHrUp()));
        }
    }

    private void updateHrTimerSummary() {
        if(isAdded()) {
            // A span of 0 is shown as the timer being off instead of a start, end and interval.
            if (mWSettings.getHrSpan() == 0) {
                hrTimerTv.setText(R.string.timer_start_end_close_summary);
            } else {
                String mTimerTemp = getString(R.string.timer_start_end_interval_summary);
                // Keeps only the first five characters, the hours and minutes, so a stored
                // "08:30:00" is shown as "08:30".
                String mHrStarTime = "" + mWSettings.getHrStart().substring(0, 5);
                String mHrendTime = "" + mWSettings.getHrEnd().substring(0, 5);
                String mHrsSroce = "" + mWSettings.getHrSpan();
                hrTimerTv.setText(String.format(mTimerTemp, mHrStarTime, mHrendTime, mHrsSroce));
            }
        }
    }

    private void updateHrAlarm() {
        if(isAdded()){
            // The flag must be raised before setChecked and lowered after it, because setChecked
            // calls the change listener at once.
            mUpdatingAlarm = true;
            mWarnningCheck.setChecked(mWSettings.isHrAlarmEnable());
            mUpdatingAlarm = false;
        }
    }

    /**
     * Nothing is sent until OK is pressed; cancel leaves both the server and mWSettings unchanged.
     */
    private void showRangeDialog() {
        View view = View.inflate(getActivity(),R.layout.set_range_layout , null);
        final TextView upperTxt = (TextView) view.findViewById(R.id.upper_limit_txt);
        final TextView lowerTxt = (TextView) view.findViewById(R.id.lower_limit_txt);
        final SeekBar upperSb = (SeekBar) view.findViewById(R.id.upper_limit_sb);
        final SeekBar lowerSb = (SeekBar) view.findViewById(R.id.lower_limit_sb);
        upperSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                upperTxt.setText(String.format(upperStr, progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        lowerSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lowerTxt.setText(String.format(lowerStr, progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // The maximum must be set before the progress, or a stored value above the default maximum
        // of 100 (such as 150) would be clamped.
        upperSb.setMax(200);
        lowerSb.setMax(200);
        // The listeners are attached before the progress is set, so a change here also fills the
        // two labels with the current values.
        upperSb.setProgress(mWSettings.getHrUp());
        lowerSb.setProgress(mWSettings.getHrLow());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.heartbeat_range_preference_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The larger value is always sent as the upper limit.
                        if (upperSb.getProgress() >= lowerSb.getProgress()) {
                            setHrRange(mWSettings.getDid(), upperSb.getProgress(), lowerSb.getProgress());
                        } else {
                            // With upper at 60 and lower at 120, this branch sends upper 120 and
                            // lower 60.
                            setHrRange(mWSettings.getDid(), lowerSb.getProgress(), upperSb.getProgress());
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Reads its initial values from the settings passed in, which here are always the field
     * mWSettings.
     */
    private void showTimerDialog(final WSettings mWSettings) {
        View v = View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
        final TimePicker mStartTimePicker = (TimePicker) v.findViewById(R.id.time_start_picker);
        final TimePicker mEndTimePicker = (TimePicker) v.findViewById(R.id.time_end_picker);
        final EditText mIntervalEditText = (EditText) v.findViewById(R.id.time_interval_edit);

        mStartTimePicker.setIs24HourView(true);
        mEndTimePicker.setIs24HourView(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Expects the stored start and end to begin with "HH:mm": characters 0–1 give the hour and
        // 3–4 the minutes, so "08:30:00" becomes 8 and 30.
        mStartTimePicker.setCurrentHour(Integer.parseInt(mWSettings.getHrStart().substring(0, 2)));
        mStartTimePicker.setCurrentMinute(Integer.parseInt(mWSettings.getHrStart().substring(3, 5)));
        mEndTimePicker.setCurrentHour(Integer.parseInt(mWSettings.getHrEnd().substring(0, 2)));
        mEndTimePicker.setCurrentMinute(Integer.parseInt(mWSettings.getHrEnd().substring(3, 5)));

        // The current interval is shown as plain text, so a span of 0 appears as "0".
        mIntervalEditText.setText("" + mWSettings.getHrSpan());
        builder.setTitle(R.string.timer_hr_pref_title);
        builder.setView(v);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing focus makes each picker commit a value still being typed into one of
                // its fields before the value is read below.
                mStartTimePicker.clearFocus();
                mEndTimePicker.clearFocus();
                String intervalStr = mIntervalEditText.getEditableText().toString();
                int intervalInt = 0;
                // An empty field sends 0, which the summary shows as off; text that is not a
                // number keeps the previous span.
                if (!intervalStr.isEmpty()) {
                    try {
                        intervalInt = Integer.parseInt(intervalStr);
                    } catch (NumberFormatException e) {
                        intervalInt = mWSettings.getHrSpan();
                    }
                }
                // A non-zero interval is raised to at least 5.
                if (intervalInt > 0 && intervalInt < 5) {
                    // For example, an entry of 3 is sent as 5; 0 and values of 5 or more are sent
                    // unchanged.
                    intervalInt = 5;
                }
                int startHour = mStartTimePicker.getCurrentHour();
                int startMinutes = mStartTimePicker.getCurrentMinute();

                int endHour = mEndTimePicker.getCurrentHour();
                int endMinutes = mEndTimePicker.getCurrentMinute();

                // Only the time of day matters: the date is left as today and the seconds are
                // zeroed, so the formatted strings end in ":00".
                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();

                calendar1.set(Calendar.HOUR_OF_DAY, startHour);
                calendar1.set(Calendar.MINUTE, startMinutes);
                calendar1.set(Calendar.SECOND, 0);

                calendar2.set(Calendar.HOUR_OF_DAY, endHour);
                calendar2.set(Calendar.MINUTE, endMinutes);
                calendar2.set(Calendar.SECOND, 0);

                // Both strings use the pattern HH:mm:ss, matching the stored values that the
                // summary and this dialog cut with substring.
                String timerStart = Util.format24HourTime(getActivity(), calendar1, "HH:mm:ss");
                String timerEnd = Util.format24HourTime(getActivity(), calendar2, "HH:mm:ss");
                setHrTimer(mWSettings.getDid(), intervalInt, timerStart, timerEnd);

            }
        });

        builder.create().show();
    }

    /**
     * Sends the alarm switch for device did; mIsCheck is kept for the reply, where it decides the
     * value stored in mWSettings.
     */
    private void setHrAlarm(int did, boolean isCheck) {
        final int mDid = did;
        final boolean mIsCheck = isCheck;
        String jsonData;
        JSONObject bodyObject;
        StringEntity entity;
        try {
            JSONObject jsonObject = HealthDayApplication.getBaseJson(109);
            bodyObject = new JSONObject();
            bodyObject.put("did", mDid);
            bodyObject.put("cmd", 101);
            // The value sent is read from the checkbox at call time; the listener calls this with
            // the same new state.
            bodyObject.put("alarm", mWarnningCheck.isChecked() ? 1 : 0);
            jsonObject.put("body", bodyObject);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "setHrAlarm jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        // Message 1 is queued 800 ms ahead; every reply path below sends message 2.
        mHandler.sendEmptyMessageDelayed(1, 800L);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mHandler.sendEmptyMessage(2);
                try {
                    String jsonBack = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(jsonBack);
                    HealthDayLog.i(TAG, "setHrAlarm=" + jsonBack);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        // Local settings and the HealthControl copy change only after the server
                        // returns status 0, keeping them in step with the server.
                        mWSettings.setHrAlarm(mIsCheck ? 1 : 0);
                        HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                        showToast(R.string.set_success);
                    } else {
                        // mWSettings still holds the old value, so this puts the checkbox back to
                        // its previous state without firing a new request.
                        updateHrAlarm();
                        showToast(R.string.set_fail);
                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
                mHandler.sendEmptyMessage(2);
                // A network failure also reverts the checkbox to the last stored state.
                updateHrAlarm();
            }
        });

    }

    /**
     * The caller passes upper and lower already ordered, with upper not below lower.
     */
    private void setHrRange(int did, int upper, int lower) {
        final int mDid = did;
        final int hrUp = upper;
        final int hrLow = lower;
        String jsonData;
        JSONObject bodyObject;
        StringEntity entity;
        try {
            JSONObject jsonObject = HealthDayApplication.getBaseJson(109);
            bodyObject = new JSONObject();
            bodyObject.put("did", mDid);
            bodyObject.put("cmd", 221);
            // The limits travel as a nested "hrlimit" object with "upper" and "lower" keys inside
            // the body.
            JSONObject HrLimitObj = new JSONObject();
            HrLimitObj.put("upper", hrUp);
            HrLimitObj.put("lower", hrLow);
            bodyObject.put("hrlimit", HrLimitObj);
            jsonObject.put("body", bodyObject);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "setHrRange jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // Message 1 is queued 800 ms ahead, and each reply then sends message 2, as in setHrAlarm.
        mHandler.sendEmptyMessageDelayed(1, 800L);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mHandler.sendEmptyMessage(2);
                try {
                    String jsonBack = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(jsonBack);
                    HealthDayLog.i(TAG, "setHrRange=" + jsonBack);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        // Both limits are stored before persisting, so the summary drawn next
                        // shows the new pair.
                        mWSettings.setHrUp(hrUp);
                        mWSettings.setHrLow(hrLow);
                        HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                        updateHrRangeSummary();
                        showToast(R.string.set_success);
                    } else {
                        // The dialog never touched the summary or mWSettings, so this redraw shows
                        // the old limits again.
                        updateHrRangeSummary();
                        showToast(R.string.set_fail);
                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                HealthDayLog.i(TAG, "=setHrRange=onFailure==statusCode==" + statusCode
                        + "==error=" + error.toString());
                mHandler.sendEmptyMessage(2);
                // On failure the range stays as it was in mWSettings and the summary shows those
                // values.
                updateHrRangeSummary();
            }
        });
    }

    /**
     * Sends the measurement window as "HH:mm:ss" strings and the interval as "span", all inside a
     * nested "timing" object.
     */
    private void setHrTimer(int did, int timer, String startTime, String endTime) {
        final int mDid = did;
        final int mTimer = timer;
        final String hrStart = startTime;
        final String hrEnd = endTime;
        String jsonData;
        JSONObject bodyObject;
        StringEntity entity;
        try {
            JSONObject jsonObject = HealthDayApplication.getBaseJson(109);
            bodyObject = new JSONObject();
            bodyObject.put("did", mDid);
            bodyObject.put("cmd", 201);
            JSONObject timingObject = new JSONObject();
            timingObject.put("start", hrStart);
            timingObject.put("end", hrEnd);
            timingObject.put("span", mTimer);
            bodyObject.put("timing", timingObject);
            jsonObject.put("body", bodyObject);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "setHrTimer jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // Device types 4098 and 4099 get a short wait followed by a settings refresh.
        int showProgressTime = 60000;
        String hrTimerToastStr;
        // For example, device type 4098 gets the "saved, wait for the watch" text and a 5000 ms
        // timeout; any other type gets the sending text and 60000 ms.
        if (4098 == DeviceSettingsActivity.mMemberBean.getDevicetype()
                || 4099 == DeviceSettingsActivity.mMemberBean.getDevicetype()) {
            hrTimerToastStr = getActivity().getString(R.string.save_already_wait_to_watch);
            showProgressTime = 5000;
        } else {
            hrTimerToastStr = getActivity().getString(R.string.sending_to_watch);
        }
        mHandler.sendEmptyMessageDelayed(1, 800L);

        // Copied into finals so the reply handler can read the text and timeout picked here.
        final String sendingWatchStr = hrTimerToastStr;
        final int timeout = showProgressTime;
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mHandler.sendEmptyMessage(2);
                try {
                    String jsonBack = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(jsonBack);
                    HealthDayLog.i(TAG, "setHrTimer=" + jsonBack);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        // On status 0, message 3 carries the chosen text under MSG_CONTENT and the
                        // timeout under MSG_TIME_OUT; mWSettings itself is not changed here.
                        Message msg = mHandler.obtainMessage(3);
                        Bundle bundle = new Bundle();
                        bundle.putString("MSG_CONTENT", sendingWatchStr);
                        bundle.putInt("MSG_TIME_OUT", timeout);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        // A timeout of 5000 only comes from the 4098/4099 branch, so only those
                        // devices ask the service to refresh this device's settings, and only when
                        // the service instance exists.
                        if (timeout == 5000) {
                            HealthDayService service = HealthDayService.getInstance();
                            if (service != null) {
                                service.askWSettingsUpdate(mDid, timeout);
                            }
                        }
                    } else if (status == 12) {
                        // Status 12 gets its own "watch not online" toast and does not go through
                        // handleStatus.
                        mHandler.sendEmptyMessage(2);
                        updateHrTimerSummary();
                        showToast(R.string.watch_not_online);
                    } else {
                        // Any other non-zero status redraws the summary from the unchanged
                        // mWSettings, shows a failure toast and passes the status to handleStatus.
                        mHandler.sendEmptyMessage(2);
                        updateHrTimerSummary();
                        showToast(R.string.set_fail);
                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    // A reply that cannot be parsed, or has no "status" key, also sends message 2
                    // before the parsing toast.
                    mHandler.sendEmptyMessage(2);
                    showToast(R.string.data_parsing_exception);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                HealthDayLog.i(TAG, "=setHrTimer=onFailure====");
                mHandler.sendEmptyMessage(2);
                // On network failure the summary is redrawn from the old, still stored timer
                // settings.
                updateHrTimerSummary();
            }
        });
    }
}
