package com.teldatix.guardiancloud.bean;

import android.database.Cursor;

/**
 * One step-count record as stored in the local database (HealthSettings.StepCount). stepcount is
 * the day's running total, hourstep the steps of the time span and daystep the day's total on
 * the day's latest row (-1 on the others); HealthControl.addStepCount works them out.
 */
public class DataPe {
    public long _id = 0;
    public int stepcount = 0;
    public long hourstep = 0;
    public int daystep = 0;
    public int distance = 0;
    public int calories = 0;

    public long datetime;
    public long savetime;

    public int did;
    public String desc;

    public DataPe() {
    }

    /**
     * Reads the row the cursor is on; the query's projection must hold the columns of
     * STEPCOUNT_QUERY_COLUMNS. desc comes from the "discrible" column.
     */
    public DataPe(Cursor cursor) {
        this._id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.stepcount = cursor.getInt(cursor.getColumnIndex("stepcount"));
        this.hourstep = cursor.getLong(cursor.getColumnIndex("hourstep"));
        this.daystep = cursor.getInt(cursor.getColumnIndex("daystep"));
        this.distance = cursor.getInt(cursor.getColumnIndex("distance"));
        this.calories = cursor.getInt(cursor.getColumnIndex("calories"));
        this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
        this.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
        this.did = cursor.getInt(cursor.getColumnIndex("did"));
        this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
    }

    public void setStepcount(int stepcount) {
        this.stepcount = stepcount;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public long getSavetime() {
        return savetime;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }

    public void setDid(int did) {
        this.did = did;
    }
}
