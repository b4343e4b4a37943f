/*
 * Record of one fund change in a watch wallet: log id, amount, time, description, type and status.
 * Each is kept exactly as given through the getters and setters.
 */
package com.teldatix.guardiancloud.bean;

public class WatchWalletFundDetailBean {

	private long log_id;//资金变动日志id
	private String show_money;//用户在本次操作中变动的金额
	private long change_time;//操作时间
	private String change_desc;//描述
	private int change_type;//类型
	private int status;//状态

	public long getLog_id() {
		return log_id;
	}

	public void setLog_id(long log_id) {
		this.log_id = log_id;
	}

	/**
	 * The amount is kept as a string. Its accessors are named getShowMoney and setShowMoney rather
	 * than after the field name show_money.
	 */
	public String getShowMoney() {
		return show_money;
	}

	public void setShowMoney(String show_money) {
		this.show_money = show_money;
	}

	public long getChange_time() {
		return change_time;
	}

	public void setChange_time(long change_time) {
		this.change_time = change_time;
	}

	public String getChange_desc() {
		return change_desc;
	}

	public void setChange_desc(String change_desc) {
		this.change_desc = change_desc;
	}

	public int getChange_type() {
		return change_type;
	}

	public void setChange_type(int change_type) {
		this.change_type = change_type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}


}
