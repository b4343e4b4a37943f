/*
 * Hosts four tabs of member information in a radio group and shows the chosen tab as a child
 * fragment in basic_info_content. Each tab change builds a new child and replaces the current one
 * through the child FragmentManager. The new child is also stored in its field, so
 * updateSelectedMem can pass a changed member selection to the tab on display. The listener is
 * attached before the first tab is checked, so a state change caused by that check loads the first
 * child through the same path.
 */
package com.teldatix.guardiancloud.fragment;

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

public class BasicInfoFragment extends Fragment {
    private static final String TAG = "BasicInfoFragment";
    /**
     * Set in onCreate, which runs before onCreateView, so it is ready when onCreateView checks the
     * first tab.
     */
    private FragmentManager fragmentManager;
    /**
     * Each of these four fields holds the newest child built for its tab and is replaced on every
     * switch to that tab.
     */
    BasicSituationFragment mBasicSituationFragment;
    PersonalHistoryFragment mPersonalHistoryFragment;
    FamilyHistoryFragment mFamilyHistoryFragment;
    LivingHabitsFragment mLivingHabitsFragment;

    /**
     * Forwards a member change only to the child of the checked tab; a tab whose child has not
     * been built yet is skipped. isVisible is false before onCreateView, so radioGroup is set
     * whenever this gets past the check. Only the basic situation child is given
     * HealthMonitorActivity.mMemberBean as an argument.
     */
    public void updateSelectedMem() {
        if (!isVisible()) {
            return;
        }
        int viewId = radioGroup.getCheckedRadioButtonId();
        if (viewId == R.id.radiobtn_tab_basic_situation) {
            if (mBasicSituationFragment != null) {
                mBasicSituationFragment.updateSelectedMem(HealthMonitorActivity.mMemberBean);
            }
        } else if (viewId == R.id.radiobtn_tab_personal_history) {
            if (mPersonalHistoryFragment != null) {
                mPersonalHistoryFragment.updateSelectedMem();
            }
        } else if (viewId == R.id.radiobtn_tab_family_history) {
            if (mFamilyHistoryFragment != null) {
                mFamilyHistoryFragment.updateSelectedMem();
            }
        }else if (viewId == R.id.radiobtn_tab_living_habits) {
            if (mLivingHabitsFragment != null) {
                mLivingHabitsFragment.updateSelectedMem();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflaterx, ViewGroup container, Bundle savedInstanceState) {
        HealthDayLog.i(TAG, "onCreateView");
        View view = inflaterx.inflate(R.layout.fragment_basic_info, null);
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (checkedId == R.id.radiobtn_tab_basic_situation) {
                    // The member bean is read when the tab is switched, so a later change reaches
                    // this child only through updateSelectedMem.
                    mBasicSituationFragment = new BasicSituationFragment(HealthMonitorActivity.mMemberBean);
                    transaction.replace(R.id.basic_info_content, mBasicSituationFragment);
                } else if (checkedId == R.id.radiobtn_tab_personal_history) {
                    mPersonalHistoryFragment = new PersonalHistoryFragment();
                    transaction.replace(R.id.basic_info_content, mPersonalHistoryFragment);
                } else if (checkedId == R.id.radiobtn_tab_family_history) {
                    mFamilyHistoryFragment = new FamilyHistoryFragment();
                    transaction.replace(R.id.basic_info_content, mFamilyHistoryFragment);
                }else if (checkedId == R.id.radiobtn_tab_living_habits) {
                    mLivingHabitsFragment = new LivingHabitsFragment();
                    transaction.replace(R.id.basic_info_content, mLivingHabitsFragment);
                }
                // A checkedId that matches no tab, such as -1 after the group is cleared, commits
                // an empty transaction.
                transaction.commit();
            } catch (Exception e) {
                HealthDayLog.e(TAG, "onCreateView ====e==>" + e.toString());
            }
        });
        RadioButton rb = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_basic_situation);
        rb.setChecked(true);
        return view;
    }

    /**
     * Assigned in onCreateView and read by updateSelectedMem.
     */
    private RadioGroup radioGroup;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        HealthDayLog.i(TAG, "onResume ======>");
        // Read again on resume, so tab switches use this fragment's current child manager.
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
    }

}
