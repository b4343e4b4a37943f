/*
 * Holds one blood-oxygen reading (spo2, pi, pulse) with its two times, device number and desc, all
 * private and reached only through accessors.
 */
package com.teldatix.guardiancloud.bean;


/**
 * One blood-oxygen record, filled from the server's answer and stored in the local database
 * (HealthSettings.Oxygen).
 */
public class DataSpo2 {
    private long id = 0;
    private int spo2 = 0;
    private float pi = 0.0f;
    private int pulse = 0;

    /**
     * The times have no initializer, so an unset time reads 0.
     */
    private long datetime;
    private long savetime;

    private int did;
    private String desc;

    public DataSpo2() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSpo2() {
        return spo2;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public float getPi() {
        return pi;
    }

    public void setPi(float pi) {
        this.pi = pi;
    }

    /**
     * pulse and desc have getters only; nothing in this class writes them, so on a new object they
     * read 0 and null.
     */
    public int getPulse() {
        return pulse;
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
}
