package com.teldatix.guardiancloud.bean;


/**
 * One heart-rate record, filled from the server's answer and stored in the local database
 * (HealthSettings.Heartbeat). avrhour, avrday and avrmonth hold the averages ComputeHrAvr works
 * out, 0 until then.
 */
public class DataHr {
    public long id = 0;
    public int hrtype = 0;
    public int hrvalue = 0;
    public int warning = 0;
    public String remark;
    public int avrhour = 0;
    public int avrday = 0;
    public int avrmonth = 0;

    public long datetime;
    public long savetime;

    public int did;
    public String desc;

    public DataHr() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setHrtype(int hrtype) {
        this.hrtype = hrtype;
    }

    public void setHrvalue(int hrvalue) {
        this.hrvalue = hrvalue;
    }

    public void setWarning(int warning) {
        this.warning = warning;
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
