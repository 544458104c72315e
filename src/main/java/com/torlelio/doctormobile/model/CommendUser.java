/*
 * Holds a user the doctor recommended and turns the server's JSON array of such users into
 * objects, reading the three keys of each element into a fresh instance; the class keeps no other
 * state or logic.
 */
package com.torlelio.doctormobile.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user the doctor recommended, read as {name, time (unix seconds), avatar (image key)}.
 */
public class CommendUser {

    private String name;
    private long time;
    private String avatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Keeps server order. A null array yields an empty list.
     */
    public static List<CommendUser> fromWebJson(JSONArray jsonArray) {
        List<CommendUser> list = new ArrayList<CommendUser>();
        // The null test sits in the loop condition, so a null array skips the loop and the new
        // empty list goes back unchanged.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            CommendUser user = new CommendUser();
            // Missing keys fall back to optString's "" and optLong's 0, so a user without a time
            // reads as 0.
            user.setName(jsonObject.optString("name"));
            user.setTime(jsonObject.optLong("time"));
            user.setAvatar(jsonObject.optString("avatar"));
            list.add(user);
        }
        return list;
    }
}
