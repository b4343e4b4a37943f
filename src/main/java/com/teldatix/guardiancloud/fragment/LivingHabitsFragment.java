/*
 * Shows and edits a family member's living-habit profile: sixteen drop-down choices covering
 * exercise, smoking, drinking and eating, plus three meal time ranges. onCreateView binds each
 * Spinner to a SpinnerAdapter over a string-array resource and sets default meal ranges, then
 * updateView decides whether the save button shows and starts a delayed pull-to-refresh. A refresh
 * posts a sync request for the selected member's did, and handleSyncResponse turns the reply into
 * spinner positions and meal texts. Saving sends each spinner's selected position and the three
 * range texts back, and on status 0 stores the ranges in preferences. The load and save paths all
 * read the static HealthMonitorActivity.mMemberBean as the selected member.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HealthMonitorActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds references to every input view, assigned in onCreateView; the other methods use them
 * without null checks, so they assume onCreateView has run.
 */
public class LivingHabitsFragment extends BaseFragment {
    private static final String TAG = "LivingHabitsFragment";

    /**
     * Each spinner's selected position is the value sent to and read back from the server, so
     * reordering the items of a string array changes the meaning of stored values.
     */
    Spinner mExerciseFrequencySp;  //运动频率
    Spinner mEachExerciseTimeSp; //每次锻炼时长
    Spinner mStickExerciseTimeSp; //坚持锻炼时间
    Spinner mExerciseModeSp; //锻炼方式

    Spinner mSmokingStateSp; //吸烟状况
    Spinner mDailySmokingSp;  //每日吸烟量
    Spinner mSmokingEnterAgeSp;  //开始吸烟年龄
    Spinner mQuitSmokingAgeSp;  //戒烟年龄

    Spinner mDrinkingFrequencySp; //饮酒频率
    Spinner mDrinkingClassSp; //饮酒种类
    Spinner mDailyDrinkingSp; //日饮酒量
    Spinner mOrQuitDrinkingSp; //是否戒酒
    Spinner mQuitDrinkingAgeSp; //戒酒年龄
    Spinner mEnterDrinkingAgeSp; //开始饮酒年龄
    Spinner mRecentDrunkYearSp; //近一年内是否曾醉酒

    Spinner mEatingHabitsSp; //进餐习惯

    /**
     * Each holds a range as "HH:mm~HH:mm"; showTimerDialog parses that exact layout, and the same
     * text is sent to the server and stored in preferences.
     */
    TextView breakfasttimeTxt; //早餐时间
    TextView lunchtimeTxt; //中餐时间
    TextView dinnertimeTxt; //晚餐时间

    Button saveBtn;
    PullToRefreshScrollView mPTRSV;

    /**
     * Only autoRefresh uses it in this class, to post a delayed Runnable.
     */
    public final MyHandler mHandler = new MyHandler(getActivity());

    /**
     * Entry point for a change of selected member; it reruns updateView, which re-checks admin
     * rights and reloads the data.
     */
    public void updateSelectedMem() {
        updateView();
    }

