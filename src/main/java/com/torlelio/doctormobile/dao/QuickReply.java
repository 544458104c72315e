/*
 * Plain holder of a reply's id, text and sort number, with no logic; id is a Long so it can be
 * null, while sortNo is an int that defaults to 0.
 */
package com.torlelio.doctormobile.dao;

/**
 * A canned chat reply, stored through QuickReplyDao and listed by ascending sortNo.
 */
public class QuickReply {

	private Long id;
	private String reply;
	private int sortNo;

	public QuickReply() {
	}

	public QuickReply(Long id, String reply, int sortNo) {
		this.id = id;
		this.reply = reply;
		this.sortNo = sortNo;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

}
