/*
 * Shows one of four tabbed child fragments inside the manager_content container, and swaps that
 * content each time a button in the RadioGroup is checked. onCreate must run before onCreateView
 * because the tab listener uses the child FragmentManager that onCreate stores. Checking the first
 * tab at the end of onCreateView fires that listener, so the default child is created and
 * committed before the view is returned. updateSelectedMem later passes a member change on to the
 * child of whichever tab is checked.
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
import com.teldatix.guardiancloud.R;

public class HealthManagerFragment extends Fragment {

    private static final String TAG="HealthManagerFragment";

    /** Fragment管理器. */
    private FragmentManager fragmentManager;

    private RadioGroup radioGroup ;

    /**
     * Each field holds the child most recently created for its tab. A field stays null until its
     * tab is first checked, and it gets a new instance each time that tab is checked again.
     */
    RickFragment mRickFragment = null;
    ProgramFragment mProgramFragment = null;
    ProcessFragment mProcessFragment = null;
    EvaluationFragment mEvaluationFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the Fragment
        // machinery adds the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_health_manager, null);
        HealthDayLog.i(TAG,"onCreateView()");

        radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);

        //设置监听事件
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            //checkedID 是被选中按钮的ID
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                HealthDayLog.i(TAG,"=====checkedId======" + checkedId);


                // The transaction comes from the child manager set in onCreate, so children live
                // in this fragment's own back stack and lifecycle.
                FragmentTransaction fragmen = fragmentManager.beginTransaction();
                // Each check builds a fresh instance instead of reusing the stored one, so a
                // revisited tab starts from new state. An id that matches no tab commits an empty
                // transaction.
                if (checkedId == R.id.radiobtn_tab_rick) {
                    mRickFragment = new RickFragment();
                    fragmen.replace(R.id.manager_content,
                            mRickFragment);
                }else if (checkedId == R.id.radiobtn_tab_program) {
                    mProgramFragment = new ProgramFragment();
                    fragmen.replace(R.id.manager_content,
                            mProgramFragment);
                }else if (checkedId == R.id.radiobtn_tab_process) {
                    mProcessFragment = new ProcessFragment();
                    fragmen.replace(R.id.manager_content,
                            mProcessFragment);
                }else if (checkedId == R.id.radiobtn_tab_evaluation) {
                    mEvaluationFragment = new EvaluationFragment();
                    fragmen.replace(R.id.manager_content,
                            mEvaluationFragment);
                }
                // 注意最后别忘commit一下
                fragmen.commit();

            }
        });
        //默认选择第一个选项卡
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_rick);
        // setChecked on a group member calls the listener registered above at once. The listener
        // therefore has to be set before this line, or no child would be shown at first.
        radioButton.setChecked(true);

        return view;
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
    }

    /**
     * Only the child of the currently checked tab is told about the member change. Other tabs get
     * fresh state anyway, because they are rebuilt when they are next checked.
     */
    public void updateSelectedMem(){

        // Skipped while the fragment is not visible, for example before its view exists or while
        // it is hidden.
        if(isVisible()){
            int checkId = radioGroup.getCheckedRadioButtonId();
            if (checkId == R.id.radiobtn_tab_rick) {
                mRickFragment.updateSelectedMem();
            }else if (checkId == R.id.radiobtn_tab_program) {
                mProgramFragment.updateSelectedMem();
            }else if (checkId == R.id.radiobtn_tab_process) {
                mProcessFragment.updateSelectedMem();
            }else if (checkId == R.id.radiobtn_tab_evaluation) {
                mEvaluationFragment.updateSelectedMem();
            }

        }
    }

}
