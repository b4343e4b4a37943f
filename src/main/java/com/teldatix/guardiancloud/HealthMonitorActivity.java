/*
 * Hosts a four-tab health screen where a radio group swaps the content area between manager,
 * record, envoy and settings fragments. An action-bar spinner lists family members read from a
 * cursor. init loads the member cursor and finds the row of the health service's current user,
 * initView finds the views, and initData attaches the cursor to the spinner. initListener needs
 * all of that state already set: it wires the listeners and checks the tab named by the INDEX_TYPE
 * extra, which loads the first fragment. Choosing a member stores it in the static mMemberBean and
 * tells the visible manager or record fragment to refresh.
 */
package com.teldatix.guardiancloud;

import android.content.Context;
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
import com.teldatix.guardiancloud.fragment.HealthManagerFragment;
import com.teldatix.guardiancloud.fragment.HealthRecordFragment;
import com.teldatix.guardiancloud.fragment.SettingsFragment;
import com.teldatix.guardiancloud.fragment.SpecialEnvoyFragment;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;

public class HealthMonitorActivity extends com.teldatix.guardiancloud.activity.BaseActivity {

    private ImageView mBtnBack;
    SettingsFragment mSettingsFragment = null;

    HealthManagerFragment mHealthManagerFragment = null;

    HealthRecordFragment mHealthRecordFragment = null;

    SpecialEnvoyFragment mSpecialEnvoyFragment = null;

    Spinner selectSpinner;

    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;

    TextView mABTitle;

    /**
     * Member rows shared by the spinner adapter and the tab listener's visibility check; the
     * cursor stays open for the activity's lifetime and is closed in onDestroy.
     */
    private Cursor mCursor;

    /**
     * Static, so the chosen member is held by the class rather than by one instance; it is set in
     * init and replaced on every spinner selection.
     */
    public static MemberBean mMemberBean;

    private static final String TAG = "HealthMonitorActivity";

    /**
     * Row index of the current user in mCursor, or -1 when there is no current user or no row
     * matches, in which case the spinner keeps its default selection.
     */
    int mSelectPosition = -1;

