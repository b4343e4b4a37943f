/*
 * Holds one electronic medical record: an int did, a long id, the record URL, a description and a
 * long save time, all set by the constructor and read or changed through getters and setters;
 * getPicFileName derives the image file name from the URL.
 */
package com.teldatix.guardiancloud.model;

public class EMedicalRecord {
	private int did;  //成员
	private long id;
	private String url;          //电子病历URL
	private String desc;       //描述
	private long savedate;
	
	public EMedicalRecord(int did,long id,String url,String desc,long savedate){
		this.did = did;
		this.id = id;
		this.url = url;
		this.desc = desc;
		this.savedate = savedate;
		
	}
	
	
	public int getDid() {
		return did;
	}
	public void setDid(String memberUid) {
		this.did = did;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setDid(int did) {
		this.did = did;
	}
	public long getSavedate() {
		return savedate;
	}
	public void setSavedate(long savedate) {
		this.savedate = savedate;
	}
	
	/**
	 * 获取电子病历图片文件名（URL 中最后一个 "/" 及其后的部分）
	 * @return 图片文件名
	 */
	public String getPicFileName() {
		if(url!= null && url.length()>0) {
			// The slash is kept, so a URL ending in /img/a.jpg yields /a.jpg; a null or empty URL
			// gives null.
			return  url.substring(url.lastIndexOf("/"));
		} else {
			return null;
		}
	}
	
}
