/*
 * Holds one blood-glucose reading for a wearer: glu and gluvalue as floats, the glutype and type
 * tags, a warning flag, a remark and two times. It is filled either through its setters or, from
 * one database row, by the Cursor constructor. Getters and setters only read and write fields, so
 * no value is derived from another.
 */
package com.teldatix.guardiancloud.bean;

import android.database.Cursor;

/**
 * One blood-glucose record as stored in the local database (HealthSettings.BloodGlucose). type is
 * the meal tag: 0 unconfirmed, 1 before a meal, 2 after a meal, 3 other.
 */
public class DataBg {
    /**
     * _id has a getter but no setter, so outside the Cursor constructor it stays 0.
     */
    private long _id = 0;
    /**
     * id is a separate long from _id; setId writes it, and the Cursor constructor reads it from
     * the "id" column.
     */
    private long id = 0;
    private float glu = 0.0f;
    private float gluvalue = 0.0f;
    private int glutype = 0;
    private int warning = 0;
    private String remark;
    /**
     * type and the two times are public, so they can be written either directly or through their
     * setters with the same effect.
     */
    public int type = 0;

    public long datetime;
    public long savetime;

    private int did;
    /**
     * desc has no getter or setter; only direct field access or the Cursor constructor sets it.
     */
    public String desc;

    public DataBg() {
    }

    /**
     * Reads the row the cursor is on; the query's projection must hold the columns of
     * BLOODG_QUERY_COLUMNS. desc comes from the "discrible" column.
     */
    public DataBg(Cursor cursor) {
        // Each column is found by name, so the projection's order does not matter; the row read is
        // the one the cursor is already on.
        this._id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.id = cursor.getLong(cursor.getColumnIndex("id"));
        this.glu = cursor.getFloat(cursor.getColumnIndex("glu"));
        this.gluvalue = cursor.getFloat(cursor.getColumnIndex("gluvalue"));
        this.glutype = cursor.getInt(cursor.getColumnIndex("glutype"));
        this.warning = cursor.getInt(cursor.getColumnIndex("warning"));
        this.remark = cursor.getString(cursor.getColumnIndex("remark"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
        this.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
        this.did = cursor.getInt(cursor.getColumnIndex("did"));
        this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
    }

    public long get_id() {
        return _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getGlu() {
        return glu;
    }

    public void setGlu(float glu) {
        this.glu = glu;
    }

    public float getGluvalue() {
        return gluvalue;
    }

    public void setGluvalue(float gluvalue) {
        this.gluvalue = gluvalue;
    }

    public int getGlutype() {
        return glutype;
    }

    public void setGlutype(int glutype) {
        this.glutype = glutype;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }
}
