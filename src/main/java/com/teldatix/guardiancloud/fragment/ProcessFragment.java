/*
 * Shows a calendar to-do view for the member held in HealthMonitorActivity's static mMemberBean.
 * The view is bound to that member and its list is invalidated when it is created, and again each
 * time updateSelectedMem is called after the selection changes.
 */
package com.teldatix.guardiancloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HealthMonitorActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.calendar.CalendarView;

public class ProcessFragment extends Fragment {
	private static final String TAG = "ProcessFragment";
	
	CalendarView mCalendarView;
		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_process, null);
        
        mCalendarView = (CalendarView) v.findViewById(R.id.watch_todolist_calendar_view);
        mCalendarView.setMemberBean(HealthMonitorActivity.mMemberBean);
        mCalendarView.invalidateList();
        
        return v;
    }
	
	/**
	 * mCalendarView is assigned only in onCreateView, so this can be called only after the view
	 * has been created.
	 */
	public void updateSelectedMem(){
		mCalendarView.setMemberBean(HealthMonitorActivity.mMemberBean);
		mCalendarView.invalidateList();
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
