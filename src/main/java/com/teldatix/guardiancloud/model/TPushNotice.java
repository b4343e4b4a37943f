/*
 * Plain data holder for a push notice with nine fields, five boxed integers, three strings and a
 * creation Date, each read and written through its own getter and setter with no other logic.
 */
package com.teldatix.guardiancloud.model;

import java.util.Date;

public class TPushNotice {
	/**
	 * The Integer fields start out null until set, so unboxing one that was never set throws
	 * NullPointerException.
	 */
	private Integer fId ;
	private Integer fRcvid ;
	private Integer fDid ;
	private Integer fType ;
	private Integer fStatus ;
	private String fBody ;
	private String fAlertTitle ;
	private String fAlertBody ;
	/**
	 * The Date is stored and returned as the same object, so a caller changing it changes this
	 * notice's value.
	 */
	private Date fCreateTime ;
	
	public Integer getfId() {
		return fId;
	}
	public Integer getfRcvid() {
		return fRcvid;
	}
	public Integer getfDid() {
		return fDid;
	}
	public Integer getfType() {
		return fType;
	}
	public String getfBody() {
		return fBody;
	}
	public String getfAlertTitle() {
		return fAlertTitle;
	}
	public String getfAlertBody() {
		return fAlertBody;
	}
	public Date getfCreateTime() {
		return fCreateTime;
	}
	public void setfId(Integer fId) {
		this.fId = fId;
	}
	public void setfRcvid(Integer fRcvid) {
		this.fRcvid = fRcvid;
	}
	public void setfDid(Integer fDid) {
		this.fDid = fDid;
	}
	public void setfType(Integer fType) {
		this.fType = fType;
	}
	public void setfBody(String fBody) {
		this.fBody = fBody;
	}
	public void setfAlertTitle(String fAlertTitle) {
		this.fAlertTitle = fAlertTitle;
	}
	public void setfAlertBody(String fAlertBody) {
		this.fAlertBody = fAlertBody;
	}
	public Integer getfStatus() {
		return fStatus;
	}
	public void setfStatus(Integer fStatus) {
		this.fStatus = fStatus;
	}
	public void setfCreateTime(Date fCreateTime) {
		this.fCreateTime = fCreateTime;
	}
	
	

}
