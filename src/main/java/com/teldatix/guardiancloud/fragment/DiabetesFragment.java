/*
 * Shows the selected member's blood glucose readings from the past month as three bar averages and
 * an assessment level from 0 to 5. onCreateView finds both charts and then calls updateChart with
 * the member held in HealthMonitorActivity, and updateSelectedMem repeats that call later.
 * updateChart reads the meal windows from preferences and queries readings by the member's did. It
 * puts each reading in one of three groups, by its type column or, when untyped, by its time
 * against the meal windows, and then averages each group. The cursor is kept in a field so
 * onDestroy can close it too.
 */
package com.teldatix.guardiancloud.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatix.custom.view.AssessChart;
import com.teldatix.custom.view.DiabetesChart;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HealthMonitorActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;

import java.util.Calendar;

public class DiabetesFragment extends Fragment{
	private static final String TAG = "DataFragment";
    /**
     * Holds the latest query result; updateChart closes it after reading, and onDestroy closes it
     * again if it is not null.
     */
    Cursor mCursor;
    DiabetesChart mDiabetesChart;
    AssessChart mAssessChart;
    
    /**
     * Call only after onCreateView has set both chart fields, because updateChart uses them on
     * every path, including the null-member one.
     */
    public void updateSelectedMem(){
    	updateChart(HealthMonitorActivity.mMemberBean);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_diabetes, null);
		mDiabetesChart = (DiabetesChart) rootView.findViewById(R.id.diabetes_chart);
		mAssessChart = (AssessChart) rootView.findViewById(R.id.assess_chart);
		updateChart(HealthMonitorActivity.mMemberBean);
		return rootView;
	}
	
	public void updateChart(MemberBean memBean){
		// With no member selected, all bars and the level drop to 0 and no query runs.
		if(memBean == null){
			mDiabetesChart.setBar1Height(0);
			mDiabetesChart.setBar2Height(0);
			mDiabetesChart.setBar3Height(0);
			mAssessChart.setCurLevel(0);
			return;
		}
		
		String breakfastTime = Util.getPrefKeyValue("BREAKFAST_TIME", "06:00~08:00");
		String lunchTime = Util.getPrefKeyValue("LUNCH_TIME", "12:00~14:00");
		String dinnerTime = Util.getPrefKeyValue("DINNER_TIME", "18:00~20:00");
		// A null or empty stored value falls back to the same default passed to getPrefKeyValue.
		if(breakfastTime == null || breakfastTime.length() <= 0){
			breakfastTime = "06:00~08:00";
		}
		if(lunchTime == null || lunchTime.length() <= 0){
			lunchTime = "12:00~14:00";
		}
		if(dinnerTime == null || dinnerTime.length() <= 0){
			dinnerTime = "18:00~20:00";
		}
		// Meal windows are stored as "HH:mm~HH:mm"
		int breakfastBeginHour = Integer.parseInt(breakfastTime.substring(0, 2));
		// Fixed offsets are read, so "06:00~08:00" gives 6, 0, 8, 0; a shorter or non-numeric
		// value makes substring or parseInt throw.
		int breakfastBeginMin = Integer.parseInt(breakfastTime.substring(3, 5));
		int breakfastEndHour = Integer.parseInt(breakfastTime.substring(6, 8));
		int breakfastEndMin = Integer.parseInt(breakfastTime.substring(9, 11));	
		int lunchBeginHour = Integer.parseInt(lunchTime.substring(0, 2));
		int lunchBeginMin = Integer.parseInt(lunchTime.substring(3, 5));
		int lunchEndHour = Integer.parseInt(lunchTime.substring(6, 8));
		int lunchEndMin = Integer.parseInt(lunchTime.substring(9, 11));	
		int dinnerBeginHour = Integer.parseInt(dinnerTime.substring(0, 2));
		int dinnerBeginMin = Integer.parseInt(dinnerTime.substring(3, 5));
		int dinnerEndHour = Integer.parseInt(dinnerTime.substring(6, 8));
		int dinnerEndMin = Integer.parseInt(dinnerTime.substring(9, 11));	
		
		Calendar calendar = Calendar.getInstance();
		// The cutoff is one month before now, and the query keeps only readings after it, compared
		// in milliseconds.
		calendar.add(Calendar.MONTH, -1);
		
		int type1Count = 0;
		int type2Count = 0;
		int type3Count = 0;
		float type1GluSum = 0;
		float type2GluSum = 0;
		float type3GluSum = 0;
		float type1AvgGlu = 0;
		float type2AvgGlu = 0;
		float type3AvgGlu = 0;
		
		String selection = "did=" + memBean.getDid() + " and datetime>" + calendar.getTimeInMillis();
		mCursor = HealthControl.getInstance().quireBloodgByDevId(selection);
		if(mCursor != null){
			while (mCursor.moveToNext()) {
				float gluValue = mCursor.getFloat(mCursor.getColumnIndex("gluvalue"));
				long datetime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
				int type = mCursor.getInt(mCursor.getColumnIndex("type"));
				// Types 1, 2 and 3 are taken as stored; any other value falls to the time-based
				// branch.
				if(type == 1){
					type1GluSum += gluValue;
					type1Count ++;
				}else if(type == 2){
					type2GluSum += gluValue;
					type2Count ++;
				}else if(type == 3){
					type3GluSum += gluValue;
					type3Count ++;
				}else{
					// Untyped readings are classified by their time relative to the meal windows of that day
					Calendar timeCal = Calendar.getInstance();
					// Only hour and minute are overwritten, so each window keeps the reading's
					// date and also its seconds and milliseconds.
					timeCal.setTimeInMillis(datetime);
					timeCal.set(Calendar.HOUR_OF_DAY, breakfastBeginHour);
					timeCal.set(Calendar.MINUTE, breakfastBeginMin);
					long breakfastBeginTime = timeCal.getTimeInMillis();
					timeCal.set(Calendar.HOUR_OF_DAY, breakfastEndHour);
					timeCal.set(Calendar.MINUTE, breakfastEndMin);
					long breakfastEndTime = timeCal.getTimeInMillis();
					timeCal.set(Calendar.HOUR_OF_DAY, lunchBeginHour);
					timeCal.set(Calendar.MINUTE, lunchBeginMin);
					long lunchBeginTime = timeCal.getTimeInMillis();
					timeCal.set(Calendar.HOUR_OF_DAY, lunchEndHour);
					timeCal.set(Calendar.MINUTE, lunchEndMin);
					long lunchEndTime = timeCal.getTimeInMillis();
					timeCal.set(Calendar.HOUR_OF_DAY, dinnerBeginHour);
					timeCal.set(Calendar.MINUTE, dinnerBeginMin);
					long dinnerBeginTime = timeCal.getTimeInMillis();
					timeCal.set(Calendar.HOUR_OF_DAY, dinnerEndHour);
					timeCal.set(Calendar.MINUTE, dinnerEndMin);
					long dinnerEndTime = timeCal.getTimeInMillis();
					
					// Group 1 is the 3 hours before breakfast start or the 2 hours before lunch or
					// dinner start. With the defaults, a 10:30 reading falls in 10:00 to 12:00 and
					// lands here. Earlier branches win where windows overlap.
					if((datetime >= (breakfastBeginTime - 3 * 60 * 60 * 1000) && datetime < breakfastBeginTime) || 
							(datetime >= (lunchBeginTime - 2 * 60 * 60 * 1000) && datetime < lunchBeginTime) ||
							(datetime >= (dinnerBeginTime - 2 * 60 * 60 * 1000) && datetime < dinnerBeginTime)){
						type1GluSum += gluValue;
						type1Count ++;
					} else if((datetime >= breakfastBeginTime && datetime < (breakfastEndTime + 1 * 60 * 60 * 1000)) || 
							(datetime >= lunchBeginTime && datetime < (lunchEndTime + 1 * 60 * 60 * 1000)) ||
							(datetime >= dinnerBeginTime && datetime < (dinnerEndTime + 1 * 60 * 60 * 1000))){
						type2GluSum += gluValue;
						type2Count ++;
					}else{
						type3GluSum += gluValue;
						type3Count ++;
					}
				}	
			}
			mCursor.close();
		}
		
		// An empty group averages to 0 rather than dividing by zero.
		if(type1Count > 0){
			type1AvgGlu = type1GluSum / type1Count;
			mDiabetesChart.setBar1Height(type1AvgGlu);
		}else{
			type1AvgGlu = 0;
			mDiabetesChart.setBar1Height(0);
		}
		if(type2Count > 0){
			type2AvgGlu = type2GluSum / type2Count;
			mDiabetesChart.setBar2Height(type2AvgGlu);
		}else{
			type2AvgGlu = 0;
			mDiabetesChart.setBar2Height(0);
		}
		if(type3Count > 0){
			type3AvgGlu = type3GluSum / type3Count;
			mDiabetesChart.setBar3Height(type3AvgGlu);
		}else{
			type3AvgGlu = 0;
			mDiabetesChart.setBar3Height(0);
		}
		
		// Level 0 only when no reading was found; otherwise the first band that all three averages
		// fall under wins, and an empty group's 0 passes every band. For averages 6.5, 11.5 and
		// 10.0, band 1 fails on 11.5 and band 2 passes, giving level 2.
		if(type1Count > 0 || type2Count > 0 || type3Count > 0){
			if(type1AvgGlu < 7.0f && type2AvgGlu < 11.1 && type3AvgGlu < 11.1){
				mAssessChart.setCurLevel(1);
			}else if(type1AvgGlu < 7.0f && type2AvgGlu < 12.1 && type3AvgGlu < 12.1){
				mAssessChart.setCurLevel(2);
			}else if(type1AvgGlu < 8.0f && type2AvgGlu < 13.1 && type3AvgGlu < 13.1){
				mAssessChart.setCurLevel(3);
			}else if(type1AvgGlu < 9.0f && type2AvgGlu < 14.1 && type3AvgGlu < 14.1){
				mAssessChart.setCurLevel(4);
			}else{
				mAssessChart.setCurLevel(5);
			}
		}else{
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
		// After a query, updateChart has already closed this cursor, so this repeats that close.
		if(mCursor != null)
			mCursor.close();
	}
}