    /**
     * Tab to open first, from the INDEX_TYPE extra: 0 manager (the default), 1 record, 2 envoy, 3
     * settings; any other value checks no tab and loads no fragment.
     */
    int indexType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.data_monitor_layout);
    }

    @Override
    protected void init() {
        super.init();
        indexType = getIntent().getIntExtra("INDEX_TYPE",0);
        // The position search below reads this cursor, so it must be loaded before the current
        // user is looked up.
        mCursor = HealthControl.getInstance().getMembers();
        HealthDayService mHealthDayService = HealthDayService.getInstance();
        if(null != mHealthDayService){
            mMemberBean = mHealthDayService.getCurrentUser();
            if(mMemberBean != null){
                // Both the service and its current user can be null; either case leaves
                // mSelectPosition at -1.
                mSelectPosition = getSelectPosition(mCursor, mMemberBean.getImei());
            }
        }
    }

    /**
     * Walks rows forward with moveToNext, building a MemberBean for each row and comparing its
     * IMEI with the given one. On a match it returns that row's position, for example 2 when the
     * third row matches. It returns -1 for a null cursor or when no row matches.
     */
    public int getSelectPosition(Cursor cursor,String imei) {
        if(cursor != null) {
            while (cursor.moveToNext()) {
                MemberBean memberBean = new MemberBean(cursor);
                if(memberBean.getImei().equals(imei)){
                    int selectPosition = cursor.getPosition();
                    cursor.moveToFirst();
                    return selectPosition;
                }
            }
        }
        return -1;
    }

    @Override
    protected void initView() {

        View customActionBar = initActionbar(R.layout.custom_actionbar_select_layout);
        //获取自定义Actionbar对象
        mABTitle = (TextView) customActionBar.findViewById(R.id.custom_actionbar_title); //标题内容
        mABTitle.setText(R.string.health_manager);

        mBtnBack = (ImageView) customActionBar.findViewById(R.id.custom_actionbar_back);
        selectSpinner = (Spinner) customActionBar.findViewById(R.id.select_sp);

        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
    }

    /**
     * Spinner adapter that inflates ab_spinner_layout for each row and shows the member's name;
     * the layout's root must be a TextView, because bindView casts the view directly.
     */
    class CursorSpinnerAdapter extends CursorAdapter {
        private LayoutInflater mFactory;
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
            // CursorAdapter has already moved the cursor to the row being bound, so the bean reads
            // that row.
            MemberBean memberBean = new MemberBean(cursor);

            final TextView textView = (TextView) view;
            textView.setText(memberBean.getName());
        }

    }

    @Override
    protected void initData() {
        fragmentManager = getSupportFragmentManager();
        selectSpinner.setAdapter(new CursorSpinnerAdapter(HealthMonitorActivity.this, mCursor));
    }

    @Override
    protected void initListener() {
        super.initListener();
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int positon, long l) {
                HealthDayLog.i(TAG, "onItemSelected===position=" + positon);

                // CursorAdapter.getItem moves the shared cursor to the chosen position and returns
                // it, so the MemberBean is built from that row.
                Cursor cursor = (Cursor)adapterView.getAdapter().getItem(positon);

                mMemberBean = new MemberBean(cursor);

                updateMember();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Set after the listener is attached, so the current user's row can reach onItemSelected
        // and fill mMemberBean; with -1 the spinner keeps its own default.
        if(mSelectPosition >= 0) {
            selectSpinner.setSelection(mSelectPosition);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HealthDayLog.i(TAG,"==radioGroup==onCheckedChanged=checkedId=="+checkedId);
                // Each check builds a fresh fragment and replaces whatever is in R.id.content, so
                // a tab's fragment is not kept across switches.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (checkedId == R.id.radiobtn_tab_manager) {
                    mHealthManagerFragment = new HealthManagerFragment();
                    transaction.replace(R.id.content, mHealthManagerFragment);
                    mABTitle.setText(R.string.health_manager);
                    // Only the manager and record tabs show the member spinner, and only when the
                    // cursor has rows; a null cursor leaves visibility as it was.
                    if(mCursor != null) {
                        if(mCursor.getCount() > 0) {
                            selectSpinner.setVisibility(View.VISIBLE);
                        } else{
                            selectSpinner.setVisibility(View.GONE);
                        }
                    }
                } else if (checkedId == R.id.radiobtn_tab_record) {
                    mHealthRecordFragment = new HealthRecordFragment();
                    transaction.replace(R.id.content, mHealthRecordFragment);
                    mABTitle.setText(R.string.health_record);
                    if(mCursor != null) {
                        if(mCursor.getCount() > 0) {
                            selectSpinner.setVisibility(View.VISIBLE);
                        } else{
                            selectSpinner.setVisibility(View.GONE);
                        }
                    }
                } else if (checkedId == R.id.radiobtn_tab_envoy) {

                    mSpecialEnvoyFragment = new SpecialEnvoyFragment();
                    transaction.replace(R.id.content, mSpecialEnvoyFragment);
                    mABTitle.setText(R.string.special_envoy);
                    // The envoy and settings tabs take no member, so the spinner is hidden.
                    selectSpinner.setVisibility(View.GONE);
                } else if (checkedId == R.id.radiobtn_tab_mine) {
                    mSettingsFragment = new SettingsFragment();
                    transaction.replace(R.id.content, mSettingsFragment);
                    mABTitle.setText(R.string.settings);
                    selectSpinner.setVisibility(View.GONE);
                }
                transaction.commit();
            }
        });
        // Checking a button fires onCheckedChanged above, which commits the first fragment; that
        // listener must be registered before this switch, or no fragment would load.
        switch(indexType){
            case 0:
                ((RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_manager)).setChecked(true);
                break;
            case 1:
                ((RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_record)).setChecked(true);
                break;
            case 2:
                ((RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_envoy)).setChecked(true);
                break;
            case 3:
                ((RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_mine)).setChecked(true);
                break;
        }
    }

    /**
     * Reads the checked tab to decide which fragment to refresh. The envoy and settings tabs
     * ignore member changes, and a fragment that is still null because its tab was never opened is
     * skipped.
     */
    public void updateMember() {
        int checkedId = radioGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.radiobtn_tab_manager) {
            if( mHealthManagerFragment != null) {
                mHealthManagerFragment.updateSelectedMem();
            }
        } else if (checkedId == R.id.radiobtn_tab_record) {
            if(mHealthRecordFragment != null) {
                mHealthRecordFragment.updateMember();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mCursor != null){
            mCursor.close();
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

}
