/*
 * Gson binding for a server response whose user record sits under the key item; parsing fills
 * mUser with one UserItem whose public fields take the JSON values named by each SerializedName.
 */
package com.torlelio.doctormobile.model;

import com.meilishuo.gson.annotations.SerializedName;

public class UserModel {

    /**
     * Gson leaves this null when the response has no item key, so readers must check before
     * dereferencing it.
     */
    @SerializedName("item")
    public UserItem mUser;

    /**
     * When a key is absent, Gson leaves numeric fields at 0 and strings at null, unlike
     * User.fromWebJSON, where the opt accessors give empty strings.
     */
    public static class UserItem {
        @SerializedName("name")
        public String name;
        @SerializedName("gender")
        public int gender;
        @SerializedName("headImg")
        public String headImg;
        @SerializedName("hospitalId")
        public int hospitalId;
        @SerializedName("hospitalName")
        public String hospitalName;
        @SerializedName("deptId")
        public int deptId;
        @SerializedName("deptName")
        public String deptName;
        @SerializedName("titleId")
        public int titleId;
        @SerializedName("titleName")
        public String titleName;
        @SerializedName("isVerified")
        public int isVerified;
        @SerializedName("verifyStatus")
        public int verifyStatus;
        @SerializedName("fee")
        public double fee;
        @SerializedName("timeLimit")
        public int timeLimit;
        @SerializedName("questionLimit")
        public int questionLimit;
        /**
         * This binding reads bankId, whereas User.fromWebJSON reads bank_id, so the two parsers
         * take the bank id from different keys.
         */
        @SerializedName("bankId")
        public int bankId;
        @SerializedName("pushSwitch")
        public int pushSwitch;
        @SerializedName("firstFreeSwitch")
        public int firstFreeSwitch;
        @SerializedName("nickName")
        public String nickName;
        /**
         * These are the same keys that User.fromWebJSON maps onto pauseSwitch and outPatientTime.
         */
        @SerializedName("isPause")
        public int isPause;
        @SerializedName("consultHour")
        public String consultHour;
        @SerializedName("speciality")
        public String speciality;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("phoneService")
        public int phoneService;
        @SerializedName("visitService")
        public int visitService;
        @SerializedName("tag")
        public String tag;
        @SerializedName("qrCode")
        public String qrCode;
        @SerializedName("introduction")
        public String introduction;
        @SerializedName("isExpert")
        public int isExpert;

    }

}
