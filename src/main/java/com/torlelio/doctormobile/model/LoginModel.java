/*
 * Maps a login response onto public fields through Gson annotations: a success flag, plus an item
 * carrying the user id, token, error code and message.
 */
package com.torlelio.doctormobile.model;

import com.meilishuo.gson.annotations.SerializedName;

public class LoginModel {
    @SerializedName("item")
    public LoginItem mItem;
    @SerializedName("success")
    public boolean success;

    public static class LoginItem {
        @SerializedName("id")
        public int id;
        @SerializedName("token")
        public String token;
        @SerializedName("errorCode")
        public int errorCode;
        @SerializedName("msg")
        public String msg;
    }
}
