/*
 * Row model for push messages. It holds one record's device id, sequence number, command codes,
 * bodies, times and handling status. It is filled either by column name from a Cursor row, or
 * through setters after the no-argument constructor.
 */
package com.teldatix.guardiancloud.bean;

import android.database.Cursor;

public class PushMsg {


	/**
	 * Values for status: 0 unhandled, 1 handled, -1 refused, as the field comment below describes.
	 */
	public static final int STATUS_UNHANDLE = 0;
	public static final int STATUS_HANDLE_DONE = 1;
	public static final int STATUS_HANDLE_CANCLE = -1;

	/**
	 * The fields are package-private, so classes in this package can read them without the
	 * getters.
	 */
	long id;// _id;
	int did;// 设备smartDeviceId;
	int seqnum;
	int subcmd;// 子类型
	int upCmd;// 类型
	int comeCmd;// 类型
	String upBody;// 无线告警发送内容
	String comeBody;// 无线告警发送内容
	String title;// 标题
	String body;// 无线告警接收内容
	long upTime;// 无线告警发送时间
	long comeTime;// 无线告警时间
	int status;// 处理结果 0未处理 1已处理 -1拒绝
	String desc;// status拒绝时返回码

	/**
	 * Reads the cursor's current row, so the caller must position the cursor first. Every named
	 * column must be in the query's projection, because getColumnIndex returns -1 for a missing
	 * column and the typed getters then fail.
	 */
	public PushMsg(Cursor cur) {
		this.id = cur.getLong(cur.getColumnIndex("_id"));
		this.did = cur.getInt(cur.getColumnIndex("did"));
		this.seqnum = cur.getInt(cur.getColumnIndex("seqnum"));
		this.subcmd = cur.getInt(cur.getColumnIndex("subcmd"));
		this.upCmd = cur.getInt(cur.getColumnIndex("upCmd"));
		this.comeCmd = cur.getInt(cur.getColumnIndex("comeCmd"));
		this.upBody = cur.getString(cur.getColumnIndex("upBody"));
		this.comeBody = cur.getString(cur.getColumnIndex("comeBody"));
		this.title = cur.getString(cur.getColumnIndex("title"));
		this.body = cur.getString(cur.getColumnIndex("body"));
		this.upTime = cur.getLong(cur.getColumnIndex("upTime"));
		this.comeTime = cur.getLong(cur.getColumnIndex("comeTime"));
		this.status = cur.getInt(cur.getColumnIndex("status"));
		// desc is read from the column named discrible; renaming either the column or this string
		// breaks the mapping.
		this.desc = cur.getString(cur.getColumnIndex("discrible"));
	}

	/**
	 * Leaves every field at its default: 0 for numbers and null for strings.
	 */
	public PushMsg() {

	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getDid() {
		return this.did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public int getSeqnum() {
		return this.seqnum;
	}

	public void setSeqnum(int seqnum) {
		this.seqnum = seqnum;
	}

	public int getSubcmd() {
		return this.subcmd;
	}

	public void setSubcmd(int subcmd) {
		this.subcmd = subcmd;
	}

	public int getUpCmd() {
		return this.upCmd;
	}

	public void setUpCmd(int upCmd) {
		this.upCmd = upCmd;
	}

	public int getComeCmd() {
		return this.comeCmd;
	}

	public void setComeCmd(int comeCmd) {
		this.comeCmd = comeCmd;
	}

	public String getUpBody() {
		return this.upBody;
	}

	public void setUpBody(String upBody) {
		this.upBody = upBody;
	}

	public String getComeBody() {
		return this.comeBody;
	}

	public void setComeBody(String comeBody) {
		this.comeBody = comeBody;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return this.body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getUpTime() {
		return this.upTime;
	}

	public void setUpTime(long upTime) {
		this.upTime = upTime;
	}

	public long getComeTime() {
		return this.comeTime;
	}

	public void setComeTime(long comeTime) {
		this.comeTime = comeTime;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	
}
