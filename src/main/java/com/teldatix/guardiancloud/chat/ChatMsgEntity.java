/*
 * Holds one chat message, built from a database cursor row, from explicit values, or left at
 * defaults. Integer constants give the stored codes for message type, send state, read state and
 * listen state, and both dates are epoch milliseconds formatted through Util. Two flags, isComMsg
 * and isShowTime, are not filled from the cursor; ChatMsgAdapter sets them while binding a row.
 */
package com.teldatix.guardiancloud.chat;

import android.database.Cursor;

import com.teldatix.guardiancloud.Util;

public class ChatMsgEntity {

    //消息类型 文本，图片，语音，链接，文件
    public static final int MSG_TYPE_TXT = 1;
    /**
     * bindView lays out only the TXT, PIC and AUDIO codes.
     */
    public static final int MSG_TYPE_PIC = 2;
    public static final int MSG_TYPE_AUDIO = 3;
    public static final int MSG_TYPE_URL = 4;
    public static final int MSG_TYPE_FILE = 5;
    //发送状态（发送失败，发送成功，正在发送）
    public static final int SEND_FAIL = 0;
    /**
     * In the adapter, SEND_FAIL shows the exclamation icon and SEND_ING shows the upload spinner
     * on picture messages.
     */
    public static final int SEND_SUCCESS = 1;
    public static final int SEND_ING = 2;

    public static final int READ_NO = 0;  //未读
    public static final int READ_OK = 1;  //已读
    //监听状态（未听，已听，正在监听）
    public static final int NOT_LISTEN = 0;
    public static final int LISTENED = 1;
    public static final int LISTENING = 2;
    /**
     * Stays -1 until a cursor row fills it or setId is called; the value constructor leaves it at
     * -1.
     */
    private long id = -1;
    //服务器 id
    private long serverId = 0;
    //信息内容
    private String msgContent;
    //图片url
    private String msgUrl;
    //语音时长
    private int audiolen = 0;
    //是否已读 0未读，1已读
    private int readState;
    //收(true)发(false)消息，left(true),right(false)消息
    private boolean isComMsg = true;
    //是否显示时间 显示( true )不显示( false )
    private boolean isShowTime = true;
    //信息类型
    private int msgType = 0;
    //发送时间
    private long sendDate;
    //保存时间
    private long saveDate;
    //用户id
    private String userUid;
    //信息 id
    private String msgUid;
    //用户类型
    private String userType = "phone";
    //设备id
    private  int did ;

    //倾听状态 0未听， 1已听， 2正在听
    private int listenState = LISTENED;
    //发送状态
    private int sendState = SEND_SUCCESS;
    //描述
    private String desc;

    /**
     * Keeps every field default: id -1, msgType 0, userType "phone", listenState LISTENED,
     * sendState SEND_SUCCESS.
     */
    public ChatMsgEntity() {

    }

    /**
     * Reads by column name from the cursor's current row, so the cursor must already be positioned
     * there. The column "discrible" fills desc. isComMsg and isShowTime keep their default true.
     */
    public ChatMsgEntity(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.msgUid = cursor.getString(cursor.getColumnIndex("msgUid"));
        this.serverId = cursor.getLong(cursor.getColumnIndex("serverId"));
        this.userUid =  cursor.getString(cursor.getColumnIndex("userUid"));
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
    }

    /**
     * serverId is forced to 0; id, userType and listenState keep their defaults, and desc stays
     * null.
     */
    public ChatMsgEntity(String msgUid, String userUid
            , int did
            , long sd, long sa
            , int type, int alen
            , String msg, String url, int sst, int rst){
        this.msgUid =msgUid;
        this.serverId = 0;
        this.userUid = userUid;
        this.did = did;
        this.sendDate = sd;
        this.saveDate = sa;
        this.msgType = type;
        this.audiolen = alen;
        this.msgContent =msg;
        this.msgUrl = url;
        this.sendState = sst;
        this.readState = rst;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }

    /**
     * The primitive field is boxed on read; setServerId unboxes its argument, so passing null
     * throws NullPointerException.
     */
    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    public long getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(long saveDate) {
        this.saveDate = saveDate;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getAudiolen() {
        return audiolen;
    }

    public void setAudiolen(int audiolen) {
        this.audiolen = audiolen;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public int getListenState() {
        return listenState;
    }

    public void setListenState(int listenState) {
        this.listenState = listenState;
    }
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * True for an incoming message shown on the left, false for an outgoing one on the right; set
     * by the adapter's uid comparison.
     */
    public boolean isComMsg() {
        return isComMsg;
    }

    public void setComMsg(boolean comMsg) {
        isComMsg = comMsg;
    }

    /**
     * Set by the adapter from the five-minute gap to the previous row.
     */
    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    //获取发信息的时间
    public String getDatetimeStr() {
        // Formats sendDate with the pattern yyyy-MM-dd HH:mm:ss; the adapter hands this string to
        // ChatUtil.changeDateShowFormat.
        return Util.formatDateTime(this.sendDate,"yyyy-MM-dd HH:mm:ss");
    }
    //获取存信息的时间
    public String getSavetimeStr() {
        // Same pattern as getDatetimeStr, applied to saveDate.
        return Util.formatDateTime(this.saveDate,"yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public String toString() {
        // Lists every field, including both view flags; the adapter logs this string when it
        // starts an audio download.
        return "ChatMsgEntity{" +
                "id=" + id +
                ", msgUid='" + msgUid + '\'' +
                ", serverId=" + serverId +
                ", userUid='" + userUid + '\'' +
                ", userType='" + userType + '\'' +
                ", did=" + did +
                ", sendDate=" + sendDate + ", saveDate=" + saveDate +
                ", msgType=" + msgType + ", audiolen=" + audiolen +
                ", msgContent='" + msgContent + '\'' +
                ", msgUrl='" + msgUrl + '\'' +
                ", sendState=" + sendState + ", readState=" + readState +
                ", listenState=" + listenState + ", desc='" + desc + '\'' +
                ", isComMsg=" + isComMsg + ", isShowTime=" + isShowTime +
                '}';
    }
}
