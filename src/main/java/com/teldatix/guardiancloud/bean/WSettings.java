/*
 * Carries one watch's settings row between the database and the rest of the app as plain fields.
 * The Cursor constructor copies a row column by column, and the no-argument constructor with the
 * setters lets a caller build one field by field. The getters and is* methods read the values
 * back. Nothing is validated or converted beyond the cursor's own int, float and String reads, so
 * values pass through exactly as the row or caller gives them, and the object keeps no reference
 * to the cursor once built.
 */
package com.teldatix.guardiancloud.bean;

import android.database.Cursor;

/**
 * A watch's settings as stored in the local database (HealthSettings.Settings, one row per did):
 * the daily and weekly report switches, the measuring periods ("HH:mm:ss" start and end, span in
 * minutes) and alarm limits of heart rate, blood pressure, blood glucose and temperature, the
 * step goal, the positioning and sleep periods, the SOS and speed-dial numbers with their names
 * and head pictures, and the sedentary reminder. Every switch and alarm flag is 1 for on, 0 for
 * off. HealthDayService fills one from the server's answer and HealthControl.addWSettings stores it.
 */
public class WSettings {
    /**
     * Row key from the _id column, read as long; an object built with the empty constructor keeps
     * 0 until setId is called.
     */
    private long id;
    /**
     * The watch this row belongs to, read from did; nothing here ties it to id, so the two are set
     * independently.
     */
    private int did;
    /**
     * Switches are kept as int rather than boolean so they map one to one onto the integer
     * columns; the is* methods below turn them into booleans, one int field paired with one is*
     * method.
     */
    private int dailyAlarm;
    private int weeklyAlarm;
    /**
     * Times are kept as the text read from the row and are never parsed here, so a badly formatted
     * value is carried along unchanged.
     */
    private String hrStart;
    private String hrEnd;
    private int hrSpan;
    /**
     * Heart-rate limits are whole numbers read with getInt, unlike the glucose and temperature
     * limits below.
     */
    private int hrUp;
    private int hrLow;
    private int hrAlarm;
    /**
     * The bpSys* fields come from the sbp_* columns and the bpDisa* fields from the dbp_* columns;
     * renaming either side means changing the matching string in the Cursor constructor.
     */
    private int bpSysUp;
    private int bpSysLow;
    private int bpDisaUp;
    private int bpDisaLow;
    private int bpAlarm;
    /**
     * Glucose and temperature limits are floats so fractional thresholds survive; no order between
     * low and up is enforced, so low may exceed up if a caller sets it that way.
     */
    private float bgUp;
    private float bgLow;
    private int bgAlarm;
    private float teUp;
    private float teLow;
    private int teAlarm;
    private String peStart;
    private String peEnd;
    private int peSpan;
    /**
     * Kept as given with no range check, so a goal of 0 or a negative goal is stored like any
     * other.
     */
    private int peGoal;
    private String locateStart;
    private String locateEnd;
    private int locateSpan;
    /**
     * Only the Cursor constructor fills this field, because the class has a getter but no setter
     * for it; an object built empty always reports 0.
     */
    private int locateMode;
    /**
     * The sleep and sedentary windows each have their own enable flag; the times are kept whatever
     * the flag says, so a switched-off window still carries its last times.
     */
    private String sleepStart;
    private String sleepEnd;
    private int sleepEnable;
    /**
     * SOS numbers are read from sos1 to sos3 and kept as text, so leading zeros or a plus sign
     * stay as stored; a single sosSms goes with all three.
     */
    private String sosNum1;
    private String sosNum2;
    private String sosNum3;
    private String sosSms;
    /**
     * Speed-dial numbers come from sdnum1 to sdnum4; slot n lines up with head n and nickname n by
     * number only, and nothing in code links them.
     */
    private String sdNum1;
    private String sdNum2;
    private String sdNum3;
    private String sdNum4;
    private String sedStart;
    private String sedEnd;
    private int sedEnable;
    /**
     * Like locateMode, desc has a getter but no setter, so only a database row can fill it.
     */
    private String desc;
    private String head1;
    private String head2;
    private String head3;
    private String head4;
    private String nickname1;
    private String nickname2;
    private String nickname3;
    private String nickname4;

    /**
     * Leaves every int and float at 0 and every String null, so a fresh object answers false to
     * each is* method until the setters change it.
     */
    public WSettings() {
    }

