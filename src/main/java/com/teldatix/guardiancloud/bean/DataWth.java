/*
 * Holds one body-weight reading with the scale's body-composition values, age, two times, device
 * number and desc, all private.
 */
package com.teldatix.guardiancloud.bean;


/**
 * One body-weight record, filled from the server's answer and stored in the local database
 * (HealthSettings.BodyWth). The scale's body-composition values stay 0 when the answer has none.
 */
public class DataWth {
    /**
     * Every number starts at 0, and the times default to 0 too, so an unset value reads as 0.
     */
    private long id = 0;
    private double weight = 0;
    private double fat = 0;
    private double water = 0;
    private double muscle = 0;
    private double bone = 0;
    private double bmr = 0;
    private double entralis = 0;
    private int age = 0;

    private long datetime;
    private long savetime;

    private int did;
    private String desc;

    public DataWth() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    /**
     * Only weight and fat have setters; water, muscle, bone, bmr, entralis, age and desc have
     * getters only, and no code in this class writes them.
     */
    public double getWater() {
        return water;
    }

    public double getMuscle() {
        return muscle;
    }

    public double getBone() {
        return bone;
    }

    public double getBmr() {
        return bmr;
    }

    public double getEntralis() {
        return entralis;
    }

    public int getAge() {
        return age;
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
