/*
 * Shows the fragment_health_data layout and only logs onCreate and onDestroy; it holds no state
 * and reads no data.
 */
package com.teldatix.guardiancloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;

public class EvaluationFragment extends Fragment{
	private static final String TAG = "DataFragment";
	
	/**
	 * Empty, so selecting another member leaves this fragment unchanged.
	 */
	public void updateSelectedMem(){
    	
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_health_data, null);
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
}
