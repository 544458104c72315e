/*
 * Maps an order notice list response through Gson annotations; item holds the array of notices,
 * each with customer, price, time limit, type, status and times.
 */
package com.torlelio.doctormobile.model;

import com.meilishuo.gson.annotations.SerializedName;

import java.util.List;

public class OrderNoticeModel {
    /**
     * The JSON key item is a list here, whereas in the detail model item is a single object.
     */
    @SerializedName("item")
    public List<OrderNoticeItem> mItems;

    public static class OrderNoticeItem {
        @SerializedName("id")
        public String id;
        @SerializedName("customerId")
        public int customerId;
        @SerializedName("price")
        public int price;
        @SerializedName("timeLimit")
        public int timeLimit;
        @SerializedName("type")
        public int type;
        @SerializedName("status")
        public int status;
        @SerializedName("createTime")
        public long createTime;
        @SerializedName("customerName")
        public String customerName;
        @SerializedName("scheduleTime")
        public long scheduleTime;
    }
}
