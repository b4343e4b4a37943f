/*
 * Holds one alarm record: identifiers, alert time and type, status, title, content with its
 * content type, and a server time, each as a plain field with a getter and setter; no method
 * validates or converts a value.
 */
package com.teldatix.guardiancloud.model;

public class AlarmData {
	/**
	 * Status codes 1 to 4; the class stores staus as a bare int and does not check it against
	 * these.
	 */
	public static final int STATUS_NOT_PROCESS	= 1;
	public static final int STATUS_PUSH_USER	= 2;
	public static final int STATUS_USER_CONFIRM	= 3;
	public static final int STATUS_PROCESS_OVER	= 4;
		
	private long alertid;
	private long alerttime;
	private int alerttype;
	private int did;
	private int staus;
	
	private String alertuin;
	private String title;
	private String content;
	private int contenttype;
	
	private long servertime;
	
	public long getAlertid() {
		return alertid;
	}
	public long getAlerttime() {
		return alerttime;
	}
	public int getAlerttype() {
		return alerttype;
	}
	public String getAlertuin() {
		return alertuin;
	}
	
	public String getContent() {
		return content;
	}
	public int getContenttype() {
		return contenttype;
	}
	public int getDid() {
		return did;
	}
	public int getStaus() {
		return staus;
	}
	public String getTitle() {
		return title;
	}
	public void setAlertid(long alertid) {
		this.alertid = alertid;
	}
	public void setAlerttime(long alerttime) {
		this.alerttime = alerttime;
	}
	public void setAlerttype(int alerttype) {
		this.alerttype = alerttype;
	}
	public void setAlertuin(String alertuin) {
		this.alertuin = alertuin;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}
	public void setDid(int did) {
		this.did = did;
	}
	public void setStaus(int staus) {
		this.staus = staus;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public long getServertime() {
		return servertime;
	}
	public void setServertime(long servertime) {
		this.servertime = servertime;
	}

}
