package com.torlelio.doctormobile.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A row of the doctor's order history. type 0 is a consult order, shown with its dateline; visit
 * (1) and phone (2) orders are shown by createTime. Times in the JSON are unix seconds. status 5 is
 * a refused order; statusDesc is the text shown for the status.
 */
public class Order {

    private String id;
    private String customerName;
    private int type;
    private Date dateline;
    private long createTime;
    private double price;
    private int status;
    private String statusDesc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getDateline() {
        return dateline;
    }

    public void setDateline(Date dateline) {
        this.dateline = dateline;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    /**
     * Consult orders: {id, customerName, dateline, createTime, price, status, statusDesc}; type is
     * always 0. A null array yields an empty list.
     */
    public static List<Order> fromWebJson(JSONArray jsonArray) {
        List<Order> list = new ArrayList<Order>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Order order = parseCommon(jsonObject);
            order.setType(0);
            order.setDateline(new Date(jsonObject.optLong("dateline") * 1000L));
            list.add(order);
        }
        return list;
    }

    /**
     * Visit and phone orders: {id, customerName, type, scheduleTime, createTime, price, status,
     * statusDesc}; the dateline is the scheduled time. A null array yields an empty list.
     */
    public static List<Order> parseOrderList(JSONArray jsonArray) {
        List<Order> list = new ArrayList<Order>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Order order = parseCommon(jsonObject);
            order.setType(jsonObject.optInt("type"));
            order.setDateline(new Date(jsonObject.optLong("scheduleTime") * 1000L));
            list.add(order);
        }
        return list;
    }

    /**
     * Missing keys fall back to "" and 0.
     */
    private static Order parseCommon(JSONObject jsonObject) {
        Order order = new Order();
        order.setId(jsonObject.optString("id"));
        order.setCustomerName(jsonObject.optString("customerName"));
        order.setCreateTime(jsonObject.optLong("createTime"));
        order.setPrice(jsonObject.optDouble("price", 0));
        order.setStatus(jsonObject.optInt("status"));
        order.setStatusDesc(jsonObject.optString("statusDesc"));
        return order;
    }
}
