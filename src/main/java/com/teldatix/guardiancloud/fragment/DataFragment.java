/*
 * Shows a fixed layout and logs its create and destroy events; it holds no state and reads no
 * data.
 */
package com.teldatix.guardiancloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;

public class DataFragment extends Fragment{
	
	private static final String TAG= "DataFragment";
	


	public DataFragment(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null root means layout parameters from the XML root element are not applied when the
		// view is added to the container.
		View view = inflater.inflate(R.layout.fragment_health_data, null);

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

}
