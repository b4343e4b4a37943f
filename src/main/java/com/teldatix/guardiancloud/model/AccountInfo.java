package com.teldatix.guardiancloud.model;

import com.teldatix.guardiancloud.Util;

/**
 * The logged-in account's own details. fastjson fills them from the account answer (cmd 64 keys
 * name, sex, head, idnumber, fullname, birthdate); saveAccountInfo keeps them in the app's
 * preferences under the ACCOUNT_* keys, which other screens read directly (ACCOUNT_REALNAME for
 * the real name, ACCOUNT_HEAD for the head picture URL), and AccountInfo(userid, type) loads them.
 */
public class AccountInfo {
    private static final String KEY_NAME = "ACCOUNT_NAME";
    private static final String KEY_SEX = "ACCOUNT_SEX";
    private static final String KEY_HEAD = "ACCOUNT_HEAD";
    private static final String KEY_IDNUMBER = "ACCOUNT_IDNUMBER";
    private static final String KEY_REALNAME = "ACCOUNT_REALNAME";
    private static final String KEY_BIRTHDATE = "ACCOUNT_BIRTHDATE";

    private String username;
    private String type;
    private String name;
    private int sex;
    private String head;
    private String idnumber;
    private String fullname;
    private String birthdate;

    public AccountInfo() {
    }

    /** The account userid (its phone number) of provider type, with the details saved last. */
    public AccountInfo(String userid, String type) {
        this.username = userid;
        this.type = type;
        this.name = Util.getPrefKeyValue(KEY_NAME, null);
        this.sex = Util.getPrefKeyValue(KEY_SEX, 0);
        this.head = Util.getPrefKeyValue(KEY_HEAD, null);
        this.idnumber = Util.getPrefKeyValue(KEY_IDNUMBER, null);
        this.fullname = Util.getPrefKeyValue(KEY_REALNAME, null);
        this.birthdate = Util.getPrefKeyValue(KEY_BIRTHDATE, null);
    }

    public void saveAccountInfo() {
        Util.setPrefKeyValue(KEY_NAME, name);
        Util.setPrefKeyValue(KEY_SEX, sex);
        Util.setPrefKeyValue(KEY_HEAD, head);
        Util.setPrefKeyValue(KEY_IDNUMBER, idnumber);
        Util.setPrefKeyValue(KEY_REALNAME, fullname);
        Util.setPrefKeyValue(KEY_BIRTHDATE, birthdate);
    }

    /**
     * The name the head picture is cached under in Util.LOCAL_PIC_PROFILE_PATH: the last path
     * segment of the head URL, null when there is no head picture.
     */
    public String getAccountHeadName() {
        if (head == null || head.isEmpty()) {
            return null;
        }
        return head.substring(head.lastIndexOf('/') + 1);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
