package com.torlelio.doctormobile.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One case record of a patient, read as {id, createTime (unix seconds), isPrivate (1/0),
 * info: {text, images: [uploaded path]}}, the same "info" shape the app sends when saving a record.
 * Serializable because it is passed to the edit screen as an extra.
 */
public class Casebook implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String text;
    private List<String> images = new ArrayList<String>();
    private long createTime;
    private boolean isPrivate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Never null; empty when the record has no image. */
    public List<String> getImages() {
        return images;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Keeps server order. A null array yields an empty list.
     */
    public static List<Casebook> fromWebJson(JSONArray jsonArray) {
        List<Casebook> list = new ArrayList<Casebook>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            list.add(fromWebJson(jsonArray.optJSONObject(i)));
        }
        return list;
    }

    private static Casebook fromWebJson(JSONObject jsonObject) {
        Casebook casebook = new Casebook();
        casebook.setId(jsonObject.optString("id"));
        casebook.setCreateTime(jsonObject.optLong("createTime"));
        casebook.setPrivate(jsonObject.optInt("isPrivate") == 1);

        // A missing "info" leaves text "" and no images.
        JSONObject info = jsonObject.optJSONObject("info");
        if (info == null) {
            info = new JSONObject();
        }
        casebook.setText(info.optString("text"));
        JSONArray imageArray = info.optJSONArray("images");
        for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
            casebook.getImages().add(imageArray.optString(i));
        }
        return casebook;
    }
}
