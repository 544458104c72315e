package com.torlelio.doctormobile.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message, stored through TalkDetailDao. type: 0 tip (also the date rows of the chat
 * list), 1 text, 2 image, 3 voice; for images and voices content is the media name. own is 1 for
 * the doctor's own messages. status: 0 received and unread, 1 read or sent, 2 sending, 3 failed.
 * An id of 0 means the message is not stored yet, so inserting it lets the database pick the id.
 */
public class TalkDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int cid;
	private int sid;
	private String mid;
	private String content;
	private int type;
	private int own;
	private Date dateline;
	private int status;
	private int cached;
	private int duration;

	public TalkDetail() {
	}

	public TalkDetail(long id, int cid, int sid, String mid, String content,
			int type, int own, Date dateline, int status, int cached,
			int duration) {
		this.id = id;
		this.cid = cid;
		this.sid = sid;
		this.mid = mid;
		this.content = content;
		this.type = type;
		this.own = own;
		this.dateline = dateline;
		this.status = status;
		this.cached = cached;
		this.duration = duration;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/** Customer id of the conversation. */
	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	/** Server session id. */
	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	/** Patient (member) id of a received message. */
	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOwn() {
		return own;
	}

	public void setOwn(int own) {
		this.own = own;
	}

	public Date getDateline() {
		return dateline;
	}

	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCached() {
		return cached;
	}

	public void setCached(int cached) {
		this.cached = cached;
	}

	/** Voice length in seconds; 0 until known. */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

}
