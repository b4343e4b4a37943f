/*
 * Folds a time-ordered run of heart-rate records into hourly, daily and monthly averages and
 * writes them back through HealthControl.updateHrByDataHr. init seeds the totals from a record.
 * compute adds each next record and, when its hour, day or month differs from the previous one,
 * writes the finished averages onto the last record id of that group. updateLast writes the group
 * still open after the final record.
 */
package com.teldatix.guardiancloud.model;

import android.util.Log;

import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.DataHr;
import com.teldatix.guardiancloud.healthdb.HealthControl;

import java.util.Calendar;

public class ComputeHrAvr {
	public DataHr mDataHr;
	
	public long id;
	
	public long dateTime;
	
	public int totalHour=0;
	public int totalDay=0;
	public int totalMonth=0;
	/**
	 * Counts start at 1 and are only incremented or reset to 1, so the divisions never divide by
	 * zero.
	 */
	public int countHour=0;
	public int countDay=0;
	public int countMonth=0;
	
	public ComputeHrAvr(DataHr mDataHr){
		init(mDataHr);
	}
	
	public void init(DataHr mDataHr){
		this.mDataHr = mDataHr;
		this.id = mDataHr.id;
		this.countHour = 1;
		this.countDay  = 1;
		this.countMonth  = 1;
		// A non-zero stored average is taken as the starting total, so an already averaged record
		// counts once with that value; otherwise its raw hrvalue is used.
		if(mDataHr.avrhour == 0)
			this.totalHour = mDataHr.hrvalue;
		else
			this.totalHour = mDataHr.avrhour;
		
		if(mDataHr.avrday == 0)
			this.totalDay  = mDataHr.hrvalue;
		else
			this.totalDay = mDataHr.avrday;
		
		if(mDataHr.avrmonth == 0)
			this.totalMonth = mDataHr.hrvalue;
		else
			this.totalMonth = mDataHr.avrmonth;
		this.dateTime = mDataHr.getDatetime();
		Log.i("avhr","init id="+this.id+", heartbeat="+mDataHr.hrvalue+", dateTime="+Util.getSyncDateTime(this.dateTime));
	}
	public void updateLast(){
		HealthControl.getInstance().updateHrByDataHr(this.id, 
				this.totalHour / this.countHour,
				this.totalDay / this.countDay,
				this.totalMonth / this.countMonth);
	}
	
	public void compute(DataHr cDataHr){
		Log.i("avhr","compute id="+this.id+", nextId="+cDataHr.id+", heartbeat="+cDataHr.hrvalue+", dateTime="+Util.getSyncDateTime(cDataHr.datetime));
		Calendar preCalendar = Calendar.getInstance();
    	preCalendar.setTimeInMillis(this.dateTime); 
    	
    	Calendar curCalendar= Calendar.getInstance();
	    curCalendar.setTimeInMillis(cDataHr.getDatetime()); 
    	
	    // Only the month field is compared, not the year. A month change writes all three averages
	    // and restarts from the new record; a day change writes hour and day with month 0; an hour
	    // change writes only the hour, with 0 for the others.
	    if(preCalendar.get(Calendar.MONTH) != curCalendar.get(Calendar.MONTH)){
	    	HealthControl.getInstance().updateHrByDataHr(this.id, 
					this.totalHour / this.countHour,
					this.totalDay / this.countDay,
					this.totalMonth / this.countMonth);
	    	Log.i("avhr","MA<>MB id="+this.id+", avrHour="+(this.totalHour / this.countHour)+", avrDay="+(this.totalDay / this.countDay)+", avrMonth="+(this.totalMonth / this.countMonth)+", dateTime="+Util.getSyncDateTime(cDataHr.datetime));
	    	this.init(cDataHr);
	    	
    	}else{
    		this.totalMonth += cDataHr.hrvalue;
    		this.countMonth++;
    		if(preCalendar.get(Calendar.DAY_OF_MONTH) != curCalendar.get(Calendar.DAY_OF_MONTH)){
    			HealthControl.getInstance().updateHrByDataHr(this.id, 
    					this.totalHour / this.countHour,
    					this.totalDay / this.countDay,
    					0);
    			Log.i("avhr","DA<>DB id="+this.id+", avrHour="+(this.totalHour / this.countHour)+", avrDay="+(this.totalDay / this.countDay)+", avrMonth="+(0)+", dateTime="+Util.getSyncDateTime(cDataHr.datetime));
    			
    			this.id = cDataHr.id;
    			
    			this.countHour = 1;
    			this.countDay  = 1;
    			if(cDataHr.avrhour == 0)
    				this.totalHour = cDataHr.hrvalue;
    			else
    				this.totalHour = cDataHr.avrhour;
    			
    			if(cDataHr.avrday == 0)
    				this.totalDay = cDataHr.hrvalue;
    			else
    				this.totalDay = cDataHr.avrday;
    			this.dateTime = cDataHr.getDatetime();
    		}else{
    			this.totalDay  += cDataHr.hrvalue;
    			this.countDay++;
    			if(preCalendar.get(Calendar.HOUR_OF_DAY) != curCalendar.get(Calendar.HOUR_OF_DAY)){
        			HealthControl.getInstance().updateHrByDataHr(this.id, 
        					this.totalHour / this.countHour,
        					0,
        					0);
        			Log.i("avhr","HA<>HB id="+this.id+", avrHour="+(this.totalHour / this.countHour)+", avrDay="+(0)+", avrMonth="+(0)+", dateTime="+Util.getSyncDateTime(cDataHr.datetime));
        			
        			this.id = cDataHr.id;
        			
        			this.countHour = 1;
        			if(cDataHr.avrhour == 0)
        				this.totalHour = cDataHr.hrvalue;
        			else
        				this.totalHour = cDataHr.avrhour;
        			
        			this.dateTime = cDataHr.getDatetime();
	    		}else{
	    			// Same hour: id advances to the newest record, so the write at the next
	    			// boundary lands on the last record of the group. Example with all stored
	    			// averages 0: readings 70 at 10:05, 80 at 10:40 and 90 at 11:10 on one day
	    			// write hour average 75, day 0 and month 0 onto the 10:40 record.
	    			this.id = cDataHr.id;
	    			this.totalHour += cDataHr.hrvalue;
	    			this.countHour++;
	    			this.dateTime = cDataHr.getDatetime();
	    		}
    		}
    	}
	}
}
