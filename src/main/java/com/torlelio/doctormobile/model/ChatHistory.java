/*
 * Maps server JSON chat records to ChatHistory objects, one per array element, with id, fee and a
 * dateline kept as the server's string.
 */
package com.torlelio.doctormobile.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatHistory {
    private int id;
    private double fee;
    private Date dateline;
    private String datelineFormated;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getFee() {
        return fee;
    }

    public void setDateline(Date dateline) {
        this.dateline = dateline;
    }

    public Date getDateline() {
        return dateline;
    }

    public void setDatelineFormated(String datelineFormated) {
        this.datelineFormated = datelineFormated;
    }

    public String getDatelineFormated() {
        return datelineFormated;
    }

    public static ChatHistory fromWebJson(JSONObject jsonObject){
        ChatHistory chat = new ChatHistory();
        chat.setId(jsonObject.optInt("id"));
        // optDouble yields NaN when fee is missing or not numeric.
        chat.setFee(jsonObject.optDouble("fee"));
        // The dateline text goes into datelineFormated. The Date field is not set here and stays
        // null after parsing.
        chat.setDatelineFormated(jsonObject.optString("dateline"));
        return chat;
    }

    /**
     * Every element must be a JSON object, because the single-object overload reads from whatever
     * optJSONObject returns.
     */
    public static List<ChatHistory> fromWebJson(JSONArray jsonArray){
        List<ChatHistory> models = new ArrayList<ChatHistory>();
        for (int i = 0; i <jsonArray.length() ; i++) {
            models.add(fromWebJson(jsonArray.optJSONObject(i)));
        }
        return models;
    }
}
