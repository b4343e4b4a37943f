/*
 * Serializable order for an envoy service. It holds public fields named like the order data, plus
 * status and order-type constants and helpers for display values. The helpers treat startdate and
 * enddate as seconds, scaling them by 1000 before formatting or comparing. Day counts are whole
 * days of 86,400,000 ms, truncated toward zero.
 */
package com.teldatix.guardiancloud.envoy;

import com.teldatix.guardiancloud.Util;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 特使订单
 * 
 */
public class EnvoyOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int ORDER_TYPE_BASIC = 0;
	public static final int ORDER_TYPE_DERIVE = 12;
	/**
	 * 订单状态：0，未确认；1，进行中；2，特使拒绝;3，已完成；4，已作废
	 */
	public static final int STATUS_UN_CONFIRM = 0;
	public static final int STATUS_IN_SERVICE = 1;
	public static final int STATUS_EV_REJECT = 2;
	public static final int STATUS_COMPLETED = 3;
	public static final int STATUS_CANCLED = 4;
	/**
	 * Statuses 5 to 7 extend the five listed in the comment above.
	 */
	public static final int STATUS_WILL_SERVICE = 5;
	public static final int STATUS_TERMINATE = 6;
	public static final int STATUS_UN_PAY = 7;
	/**
	 * 订单ID
	 */
	public String orderid;
	/**
	 * 设备ID
	 */
	public int did;
	/**
	 * 订单手环号
	 */
	public String imei;
	/**
	 * 是否发表评论：0，没有评论；1，有评论
	 */
	public int iscomment;
	/**
	 * 开始时间戳
	 */
	public long startdate;
	/**
	 * 结束时间戳
	 */
	public long enddate;
	/**
	 * 交易时间戳
	 */
	public long savedate;
	/**
	 * 订单状态
	 */
	public int status;
	/**
	 * 是否查看过，0没看过，1看过
	 */
	public int isread;
	/**
	 * 评分（调用评论接口服务后会更新）
	 */
	public int score;
	/**
	 * 订单金额
	 */
	public double price;
	/**
	 * 订单特使uid
	 */
	public int envoyuid;
	/**
	 * 特使冗余信息
	 */
	public String fullname, photo, ordername, orderhead, orderphone;

	public String subject;
	public int ordertype;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getIscomment() {
		return iscomment;
	}

	public void setIscomment(int iscomment) {
		this.iscomment = iscomment;
	}

	public long getStartdate() {
		return startdate;
	}

	public void setStartdate(long startdate) {
		this.startdate = startdate;
	}

	public long getEnddate() {
		return enddate;
	}

	public void setEnddate(long enddate) {
		this.enddate = enddate;
	}

	public long getSavedate() {
		return savedate;
	}

	public void setSavedate(long savedate) {
		this.savedate = savedate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getOrdername() {
		return ordername;
	}

	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}

	public String getOrderhead() {
		return orderhead;
	}

	public void setOrderhead(String orderhead) {
		this.orderhead = orderhead;
	}

	public String getOrderphone() {
		return orderphone;
	}

	public void setOrderphone(String orderphone) {
		this.orderphone = orderphone;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	public int getEnvoyuid() {
		return envoyuid;
	}

	public void setEnvoyuid(int envoyuid) {
		this.envoyuid = envoyuid;
	}

	@Override
	public String toString() {
		return "EnvoyOrder{" + "orderid='" + orderid + '\'' + ", did=" + did
				+ ", imei='" + imei + '\'' + ", iscomment=" + iscomment
				+ ", startdate=" + startdate + ", enddate=" + enddate
				+ ", savedate=" + savedate + ", status=" + status + ", isread="
				+ isread + ", score=" + score + ", price=" + price
				+ ", envoyuid=" + envoyuid + ", fullname='" + fullname + '\''
				+ ", photo='" + photo + '\'' + ", ordername='" + ordername
				+ '\'' + ", orderhead='" + orderhead + '\'' + ", orderphone='"
				+ orderphone + '\'' + ", subject='" + subject + '\''
				+ ", ordertype=" + ordertype + '}';
	}

	/**
	 * True while no comment has been posted (iscomment 0, see the field comment).
	 */
	public boolean canComment() {
		return iscomment == 0;
	}

	/**
	 * 功能说明:当前日期转换成表格日期
	 * 
	 * @return
	 */
	public String getManStartdate() {
		// Scaled from seconds to milliseconds; the pattern drops the time of day.
		return Util.formatDateTime(startdate * 1000L, "yyyy-MM-dd");
	}

	public String getManEnddate() {
		return Util.formatDateTime(enddate * 1000L, "yyyy-MM-dd");
	}

	/**
	 * 获取总天数
	 * 
	 * @return
	 */
	public int getTotalDays() {
		// Setting and reading the Calendar returns the same milliseconds, so the result is
		// (enddate - startdate) seconds divided by one day, truncated. For example, 172,800 s
		// gives 2, 164,160 s (1.9 days) gives 1, and an end before the start gives a negative
		// count.
		long timeInMillis, endTimeInMillis;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startdate * 1000L);
		timeInMillis = cal.getTimeInMillis();
		cal.setTimeInMillis(enddate * 1000L);
		endTimeInMillis = cal.getTimeInMillis();
		// 1000 * 3600 * 24 is 86,400,000, which fits in an int.
		return (int) ((endTimeInMillis - timeInMillis) / (1000 * 3600 * 24));
	}

	/**
	 * 功能说明:当前日期转换成表格日期
	 * 
	 * @return
	 */
	public String getUseEndDate() {
		// Subtracts one calendar day in the default time zone and keeps the clock time, so the
		// result is the same time on the day before enddate.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(enddate * 1000L);
		cal.add(Calendar.DATE, -1);
		return Util.format24HourTime(cal, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 获取提醒天数
	 * 
	 * @return
	 */
	public int reminderDay() {
		// Counts whole days from the current time to enddate; with 23 hours left it returns 0, and
		// after the end it is negative.
		long timeInMillis, endTimeInMillis;
		Calendar cal = Calendar.getInstance();
		timeInMillis = cal.getTimeInMillis();
		cal.setTimeInMillis(enddate * 1000L);
		endTimeInMillis = cal.getTimeInMillis();
		return (int) ((endTimeInMillis - timeInMillis) / (1000 * 3600 * 24));
	}
}
