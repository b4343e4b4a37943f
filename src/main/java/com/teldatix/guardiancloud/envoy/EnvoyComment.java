/*
 * Serializable record for one envoy comment, with public fields plus getters and setters;
 * getHideUsername returns a masked copy of the submitter's name.
 */
package com.teldatix.guardiancloud.envoy;

import java.io.Serializable;

/**
 * 特使评论实体类
 * 
 */
public class EnvoyComment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * commentid: 评论ID, objectid: 对象ID, liked: 评分, content: 内容,
	 * username: 提交者, markdesc: 批注
	 */
	public String account, fullname, content, username, markdesc, commentid,
			objectid, liked;
	public long savedate;
	/**
	 * 新增type:
	 * 1,常规特使；2,综合特使；score:0不用提交老人综合评分（针对常规特使）；1要提交老人综合评分（针对综合特使）
	 */
	public int type, score;

	public String getAccount() {
		return account;
	}

	public String getFullname() {
		return fullname;
	}

	public String getCommentid() {
		return commentid;
	}

	public String getObjectid() {
		return objectid;
	}

	public String getLiked() {
		return liked;
	}

	public String getContent() {
		return content;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * 获取隐藏用户名(*)
	 * 
	 * @return
	 */
	public String getHideUsername() {
		StringBuilder sb = new StringBuilder(username);
		// One- or two-character names keep the first character and replace the rest with one star,
		// so "ab" becomes "a*".
		if (sb.length() > 0 && sb.length() < 3) {
			sb.replace(1, 3, "*");
		} else {
			// Reached for length 0 or 3. A three-character name keeps its first character, so
			// "abc" becomes "a**".
			if (sb.length() < 4) {
				sb.replace(1, 4, "**");
			} else {
				// StringBuilder.replace clamps the end index to the length, so "13812345678"
				// becomes "138****5678" and "abcd" becomes "abc****".
				sb.replace(3, 7, "****");
			}
		}
		return sb.toString();
	}

	public String getMarkdesc() {
		return markdesc;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMarkdesc(String markdesc) {
		this.markdesc = markdesc;
	}

	public int getType() {
		return type;
	}

	public int getScore() {
		return score;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public long getSavedate() {
		return savedate;
	}

	public void setSavedate(long savedate) {
		this.savedate = savedate;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
