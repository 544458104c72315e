/*
 * Models an order as sent by the server, with consultant, customer, price, timing, status and
 * linked case and address. It also has three fields (a deleting flag, a list position and a
 * confirm code) that no parser here fills and that only callers set. parseConfirmOrderList walks a
 * JSON array and hands each element to parseConfirmOrder, which copies one object key by key into
 * a new instance. Keys are read in camelCase like the field names, and every value is optional:
 * missing strings become empty and missing numbers become 0.
 */
package com.torlelio.doctormobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmOrder {
    /**
     * isDeleting, position and confirmCode are never read from JSON. They keep whatever callers
     * set and otherwise default to false, 0 and null.
     */
    private boolean isDeleting;
    private int position;
    private String confirmCode;

    private String id;// ID
    private int consultantId; // 专家ID
    private String consultantName; // 专家姓名
    private int customerId; // 患者ID
    private String customerName; // 患者姓名
    /**
     * Kept as an int, so optInt drops any fractional part the server sends; for example, 12.5 is
     * stored as 12.
     */
    private int price; // 消费金额
    private int timeLimit; // 在线时长
    private int type; // 状态类别
    private String mobile; // 手机
    /**
     * createTime and scheduleTime are long while startTime and endTime are int, and the parser
     * reads each with optLong or optInt to match.
     */
    private long createTime;
    private long scheduleTime; // 预约时间
    private int status; // 状态
    private int refundStatus; // 退款状态
    private int startTime; // 起始时间
    private int endTime; // 截至时间
    private String caseId; // 病历ID
    private String addressId; // 地点ID

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setConfirmCode(String confirmCode) {
        this.confirmCode = confirmCode;
    }

    public String getConfirmCode() {
        return confirmCode;
    }

    public void setDeleting(boolean isDeleting) {
        this.isDeleting = isDeleting;
    }

    public boolean isDeleting() {
        return isDeleting;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setConsultantId(int consultantId) {
        this.consultantId = consultantId;
    }

    public int getConsultantId() {
        return consultantId;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    public String getConsultantName() {
        return consultantName;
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

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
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

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getCaseId() {
        return caseId;
    }

    public static ArrayList<ConfirmOrder> parseConfirmOrderList(JSONArray jsonArray) {
        ArrayList<ConfirmOrder> orderList = new ArrayList<ConfirmOrder>();
        // The null check sits in the loop condition, so a null array gives an empty list instead
        // of an exception.
        for (int i = 0; (jsonArray != null) && i < jsonArray.length(); i++) {
            // parseConfirmOrder needs a non-null object, so every element must be a JSON object.
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            orderList.add(parseConfirmOrder(jsonObject));
        }
        return orderList;
    }

    public static ConfirmOrder parseConfirmOrder(JSONObject jsonObject) {
        ConfirmOrder order = new ConfirmOrder();
        // id, addressId and caseId are read as strings, so optString turns numeric ids into their
        // text form, and missing ones become the empty string.
        order.setId(jsonObject.optString("id"));
        order.setConsultantId(jsonObject.optInt("consultantId"));
        order.setConsultantName(jsonObject.optString("consultantName"));
        order.setCustomerId(jsonObject.optInt("customerId"));
        order.setCustomerName(jsonObject.optString("customerName"));
        order.setPrice(jsonObject.optInt("price"));
        order.setTimeLimit(jsonObject.optInt("timeLimit"));
        order.setType(jsonObject.optInt("type"));
        order.setMobile(jsonObject.optString("mobile"));
        order.setCreateTime(jsonObject.optLong("createTime"));
        order.setScheduleTime(jsonObject.optLong("scheduleTime"));
        // status, refundStatus and type fall back to 0 when absent, which looks the same as a 0
        // sent by the server.
        order.setStatus(jsonObject.optInt("status"));
        order.setRefundStatus(jsonObject.optInt("refundStatus"));
        order.setAddressId(jsonObject.optString("addressId"));
        order.setStartTime(jsonObject.optInt("startTime"));
        order.setEndTime(jsonObject.optInt("endTime"));
        order.setCaseId(jsonObject.optString("caseId"));

        return order;
    }
}
