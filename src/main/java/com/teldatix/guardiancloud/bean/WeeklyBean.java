package com.teldatix.guardiancloud.bean;

import java.util.Calendar;

/**
 * The bean of the weekly report
 */
public class WeeklyBean {
	/**
	 * The week of the year
	 */
	private int week;
	/**
	 * The average number of blood pressure measurement
	 */
	private int bpavg;
	/**
	 * The blood pressure index data
	 */
	private String bpindex;
	/**
	 * Blood pressure measurement frequency
	 */
	private int bpfreq;
	/**
	 * The maximum number of blood pressure measurement
	 */
	private int bpmax;
	/**
	 * The minimum value of blood pressure measurement
	 */
	private int bpmin;
	/**
	 * The number of blood pressure abnormal reading
	 */
	private int bpwarn;
	/**
	 * The deep sleep percentage
	 */
	private double deepsleep;
	/**
	 * These are advice text fields; the fourth is spelled dotadvice4, so its bean property name is
	 * dotadvice4, not doctadvice4.
	 */
	private String doctadvice1;
	private String doctadvice2;
	private String doctadvice3;
	private String doctadvice5;
	private String doctadvice6;
	private String dotadvice4;
	/**
	 * Energy consumption
	 */
	private int energy;
	/**
	 * The number of range ring alarms
	 */
	private int fencealert;
	/**
	 * The health index data
	 */
	private String healthindex;
	/**
	 * Health condition
	 */
	private int healthlevel;
	/**
	 * The number of high blood pressure abnormal reading
	 */
	private int highabnormal;
	/**
	 * The number of excessive alarm heart rate
	 */
	private int highhrwarn;
	/**
	 * The heart rate average
	 */
	private int hravg;
	/**
	 * The heart rate index data
	 */
	private String hrindex;
	/**
	 * The maximum heart rate
	 */
	private int hrmax;
	/**
	 * The number of heart rate measurements
	 */
	private int hrmeasure;
	/**
	 * The minimum heart rate
	 */
	private int hrmin;
	/**
	 * The number of heart rate alarm
	 */
	private int hrwarn;
	/**
	 * The location index data
	 */
	private String locindex;
	/**
	 * The number of location
	 */
	private int loctimes;
	/**
	 * The number of low blood pressure abnormal reading 
	 */
	private int lowabnormal;
	/**
	 * The number of low alarm heart rate
	 */
	private int lowhrwarn;
	/**
	 * The out of range number
	 */
	private int outfence;
	private int range;
	/**
	 * The shallow sleep percentage 
	 */
	private double shallowsleep;
	/**
	 * The sleep average
	 */
	private int sleepavg;
	/**
	 * The sleep index data
	 */
	private String sleepindex;
	/**
	 * The sleep measurement number
	 */
	private int sleepmeasure;
	/**
	 * The sleep quality index score
	 */
	private int sleepquality;
	/**
	 * The sport index data
	 */
	private String sportindex;
	/**
	 * The maximum step number
	 */
	private int stepmax;
	/**
	 * The minimum step number
	 */
	private int stepmin;
	/**
	 * The walk numbers
	 */
	private int walk;
	/**
	 * The percentage of walking average number
	 */
	private double walkcmpl;
	/**
	 * The year
	 */
	private int year;

	public int getBpavg() {
		return bpavg;
	}

	public void setBpavg(int bpavg) {
		this.bpavg = bpavg;
	}

	public int getBpfreq() {
		return bpfreq;
	}

	public void setBpfreq(int bpfreq) {
		this.bpfreq = bpfreq;
	}

	public String getBpindex() {
		return bpindex;
	}

	public void setBpindex(String bpindex) {
		this.bpindex = bpindex;
	}

	public int getBpmax() {
		return bpmax;
	}

	public void setBpmax(int bpmax) {
		this.bpmax = bpmax;
	}

	public int getBpmin() {
		return bpmin;
	}

	public void setBpmin(int bpmin) {
		this.bpmin = bpmin;
	}

	public int getBpwarn() {
		return bpwarn;
	}

	public void setBpwarn(int bpwarn) {
		this.bpwarn = bpwarn;
	}

	public double getDeepsleep() {
		return deepsleep;
	}

	public void setDeepsleep(double deepsleep) {
		this.deepsleep = deepsleep;
	}

	public String getDoctadvice1() {
		return doctadvice1;
	}

	public void setDoctadvice1(String doctadvice1) {
		this.doctadvice1 = doctadvice1;
	}

	public String getDoctadvice2() {
		return doctadvice2;
	}

	public void setDoctadvice2(String doctadvice2) {
		this.doctadvice2 = doctadvice2;
	}

	public String getDoctadvice3() {
		return doctadvice3;
	}

	public void setDoctadvice3(String doctadvice3) {
		this.doctadvice3 = doctadvice3;
	}

	public String getDoctadvice5() {
		return doctadvice5;
	}

	public void setDoctadvice5(String doctadvice5) {
		this.doctadvice5 = doctadvice5;
	}

	public String getDoctadvice6() {
		return doctadvice6;
	}

	public void setDoctadvice6(String doctadvice6) {
		this.doctadvice6 = doctadvice6;
	}

	public String getDotadvice4() {
		return dotadvice4;
	}

	public void setDotadvice4(String dotadvice4) {
		this.dotadvice4 = dotadvice4;
	}

