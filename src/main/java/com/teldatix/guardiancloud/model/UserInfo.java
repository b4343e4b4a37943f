package com.teldatix.guardiancloud.model;

import android.database.Cursor;

/**
 * A user of a watch's family circle as stored in the local database (HealthSettings.UserInfo):
 * the account (useraccount, uid), its type (3 shows the full name) and its details.
 */
public class UserInfo {
    private String useraccount;
    private int did;
    private int uid;
    private int type;
    private String name;
    private int sex;
    private String head;
    private String idnumber;
    private String fullname;
    private String desc;

    /**
     * Reads the row the cursor is on; the query's projection must hold the columns of
     * USERINFO_QUERY_COLUMNS. useraccount comes from "username", fullname from "realname".
     */
    public UserInfo(Cursor cursor) {
        this.useraccount = cursor.getString(cursor.getColumnIndex("username"));
        this.did = cursor.getInt(cursor.getColumnIndex("did"));
        this.uid = cursor.getInt(cursor.getColumnIndex("uid"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.sex = cursor.getInt(cursor.getColumnIndex("sex"));
        this.head = cursor.getString(cursor.getColumnIndex("head"));
        this.idnumber = cursor.getString(cursor.getColumnIndex("idnumber"));
        this.fullname = cursor.getString(cursor.getColumnIndex("realname"));
        this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
    }

    public String getUseraccount() {
        return useraccount;
    }

    public int getDid() {
        return did;
    }

    public int getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public String getHead() {
        return head;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public String getFullname() {
        return fullname;
    }

    public String getDesc() {
        return desc;
    }
}