    /**
     * Reads the row the cursor is on; the query's projection must hold the columns of
     * SETTINGS_QUERY_COLUMNS.
     */
    public WSettings(Cursor cursor) {
        // Columns are found by name, so the order of the projection does not matter;
        // getColumnIndex gives -1 for a name that is not in the projection.
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.did = cursor.getInt(cursor.getColumnIndex("did"));
        this.dailyAlarm = cursor.getInt(cursor.getColumnIndex("daily_alarm"));
        this.weeklyAlarm = cursor.getInt(cursor.getColumnIndex("weekly_alarm"));
        this.hrStart = cursor.getString(cursor.getColumnIndex("hr_start"));
        this.hrEnd = cursor.getString(cursor.getColumnIndex("hr_end"));
        this.hrSpan = cursor.getInt(cursor.getColumnIndex("hr_span"));
        this.hrUp = cursor.getInt(cursor.getColumnIndex("hr_up"));
        this.hrLow = cursor.getInt(cursor.getColumnIndex("hr_low"));
        this.hrAlarm = cursor.getInt(cursor.getColumnIndex("hr_alarm"));
        this.bpSysUp = cursor.getInt(cursor.getColumnIndex("sbp_up"));
        this.bpSysLow = cursor.getInt(cursor.getColumnIndex("sbp_low"));
        this.bpDisaUp = cursor.getInt(cursor.getColumnIndex("dbp_up"));
        this.bpDisaLow = cursor.getInt(cursor.getColumnIndex("dbp_low"));
        this.bpAlarm = cursor.getInt(cursor.getColumnIndex("bp_alarm"));
        // getFloat keeps the fraction of a limit; reading it with getInt would turn 7.8 into 7.
        this.bgUp = cursor.getFloat(cursor.getColumnIndex("bg_up"));
        this.bgLow = cursor.getFloat(cursor.getColumnIndex("bg_low"));
        this.bgAlarm = cursor.getInt(cursor.getColumnIndex("bg_alarm"));
        this.teUp = cursor.getFloat(cursor.getColumnIndex("te_up"));
        this.teLow = cursor.getFloat(cursor.getColumnIndex("te_low"));
        this.teAlarm = cursor.getInt(cursor.getColumnIndex("te_alarm"));
        this.peStart = cursor.getString(cursor.getColumnIndex("pe_start"));
        this.peEnd = cursor.getString(cursor.getColumnIndex("pe_end"));
        this.peSpan = cursor.getInt(cursor.getColumnIndex("pe_span"));
        this.peGoal = cursor.getInt(cursor.getColumnIndex("pe_goal"));
        this.locateStart = cursor.getString(cursor.getColumnIndex("locate_start"));
        this.locateEnd = cursor.getString(cursor.getColumnIndex("locate_end"));
        this.locateSpan = cursor.getInt(cursor.getColumnIndex("locate_span"));
        this.locateMode = cursor.getInt(cursor.getColumnIndex("locate_mode"));
        this.sleepStart = cursor.getString(cursor.getColumnIndex("sleep_start"));
        this.sleepEnd = cursor.getString(cursor.getColumnIndex("sleep_end"));
        this.sleepEnable = cursor.getInt(cursor.getColumnIndex("sleep_enable"));
        this.sosNum1 = cursor.getString(cursor.getColumnIndex("sos1"));
        this.sosNum2 = cursor.getString(cursor.getColumnIndex("sos2"));
        this.sosNum3 = cursor.getString(cursor.getColumnIndex("sos3"));
        this.sosSms = cursor.getString(cursor.getColumnIndex("sos_sms"));
        this.sdNum1 = cursor.getString(cursor.getColumnIndex("sdnum1"));
        this.sdNum2 = cursor.getString(cursor.getColumnIndex("sdnum2"));
        this.sdNum3 = cursor.getString(cursor.getColumnIndex("sdnum3"));
        this.sdNum4 = cursor.getString(cursor.getColumnIndex("sdnum4"));
        this.sedStart = cursor.getString(cursor.getColumnIndex("sed_start"));
        this.sedEnd = cursor.getString(cursor.getColumnIndex("sed_end"));
        this.sedEnable = cursor.getInt(cursor.getColumnIndex("sed_enable"));
        // The field is desc but the column is spelled discrible; this string must match the column
        // exactly, or getColumnIndex gives -1.
        this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
        this.head1 = cursor.getString(cursor.getColumnIndex("headimg1"));
        this.head2 = cursor.getString(cursor.getColumnIndex("headimg2"));
        this.head3 = cursor.getString(cursor.getColumnIndex("headimg3"));
        this.head4 = cursor.getString(cursor.getColumnIndex("headimg4"));
        this.nickname1 = cursor.getString(cursor.getColumnIndex("nickname1"));
        this.nickname2 = cursor.getString(cursor.getColumnIndex("nickname2"));
        this.nickname3 = cursor.getString(cursor.getColumnIndex("nickname3"));
        this.nickname4 = cursor.getString(cursor.getColumnIndex("nickname4"));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getDailyAlarm() {
        return dailyAlarm;
    }

    public void setDailyAlarm(int dailyAlarm) {
        this.dailyAlarm = dailyAlarm;
    }

    public int getWeeklyAlarm() {
        return weeklyAlarm;
    }

    public void setWeeklyAlarm(int weeklyAlarm) {
        this.weeklyAlarm = weeklyAlarm;
    }

    public String getHrStart() {
        return hrStart;
    }

    /**
     * Setters store what they are given, null included, with no format check, so a null time stays
     * null until it is set again.
     */
    public void setHrStart(String hrStart) {
        this.hrStart = hrStart;
    }

    public String getHrEnd() {
        return hrEnd;
    }

    public void setHrEnd(String hrEnd) {
        this.hrEnd = hrEnd;
    }

    public int getHrSpan() {
        return hrSpan;
    }

    public void setHrSpan(int hrSpan) {
        this.hrSpan = hrSpan;
    }

    public int getHrUp() {
        return hrUp;
    }

    public void setHrUp(int hrUp) {
        this.hrUp = hrUp;
    }

    public int getHrLow() {
        return hrLow;
    }

    public void setHrLow(int hrLow) {
        this.hrLow = hrLow;
    }

    public int getHrAlarm() {
        return hrAlarm;
    }

    public void setHrAlarm(int hrAlarm) {
        this.hrAlarm = hrAlarm;
    }

    public int getBpSysUp() {
        return bpSysUp;
    }

    public void setBpSysUp(int bpSysUp) {
        this.bpSysUp = bpSysUp;
    }

    public int getBpSysLow() {
        return bpSysLow;
    }

    public void setBpSysLow(int bpSysLow) {
        this.bpSysLow = bpSysLow;
    }

    public int getBpDisaUp() {
        return bpDisaUp;
    }

    public void setBpDisaUp(int bpDisaUp) {
        this.bpDisaUp = bpDisaUp;
    }

    public int getBpDisaLow() {
        return bpDisaLow;
    }

    public void setBpDisaLow(int bpDisaLow) {
        this.bpDisaLow = bpDisaLow;
    }

    public int getBpAlarm() {
        return bpAlarm;
    }

    public void setBpAlarm(int bpAlarm) {
        this.bpAlarm = bpAlarm;
    }

    public float getBgUp() {
        return bgUp;
    }

    public void setBgUp(float bgUp) {
        this.bgUp = bgUp;
    }

    public float getBgLow() {
        return bgLow;
    }

    public void setBgLow(float bgLow) {
        this.bgLow = bgLow;
    }

    public int getBgAlarm() {
        return bgAlarm;
    }

    public void setBgAlarm(int bgAlarm) {
        this.bgAlarm = bgAlarm;
    }

    public float getTeUp() {
        return teUp;
    }

    public void setTeUp(float teUp) {
        this.teUp = teUp;
    }

    public float getTeLow() {
        return teLow;
    }

    public void setTeLow(float teLow) {
        this.teLow = teLow;
    }

    public int getTeAlarm() {
        return teAlarm;
    }

    public void setTeAlarm(int teAlarm) {
        this.teAlarm = teAlarm;
    }

    public String getPeStart() {
        return peStart;
    }

    public void setPeStart(String peStart) {
        this.peStart = peStart;
    }

    public String getPeEnd() {
        return peEnd;
    }

    public void setPeEnd(String peEnd) {
        this.peEnd = peEnd;
    }

    public int getPeSpan() {
        return peSpan;
    }

    public void setPeSpan(int peSpan) {
        this.peSpan = peSpan;
    }

    public int getPeGoal() {
        return peGoal;
    }

    public void setPeGoal(int peGoal) {
        this.peGoal = peGoal;
    }

    public String getLocateStart() {
        return locateStart;
    }

    public void setLocateStart(String locateStart) {
        this.locateStart = locateStart;
    }

    public String getLocateEnd() {
        return locateEnd;
    }

    public void setLocateEnd(String locateEnd) {
        this.locateEnd = locateEnd;
    }

    public int getLocateSpan() {
        return locateSpan;
    }

    public void setLocateSpan(int locateSpan) {
        this.locateSpan = locateSpan;
    }

    public int getLocateMode() {
        return locateMode;
    }

    public String getSleepStart() {
        return sleepStart;
    }

    public void setSleepStart(String sleepStart) {
        this.sleepStart = sleepStart;
    }

    public String getSleepEnd() {
        return sleepEnd;
    }

    public void setSleepEnd(String sleepEnd) {
        this.sleepEnd = sleepEnd;
    }

    public int getSleepEnable() {
        return sleepEnable;
    }

    public void setSleepEnable(int sleepEnable) {
        this.sleepEnable = sleepEnable;
    }

    public String getSosNum1() {
        return sosNum1;
    }

    public void setSosNum1(String sosNum1) {
        this.sosNum1 = sosNum1;
    }

    public String getSosNum2() {
        return sosNum2;
    }

    public void setSosNum2(String sosNum2) {
        this.sosNum2 = sosNum2;
    }

    public String getSosNum3() {
        return sosNum3;
    }

    public void setSosNum3(String sosNum3) {
        this.sosNum3 = sosNum3;
    }

    public String getSosSms() {
        return sosSms;
    }

    public void setSosSms(String sosSms) {
        this.sosSms = sosSms;
    }

    public String getSdNum1() {
        return sdNum1;
    }

    public void setSdNum1(String sdNum1) {
        this.sdNum1 = sdNum1;
    }

    public String getSdNum2() {
        return sdNum2;
    }

    public void setSdNum2(String sdNum2) {
        this.sdNum2 = sdNum2;
    }

    public String getSdNum3() {
        return sdNum3;
    }

    public void setSdNum3(String sdNum3) {
        this.sdNum3 = sdNum3;
    }

    public String getSdNum4() {
        return sdNum4;
    }

    public void setSdNum4(String sdNum4) {
        this.sdNum4 = sdNum4;
    }

    public String getSedStart() {
        return sedStart;
    }

    public void setSedStart(String sedStart) {
        this.sedStart = sedStart;
    }

    public String getSedEnd() {
        return sedEnd;
    }

    public void setSedEnd(String sedEnd) {
        this.sedEnd = sedEnd;
    }

    public int getSedEnable() {
        return sedEnable;
    }

    public void setSedEnable(int sedEnable) {
        this.sedEnable = sedEnable;
    }

    public String getDesc() {
        return desc;
    }

    public String getHead1() {
        return head1;
    }

    public void setHead1(String head1) {
        this.head1 = head1;
    }

    public String getHead2() {
        return head2;
    }

    public void setHead2(String head2) {
        this.head2 = head2;
    }

    public String getHead3() {
        return head3;
    }

    public void setHead3(String head3) {
        this.head3 = head3;
    }

    public String getHead4() {
        return head4;
    }

    public void setHead4(String head4) {
        this.head4 = head4;
    }

    public String getNickname1() {
        return nickname1;
    }

    public void setNickname1(String nickname1) {
        this.nickname1 = nickname1;
    }

    public String getNickname2() {
        return nickname2;
    }

    public void setNickname2(String nickname2) {
        this.nickname2 = nickname2;
    }

    public String getNickname3() {
        return nickname3;
    }

    public void setNickname3(String nickname3) {
        this.nickname3 = nickname3;
    }

    public String getNickname4() {
        return nickname4;
    }

    public void setNickname4(String nickname4) {
        this.nickname4 = nickname4;
    }

    /**
     * Any nonzero value counts as on, not only 1: 1, 2 and -1 all give true, and only 0 gives
     * false. Every is* method here uses the same test.
     */
    public boolean isDailyEnable() {
        return dailyAlarm != 0;
    }

    public boolean isWeeklyEnable() {
        return weeklyAlarm != 0;
    }

    /**
     * Tells only whether the heart-rate alarm is switched on; hrUp and hrLow are kept whether it
     * is on or not.
     */
    public boolean isHrAlarmEnable() {
        return hrAlarm != 0;
    }

    public boolean isBpAlarmEnable() {
        return bpAlarm != 0;
    }

    /**
     * These two drop the Enable suffix of the others but apply the same nonzero test.
     */
    public boolean isBgAlarm() {
        return bgAlarm != 0;
    }

    public boolean isTeAlarm() {
        return teAlarm != 0;
    }

    public boolean isSleepEnable() {
        return sleepEnable != 0;
    }

    public boolean isSedEnable() {
        return sedEnable != 0;
    }
}
