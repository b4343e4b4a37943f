/*
 * Shows a member's average blood pressure over the last month and an assessment level from 0 to 5
 * on two chart views. updateChart queries stored readings for the member's did that are newer than
 * one month ago, averages the systolic and diastolic values, and maps the averages to a level. It
 * runs when the view is created and when updateSelectedMem reports a new selection. When there is
 * no member or no readings, both averages and the level are set to 0.
 */
package com.teldatix.guardiancloud.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatix.custom.view.AssessChart;
import com.teldatix.custom.view.BpChart;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HealthMonitorActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;

import java.util.Calendar;

public class HBPFragment extends Fragment{
	private static final String TAG = "DataFragment";
	AssessChart mAssessChart;
	BpChart mBpChart;
	
	/**
	 * Recomputes from the shared selected member; the charts must already be bound by
	 * onCreateView.
	 */
	public void updateSelectedMem(){
		updateChart(HealthMonitorActivity.mMemberBean);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hbp, null);
		mAssessChart = (AssessChart)rootView.findViewById(R.id.assess_chart);
		mBpChart = (BpChart)rootView.findViewById(R.id.hbp_chart);
		updateChart(HealthMonitorActivity.mMemberBean);
		return rootView;
	}
	
	public void updateChart(MemberBean memberBean){
		if(memberBean == null){
			mBpChart.setAverageDias(0);
			mBpChart.setAverageSys(0);
			mAssessChart.setCurLevel(0);
			return;
		}
		
		// Average the readings of the last month
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		
		// datetime is compared in epoch milliseconds, so only readings later than this moment one
		// month back are counted.
		String whereStr = "did=" + memberBean.getDid() + " and datetime>" + cal.getTimeInMillis();
		Cursor dataCursor = HealthControl.getInstance().quireBloodpByDevId(whereStr);
		int len = 0;
		int avgSys = 0;
		int avgDias = 0;
		if(dataCursor != null){				
			while(dataCursor.moveToNext()){
				int sys = dataCursor.getInt(dataCursor.getColumnIndex("sbp"));
				int dias =  dataCursor.getInt(dataCursor.getColumnIndex("dbp"));
				
				avgDias += dias;
				avgSys += sys;
				len++;
			}
			// The cursor is closed here after the totals are summed.
			dataCursor.close();
		}
		
		if(len > 0){
			// Integer division truncates; for example, systolic readings of 135 and 140 average to
			// 137.
			avgDias = avgDias/len;
			avgSys = avgSys/len;
			
			mBpChart.setAverageDias(avgDias);
			mBpChart.setAverageSys(avgSys);
			
			// The bands are tested in order, and the first band where both averages fall below its
			// limits wins. For example, 102/145 fails the first band on diastolic and lands in
			// level 2.
			if(avgDias < 100 && avgSys < 140){
				mAssessChart.setCurLevel(1);
			}else if(avgDias < 105 && avgSys < 150){
				mAssessChart.setCurLevel(2);
			}else if(avgDias < 110 && avgSys < 155){
				mAssessChart.setCurLevel(3);
			}else if(avgDias < 120 && avgSys < 170){
				mAssessChart.setCurLevel(4);
			}else if(avgDias < 200 && avgSys < 250){
				mAssessChart.setCurLevel(5);
			}
		}else{
			// With no readings in the window the charts reset to 0, so the previous member's
			// figures do not remain.
			mBpChart.setAverageDias(0);
			mBpChart.setAverageSys(0);
			mAssessChart.setCurLevel(0);
		}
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
