/*
 * Holds one reminder for a wearer: its time of day, repeat type, enabled and vibrate flags,
 * message, alert and amr_path strings, and the server's id. It is made empty and filled with
 * setters, or copied from one database row by the Cursor constructor. Each accessor just reads or
 * writes one field.
 */
package com.teldatix.guardiancloud.bean;

import android.database.Cursor;

/**
 * One reminder as stored in the local database (HealthSettings.Todo). date is the day at 00:00
 * (ms) and hour/minutes the time; daysofweek holds the repeat type, an index into
 * entries_todo_type_list_preference; serverId is the server's remindid.
 */
public class DataTodo {
    private int did;
    /**
     * hour and minutes are separate ints that are read together with date. For example, date at
     * 00:00 of a day with hour 8 and minutes 30 gives 08:30 that day. Nothing here checks their
     * ranges.
     */
    private int hour;
    private int minutes;
    private int daysofweek;
    private long date;
    /**
     * enabled and vibrate are ints rather than booleans, read straight from integer columns.
     */
    private int enabled;
    private int vibrate;
    private String message;
    private String alert;
    private String amrPath;
    private int serverId;

    public DataTodo() {
    }

    /**
     * Reads the row the cursor is on; the query's projection must hold the columns of
     * TODO_QUERY_COLUMNS. amrPath comes from "amr_path" and serverId from "server_id".
     */
    public DataTodo(Cursor cursor) {
        // Columns are looked up by name, so order in the projection does not matter; the cursor
        // must already be on the row, as it is not moved here.
        this.did = cursor.getInt(cursor.getColumnIndex("did"));
        this.hour = cursor.getInt(cursor.getColumnIndex("hour"));
        this.minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
        this.daysofweek = cursor.getInt(cursor.getColumnIndex("daysofweek"));
        this.date = cursor.getLong(cursor.getColumnIndex("date"));
        this.enabled = cursor.getInt(cursor.getColumnIndex("enabled"));
        this.vibrate = cursor.getInt(cursor.getColumnIndex("vibrate"));
        this.message = cursor.getString(cursor.getColumnIndex("message"));
        this.alert = cursor.getString(cursor.getColumnIndex("alert"));
        this.amrPath = cursor.getString(cursor.getColumnIndex("amr_path"));
        this.serverId = cursor.getInt(cursor.getColumnIndex("server_id"));
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getDaysofweek() {
        return daysofweek;
    }

    public void setDaysofweek(int daysofweek) {
        this.daysofweek = daysofweek;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getAmrPath() {
        return amrPath;
    }

    public void setAmrPath(String amrPath) {
        this.amrPath = amrPath;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
