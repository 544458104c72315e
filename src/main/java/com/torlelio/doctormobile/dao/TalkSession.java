package com.torlelio.doctormobile.dao;

import java.util.Date;

/**
 * One conversation with a customer, stored through TalkSessionDao; there is one row per customer
 * id (cid). type is 1 for a paid session and 0 for a free one. lasttalk is the preview text of the
 * latest message and dateline its time; endtime is when the session closes.
 */
public class TalkSession {

	private Long id;
	private int cid;
	private int sid;
	private String cname;
	private String avatar;
	private int type;
	private String lasttalk;
	private int unread;
	private Date dateline;
	private Date endtime;

	public TalkSession() {
	}

	public TalkSession(Long id, int cid, int sid, String cname, String avatar,
			int type, String lasttalk, int unread, Date dateline, Date endtime) {
		this.id = id;
		this.cid = cid;
		this.sid = sid;
		this.cname = cname;
		this.avatar = avatar;
		this.type = type;
		this.lasttalk = lasttalk;
		this.unread = unread;
		this.dateline = dateline;
		this.endtime = endtime;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLasttalk() {
		return lasttalk;
	}

	public void setLasttalk(String lasttalk) {
		this.lasttalk = lasttalk;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public Date getDateline() {
		return dateline;
	}

	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}

}
