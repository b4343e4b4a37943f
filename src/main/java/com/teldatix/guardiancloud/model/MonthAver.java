/*
 * Keeps two running sums for one calendar month so their averages can be read back: the
 * constructor takes the first pair of values and a timestamp and fixes the month's bounds from it,
 * then callers use isSameMonth to decide whether a later pair goes into addValue or needs a new
 * instance.
 */
package com.teldatix.guardiancloud.model;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class MonthAver {
	public int curMonth = 0;
	
	public long startDatetime;
	public long endDatetime;
	
	/**
	 * Starts at 1 because the constructor already counted the first pair.
	 */
	public int count = 1;
	public double value_1;
	public double value_2;

	public MonthAver(double aver1, double aver2, long datetime) {
		
		value_1 = aver1;
		value_2 = aver2;
		
		Calendar mycal = Calendar.getInstance();
		mycal.setTimeInMillis(datetime);
		//定位到当月1日零点
		mycal.set(Calendar.DAY_OF_MONTH, 1);
		mycal.set(Calendar.HOUR_OF_DAY, 0);
		mycal.set(Calendar.MINUTE, 0);
		mycal.set(Calendar.SECOND, 0);
		mycal.set(Calendar.MILLISECOND, 0);
		startDatetime = mycal.getTimeInMillis();
		
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		curMonth = mycal.get(Calendar.MONTH)+1;
				
		// December rolls into January of the next year, so endDatetime is always the first instant
		// of the following month.
		mycal.add(Calendar.MONTH, 1);
		endDatetime = mycal.getTimeInMillis();
		Log.i("TAG", "=datetime="+datetime + "=startDatetime="+ new Date(startDatetime) + "=endDatetime="+ new Date(endDatetime));
		

	}
	public void addValue(double value_1_new, double value_2_new) {
		
		value_1 += value_1_new;
		value_2 += value_2_new;
		count ++;
		
	}
	
	public double getValue1Aver() {
		// The sum is cast to int first, so the division is between integers: sum 7.9 over count 2
		// gives 3.0.
		return (int)value_1 / count;
	}

	public double getValue2Aver() {
		return (int)value_2 / count;
	}

	public boolean isSameMonth(long value_date) {
		
		// Half-open range: the first millisecond of the next month is already outside.
		if(value_date >= startDatetime && value_date < endDatetime){
			return true;
		}else{
			return false;
		}
		
	}


}
