/*
 * Wraps one received push message and pulls data out of its text: hasPos tells whether the type
 * carries a position, getPosLatLoc parses the coordinate pair after the coordinates label, and
 * getAddress returns the address text, whose label differs between SOS and position types. The
 * save date is kept as text and turned into milliseconds on demand.
 */
package com.teldatix.guardiancloud.model;

import android.util.Log;

import com.teldatix.guardiancloud.Util;

public class MqttMessage {
	private String type;
	private String mqttid;
	private String subtitle;
	private String message;
	private String savedate;
	
	private static final String TYPE_SOS = "sos";               //报警
	private static final String TYPE_POS_OUT = "POS_OUT";       //电子围栏
	private static final String TYPE_POS_GET = "POS_GET";       //位置
	
	public MqttMessage(String type,String mqttid,String subtitle,String message,String savedate){
		this.type = type;
		this.mqttid = mqttid;
		this.subtitle = subtitle;
		this.message = message;
		this.savedate = savedate;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMqttid() {
		return mqttid;
	}
	public void setMqttid(String mqttid) {
		this.mqttid = mqttid;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getSavedate() {
		return savedate;
	}
	public void setSavedate(String savedate) {
		this.savedate = savedate;
	}
	
	public long getSaveDateTime() {
		// The text must follow the pattern yyyy-MM-dd HH:mm:ss.
		return Util.StrToDate(savedate,"yyyy-MM-dd HH:mm:ss").getTime();
	}

	public boolean hasPos() {
		
		if(TYPE_POS_OUT.equals(type)){
			//电子围栏
			return true;
		} else if(TYPE_POS_GET.equals(type)){
			//位置
			return true;
		} else if(TYPE_SOS.equals(type)){
			//报警
			return true;
		} else {
			return false;
		}
	}
	
	public double[] getPosLatLoc() {
		double[] posLatLoc = null;
		// The label is tried with a half-width colon, then a full-width one; both forms are four
		// characters long, so j+4 skips past the label.
		int j = message.indexOf("经纬度:");
		if(j<0)j = message.indexOf("经纬度：");
		if(j>0){
			String strLatLocCon=message.substring(j+4);
			// The pair sits inside full-width parentheses, so the text from index 1 up to the
			// closing parenthesis is taken.
			if(strLatLocCon.startsWith("（")){ // 全角括号包围的格式
				int k = strLatLocCon.indexOf("）");
				if(k>0){
					strLatLocCon = strLatLocCon.substring(1, k);
					Log.i("tomm", "strLatLocCon==="+strLatLocCon);
					String[] latlocTemp = strLatLocCon.split(",");
					// Anything but exactly two comma-separated parts leaves the result null; a
					// non-numeric part makes Double.parseDouble throw NumberFormatException.
					if(latlocTemp.length == 2) {
						posLatLoc = new double[2];
						posLatLoc[0] = Double.parseDouble(latlocTemp[0].toString());
						posLatLoc[1] = Double.parseDouble(latlocTemp[1].toString());
					}
				}
			} else { // 以分号结尾的格式
				// Otherwise the pair runs up to the first semicolon, so 22.5,113.9;... gives
				// {22.5, 113.9}; with no semicolon the result stays null.
				int k = strLatLocCon.indexOf(";");
				if(k>0){
					strLatLocCon = strLatLocCon.substring(0, k);
					Log.i("tomm", "strLatLocCon==="+strLatLocCon);
					String[] latlocTemp = strLatLocCon.split(",");
					if(latlocTemp.length == 2) {
						posLatLoc = new double[2];
						posLatLoc[0] = Double.parseDouble(latlocTemp[0].toString());
						posLatLoc[1] = Double.parseDouble(latlocTemp[1].toString());
					}
				}
				
				
			}
			
		}
		return posLatLoc;
	}
	
	public String getAddress() {
		String address = "";
		if(TYPE_POS_OUT.equals(type)||TYPE_POS_GET.equals(type)){
			//电子围栏或位置
			String strAddrBegin = "详细地址:";
			int i = message.indexOf(strAddrBegin);
			if(i>0){
				address = message.substring(i+strAddrBegin.length());
			}
		} else if(TYPE_SOS.equals(type)){
			//报警
			String strAddrBegin = "地址:";
			int i = message.indexOf(strAddrBegin);
			if(i>0){
				// 3 is the length of the label 地址:, so everything after it to the end of the
				// message is returned.
				address = message.substring(i+3);
			}
		}
		// An empty string, not null, for other types or a missing label.
		return address;
	}

}
