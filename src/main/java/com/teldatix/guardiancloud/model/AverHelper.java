/*
 * Accumulates two running sums over readings that fall in one clock hour, day or month and reports
 * their averages. The constructor fixes the bucket from the first reading's time, and later times
 * can be tested with isSameTime before being added with addValue.
 */
package com.teldatix.guardiancloud.model;

import java.util.Calendar;

public class AverHelper {
	public static final int SAME_HOUR = 1;
	public static final int SAME_DAY =2;
	public static final int SAME_MONTH =3;
	
	public int    count;
	public double value_1;
	public double value_2;
	
	public int  curIndex;
	public long startDatetime;
	public long endDatetime;
	/**
	 * The bucket is [startDatetime, endDatetime) in the default time zone: SAME_HOUR at 14:37
	 * gives 14:00 to 15:00 and curIndex 14; SAME_MONTH gives curIndex 1 to 12 since Calendar.MONTH
	 * counts from 0. Any other sameType leaves both bounds at 0, so isSameTime is false for every
	 * time.
	 */
	public AverHelper(int sameType, double value1,double value2, long tDT){
		this.count = 1;
		this.curIndex = 0;
		
		this.value_1 = value1;
		this.value_2 = value2;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(tDT); 
		
		if(AverHelper.SAME_MONTH == sameType){
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			this.startDatetime = calendar.getTimeInMillis(); 
			this.curIndex = calendar.get(Calendar.MONTH) +1;
			calendar.add(Calendar.MONTH, 1);
			this.endDatetime = calendar.getTimeInMillis(); 
		}else if(AverHelper.SAME_DAY == sameType){
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			this.startDatetime = calendar.getTimeInMillis(); 
			this.curIndex = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			this.endDatetime = calendar.getTimeInMillis(); 
		}else if(AverHelper.SAME_HOUR == sameType){
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			this.startDatetime = calendar.getTimeInMillis();
			this.curIndex = calendar.get(Calendar.HOUR_OF_DAY);
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			this.endDatetime = calendar.getTimeInMillis(); 
		}
		
	}

	public void addValue(double value1,double value2){
		this.value_1 += value1;
		this.value_2 += value2;
		this.count++;
	}
	
	/**
	 * The sum is cast to int before dividing, so the result is whole: sum 7.9 over count 2 gives
	 * 3.0, where getFValue1Aver gives 3.95.
	 */
	public double getValue1Aver(){
		return (int)this.value_1 / this.count;
	}
	public double getFValue1Aver(){
		return (float)this.value_1 /(float) this.count;
	}
	
	public double getValue2Aver(){
		return (int)this.value_2 / this.count;
	}
	
	public long getMidTime(){
		return (this.startDatetime + this.endDatetime) / 2;
	}
	
	public boolean isSameTime(long tDT){
		if(tDT >= this.startDatetime && tDT < this.endDatetime){
			return true;
		}
		return false;
	}
}
