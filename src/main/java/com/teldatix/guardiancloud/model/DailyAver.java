/*
 * Averages float values that fall in one clock hour, anchored at half past that hour.
 */
package com.teldatix.guardiancloud.model;

import java.util.Calendar;

public class DailyAver {
	public int    count;
	public float  value;
	
	public long datetime;
	
	public DailyAver(float avalue, long tDT){
		this.count = 1;
		this.value = avalue;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(tDT); 
		calendar.set(Calendar.MINUTE, 30);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		this.datetime = calendar.getTimeInMillis(); 
	}

	public void addValue(float avalue){
		this.value += avalue;
		this.count++;
	}
	
	public float getAver(){
		return this.value / this.count;
	}
	
	/**
	 * Rejects times more than an hour from the anchor before comparing hour of day; since the
	 * anchor is at minute 30, every time in the same hour is within 30 minutes of it.
	 */
	public boolean isSameHour(long tDT){
		if(Math.abs(this.datetime -tDT) > 60 *60 *1000) return false;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(this.datetime); 
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(tDT);
		
		return calendar.get(Calendar.HOUR_OF_DAY) == cal.get(Calendar.HOUR_OF_DAY);
	}
}
