/*
 * Models one left message as public fields, plus named int constants for its send, read and listen
 * states and its content kind. An instance is built empty with field defaults or from the current
 * row of a Cursor, which overwrites every field it reads. toString prints all of the instance
 * fields.
 */
package com.teldatix.guardiancloud.bean;

import android.database.Cursor;

/**
 * 留言的消息体
 */
public class LeaveMsg {

    public String msgUid;
    /**
     * Stays -1 until it is set directly or loaded from the _id column by the Cursor constructor.
     */
    public long id = -1;
    public String userUid;
    public long serverId = 0;
    /**
     * Default only for instances made with the no-argument constructor; the Cursor constructor
     * replaces it with the stored value.
     */
    public String userType = "phone";
    public int did;
    public long sendDate;
    public long saveDate;

    //听取状态，0=未听，1=已听，2=正在听
    public final static int NOT_LISTEN = 0;    // 未听
    public final static int LISTENED = 1;    // 已听
    public final static int LISTENING = 2;    // 正在听

    //消息类型，1为文字，2为图片，3为语音，4为URL，5为文件
    public final static int MSG_TYPE_TXT = 1;
    public final static int MSG_TYPE_PIC = 2;
    public final static int MSG_TYPE_AUDIO = 3;
    public final static int MSG_TYPE_URL = 4;
    public final static int MSG_TYPE_FILE = 5;

    //消息发送类型，1为app发来，2为手表发来，3为后台发来
    public final static int SEND_TYPE_APP = 1;
    public final static int SEND_TYPE_WATCH = 2;
    public final static int SEND_TYPE_ENVOY = 3;
    public int type;
    public int audiolen = 0;
    public String msgContent;
    public String msgUrl;
    /**
     * 0 matches none of the MSG_TYPE_ constants, so a new instance has no content kind until one
     * is assigned.
     */
    public int msgType = 0;
    //发送状态，0为失败，1为成功，2为正在发送
    public int sendState = 1;//0=失败，1=成功，2=正在发送

    //读取状态，0为未读，1为已读
    public int readState;

    //听取状态，0=未听，1=已听，2=正在听
    public int listenState = 1;

    /**
     * Not read by the Cursor constructor, so a loaded message holds false here until the field is
     * set.
     */
    public boolean showTime;

    public final static int SEND_FAIL = 0;
    public final static int SEND_SUCCESS = 1;
    public final static int SEND_ING = 2;

    //读取状态，0为未读，1为已读
    public final static int READ_NO = 0;
    public final static int READ_OK = 1;

    public String desc;

    public LeaveMsg() {
    }

    /**
     * The cursor's _id column feeds the id field; there is no separate _id field in this class.
     * Every named column must exist in the projection, because getColumnIndex returns -1 for an
     * unknown name. desc is read from the column spelled discrible.
     */
    public LeaveMsg(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.msgUid = cursor.getString(cursor.getColumnIndex("msgUid"));

        this.serverId = cursor.getLong(cursor.getColumnIndex("serverId"));
        this.userUid = cursor.getString(cursor.getColumnIndex("userUid"));
        this.userType = cursor.getString(cursor.getColumnIndex("userType"));

        this.did = cursor.getInt(cursor.getColumnIndex("did"));
        this.sendDate = cursor.getLong(cursor.getColumnIndex("sendDate"));
        this.saveDate = cursor.getLong(cursor.getColumnIndex("saveDate"));

        this.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
        this.audiolen = cursor.getInt(cursor.getColumnIndex("audiolen"));
        this.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
        this.msgUrl = cursor.getString(cursor.getColumnIndex("msgUrl"));

        this.sendState = cursor.getInt(cursor.getColumnIndex("sendState"));

        this.readState = cursor.getInt(cursor.getColumnIndex("readState"));

        this.listenState = cursor.getInt(cursor.getColumnIndex("listenState"));

        this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
    }


    @Override
    public String toString() {
        return "LeaveMsg{" +
                "id=" + id +
                ", msgUid='" + msgUid + '\'' +
                ", serverId=" + serverId +
                ", userUid='" + userUid + '\'' +
                ", userType='" + userType + '\'' +
                ", did=" + did +
                ", sendDate=" + sendDate +
                ", saveDate=" + saveDate +
                ", msgType=" + msgType +
                ", audiolen=" + audiolen +
                ", msgContent='" + msgContent + '\'' +
                ", msgUrl='" + msgUrl + '\'' +
                ", sendState=" + sendState +
                ", readState=" + readState +
                ", listenState=" + listenState +
                ", desc='" + desc + '\'' +
                ", showTime=" + showTime + '\'' +
                ", type=" + type +
                '}';
    }
}
