/*
 * Displays the fragment_health_data layout with no logic of its own, and logs its creation and
 * destruction under the tag DataFragment.
 */
package com.teldatix.guardiancloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;

public class ChatFragment extends Fragment {

	private static final String TAG = "DataFragment";
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	  {
	    // Inflates with no parent, so the container's layout parameters are not applied to the
	    // root view.
	    return inflater.inflate(R.layout.fragment_health_data, null);
	  }
	  
	  public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    HealthDayLog.i(TAG, "onCreate ======>");

	   }
	  public void onDestroy()
	  {
	    HealthDayLog.d(TAG, "-->onDestroy");
	    super.onDestroy();
	  }
}
