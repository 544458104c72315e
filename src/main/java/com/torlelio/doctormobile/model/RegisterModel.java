/*
 * Maps a registration response through Gson annotations. The top level holds a success flag, an
 * error code and a failure text, and item holds the nickname, customer id and token.
 */
package com.torlelio.doctormobile.model;

import com.meilishuo.gson.annotations.SerializedName;

public class RegisterModel {
    @SerializedName("success")
    public boolean success;
    @SerializedName("item")
    public RegisterItem item;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("failDesc")
    public String failDesc;

    public static class RegisterItem {
        @SerializedName("nickName")
        public String nickname;
        @SerializedName("customerId")
        public int customerId;
        @SerializedName("token")
        public String token;
    }
}
