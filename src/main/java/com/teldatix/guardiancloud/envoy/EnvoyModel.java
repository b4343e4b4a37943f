package com.teldatix.guardiancloud.envoy;

import java.io.Serializable;

/**
 * A special envoy (the service person) as the server lists one (cmd 75, 79, 303): fastjson fills
 * the public fields by the answer's keys. id is the envoy's user id, envoyid the envoy number,
 * account the envoy's account; photo a picture URL; sex an index into wearer_sex_array; score
 * 0-100; num the number of wearers served. imei, did and imeienddate name the watch a service is
 * bought for and when its current service ends. Passed between screens in an Intent.
 */
public class EnvoyModel implements Serializable {
    public int id;
    public String envoyid;
    public String account;
    public String fullname;
    public String photo;
    public int sex;
    public int age;
    public String phone;
    public String fulladdress;
    public double lat;
    public double lng;
    public int score;
    public int num;
    public String imei;
    public String imeienddate;
    public int did;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEnvoyid() {
        return envoyid;
    }

    public String getAccount() {
        return account;
    }

    public String getFullname() {
        return fullname;
    }

    public String getPhoto() {
        return photo;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getPhone() {
        return phone;
    }

    public String getFulladdress() {
        return fulladdress;
    }

    public int getScore() {
        return score;
    }

    public int getNum() {
        return num;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImeienddate() {
        return imeienddate;
    }

    public void setDid(int did) {
        this.did = did;
    }
}
