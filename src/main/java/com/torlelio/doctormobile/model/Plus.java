/*
 * Holds one customer entry (member id, consultant, and create, schedule and plan times) and parses
 * lists of them from web JSON. The public list parser passes each array element to the private
 * object parser, which fills a new instance through its setters.
 */
package com.torlelio.doctormobile.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plus 
{
	private int customerId;
	private String customerName;
	private String memberId;
	private String avatar;
	private long createTime;
	private long scheduleTime;
	/**
	 * planTime, like scheduleTime and createTime, is kept as the raw long read from JSON with no
	 * conversion.
	 */
	private long planTime;
	private int consultantId;
	private String consultantName;
	
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	
	public int getCustomerId() {
		return customerId;
	}
	
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	
	public String getCustomerName() {
		return customerName;
	}
	
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	
	public String getMemberId() {
		return memberId;
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	
	public void setScheduleTime(long scheduleTime) {
		this.scheduleTime = scheduleTime;
	}
	
	public long getScheduleTime() {
		return scheduleTime;
	}
	
	public void setPlanTime(long planTime) {
		this.planTime = planTime;
	}
	
	public long getPlanTime() {
		return planTime;
	}

	public int getConsultantId() {
		return consultantId;
	}

	public void setConsultantId(int consultantId) {
		this.consultantId = consultantId;
	}

	public String getConsultantName() {
		return consultantName;
	}

	public void setConsultantName(String consultantName) {
		this.consultantName = consultantName;
	}
	
	/**
	 * Returns one entry per array element, keeping array order; an empty array gives an empty
	 * list.
	 */
	public static List<Plus> fromWebJson(JSONArray jsonArray) {
		List<Plus> plusList = new ArrayList<Plus>();
		
		for(int i = 0; i < jsonArray.length(); i++) {
			plusList.add(Plus.fromWebJson(jsonArray.optJSONObject(i)));
		}
		
		return plusList;
	}
	
	/**
	 * Reads the customer, member and consultant fields plus three timestamps; absent numeric keys
	 * become 0 through the opt getters.
	 */
	private static Plus fromWebJson(JSONObject jsonObject) {
		Plus plus = new Plus();
		plus.setCustomerId(jsonObject.optInt("customerId"));
		plus.setCustomerName(jsonObject.optString("customerName"));
		plus.setMemberId(jsonObject.optString("memberId"));
		plus.setCreateTime(jsonObject.optLong("createTime"));
		plus.setScheduleTime(jsonObject.optLong("scheduleTime"));
		plus.setPlanTime(jsonObject.optLong("planTime"));
		plus.setConsultantId(jsonObject.optInt("consultantId"));
		plus.setConsultantName(jsonObject.optString("consultantName"));
		return plus;
	}
}
