/*
 * Entity for an order notification row, with plain getters and setters plus static helpers that
 * convert between these objects and JSON. parseOrderMessageList walks a JSONArray and builds each
 * item through parseOrderMessage, and convertListToJSONArrayString writes a list back out with the
 * same snake_case keys. A list survives a round trip except for id and isRead, which neither
 * direction touches.
 */
package com.torlelio.doctormobile.dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMessage {

	private Long id;
	private String type;
	private int orderType;
	private long startTime;
	private int price;
	private long scheduleTime;
	private long createTime;
	private String customerName;
	/**
	 * Kept as an int flag that is never read from or written to JSON, so parsed messages start at
	 * 0.
	 */
	private int isRead;

	public OrderMessage() {
	}

	public OrderMessage(Long id) {
		this.id = id;
	}

	public OrderMessage(Long id, String type, int orderType, long startTime,
			int price, long scheduleTime, long createTime, String customerName,
			int isRead) {
		this.id = id;
		this.type = type;
		this.orderType = orderType;
		this.startTime = startTime;
		this.price = price;
		this.scheduleTime = scheduleTime;
		this.createTime = createTime;
		this.customerName = customerName;
		this.isRead = isRead;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPrice() {
		return price;
	}

	public void setScheduleTime(long scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public long getScheduleTime() {
		return scheduleTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsRead() {
		return isRead;
	}

	public static ArrayList<OrderMessage> parseOrderMessageList(JSONArray array) {
		ArrayList<OrderMessage> orderList = new ArrayList<OrderMessage>();
		// A null array gives an empty list instead of an exception, because the null check is part
		// of the loop condition.
		for (int i = 0; array != null && i < array.length(); i++) {
			OrderMessage item = parseOrderMessage(array.optJSONObject(i));
			orderList.add(item);
		}
		return orderList;
	}

	public static OrderMessage parseOrderMessage(JSONObject object) {
		OrderMessage orderMessage = new OrderMessage();
		// Missing keys fall back to org.json defaults, an empty string for text and 0 for numbers,
		// so a message without "price" reads as price 0; id stays null.
		orderMessage.setType(object.optString("type"));
		orderMessage.setOrderType(object.optInt("order_type"));
		orderMessage.setStartTime(object.optLong("start_time"));
		orderMessage.setPrice(object.optInt("price"));
		orderMessage.setScheduleTime(object.optLong("schedule_time"));
		orderMessage.setCreateTime(object.optLong("create_time"));
		orderMessage.setCustomerName(object.optString("customer_name"));
		return orderMessage;
	}

	/**
	 * 
	 * 功能描述 : 把List<OrderMessage> 集合转化为 JSONArray的String
	 * @param : [orderList]
	 * @return : java.lang.String
	 */
	public static String convertListToJSONArrayString(List<OrderMessage> orderList) {
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < orderList.size(); i++) {
				OrderMessage item = orderList.get(i);
				JSONObject itemObject = new JSONObject();
				// A null type or customer name makes put drop that key, so the parser later reads
				// it back as an empty string.
				itemObject.put("type", item.getType());
				itemObject.put("order_type", item.getOrderType());
				itemObject.put("start_time", item.getStartTime());
				itemObject.put("price", item.getPrice());
				itemObject.put("schedule_time", item.getScheduleTime());
				itemObject.put("create_time", item.getCreateTime());
				itemObject.put("customer_name", item.getCustomerName());
				jsonArray.put(itemObject);
			}
			// An empty list gives "[]".
			return jsonArray.toString();
		} catch (JSONException e) {
			// A failed put returns an empty string rather than a partial array.
			return "";
		}
	}


}
