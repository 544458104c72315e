/*
 * Maps the detail response for a single order notice onto public fields through Gson annotations.
 * The top-level item holds order, customer, consultant, owner and address fields, plus a nested
 * case object with text and image URLs.
 */
package com.torlelio.doctormobile.model;

import com.meilishuo.gson.annotations.SerializedName;

import java.util.List;

public class OrderNoticeDetailModel {
    @SerializedName("item")
    public OrderNoticeDetailItem mItem;

    /**
     * Nested case record; images keeps every URL in the list, unlike the hand-written JSON parsers
     * here that keep only the first image.
     */
    public static class CaseItem {
        @SerializedName("text")
        public String text;
        @SerializedName("images")
        public List<String> images;
    }

    /**
     * Every value comes straight from the JSON item with no conversion; keys that are absent leave
     * the Java defaults, null or 0.
     */
    public static class OrderNoticeDetailItem {
        @SerializedName("id")
        public String id;
        @SerializedName("customerId")
        public int customerId;
        @SerializedName("orderNo")
        public String orderNo;
        @SerializedName("startTime")
        public int startTime;
        @SerializedName("endTime")
        public int endTime;
        @SerializedName("price")
        public int price;
        @SerializedName("timeLimit")
        public int timeLimit;
        @SerializedName("type")
        public int type;
        @SerializedName("status")
        public int status;
        @SerializedName("cancelType")
        public int cancelType;
        @SerializedName("consultantId")
        public int consultantId;
        @SerializedName("createTime")
        public long createTime;
        @SerializedName("customerName")
        public String customerName;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("address")
        public String address;
        @SerializedName("takeTime")
        public int takeTime;
        @SerializedName("scheduleTime")
        public long scheduleTime;
        @SerializedName("score")
        public int score;
        @SerializedName("rejectReason")
        public String rejectReason;
        @SerializedName("caseId")
        public String caseId;
        @SerializedName("consultantName")
        public String consultantName;
        @SerializedName("statusName")
        public String statusName;
        @SerializedName("ownerName")
        public String ownerName;
        @SerializedName("ownerMobile")
        public String ownerMobile;
        /**
         * The field is named caseItem because case is a Java keyword; the annotation maps it back
         * to the JSON key case.
         */
        @SerializedName("case")
        public CaseItem caseItem;
        @SerializedName("membershipCard")
        public String membershipCard;
        @SerializedName("addressId")
        public String addressId;
    }
}
