package com.teldatix.guardiancloud.bean;

import android.database.Cursor;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.R;

import java.util.Arrays;

/**
 * A wearer (member) bound to the account: the watch (did, imei, devicetype) and the wearer's
 * details. Read from the local database (HealthSettings.Members) or filled by fastjson from the
 * server's member answers, whose keys are the field names. admin is 1 when this account manages
 * the watch; sex is an index into wearer_sex_array; bloodgroup holds the label text; address is
 * stored as "area;detail".
 */
public class MemberBean {
    private long id;
    private int admin;
    private String name;
    private String phone;
    private int age;
    private int height;
    private int step;
    private int weight;
    private int sex;
    private String head;
    private String imei;
    private int did;
    private String discrible;
    private String idnumber;
    private String fullname;
    private String birthdate;
    private String bloodgroup;
    private String profession;
    private String address;
    private double lat;
    private double lng;
    private String one;
    private String two;
    private int devicetype;
    private int communityid;

    public MemberBean() {
    }

    /**
     * Reads the row the cursor is on; the query's projection must hold the columns of
     * MEMBERS_QUERY_COLUMNS. imei comes from "deviceId", devicetype from "devType".
     */
    public MemberBean(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.admin = cursor.getInt(cursor.getColumnIndex("admin"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.phone = cursor.getString(cursor.getColumnIndex("phone"));
        this.age = cursor.getInt(cursor.getColumnIndex("age"));
        this.height = cursor.getInt(cursor.getColumnIndex("height"));
        this.step = cursor.getInt(cursor.getColumnIndex("step"));
        this.weight = cursor.getInt(cursor.getColumnIndex("weight"));
        this.sex = cursor.getInt(cursor.getColumnIndex("sex"));
        this.head = cursor.getString(cursor.getColumnIndex("head"));
        this.imei = cursor.getString(cursor.getColumnIndex("deviceId"));
        this.did = cursor.getInt(cursor.getColumnIndex("did"));
        this.discrible = cursor.getString(cursor.getColumnIndex("discrible"));
        this.idnumber = cursor.getString(cursor.getColumnIndex("idnumber"));
        this.fullname = cursor.getString(cursor.getColumnIndex("fullname"));
        this.birthdate = cursor.getString(cursor.getColumnIndex("birthdate"));
        this.bloodgroup = cursor.getString(cursor.getColumnIndex("bloodgroup"));
        this.profession = cursor.getString(cursor.getColumnIndex("profession"));
        this.address = cursor.getString(cursor.getColumnIndex("address"));
        this.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        this.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
        this.one = cursor.getString(cursor.getColumnIndex("one"));
        this.two = cursor.getString(cursor.getColumnIndex("two"));
        this.devicetype = cursor.getInt(cursor.getColumnIndex("devType"));
        this.communityid = cursor.getInt(cursor.getColumnIndex("communityId"));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getDiscrible() {
        return discrible;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getBloodgroup() {
        return bloodgroup;
    }

    public void setBloodgroup(String bloodgroup) {
        this.bloodgroup = bloodgroup;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getOne() {
        return one;
    }

    public void setOne(String one) {
        this.one = one;
    }

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public int getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public int getCommunityid() {
        return communityid;
    }

    public void setCommunityid(int communityid) {
        this.communityid = communityid;
    }

    public boolean isAdmin() {
        return admin == 1;
    }

    /**
     * The position of the stored blood group label in R.array.wearer_bloodtype_array (the
     * spinner's items), 0 when there is none or it is not in the list.
     */
    public int getBloodType() {
        String[] types = HealthDayApplication.getInstance().getResources()
                .getStringArray(R.array.wearer_bloodtype_array);
        int index = Arrays.asList(types).indexOf(bloodgroup);
        return index < 0 ? 0 : index;
    }

    /** The area part of address ("area;detail"). */
    public String getSelectAddress() {
        if (address == null) {
            return null;
        }
        int sep = address.indexOf(';');
        return sep < 0 ? address : address.substring(0, sep);
    }

    /** The detail part of address ("area;detail"), "" when there is none. */
    public String getDetailAddress() {
        if (address == null) {
            return null;
        }
        int sep = address.indexOf(';');
        return sep < 0 ? "" : address.substring(sep + 1);
    }

    /**
     * The name the head picture is cached under in Util.LOCAL_PIC_PROFILE_PATH: the last path
     * segment of the head URL, null when there is no head picture.
     */
    public String getHeadPicName() {
        if (head == null || head.isEmpty()) {
            return null;
        }
        return head.substring(head.lastIndexOf('/') + 1);
    }
}
