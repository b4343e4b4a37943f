/*
 * Holds one blood-pressure reading: sbp, dbp, dp, hr, map, blood_type and a warning flag, with a
 * remark and two times. It has no Cursor constructor, so it is filled only through its setters and
 * public fields.
 */
package com.teldatix.guardiancloud.bean;


/**
 * One blood-pressure record, filled from the server's answer and stored in the local database
 * (HealthSettings.Bloodp).
 */
public class DataBp {
    /**
     * Numeric fields start at 0, so any value the caller never sets reads back as 0.
     */
    private long id = 0;
    private int sbp = 0;
    private int dbp = 0;
    private int dp = 0;
    private int hr = 0;
    private int map = 0;
    private int blood_type = 0;
    private int warning = 0;
    private String remark;

    /**
     * datetime, savetime, did and desc are public. did has only a setter and desc has neither, so
     * these two are read by direct field access.
     */
    public long datetime;
    public long savetime;

    public int did;
    public String desc;

    public DataBp() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSbp() {
        return sbp;
    }

    public void setSbp(int sbp) {
        this.sbp = sbp;
    }

    public int getDbp() {
        return dbp;
    }

    public void setDbp(int dbp) {
        this.dbp = dbp;
    }

    public int getDp() {
        return dp;
    }

    public void setDp(int dp) {
        this.dp = dp;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getMap() {
        return map;
    }

    public void setMap(int map) {
        this.map = map;
    }

    public int getBlood_type() {
        return blood_type;
    }

    public void setBlood_type(int blood_type) {
        this.blood_type = blood_type;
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
