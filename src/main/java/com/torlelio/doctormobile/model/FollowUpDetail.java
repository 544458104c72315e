/*
 * Extends the follow-up template with the data of one sent follow-up item (item id, send and plan
 * times, type and a deleted flag) and parses a JSON array of such items. fromDetailWebJson passes
 * each element to the private fromWebJson. That method fills both these fields and those inherited
 * from FollowUpTemplate, taking the media and text from a nested content object.
 */
package com.torlelio.doctormobile.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowUpDetail extends FollowUpTemplate {

    private String itemId; //随访条目ID
    private long sendTime;
    private long planTime; //计划随访时间
    private int type;
    private boolean isDeleted;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setPlanTime(long planTime) {
        this.planTime = planTime;
    }

    public long getPlanTime() {
        return planTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isDeleted() {
        return isDeleted;
    }
    /**
     * Not read from JSON; it stays 0 until a caller sets it.
     */
    private int itemType = 0;
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
    public int getItemType() {
        return itemType;
    }

    public static List<FollowUpDetail> fromDetailWebJson(JSONArray jsonArray) {
        List<FollowUpDetail> models = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            FollowUpDetail model = fromWebJson(jsonArray.optJSONObject(i));
            models.add(model);
        }

        return models;
    }

    private static FollowUpDetail fromWebJson(JSONObject jsonObject) {

        FollowUpDetail followUpDetail = new FollowUpDetail();
        followUpDetail.setId(jsonObject.optString("id"));
        followUpDetail.setItemId(jsonObject.optString("itemId"));
        followUpDetail.setSendTime(jsonObject.optLong("sendTime"));
        followUpDetail.setPlanTime(jsonObject.optLong("planTime"));
        followUpDetail.setCreateTime(jsonObject.optLong("createTime"));
        followUpDetail.setType(jsonObject.optInt("type"));
        followUpDetail.setRecheckTime(jsonObject.optLong("recheckTime"));


        // The server sends isDeleted as a number, and only exactly 1 counts as deleted, so 0, 2 or
        // a missing key all give false.
        followUpDetail.setIsDeleted(jsonObject.optInt("isDeleted")==1);

        // Every item must carry a content object, since the reads below use it directly.
        JSONObject contentObject = jsonObject.optJSONObject("content");

        JSONArray imageArray = contentObject.optJSONArray("images");
        // Only the first image URL is kept and any further images are dropped. An absent or empty
        // array leaves the image unset.
        if (imageArray != null && imageArray.length() > 0) {
            followUpDetail.setImageUrl(imageArray.optString(0));
        }

        JSONArray audioArray = contentObject.optJSONArray("voices");
        // As with images, only the first voice URL is used.
        if (audioArray != null && audioArray.length() > 0) {
            followUpDetail.setAudioUrl(audioArray.optString(0));
        }

        followUpDetail.setText(contentObject.optString("text"));
        followUpDetail.setShared(contentObject.optBoolean("shared"));
        followUpDetail.setConsultantId(contentObject.optInt("consultantId"));

        return followUpDetail;
    }
}
