/*
 * Shows a member's daily or weekly health report: an action-bar spinner lists members from a
 * cursor, and two radio tabs swap a DailyFragment or WeeklyFragment into the content area. All
 * wiring happens in onCreate. Picking a member queries that member's WSettings by device id and
 * hands it to the visible report fragment, while a newly opened tab builds its fragment with the
 * WSettings loaded last. The spinner preselects the member whose IMEI equals the DEVICEID extra. A
 * receiver for HEALTH_CURRENT_WSETTINGS_ACTION is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.teldatix.guardiancloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.fragment.BasicInfoFragment;
import com.teldatix.guardiancloud.fragment.DailyFragment;
import com.teldatix.guardiancloud.fragment.MedicalRecordFragment;
import com.teldatix.guardiancloud.fragment.WeeklyFragment;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;

public class HealthRecordActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;

    TextView mABTitle;
    ImageView mABImageMenu;
    TextView mABTextMenu;

    private Cursor mCursor;

    Spinner selectSpinner;

    MyReceiver myReceiver;

    MedicalRecordFragment mMedicalRecordFragment = null;
    BasicInfoFragment mBasicInfoFragment = null;
    WeeklyFragment mWeeklyFragment = null;
    DailyFragment mDailyFragment = null;

    private static final String TAG = "HealthRecordActivity";

    /**
     * IMEI of the member to preselect, from the DEVICEID extra; when it is null no row matches, so
     * nothing is preselected.
     */
    String selectDeviceId = null;

    MemberBean member = null;

    /**
     * Settings of the selected member, replaced by getWSettingsByDeviceId and passed to each new
     * report fragment.
     */
    WSettings mWSettings = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.health_record_layout);

        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        selectDeviceId = intent.getStringExtra("DEVICEID");

        mCursor = HealthControl.getInstance().getMembers();

        View customActionBar = initActionbar(R.layout.custom_actionbar_select_layout);
        //获取自定义Actionbar对象
        mABTitle = (TextView) customActionBar.findViewById(R.id.custom_actionbar_title); //标题内容
        mABTitle.setText(R.string.health_manager);

        ImageView mBtnBack = (ImageView) customActionBar.findViewById(R.id.custom_actionbar_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        selectSpinner = (Spinner) customActionBar.findViewById(R.id.select_sp);
        // The adapter reads selectDeviceId and selectSpinner, and both are set before this line.
        selectSpinner.setAdapter(new HealthRecordActivity.CursorSpinnerAdapter(this, mCursor));
        selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int positon, long l) {
                HealthDayLog.i(TAG,"onItemSelected===position=" + positon);

                // CursorAdapter.getItem moves the shared member cursor to the chosen row and
                // returns it.
                Cursor cursor = (Cursor)adapterView.getAdapter().getItem(positon);

                member = new MemberBean(cursor);

                // The settings must be loaded before updateMember runs, because it forwards
                // mWSettings rather than the member.
                getWSettingsByDeviceId(member.getDid());

                updateMember(member);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HealthDayLog.i(TAG,"=====checkedId======" + checkedId);
                // A new fragment replaces the content on each switch. It is built with mWSettings
                // as it stands, which is null until a member's settings have been found.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (checkedId == R.id.radiobtn_tab_1) {

                    mDailyFragment = new DailyFragment(mWSettings);
                    transaction.replace(R.id.content, mDailyFragment);
                    mABTitle.setText(R.string.daily_report);
                } else if (checkedId == R.id.radiobtn_tab_2) {

                    mWeeklyFragment = new WeeklyFragment(mWSettings);
                    transaction.replace(R.id.content, mWeeklyFragment);
                    mABTitle.setText(R.string.weekly_report);
                }

                transaction.commit();
            }
        });

        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("HEALTH_CURRENT_WSETTINGS_ACTION");
        // Registered here and unregistered in onDestroy; onReceive only logs the action.
        registerReceiver(myReceiver, intentFilter);

        ((RadioButton)radioGroup.findViewById(R.id.radiobtn_tab_1)).setChecked(true);
    }

    /**
     * Keeps the first WSettings row for the device id; for example, did 7 with two rows keeps the
     * first. An empty result clears mWSettings, while a null cursor leaves it unchanged. The query
     * cursor is closed on both non-null paths.
     */
    public void getWSettingsByDeviceId(int did){
        Cursor cursor = HealthControl.getInstance().queryWSettingsByDevId(did);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                mWSettings = new WSettings(cursor);
                cursor.close();
            } else {
                cursor.close();
                mWSettings = null;
                HealthDayService.getInstance();
            }
        }

    }

    class CursorSpinnerAdapter extends CursorAdapter {
        private LayoutInflater mFactory;

        /**
         * Makes the preselection run only once, so later rebinds of the matching row do not pull
         * the spinner back after the user picks another member.
         */
        boolean doneFlag = false;

        public CursorSpinnerAdapter(Context context, Cursor c) {
            super(context, c);
            mFactory = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return mFactory.inflate(R.layout.ab_spinner_layout, viewGroup, false);

        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            MemberBean memberBean = new MemberBean(cursor);

            // Preselect the member whose IMEI matches the device id passed in, only once
            if(!doneFlag && memberBean.getImei().equals(selectDeviceId)){
                doneFlag = true;
                selectSpinner.setSelection(cursor.getPosition());
            }

            final TextView textView = (TextView) view;
            textView.setText(memberBean.getName());
        }

    }

    /**
     * Forwards mWSettings, which may be null, to whichever report fragment is visible; a tab whose
     * fragment was never created is skipped.
     */
    public void updateMember(MemberBean member){
        int checkedId = radioGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.radiobtn_tab_1) {
            if(mDailyFragment != null){
                mDailyFragment.updateWSetting(mWSettings);
            }
        } else if (checkedId == R.id.radiobtn_tab_2) {
            if(mWeeklyFragment != null) {
                mWeeklyFragment.updateWSetting(mWSettings);
            }
        }

    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("HEALTH_CURRENT_WSETTINGS_ACTION".equals(intent.getAction())) {
                HealthDayLog.i(TAG,"currentWSettings change ======>");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the member spinner only when the cursor has rows; a null cursor leaves its
        // visibility as it was.
        if(mCursor != null) {
            if(mCursor.getCount() > 0) {
                selectSpinner.setVisibility(View.VISIBLE);
            } else{
                selectSpinner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Closes the cursor the spinner adapter reads, then removes the receiver registered in
        // onCreate.
        if(mCursor != null){
            mCursor.close();
        }
        unregisterReceiver(myReceiver);
    }
}
