/*
 * Carries one temperature reading, with public fields and plain accessors, built empty or from the
 * current row of a database Cursor. The Cursor constructor fills every field except savedate and
 * measuredate, which stay null until their setters run.
 */
package com.teldatix.guardiancloud.bean;

import android.database.Cursor;

public class DataTe {
    public long _id = 0;
    public long id = 0;
    public float tempvalue = 0.0f;
    public int temptype = 0;
    public int warning = 0;
    public String remark;
    /**
     * Neither this field nor measuredate is read from the cursor.
     */
    public String savedate;
    public String measuredate;

    public long datetime;
    public long savetime;

    public int did;

    public String desc;

    public DataTe() {
    }

    /**
     * Every column named here must be in the query's projection, because getColumnIndex returns -1
     * for an unknown name. The cursor must already be positioned on a row.
     */
    public DataTe(Cursor cursor) {
        this._id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.id = cursor.getLong(cursor.getColumnIndex("id"));
        this.tempvalue = cursor.getFloat(cursor.getColumnIndex("tempvalue"));

        this.temptype = cursor.getInt(cursor.getColumnIndex("temptype"));
        this.warning = cursor.getInt(cursor.getColumnIndex("warning"));
        this.remark = cursor.getString(cursor.getColumnIndex("remark"));

        this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));

        this.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));

        this.did = cursor.getInt(cursor.getColumnIndex("did"));

        // desc comes from the column spelled discrible, the same name DataSl reads.
        this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getTempvalue() {
        return tempvalue;
    }

    public void setTempvalue(float tempvalue) {
        this.tempvalue = tempvalue;
    }

    public int getTemptype() {
        return temptype;
    }

    public void setTemptype(int temptype) {
        this.temptype = temptype;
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

    public String getSavedate() {
        return savedate;
    }

    public void setSavedate(String savedate) {
        this.savedate = savedate;
    }

    public String getMeasuredate() {
        return measuredate;
    }

    public void setMeasuredate(String measuredate) {
        this.measuredate = measuredate;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
