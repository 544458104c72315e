/*
 * Holds the detail view of an order notice, adding refund status, address, a start and end time,
 * and case text and images to the base notice fields. fromWebJson builds one from a web JSON
 * object: top-level keys fill both the inherited and the added scalar fields, while the text and
 * image URLs come from the nested "case" object. The image list is created lazily, so addImage and
 * getImages share one list and getImages never returns null.
 */
package com.torlelio.doctormobile.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderNoticeDetail extends OrderNotice{
    private int refundStatus;
    private String addressId;
    private String address;
    private int startTime;
    private int endTime;
    private String caseId;
    private String text;
    private List<String> images;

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

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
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

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Appends in call order; duplicate and null URLs are kept as given.
     */
    public void addImage(String imageUrl){
        if(images == null){
            images = new ArrayList<>();
        }
        images.add(imageUrl);
    }

    /**
     * Returns the live list, not a copy, so callers that modify it change this object.
     */
    public List<String> getImages() {
        if(images == null){
            images = new ArrayList<>();
        }
        return images;
    }

    public static OrderNoticeDetail fromWebJson(JSONObject json){
        OrderNoticeDetail orderNotice = new OrderNoticeDetail();
        // The opt* getters return defaults for missing keys, an empty string or 0, so an absent
        // field does not throw here; for example, a JSON object with no "price" key gives a price
        // of 0.
        orderNotice.setId(json.optString("id"));
        orderNotice.setCustomerId(json.optInt("customerId"));
        orderNotice.setCustomerName(json.optString("customerName"));
        orderNotice.setPrice(json.optInt("price"));
        orderNotice.setTimeLimit(json.optInt("timeLimit"));
        orderNotice.setType(json.optInt("type"));
        orderNotice.setCreateTime(json.optLong("createTime"));
        orderNotice.setScheduleTime(json.optLong("scheduleTime"));
        orderNotice.setStatus(json.optInt("status"));
        orderNotice.setRefundStatus(json.optInt("refundStatus"));
        orderNotice.setAddressId(json.optString("addressId"));
        orderNotice.setAddress(json.optString("address"));
        orderNotice.setStartTime(json.optInt("startTime"));
        orderNotice.setEndTime(json.optInt("endTime"));
        orderNotice.setCaseId(json.optString("caseId"));
        JSONObject caseJson = json.optJSONObject("case");
        orderNotice.setText(caseJson.optString("text"));
        JSONArray jsIamges = caseJson.optJSONArray("images");
        // The null check in the loop condition lets a case with no "images" array produce an empty
        // image list.
        for(int i=0; jsIamges!=null && i<jsIamges.length(); i++){
            orderNotice.addImage(jsIamges.optString(i));
        }
        return orderNotice;
    }
}
