/*
 * Hosts four tabbed child fragments in content_record: daily and weekly views, which receive a
 * WSettings object, plus basic-info and medical-record views. The WSettings is loaded for the
 * device id of the static HealthMonitorActivity.mMemberBean, first in the constructor and again in
 * updateMember. updateMember then pushes the reloaded settings, or a refresh call, into the child
 * of the checked tab. onCreateView registers a broadcast receiver on the host activity, and
 * onDestroy unregisters it.
 */
package com.teldatix.guardiancloud.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HealthMonitorActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;

public class HealthRecordFragment extends Fragment {

    private static final String TAG="HealthManagerFragment";

    /** Fragment管理器. */
    private FragmentManager fragmentManager;

    private RadioGroup radioGroup ;

    MedicalRecordFragment mMedicalRecordFragment = null;
    BasicInfoFragment mBasicInfoFragment = null;
    WeeklyFragment mWeeklyFragment = null;
    DailyFragment mDailyFragment = null;
    /**
     * Holds the settings of the current member's device. It is null when there is no member or
     * when no settings row could be read.
     */
    WSettings mWSettings = null;

    /**
     * Settings are read at construction time, so the first daily tab uses the member selected when
     * this fragment was instantiated. If mMemberBean is null, mWSettings stays null.
     */
    public HealthRecordFragment(){
        if(HealthMonitorActivity.mMemberBean !=null){
            int did = HealthMonitorActivity.mMemberBean.getDid();
            getWSettingsByDeviceId(did);
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_health_record, null);
        HealthDayLog.i(TAG,"onCreateView()");

        radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);

        //设置监听事件
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            //checkedID 是被选中按钮的ID
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                HealthDayLog.i(TAG,"=====checkedId======" + checkedId);


                FragmentTransaction fragmen = fragmentManager.beginTransaction();
                if (checkedId == R.id.radiobtn_tab_1) {
                    // The daily and weekly children get the value of mWSettings at the moment the
                    // tab is checked. Later reloads reach them only through updateWSetting in
                    // updateMember.
                    mDailyFragment = new DailyFragment(mWSettings);
                    fragmen.replace(R.id.content_record,
                            mDailyFragment);
                }else if (checkedId == R.id.radiobtn_tab_2) {
                    mWeeklyFragment = new WeeklyFragment(mWSettings);
                    fragmen.replace(R.id.content_record,
                            mWeeklyFragment);
                }else if (checkedId == R.id.radiobtn_tab_3) {
                    mBasicInfoFragment = new BasicInfoFragment();
                    fragmen.replace(R.id.content_record,
                            mBasicInfoFragment);
                }else if (checkedId == R.id.radiobtn_tab_4) {
                    mMedicalRecordFragment = new MedicalRecordFragment();
                    fragmen.replace(R.id.content_record,
                            mMedicalRecordFragment);
                }
                // 注意最后别忘commit一下
                fragmen.commit();

            }
        });

        //注册广播接收器
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("HEALTH_CURRENT_WSETTINGS_ACTION");
        // This registration is made against the activity, not the fragment, which is why onDestroy
        // uses getActivity() to undo it.
        getActivity().registerReceiver(myReceiver, intentFilter);


        //默认选择第一个选项卡
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_1);
        // Checking the button fires the listener at once, so the daily tab is built with the
        // settings loaded by the constructor.
        radioButton.setChecked(true);

        return view;
    }

    /**
     * Reads the settings row for a device id; if the query returns no row, asks HealthDayService
     * for the server settings and reads the table once more. When neither read finds a row, or the
     * cursor is null, mWSettings is null, so no other device's settings are kept.
     */
    public void getWSettingsByDeviceId(int did){
        mWSettings = null;
        //从数据库中获取WebSetting信息
        Cursor cs = HealthControl.getInstance().queryWSettingsByDevId(did);
        if(cs != null){
            if(cs.moveToFirst()){
                mWSettings= new WSettings(cs);
                cs.close();
            }else{
                //数据库中查找不到，请求服务器更新后再查询一次
                HealthDayService.getInstance().queryWebSettings(did);
                // The second query runs as soon as queryWebSettings returns. It finds a row only
                // if that call has already written the settings into the table.
                Cursor cs1 = HealthControl.getInstance().queryWSettingsByDevId(did);
                if(cs1 != null) {
                    if(cs1.moveToFirst()){
                        mWSettings= new WSettings(cs1);
                        cs1.close();
                    }

                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG,"onCreate ======>");
        // 获取Fragment管理器
        fragmentManager = getChildFragmentManager();

    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
        //注消广播
        getActivity().unregisterReceiver(myReceiver);

    }

    /**
     * Does nothing unless the fragment is visible and its view has been built (radioGroup set). It
     * reloads mWSettings for the current member and then updates only the checked tab's child.
     * Each child is null-checked because a tab's fragment exists only after that tab has been
     * checked.
     */
    public void updateMember(){
        if(isVisible()){
            if(radioGroup != null){

                if(HealthMonitorActivity.mMemberBean !=null){
                    //重新获取当前成员的WSettings
                    int did = HealthMonitorActivity.mMemberBean.getDid();
                    getWSettingsByDeviceId(did);
                }
                int checkId = radioGroup.getCheckedRadioButtonId();
                if (checkId == R.id.radiobtn_tab_1) {
                    if(mDailyFragment != null)
                        mDailyFragment.updateWSetting(mWSettings);
                }else if (checkId == R.id.radiobtn_tab_2) {
                    if(mWeeklyFragment != null)
                        mWeeklyFragment.updateWSetting(mWSettings);
                }else if (checkId == R.id.radiobtn_tab_3) {
                    if(mBasicInfoFragment != null)
                        mBasicInfoFragment.updateSelectedMem();
                }else if (checkId == R.id.radiobtn_tab_4) {
                    if(mMedicalRecordFragment != null)
                        mMedicalRecordFragment.updateSelectedMem();
                }
            }
        }


    }


    /**
     * Set in onCreateView and read by onDestroy for unregistering.
     */
    MyReceiver myReceiver;
    //接收当前WSettings变化的广播
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching action is only logged. mWSettings is not reloaded here, so the children
            // see new settings only after updateMember runs.
            if("HEALTH_CURRENT_WSETTINGS_ACTION".equals(intent.getAction())){
                HealthDayLog.i(TAG,"currentWSettings change ======>");
            }

        }
    }


}
