/*
 * Holds one order notice (customer, price, time limit, type, status and times) and builds lists of
 * them from web JSON. Every public list method passes each element to the private
 * parseOrderNotice, which reads the same nine keys. parseOrderList and parseOrderOtherNoticeList
 * handle a flat array the same way. parseOrderTodayNoticeList takes an object and merges its visit
 * and phone arrays into one list.
 */
package com.torlelio.doctormobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderNotice 
{
	private String id;
	private int customerId;
	private String customerName;
	private int price;
	private int timeLimit;
	private int type;
	private long createTime;
	private long scheduleTime;
	private int status;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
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
	
	public void setPrice(int price) {
		this.price = price;
	}
	
	public int getPrice() {
		return price;
	}
	
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}
	
	public int getTimeLimit() {
		return timeLimit;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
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
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	/**
	 * Copies each key into the matching setter; absent numeric keys become 0 through the opt
	 * getters.
	 */
	private static OrderNotice parseOrderNotice(JSONObject jsonObject) {
		OrderNotice orderNotice = new OrderNotice();
		orderNotice.setId(jsonObject.optString("id"));
		orderNotice.setCustomerId(jsonObject.optInt("customerId"));
		orderNotice.setCustomerName(jsonObject.optString("customerName"));
		orderNotice.setPrice(jsonObject.optInt("price"));
		orderNotice.setTimeLimit(jsonObject.optInt("timeLimit"));
		orderNotice.setType(jsonObject.optInt("type"));
		orderNotice.setCreateTime(jsonObject.optLong("createTime"));
		orderNotice.setScheduleTime(jsonObject.optLong("scheduleTime"));
		orderNotice.setStatus(jsonObject.optInt("status"));
		return orderNotice;
	}
	
	/**
	 * One notice per array element, in array order; an empty array gives an empty list.
	 */
	public static ArrayList<OrderNotice> parseOrderList(JSONArray jsonArray) {
		ArrayList<OrderNotice> orderList = new ArrayList<OrderNotice>();
		for(int i = 0; i < jsonArray.length(); i++) {
			orderList.add(OrderNotice.parseOrderNotice(jsonArray.optJSONObject(i)));
		}
		return orderList;
	}
	
	/**
	 * Appends all visit entries first, then all phone entries. With two visits and one phone the
	 * result is [visit0, visit1, phone0], and nothing in the list records which array an entry
	 * came from beyond its parsed fields.
	 */
	public static ArrayList<OrderNotice> parseOrderTodayNoticeList(JSONObject jsonObject) {
		ArrayList<OrderNotice> orderList = new ArrayList<OrderNotice>();
		JSONArray visitArray = jsonObject.optJSONArray("visit");
		for(int i = 0; i < visitArray.length(); i++) {
			orderList.add(OrderNotice.parseOrderNotice(visitArray.optJSONObject(i)));
		}
		
		JSONArray phoneArray = jsonObject.optJSONArray("phone");
		for(int i = 0; i < phoneArray.length(); i++) {
			orderList.add(OrderNotice.parseOrderNotice(phoneArray.optJSONObject(i)));
		}
		
		return orderList;
	}
	
	/**
	 * Parses element by element exactly as parseOrderList does, keeping array order.
	 */
	public static ArrayList<OrderNotice> parseOrderOtherNoticeList(JSONArray jsonArray) {
		ArrayList<OrderNotice> orderList = new ArrayList<OrderNotice>();
		for(int i = 0; i < jsonArray.length(); i++) {
			orderList.add(OrderNotice.parseOrderNotice(jsonArray.optJSONObject(i)));
		}
		return orderList;
	}
}
