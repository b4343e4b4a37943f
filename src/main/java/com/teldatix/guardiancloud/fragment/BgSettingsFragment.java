/*
 * Shows and edits a device's blood-glucose settings: a low/high range summary and an alarm
 * checkbox, both driven by a WSettings object that may be null until the constructor or
 * updateWSetting supplies one. Tapping the range row opens a two-slider dialog. Confirming it, or
 * toggling the checkbox, builds a JSON command and posts it to the app server. When the reply's
 * status is zero, the new values are written into the WSettings and saved through HealthControl.
 * On a non-zero status or a failed request, the controls are redrawn from the unchanged settings.
 * onResume and updateWSetting redraw both controls from the current settings.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BgSettingsFragment extends BaseFragment {
    private static final String TAG = "DataFragment";

    /**
     * Shared by every handler below. It is read to draw the controls and mutated only after the
     * server reports success.
     */
    WSettings mWSettings;
    String mBgRangeSummary;
    private RelativeLayout bgRangeLayout;
    private TextView bgRangeTv;
    private CheckBox mWarnningCheck;
    /**
     * Set while updateBgAlarm changes the checkbox from code, so the change listener does not
     * treat that as a user toggle and send a request.
     */
    private boolean mSettingAlarmCheck;
    /**
     * Format strings taking one float, filled with a slider value in showRangeDialog.
     */
    String upperStr, lowerStr;
    Cursor  cursorWs;

    /**
     * Leaves the settings null, so the range row and the alarm toggle do nothing until
     * updateWSetting is called.
     */
    public BgSettingsFragment(){
        mWSettings = null;
    }

    public BgSettingsFragment(WSettings _settings){
        mWSettings = _settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bg_settings_layout, null);

        bgRangeLayout = (RelativeLayout) view.findViewById(R.id.bg_range_layout);
        bgRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showRangeDialog dereferences the settings without checking, so it is opened only
                // when they exist.
                if (mWSettings != null){
                    showRangeDialog();
                }
            }
        });

        bgRangeTv = (TextView) view.findViewById(R.id.bg_range_summary);
        upperStr = getString(R.string.blood_glucose_range_upper);
        lowerStr = getString(R.string.blood_glucose_range_lower);
        // Format string taking the low limit and then the high limit.
        mBgRangeSummary = getString(R.string.blood_glucose_range_preference_summary);

        mWarnningCheck = (CheckBox) view.findViewById(R.id.bg_warnning_check);
        // The checked state is set before the listener is attached, so this initial value does not
        // send a request.
        if (mWSettings != null){
            mWarnningCheck.setChecked(mWSettings.isBgAlarm());
        }
        mWarnningCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mWSettings != null && !mSettingAlarmCheck){
                    setBgAlarm(mWSettings.getDid(), isChecked);
                }
            }
        });

        // The handler must exist before setBgAlarm or setBgRange run, because both post messages
        // to it.
        mHandler = new MyHandler(getActivity());

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
    }

    /**
     * Replaces the settings and redraws both controls, for example after fresh settings arrive
     * from elsewhere.
     */
    public void updateWSetting(WSettings wSettings){
        mWSettings = wSettings;
        updateBgRangeSummary();
        updateBgAlarm();
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();

        updateBgRangeSummary();
        updateBgAlarm();
    }

    private void updateBgRangeSummary(){
        // Called from network callbacks and updateWSetting, which may run while the fragment is
        // not attached to an activity.
        if (!isAdded()){
            return;
        }

        if (mWSettings != null){
            bgRangeTv.setText(String.format(mBgRangeSummary, mWSettings.getBgLow(), mWSettings.getBgUp()));
        } else {
            // With no settings, an update-failed message is shown in place of the range.
            bgRangeTv.setText(R.string.update_failed);
        }
    }

    private void updateBgAlarm(){
        if (!isAdded() || mWSettings == null){
            return;
        }
        // Guards the programmatic setChecked so the listener ignores it. Without the guard,
        // reverting the box after a failed request would send another request.
        mSettingAlarmCheck = true;
        mWarnningCheck.setChecked(mWSettings.isBgAlarm());
        mSettingAlarmCheck = false;
    }



    private void showRangeDialog(){
        View view = View.inflate(getActivity(), R.layout.set_range_layout, null);
        final TextView upperTxt = (TextView) view.findViewById(R.id.upper_limit_txt);
        final TextView lowerTxt = (TextView) view.findViewById(R.id.lower_limit_txt);

        final SeekBar upperSb = (SeekBar) view.findViewById(R.id.upper_limit_sb);
        final SeekBar lowerSb = (SeekBar) view.findViewById(R.id.lower_limit_sb);
        upperSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress value p maps to (20 + p) / 10. With a max of 100, the slider covers
                // 2.0 to 12.0 in steps of 0.1, for example p = 58 shows 7.8.
                upperTxt.setText(String.format(upperStr, (20 + progress) / 10.0f));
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
                lowerTxt.setText(String.format(lowerStr, (20 + progress) / 10.0f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The max is set before the progress, so progress values above the default maximum are not
        // clamped.
        upperSb.setMax(100);
        lowerSb.setMax(100);
        // This is the inverse of the display mapping. For example, an upper limit of 10.0 gives
        // 100 - 20 = 80, which maps back to (80 + 20) / 10 = 10.0. The int cast truncates any
        // fraction.
        int progressUp = (int) (mWSettings.getBgUp() * 10) - 20;
        int progressLow = (int) (mWSettings.getBgLow() * 10) - 20;
        upperSb.setProgress(progressUp);
        lowerSb.setProgress(progressLow);
        // The text is set from the slider's actual progress, which may have been clamped to the 0
        // to 100 range.
        upperTxt.setText(String.format(upperStr, (upperSb.getProgress() + 20) / 10.0f));
        lowerTxt.setText(String.format(lowerStr, (lowerSb.getProgress() + 20) / 10.0f));


        new AlertDialog.Builder(getActivity()).setTitle(R.string.blood_glucose_range_preference_title)
                .setView(view).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // If the sliders cross, their values are swapped so the larger one is always sent
                // as the upper limit. For example, upper progress 30 and lower progress 50 send
                // upper 7.0 and lower 5.0.
                if (upperSb.getProgress() >= lowerSb.getProgress()){
                    setBgRange(mWSettings.getDid(), (20 + upperSb.getProgress()) / 10.0f, (20 + lowerSb.getProgress()) / 10.0f);
                } else {
                    setBgRange(mWSettings.getDid(), (20 + lowerSb.getProgress()) / 10.0f, (20 + upperSb.getProgress()) / 10.0f);
                }
            }
        }).create().show();
    }

    /**
     * Sends command 103 for the given device. The alarm field is read from the checkbox's current
     * state, while isCheck is what gets stored on success.
     */
    private void setBgAlarm(final int did, final boolean isCheck){
        String jsonData = null;
        try{
            JSONObject jsonObbaseMsg = HealthDayApplication.getBaseJson(109);
            JSONObject jsonObbody = new JSONObject();
            jsonObbody.put("did", did);
            jsonObbody.put("cmd", 103);
            jsonObbody.put("alarm", mWarnningCheck.isChecked() ? 1 : 0);
            jsonObbaseMsg.put("body", jsonObbody);
            jsonData = jsonObbaseMsg.toString();
            HealthDayLog.i(TAG, "setBgAlarm jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // Message 1 is delayed by 800 ms, and message 2 is sent as soon as either callback runs.
        mHandler.sendEmptyMessageDelayed(1, 800);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        mHandler.sendEmptyMessage(2);
                        // The default of 2 is non-zero, so it only matters if parsing fails before
                        // the status is read.
                        int status = 2;
                        try {
                            // The body is decoded with the platform's default charset.
                            String response = new String(responseBody);
                            JSONObject jsonObj = new JSONObject(response);
                            HealthDayLog.i(TAG, "setBgAlarm=" + response);
                            // getInt throws if status is missing, which lands in the catch below
                            // and reverts the box.
                            status = jsonObj.getInt("status");
                            if (status == 0) {
                                mWSettings.setBgAlarm(isCheck ? 1 : 0);
                                HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                                showToast(R.string.set_success);
                            } else {
                                // The box is reset to the stored alarm state, undoing the user's
                                // toggle.
                                updateBgAlarm();
                                showToast(R.string.set_fail);
                            }
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            updateBgAlarm();
                            showToast(R.string.data_parsing_exception);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "=setBgAlarm=onFailure====");
                        mHandler.sendEmptyMessage(2);
                        // A failed request leaves the settings unchanged, so the box is restored
                        // to match them.
                        updateBgAlarm();
                    }
                });
    }

    /**
     * Sends command 111 with the limits nested under bslimit. On success the same upper and lower
     * values are stored locally.
     */
    private void setBgRange(final int did, final float upper, final float lower){
        String jsonData = null;
        try{
            JSONObject jsonObbaseMsg = HealthDayApplication.getBaseJson(109);
            JSONObject jsonObbody = new JSONObject();
            jsonObbody.put("did", did);
            jsonObbody.put("cmd", 111);
            JSONObject jsonLimits = new JSONObject();// blood glucose range
            // Each limit is multiplied by 1.000001 before being put, so the number sent is
            // marginally above the slider value.
            jsonLimits.put("lowbs", lower * 1.000001f);
            jsonLimits.put("highbs", upper * 1.000001f);
            jsonObbody.put("bslimit", jsonLimits);
            jsonObbaseMsg.put("body", jsonObbody);
            jsonData = jsonObbaseMsg.toString();
            HealthDayLog.i(TAG, "setBgRange jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        mHandler.sendEmptyMessageDelayed(1, 800);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        mHandler.sendEmptyMessage(2);
                        int status = 2;
                        try {
                            String response = new String(responseBody);
                            JSONObject jsonObj = new JSONObject(response);
                            HealthDayLog.i(TAG, "setBgRange=" + response);
                            status = jsonObj.getInt("status");
                            if (status == 0) {
                                // The stored values are the unscaled upper and lower, not the
                                // nudged numbers that were sent.
                                mWSettings.setBgUp(upper);
                                mWSettings.setBgLow(lower);
                                HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                                updateBgRangeSummary();
                                showToast(R.string.set_success);
                            } else {
                                // The summary is redrawn from the unchanged settings. Unlike the
                                // alarm path, the catch below does not redraw.
                                updateBgRangeSummary();
                                showToast(R.string.set_fail);
                            }
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            showToast(R.string.data_parsing_exception);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "=setBgRange=onFailure====");
                        mHandler.sendEmptyMessage(2);
                        // The summary is refreshed after a failed request even though the settings
                        // were not changed.
                        updateBgRangeSummary();
                    }
                });
    }
}