    /**
     * Shows the save button only when a member is selected and its isAdmin() is true; with no
     * member the button is hidden and no load starts, so the views keep their current values. It
     * touches saveBtn, so it must not run before onCreateView assigns it.
     */
    public void updateView() {
        if (HealthMonitorActivity.mMemberBean != null) {
            if (HealthMonitorActivity.mMemberBean.isAdmin()) {
                saveBtn.setVisibility(View.VISIBLE);
            } else {
                saveBtn.setVisibility(View.GONE);
            }
            autoRefresh();
        } else {
            saveBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Waits 300 ms, then puts the pull-to-refresh view into its refreshing state; the view reports
     * that refresh to the listener set in onCreateView, which calls livingHabitSync. Needs mPTRSV
     * to be assigned.
     */
    public void autoRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPTRSV.setRefreshing(true);
            }
        }, 300);
    }

    /**
     * Ends the refresh indicator; both network callbacks of livingHabitSync call it, as does the
     * refresh listener when no member is selected.
     */
    public void onRefreshComplete() {
        mPTRSV.onRefreshComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_living_habits, null);

        mPTRSV = (PullToRefreshScrollView) rootView.findViewById(R.id.living_habit_ptrsv);
        mPTRSV.setVerticalScrollBarEnabled(true);
        // A pull, or autoRefresh, loads the member's data; with no member there is nothing to
        // request, so the indicator is stopped at once.
        mPTRSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (HealthMonitorActivity.mMemberBean != null) {
                    livingHabitSync();
                } else {
                    onRefreshComplete();
                }
            }
        });

        // Every spinner below follows the same steps: look up the view, load its string-array
        // resource and wrap it in a new SpinnerAdapter.
        Resources res = getActivity().getResources();
        //运动频率   row1
        mExerciseFrequencySp = (Spinner) rootView.findViewById(R.id.exercise_frequency_sp);

        String[] exerciseFrequencyArray = res.getStringArray(R.array.exercise_frequency_items);
        SpinnerAdapter exerciseFrequencyAdapter = new SpinnerAdapter(getActivity(), exerciseFrequencyArray);
        mExerciseFrequencySp.setAdapter(exerciseFrequencyAdapter);

        //每次锻炼时长 row2
        mEachExerciseTimeSp = (Spinner) rootView.findViewById(R.id.each_exercise_time_sp);

        String[] eachExerciseTimeArray = res.getStringArray(R.array.each_exercise_time_items);
        SpinnerAdapter eachExerciseTimeAdapter = new SpinnerAdapter(getActivity(), eachExerciseTimeArray);
        mEachExerciseTimeSp.setAdapter(eachExerciseTimeAdapter);

        //坚持锻炼时间 row3
        mStickExerciseTimeSp = (Spinner) rootView.findViewById(R.id.stick_exercise_time_sp);

        String[] stickExerciseTimeArray = res.getStringArray(R.array.stick_exercise_time_items);
        SpinnerAdapter stickExerciseTimeAdapter = new SpinnerAdapter(getActivity(), stickExerciseTimeArray);
        mStickExerciseTimeSp.setAdapter(stickExerciseTimeAdapter);

        //锻炼方式 row4
        mExerciseModeSp = (Spinner) rootView.findViewById(R.id.exercise_mode_sp);

        String[] exerciseModeArray = res.getStringArray(R.array.exercise_mode_items);
        SpinnerAdapter exerciseModeAdapter = new SpinnerAdapter(getActivity(), exerciseModeArray);
        mExerciseModeSp.setAdapter(exerciseModeAdapter);
        //吸烟状况 row5
        mSmokingStateSp = (Spinner) rootView.findViewById(R.id.smoking_state_sp);

        String[] smokingStateArray = res.getStringArray(R.array.smoking_state_items);
        SpinnerAdapter smokingStateAdapter = new SpinnerAdapter(getActivity(), smokingStateArray);
        mSmokingStateSp.setAdapter(smokingStateAdapter);
        //每日吸烟量 row6
        mDailySmokingSp = (Spinner) rootView.findViewById(R.id.daily_smoking_sp);

        String[] dailySmokingArray = res.getStringArray(R.array.daily_smoking_items);
        SpinnerAdapter dailySmokingAdapter = new SpinnerAdapter(getActivity(), dailySmokingArray);
        mDailySmokingSp.setAdapter(dailySmokingAdapter);
        //开始吸烟年龄 row7
        mSmokingEnterAgeSp = (Spinner) rootView.findViewById(R.id.smoking_enter_age_sp);

        // The four age spinners (start and quit smoking, start and quit drinking) share this one
        // array, each through its own adapter, so equal positions mean the same age range in all
        // four.
        String[] ageRegionArray = res.getStringArray(R.array.age_region_items);
        SpinnerAdapter smokingEnterAgeAdapter = new SpinnerAdapter(getActivity(), ageRegionArray);
        mSmokingEnterAgeSp.setAdapter(smokingEnterAgeAdapter);
        //戒烟年龄 row8
        mQuitSmokingAgeSp = (Spinner) rootView.findViewById(R.id.quit_smoking_age_sp);
        SpinnerAdapter quitSmokingAgeAdapter = new SpinnerAdapter(getActivity(), ageRegionArray);
        mQuitSmokingAgeSp.setAdapter(quitSmokingAgeAdapter);
        //饮酒频率 row9
        mDrinkingFrequencySp = (Spinner) rootView.findViewById(R.id.drinking_frequency_sp);

        String[] drinkingFrequencyArray = res.getStringArray(R.array.drinking_frequency_items);
        SpinnerAdapter drinkingFrequencyAdapter = new SpinnerAdapter(getActivity(), drinkingFrequencyArray);
        mDrinkingFrequencySp.setAdapter(drinkingFrequencyAdapter);
        //饮酒种类 row10
        mDrinkingClassSp = (Spinner) rootView.findViewById(R.id.drinking_class_sp);

        String[] drinkingClassArray = res.getStringArray(R.array.drinking_class_items);
        SpinnerAdapter drinkingClassAdapter = new SpinnerAdapter(getActivity(), drinkingClassArray);
        mDrinkingClassSp.setAdapter(drinkingClassAdapter);
        //日饮酒量 row11
        mDailyDrinkingSp = (Spinner) rootView.findViewById(R.id.daily_drinking_sp);

        String[] dailyDrinkingArray = res.getStringArray(R.array.daily_drinking_items);
        SpinnerAdapter dailyDrinkingAdapter = new SpinnerAdapter(getActivity(), dailyDrinkingArray);
        mDailyDrinkingSp.setAdapter(dailyDrinkingAdapter);
        //是否戒酒 row12
        mOrQuitDrinkingSp = (Spinner) rootView.findViewById(R.id.or_quit_drinking_sp);

        String[] orQuitDrinkingArray = res.getStringArray(R.array.or_quit_drinking_items);
        SpinnerAdapter orQuitDrinkingAdapter = new SpinnerAdapter(getActivity(), orQuitDrinkingArray);
        mOrQuitDrinkingSp.setAdapter(orQuitDrinkingAdapter);

        //戒酒年龄 row13
        mQuitDrinkingAgeSp = (Spinner) rootView.findViewById(R.id.quit_drinking_age_sp);
        SpinnerAdapter quitDrinkingAdapter = new SpinnerAdapter(getActivity(), ageRegionArray);
        mQuitDrinkingAgeSp.setAdapter(quitDrinkingAdapter);

        //开始饮酒年龄 row14
        mEnterDrinkingAgeSp = (Spinner) rootView.findViewById(R.id.enter_drinking_age_sp);
        SpinnerAdapter enterDrinkingAgeAdapter = new SpinnerAdapter(getActivity(), ageRegionArray);
        mEnterDrinkingAgeSp.setAdapter(enterDrinkingAgeAdapter);

        //近一年内是否曾醉酒 row15
        mRecentDrunkYearSp = (Spinner) rootView.findViewById(R.id.recent_drunk_year_sp);
        String[] yearsArray = res.getStringArray(R.array.recent_drunk_year_items);
        SpinnerAdapter yearsAdapter = new SpinnerAdapter(getActivity(), yearsArray);
        mRecentDrunkYearSp.setAdapter(yearsAdapter);

        //进餐习惯 row16
        mEatingHabitsSp = (Spinner) rootView.findViewById(R.id.eating_habits_sp);

        String[] eatingHabitsArray = res.getStringArray(R.array.eating_habits_items);
        SpinnerAdapter eatingHabitsAdapter = new SpinnerAdapter(getActivity(), eatingHabitsArray);
        mEatingHabitsSp.setAdapter(eatingHabitsAdapter);

        // Tapping a meal text opens the range picker; the number only picks the dialog title (1
        // breakfast, 2 lunch, 3 dinner).
        breakfasttimeTxt = (TextView) rootView.findViewById(R.id.breakfasttime_sp);
        breakfasttimeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimerDialog(breakfasttimeTxt, 1);
            }
        });
        // A default range is set so showTimerDialog can parse the text before any sync fills it;
        // handleSyncResponse falls back to the same defaults when the server sends none.
        breakfasttimeTxt.setText("06:00~08:00");

        lunchtimeTxt = (TextView) rootView.findViewById(R.id.lunchtime_sp);
        lunchtimeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimerDialog(lunchtimeTxt, 2);
            }
        });
        lunchtimeTxt.setText("12:00~14:00");

        dinnertimeTxt = (TextView) rootView.findViewById(R.id.dinnertime_sp);
        dinnertimeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimerDialog(dinnertimeTxt, 3);
            }
        });
        dinnertimeTxt.setText("18:00~20:00");

        saveBtn = (Button) rootView.findViewById(R.id.save_btn);
        // Saving needs a selected member because the request carries its did; the button itself is
        // only visible for admins, as set by updateView.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HealthMonitorActivity.mMemberBean != null) {
                    mdLivingHabit();
                }
            }
        });

        // Runs last, after saveBtn and mPTRSV are assigned, since it uses both.
        updateView();

        return rootView;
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
     * Adapter over a fixed String array whose item id equals its position; BaseAdapter's default
     * getDropDownView delegates to getView, so the closed spinner and the rows of its drop-down
     * list look the same.
     */
    class SpinnerAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        Context mContext;
        String[] mStrArray;

        public SpinnerAdapter(Context context, String[] strArray) {
            mContext = context;
            mStrArray = strArray;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The array must be non-null; an empty array gives a spinner with no items.
            return mStrArray.length;
        }

        @Override
        public Object getItem(int position) {
            return mStrArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when no recycled view is passed in; both branches then apply
            // the same centered 16 sp text with 5 px top and bottom padding and set the label for
            // this position.
            if (convertView == null) {
                // The cast needs the root of spinner_date_layout to be a LinearLayout; any other
                // root throws ClassCastException.
                convertView = (LinearLayout) layoutInflater.inflate(R.layout.spinner_date_layout, null);

                TextView tv = (TextView) convertView
                        .findViewById(R.id.sp_txt);
                tv.setPadding(0, 5, 0, 5);
                tv.setTextSize(16);
                tv.setText(mStrArray[position]);
                tv.setGravity(Gravity.CENTER);
                return convertView;
            } else {
                TextView tv = (TextView) convertView
                        .findViewById(R.id.sp_txt);
                tv.setPadding(0, 5, 0, 5);
                tv.setTextSize(16);
                tv.setText(mStrArray[position]);
                tv.setGravity(Gravity.CENTER);
                return convertView;
            }

        }

    }

    //修改生活习惯信息
    private void mdLivingHabit() {
        // Builds a request from HealthDayApplication.getBaseJson(56) with a body holding the
        // member's did, each spinner's selected position as a decimal string and the three meal
        // range texts, then posts it as UTF-8 JSON. A JSON or encoding error is only printed and
        // nothing is sent.
        JSONObject result = null;
        String jsonData = null;
        try {
            result = HealthDayApplication.getBaseJson(56);
            JSONObject body = new JSONObject();
            // Spinner values are positions, not labels: the third item of a spinner is sent as
            // "2".
            body.put("did", HealthMonitorActivity.mMemberBean.getDid());
            //运动频率
            body.put("exfr", String.valueOf(mExerciseFrequencySp.getSelectedItemPosition()));
            //每次锻炼时长
            body.put("eachex", String.valueOf(mEachExerciseTimeSp.getSelectedItemPosition()));
            //坚持锻炼时间
            body.put("stickex", String.valueOf(mStickExerciseTimeSp.getSelectedItemPosition()));
            //锻炼方式
            body.put("exmode", String.valueOf(mExerciseModeSp.getSelectedItemPosition()));
            //吸烟状况
            body.put("smokestatus", String.valueOf(mSmokingStateSp.getSelectedItemPosition()));
            //每日吸烟量
            body.put("smokeamount", String.valueOf(mDailySmokingSp.getSelectedItemPosition()));
            //开始吸烟年龄
            body.put("smokeage", String.valueOf(mSmokingEnterAgeSp.getSelectedItemPosition()));
            //戒烟年龄
            body.put("smokenoage", String.valueOf(mQuitSmokingAgeSp.getSelectedItemPosition()));
            //饮酒频率
            body.put("drinkfr", String.valueOf(mDrinkingFrequencySp.getSelectedItemPosition()));
            //饮酒种类
            body.put("drinktype", String.valueOf(mDrinkingClassSp.getSelectedItemPosition()));
            //日饮酒量
            body.put("drinkday", String.valueOf(mDailyDrinkingSp.getSelectedItemPosition()));
            //是否戒酒
            body.put("drinkno", String.valueOf(mOrQuitDrinkingSp.getSelectedItemPosition()));
            //开始饮酒年龄
            body.put("drinkage", String.valueOf(mEnterDrinkingAgeSp.getSelectedItemPosition()));
            //戒酒年龄
            body.put("drinknoage", String.valueOf(mQuitDrinkingAgeSp.getSelectedItemPosition()));
            //近一年内是否曾醉酒
            body.put("drunk", String.valueOf(mRecentDrunkYearSp.getSelectedItemPosition()));
            //进餐习惯
            body.put("foodhabits", String.valueOf(mEatingHabitsSp.getSelectedItemPosition()));
            //早餐时间
            body.put("breakfasttime", breakfasttimeTxt.getText().toString());
            //中餐时间
            body.put("lunchtime", lunchtimeTxt.getText().toString());
            //晚餐时间
            body.put("dinnertime", dinnertimeTxt.getText().toString());
            // The field data goes under "body", next to whatever the base object already holds.
            result.put("body", body);

            jsonData = result.toString();
            HealthDayLog.i(TAG, "mdLivingHabit jsonData=" + jsonData);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // Posted to Util.URI_APP_SERVER with content type application/json; the method returns
        // before any reply, and the callbacks below run later.
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String result = new String(responseBody);
                            JSONObject jsonObject = new JSONObject(result);
                            HealthDayLog.i(TAG, "mdLivingHabit=success=" + result);
                            // Status 0 means the update was accepted; only then are the meal
                            // ranges copied into preferences under BREAKFAST_TIME, LUNCH_TIME and
                            // DINNER_TIME, read from the TextViews as they stand when the reply
                            // arrives.
                            if (jsonObject.getInt("status") == 0) {
                                Util.setPrefKeyValue("BREAKFAST_TIME", breakfasttimeTxt.getText().toString());
                                Util.setPrefKeyValue("LUNCH_TIME", lunchtimeTxt.getText().toString());
                                Util.setPrefKeyValue("DINNER_TIME", dinnertimeTxt.getText().toString());
                                showToast(R.string.set_success);
                            } else {
                                // A non-zero status leaves preferences unchanged and only shows
                                // the failure toast.
                                showToast(R.string.set_fail);
                            }
                        } catch (Exception e) {
                            // Reached when the reply is not JSON or has no integer status.
                            HealthDayLog.e(TAG, e.toString());
                            showToast(R.string.data_parsing_exception);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "=remindSync=onFailure====");
                        // Any failure reported by the HTTP layer gives only a network-error toast;
                        // nothing is stored.
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }

    //同步生活习惯信息
    private void livingHabitSync() {
        // Requests the stored habits with getBaseJson(57) and only the member's did in the body;
        // the reply is what handleSyncResponse applies to the views. JSON and encoding errors are
        // logged and end the method without sending.
        JSONObject result = null;
        String jsonData = null;

        try {
            result = HealthDayApplication.getBaseJson(57);
            JSONObject body = new JSONObject();
            body.put("did", HealthMonitorActivity.mMemberBean.getDid());

            result.put("body", body);

            jsonData = result.toString();
            HealthDayLog.i(TAG, "livingHabitSync jsonData=" + jsonData);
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
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // Stops the indicator before parsing, so it stops even when the reply
                        // cannot be parsed.
                        onRefreshComplete();
                        try {
                            String result = new String(responseBody);
                            JSONObject jsonObject = new JSONObject(result);
                            HealthDayLog.i(TAG, "livingHabitSync=success=" + result);
                            int status = jsonObject.getInt("status");
                            // Status 0 hands the body to handleSyncResponse and any other status
                            // goes to handleStatus; a reply without a body object throws and ends
                            // in the parsing-error toast.
                            if (status == 0) {
                                JSONObject body = jsonObject.getJSONObject("body");
                                handleSyncResponse(body);
                            } else {
                                handleStatus(status);
                            }
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            showToast(R.string.data_parsing_exception);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "=livingHabitSync=onFailure====");
                        onRefreshComplete();
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }

    /**
     * Fills all views from a sync body. Each spinner value starts at 0, its first item, and each
     * meal time at null, which later maps to the default range, so a null body resets the whole
     * form. Values are read as strings first and parsed to ints second, and a failure in each
     * stage stops at a different point.
     */
    public void handleSyncResponse(JSONObject body) {
        int exerciseFrequency = 0;
        int eachExerciseTime = 0;
        int stickExerciseTime = 0;
        int exerciseMode = 0;

        int smokingState = 0;
        int dailySmoking = 0;
        int smokingEnterAge = 0;
        int quitSmokingAge = 0;

        int drinkingFrequency = 0;
        int drinkingClass = 0;
        int dailyDrinking = 0;
        int orQuitDrinking = 0;
        int quitDrinkingAge = 0;
        int enterDrinkingAge = 0;
        int recentDrunkYear = 0;

        int eatingHabits = 0;
        String breakfastTime = null;
        String lunchTime = null;
        String dinnerTime = null;

        if (body != null) {
            try {
                // getString throws JSONException when a key is missing, which skips everything
                // after it, including the preference writes and all parsing; meal times read
                // before the missing key still keep their values, e.g. a missing dinnertime leaves
                // breakfast and lunch set.
                String exfr = body.getString("exfr");
                String eachex = body.getString("eachex");
                String stickex = body.getString("stickex");
                String exmode = body.getString("exmode");

                String smokestatus = body.getString("smokestatus");
                String smokeamount = body.getString("smokeamount");
                String smokeage = body.getString("smokeage");
                String smokenoage = body.getString("smokenoage");

                String drinkfr = body.getString("drinkfr");
                String drinktype = body.getString("drinktype");
                String drinkday = body.getString("drinkday");
                String drinkno = body.getString("drinkno");
                String drinkage = body.getString("drinkage");
                String drinknoage = body.getString("drinknoage");
                String drunk = body.getString("drunk");

                String foodhabits = body.getString("foodhabits");
                breakfastTime = body.getString("breakfasttime");
                lunchTime = body.getString("lunchtime");
                dinnerTime = body.getString("dinnertime");

                // Preferences take the server's texts exactly as received, even empty ones, while
                // the TextViews below fall back to defaults for empty values.
                Util.setPrefKeyValue("BREAKFAST_TIME", breakfastTime);
                Util.setPrefKeyValue("LUNCH_TIME", lunchTime);
                Util.setPrefKeyValue("DINNER_TIME", dinnerTime);
                // Parsing runs in this fixed order and stops at the first non-numeric string:
                // fields parsed before it keep their values and the rest stay 0. If drinkfr is
                // "x", the four exercise and four smoking values are set and every later spinner
                // goes to its first item.
                try {
                    exerciseFrequency = Integer.parseInt(exfr);
                    eachExerciseTime = Integer.parseInt(eachex);
                    stickExerciseTime = Integer.parseInt(stickex);
                    exerciseMode = Integer.parseInt(exmode);

                    smokingState = Integer.parseInt(smokestatus);
                    dailySmoking = Integer.parseInt(smokeamount);
                    smokingEnterAge = Integer.parseInt(smokeage);
                    quitSmokingAge = Integer.parseInt(smokenoage);

                    drinkingFrequency = Integer.parseInt(drinkfr);
                    drinkingClass = Integer.parseInt(drinktype);
                    dailyDrinking = Integer.parseInt(drinkday);
                    orQuitDrinking = Integer.parseInt(drinkno);
                    enterDrinkingAge = Integer.parseInt(drinkage);
                    quitDrinkingAge = Integer.parseInt(drinknoage);

                    recentDrunkYear = Integer.parseInt(drunk);
                    eatingHabits = Integer.parseInt(foodhabits);

                } catch (NumberFormatException e) {
                    HealthDayLog.e(TAG, "jsonObject " + e.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                HealthDayLog.e(TAG, "=handleSyncResponse=error==" + e.toString());
            }
        }

        // Each parsed number is used directly as an item index, so the server's codes must match
        // the order of the items in each string array.
        mExerciseFrequencySp.setSelection(exerciseFrequency);
        mEachExerciseTimeSp.setSelection(eachExerciseTime);
        mStickExerciseTimeSp.setSelection(stickExerciseTime);
        mExerciseModeSp.setSelection(exerciseMode);

        mSmokingStateSp.setSelection(smokingState);
        mDailySmokingSp.setSelection(dailySmoking);
        mSmokingEnterAgeSp.setSelection(smokingEnterAge);
        mQuitSmokingAgeSp.setSelection(quitSmokingAge);

        mDrinkingFrequencySp.setSelection(drinkingFrequency);
        mDrinkingClassSp.setSelection(drinkingClass);
        mDailyDrinkingSp.setSelection(dailyDrinking);
        mOrQuitDrinkingSp.setSelection(orQuitDrinking);
        mEnterDrinkingAgeSp.setSelection(enterDrinkingAge);
        mQuitDrinkingAgeSp.setSelection(quitDrinkingAge);
        mRecentDrunkYearSp.setSelection(recentDrunkYear);
        mEatingHabitsSp.setSelection(eatingHabits);
        // Empty or absent times fall back to the same defaults as onCreateView, which keeps the
        // text parseable by showTimerDialog.
        if (breakfastTime != null && breakfastTime.length() > 0) {
            breakfasttimeTxt.setText(breakfastTime);
        } else {
            breakfasttimeTxt.setText("06:00~08:00");
        }
        if (lunchTime != null && lunchTime.length() > 0) {
            lunchtimeTxt.setText(lunchTime);
        } else {
            lunchtimeTxt.setText("12:00~14:00");
        }
        if (dinnerTime != null && dinnerTime.length() > 0) {
            dinnertimeTxt.setText(dinnerTime);
        } else {
            dinnertimeTxt.setText("18:00~20:00");
        }
    }

    //选择开始时间和结束时间
    private void showTimerDialog(final TextView tv, final int type) {
        // Reuses the time-interval layout with its extra interval section hidden; two 24-hour
        // TimePickers give the start and the end of the range.
        View view = View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
        final TimePicker tpStart = (TimePicker) view.findViewById(R.id.time_start_picker);
        final TimePicker tpEnd = (TimePicker) view.findViewById(R.id.time_end_picker);

        LinearLayout timeIntervalLy = (LinearLayout) view.findViewById(R.id.time_interval_layout);
        timeIntervalLy.setVisibility(View.GONE);

        tpStart.setIs24HourView(true);
        tpEnd.setIs24HourView(true);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // 文本格式为 "HH:mm~HH:mm"
        String intervalTime = tv.getText().toString();
        // Reads the current text at fixed offsets of "HH:mm~HH:mm": "12:00~14:00" gives 12, 0, 14
        // and 0. Text in any other layout makes substring or parseInt throw before the dialog is
        // shown.
        int sHour = Integer.parseInt(intervalTime.substring(0, 2));
        int sMin = Integer.parseInt(intervalTime.substring(3, 5));
        int eHour = Integer.parseInt(intervalTime.substring(6, 8));
        int eMin = Integer.parseInt(intervalTime.substring(9, 11));
        tpStart.setCurrentHour(sHour);
        tpStart.setCurrentMinute(sMin);
        tpEnd.setCurrentHour(eHour);
        tpEnd.setCurrentMinute(eMin);
        // type only picks the title; any other value leaves the dialog untitled.
        if (type == 1) {
            dialog.setTitle(R.string.breakfasttime);
        } else if (type == 2) {
            dialog.setTitle(R.string.lunchtime);
        } else if (type == 3) {
            dialog.setTitle(R.string.dinnertime);
        }
        dialog.setView(view);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus lets a value typed into a picker field be applied before the
                // hours and minutes are read.
                dialog.dismiss();
                tpStart.clearFocus();
                tpEnd.clearFocus();
                int startHour = 0;
                int startMin = 0;
                int endHour = 0;
                int endMin = 0;
                startHour = tpStart.getCurrentHour();
                startMin = tpStart.getCurrentMinute();
                endHour = tpEnd.getCurrentHour();
                endMin = tpEnd.getCurrentMinute();


                // Both times are set on the same calendar day, so the comparison below is by time
                // of day alone.
                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();
                startTime.set(Calendar.HOUR_OF_DAY, startHour);
                startTime.set(Calendar.MINUTE, startMin);
                startTime.set(Calendar.SECOND, 0);
                endTime.set(Calendar.HOUR_OF_DAY, endHour);
                endTime.set(Calendar.MINUTE, endMin);
                endTime.set(Calendar.SECOND, 0);

                String showStartTimeStr; //开始时间显示
                String showEndTimeStr; //结束时间显示
                // A start later than the end is swapped, so the text reads earlier~later: start
                // 20:30 and end 18:00 give "18:00~20:30". Equal times are kept in the order given.
                if (startTime.getTimeInMillis() > endTime.getTimeInMillis()) {
                    showStartTimeStr = Util.format24HourTime(getActivity(), endTime, "HH:mm");
                    showEndTimeStr = Util.format24HourTime(getActivity(), startTime, "HH:mm");
                } else {
                    showStartTimeStr = Util.format24HourTime(getActivity(), startTime, "HH:mm");
                    showEndTimeStr = Util.format24HourTime(getActivity(), endTime, "HH:mm");
                }

                // This text is what the save request sends and what the next tap parses, so it
                // must keep the "HH:mm~HH:mm" layout.
                tv.setText(showStartTimeStr + "~" + showEndTimeStr);
            }
        });
        dialog.create().show();
    }
}
