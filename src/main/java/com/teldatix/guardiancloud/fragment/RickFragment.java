/*
 * Hosts two tabs, diabetes and HBP, and places a child fragment in the risk_content container
 * whenever the radio selection changes. Member-change refreshes are forwarded only to the fragment
 * of the tab that is checked.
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

public class RickFragment extends Fragment {
	private static final String TAG = "DataFragment";
	
	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	
	DiabetesFragment mDiabetesFragment;
	HBPFragment mHBPFragment;
	
	/**
	 * The tab fields are set only by the check listener, so this works only once onCreateView has
	 * run and the checked tab's fragment has been created.
	 */
	public void updateSelectedMem(){
		int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
		if (checkedRadioButtonId == R.id.radiobtn_tab_diabetes) {
			mDiabetesFragment.updateSelectedMem();
		}else if (checkedRadioButtonId == R.id.radiobtn_tab_hbp) {
			mHBPFragment.updateSelectedMem();
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_risk_assessment, null);
	    fragmentManager = getChildFragmentManager();
	    radioGroup = (RadioGroup) v.findViewById(R.id.rg_tab);
	    
	    // Each check builds a new child fragment, replaces the previous one and stores it in the
	    // field, so a tab's state does not carry over when the user switches back to it.
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				HealthDayLog.i(TAG, "=====checkedId======"+checkedId);
	            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (checkedId == R.id.radiobtn_tab_diabetes) {
                	mDiabetesFragment = new DiabetesFragment();
                    fragmentTransaction.replace(R.id.risk_content, mDiabetesFragment);
                } else if (checkedId == R.id.radiobtn_tab_hbp) {
                	mHBPFragment = new HBPFragment();
                    fragmentTransaction.replace(R.id.risk_content, mHBPFragment);
                }
                fragmentTransaction.commit();
			}
		});
	    
		// Because the listener is already attached, checking the diabetes button here fires it,
		// unless the layout has that button checked already; this is how the diabetes tab is shown
		// first and mDiabetesFragment is set.
		RadioButton button = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_diabetes);
        button.setChecked(true);
        
        return v;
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
}
