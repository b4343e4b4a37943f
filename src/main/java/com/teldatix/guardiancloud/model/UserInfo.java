package com.teldatix.guardiancloud.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * A user of the watch's family circle as the server lists it (cmd 203): useraccount, uid, type,
     * name, fullname and head.
     */
    public UserInfo(int did, JSONObject user) throws JSONException {
        this.useraccount = user.getString("useraccount");
        this.did = did;
        this.uid = user.getInt("uid");
        this.type = user.getInt("type");
        this.name = user.optString("name");
        this.head = user.optString("head");
        this.fullname = user.optString("fullname");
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
