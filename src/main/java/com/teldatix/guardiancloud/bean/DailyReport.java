/*
 * Holds one day's health summary for one wearer. Each numeric measure (average heart rate, steps,
 * temperature, blood sugar, systolic and diastolic pressure) sits beside an info and a contet
 * text, while sleep and location are text only. An instance comes either from the empty
 * constructor, after which callers set the public fields directly, or from the Cursor constructor,
 * which copies one database row. The getters only return fields; nothing is derived or checked.
 */
package com.teldatix.guardiancloud.bean;

import android.database.Cursor;

/**
 * One daily health report of a wearer, as the server sends it (cmd 61, fastjson fills the public
 * fields by the answer's keys) and as stored in the local database (HealthSettings.Daily). day is
 * "yyyy-MM-dd".
 */
public class DailyReport {
    /**
     * Every field is public and each getter returns one of them unchanged, so a value written to a
     * field is what its getter returns next.
     */
    public int did;
    public String day;
    /**
     * datetime is read with getLong, so the full long is kept; day holds the date separately as
     * text, and nothing here keeps the two in step.
     */
    public long datetime;
    public int hraverage;
    public String hrinfo;
    public String hrcontet;
    public int stepcount;
    public String scinfo;
    public String sccontet;
    /**
     * temperture and bloodsugar are floats, so a stored value is read back at float precision
     * through getFloat.
     */
    public float temperture;
    public String temperinfo;
    public String teContent;
    public float bloodsugar;
    public String bsinfo;
    public String bscontet;
    public int sbp;
    public int dbp;
    public String bloodinfo;
    public String bloodcontet;
    /**
     * sleep and location have no numeric value in this class, only their own text and its info and
     * contet strings.
     */
    public String sleep;
    public String sleepinfo;
    public String sleepcontet;
    public String location;
    public String locationinfo;
    public String locationcontet;
    public String status;
    public String discrible;

    /**
     * Leaves every field at its Java default (0, 0.0f or null) so the fields can be filled
     * afterwards.
     */
    public DailyReport() {
    }

    /**
     * Reads the row the cursor is on; the query's projection must hold the columns of
     * DAILY_QUERY_COLUMNS. Some fields sit in columns of other names: temperinfo in "teinfo",
     * teContent in "tecontet", bsinfo in "bginfo", bscontet in "bgcontet" and sbp in "sdp".
     */
    public DailyReport(Cursor cursor) {
        // Each index is looked up by column name on every read, so the projection's column order
        // does not matter. A name missing from the projection gives index -1, and reading it
        // fails. The cursor is never moved here: the caller must already have it on a row, for
        // example after moveToNext returned true.
        this.did = cursor.getInt(cursor.getColumnIndex("did"));
        this.day = cursor.getString(cursor.getColumnIndex("day"));
        this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
        this.hraverage = cursor.getInt(cursor.getColumnIndex("hraverage"));
        this.hrinfo = cursor.getString(cursor.getColumnIndex("hrinfo"));
        this.hrcontet = cursor.getString(cursor.getColumnIndex("hrcontet"));
        this.stepcount = cursor.getInt(cursor.getColumnIndex("stepcount"));
        this.scinfo = cursor.getString(cursor.getColumnIndex("scinfo"));
        this.sccontet = cursor.getString(cursor.getColumnIndex("sccontet"));
        this.temperture = cursor.getFloat(cursor.getColumnIndex("temperture"));
        this.temperinfo = cursor.getString(cursor.getColumnIndex("teinfo"));
        this.teContent = cursor.getString(cursor.getColumnIndex("tecontet"));
        this.bloodsugar = cursor.getFloat(cursor.getColumnIndex("bloodsugar"));
        this.bsinfo = cursor.getString(cursor.getColumnIndex("bginfo"));
        this.bscontet = cursor.getString(cursor.getColumnIndex("bgcontet"));
        this.sbp = cursor.getInt(cursor.getColumnIndex("sdp"));
        this.dbp = cursor.getInt(cursor.getColumnIndex("dbp"));
        this.bloodinfo = cursor.getString(cursor.getColumnIndex("bloodinfo"));
        this.bloodcontet = cursor.getString(cursor.getColumnIndex("bloodcontet"));
        this.sleep = cursor.getString(cursor.getColumnIndex("sleep"));
        this.sleepinfo = cursor.getString(cursor.getColumnIndex("sleepinfo"));
        this.sleepcontet = cursor.getString(cursor.getColumnIndex("sleepcontet"));
        this.location = cursor.getString(cursor.getColumnIndex("location"));
        this.locationinfo = cursor.getString(cursor.getColumnIndex("locationinfo"));
        this.locationcontet = cursor.getString(cursor.getColumnIndex("locationcontet"));
        this.status = cursor.getString(cursor.getColumnIndex("status"));
        this.discrible = cursor.getString(cursor.getColumnIndex("discrible"));
    }

    /**
     * There are no setters; changes go through the public fields directly.
     */
    public int getDid() {
        return did;
    }

    public String getDay() {
        return day;
    }

    public long getDatetime() {
        return datetime;
    }

    public int getHraverage() {
        return hraverage;
    }

    public String getHrinfo() {
        return hrinfo;
    }

    public String getHrcontet() {
        return hrcontet;
    }

    public int getStepcount() {
        return stepcount;
    }

    public String getScinfo() {
        return scinfo;
    }

    public String getSccontet() {
        return sccontet;
    }

    public float getTemperture() {
        return temperture;
    }

    public String getTemperinfo() {
        return temperinfo;
    }

    public String getTeContent() {
        return teContent;
    }

    public float getBloodsugar() {
        return bloodsugar;
    }

    public String getBsinfo() {
        return bsinfo;
    }

    public String getBscontet() {
        return bscontet;
    }

    public int getSbp() {
        return sbp;
    }

    public int getDbp() {
        return dbp;
    }

    public String getBloodinfo() {
        return bloodinfo;
    }

    public String getBloodcontet() {
        return bloodcontet;
    }

    public String getSleep() {
        return sleep;
    }

    public String getSleepinfo() {
        return sleepinfo;
    }

    public String getSleepcontet() {
        return sleepcontet;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationinfo() {
        return locationinfo;
    }

    public String getLocationcontet() {
        return locationcontet;
    }

    public String getStatus() {
        return status;
    }

    public String getDiscrible() {
        return discrible;
    }
}