	public int getEnergy() {
		return energy;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public int getFencealert() {
		return fencealert;
	}

	public void setFencealert(int fencealert) {
		this.fencealert = fencealert;
	}

	public String getHealthindex() {
		return healthindex;
	}

	public void setHealthindex(String healthindex) {
		this.healthindex = healthindex;
	}

	public int getHealthlevel() {
		return healthlevel;
	}

	public void setHealthlevel(int healthlevel) {
		this.healthlevel = healthlevel;
	}

	public int getHighabnormal() {
		return highabnormal;
	}

	public void setHighabnormal(int highabnormal) {
		this.highabnormal = highabnormal;
	}

	public int getHighhrwarn() {
		return highhrwarn;
	}

	public void setHighhrwarn(int highhrwarn) {
		this.highhrwarn = highhrwarn;
	}

	public int getHravg() {
		return hravg;
	}

	public void setHravg(int hravg) {
		this.hravg = hravg;
	}

	public String getHrindex() {
		return hrindex;
	}

	public void setHrindex(String hrindex) {
		this.hrindex = hrindex;
	}

	public int getHrmax() {
		return hrmax;
	}

	public void setHrmax(int hrmax) {
		this.hrmax = hrmax;
	}

	public int getHrmeasure() {
		return hrmeasure;
	}

	public void setHrmeasure(int hrmeasure) {
		this.hrmeasure = hrmeasure;
	}

	public int getHrmin() {
		return hrmin;
	}

	public void setHrmin(int hrmin) {
		this.hrmin = hrmin;
	}

	public int getHrwarn() {
		return hrwarn;
	}

	public void setHrwarn(int hrwarn) {
		this.hrwarn = hrwarn;
	}

	public String getLocindex() {
		return locindex;
	}

	public void setLocindex(String locindex) {
		this.locindex = locindex;
	}

	public int getLoctimes() {
		return loctimes;
	}

	public void setLoctimes(int loctimes) {
		this.loctimes = loctimes;
	}

	public int getLowabnormal() {
		return lowabnormal;
	}

	public void setLowabnormal(int lowabnormal) {
		this.lowabnormal = lowabnormal;
	}

	public int getLowhrwarn() {
		return lowhrwarn;
	}

	public void setLowhrwarn(int lowhrwarn) {
		this.lowhrwarn = lowhrwarn;
	}

	public int getOutfence() {
		return outfence;
	}

	public void setOutfence(int outfence) {
		this.outfence = outfence;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public double getShallowsleep() {
		return shallowsleep;
	}

	public void setShallowsleep(double shallowsleep) {
		this.shallowsleep = shallowsleep;
	}

	public int getSleepavg() {
		return sleepavg;
	}

	public void setSleepavg(int sleepavg) {
		this.sleepavg = sleepavg;
	}

	public String getSleepindex() {
		return sleepindex;
	}

	public void setSleepindex(String sleepindex) {
		this.sleepindex = sleepindex;
	}

	public int getSleepmeasure() {
		return sleepmeasure;
	}

	public void setSleepmeasure(int sleepmeasure) {
		this.sleepmeasure = sleepmeasure;
	}

	public int getSleepquality() {
		return sleepquality;
	}

	public void setSleepquality(int sleepquality) {
		this.sleepquality = sleepquality;
	}

	public String getSportindex() {
		return sportindex;
	}

	public void setSportindex(String sportindex) {
		this.sportindex = sportindex;
	}

	public int getStepmax() {
		return stepmax;
	}

	public void setStepmax(int stepmax) {
		this.stepmax = stepmax;
	}

	public int getStepmin() {
		return stepmin;
	}

	public void setStepmin(int stepmin) {
		this.stepmin = stepmin;
	}

	public int getWalk() {
		return walk;
	}

	public void setWalk(int walk) {
		this.walk = walk;
	}

	public double getWalkcmpl() {
		return walkcmpl;
	}

	public void setWalkcmpl(double walkcmpl) {
		this.walkcmpl = walkcmpl;
	}

	public int getWeek() {
		return week;
	}

	/**
	 * querySaveDate reads week together with year under the default locale's week numbering, so
	 * the same pair can map to different days on differently configured devices.
	 */
	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Time in milliseconds of the Sunday of the report's week, moved on by seven days.
	 */
	public long querySaveDate() {
		// Calendar.getInstance uses the default time zone and locale, so both the result and which
		// seven days form a week depend on the device settings.
		Calendar c = Calendar.getInstance();
		// Clearing every field drops the current time of day, so the result falls at midnight. It
		// also keeps a leftover month or day-of-month from overriding the week fields when the
		// date is resolved.
		c.clear();
		// Year and week are the only date inputs; a bean whose week and year were never set still
		// yields a value rather than failing.
		c.set(Calendar.YEAR, year);
		// Week numbering follows the locale's first day of week and minimal days in the first
		// week. The calendar is lenient, so week 0 resolves into the previous year and a week past
		// the year's last rolls into the next year, with no exception.
		c.set(Calendar.WEEK_OF_YEAR, week);
		// In a locale whose week starts on Sunday this is the week's first day; in a Monday-first
		// locale it is the week's last day.
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		// add, unlike set, carries over month and year ends. For example, week 10 gives midnight
		// of the Sunday in week 11.
		c.add(Calendar.DAY_OF_MONTH, 7);
		return c.getTimeInMillis();
	}
}
