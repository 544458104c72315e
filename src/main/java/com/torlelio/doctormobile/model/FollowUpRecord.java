/*
 * Models one follow-up record for a patient: who sent it, which template and item it belongs to,
 * its send, plan, creation and recheck times, its text and any reply. fromWebJson maps a JSON
 * array to a list by handing each element to a private parser. That parser reads flat keys plus a
 * nested content object and an optional reply object. The isFirst and isLast flags are never set
 * from JSON, so they stay false until callers set them.
 */
package com.torlelio.doctormobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowUpRecord {

    //针对患者的单次随访信息
    private int consultantId; //专家ID
    private String consultantName;
    private int customerId;//患者
    private String memberId;
    /**
     * Filled from the recordId key, which is separate from the id key that goes into itemId.
     */
    private String recordId; // 随访记录ID


    //针对随访模板的次数，以及随访单的条数
    private String itemId; //随访草稿ID
    private String templateId; // 模板ID
    private String duration;//频率

    //针对随访模板一次随访信息的 信息
    private long sendTime;
    private long planTime; //计划随访时间
    private long createTime;
    private long recheckTime; // 复诊提醒时间
    /**
     * Kept as the raw number the server sends, not turned into a boolean as FollowUpDetail does.
     */
    private int isDeleted;
    private String text; // 记录的内容

    private boolean isFirst;
    private boolean isLast;
    private int type;
    /**
     * Stays null when the JSON has no reply key, whereas text becomes the empty string when
     * content has no text.
     */
    private String reply;   // 随访单回复内容

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setConsultantId(int consultantId) {
        this.consultantId = consultantId;
    }

    public int getConsultantId() {
        return consultantId;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    public String getConsultantName() {
        return consultantName;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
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

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setRecheckTime(long recheckTime) {
        this.recheckTime = recheckTime;
    }

    public long getRecheckTime() {
        return recheckTime;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean getIsFirst() {
        return this.isFirst;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public boolean getIsLast() {
        return this.isLast;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReply() {
        return reply;
    }

    public static ArrayList<FollowUpRecord> fromWebJson(JSONArray jsonArray){
        ArrayList<FollowUpRecord> followUpRecords = new ArrayList<>();
        // Elements must be JSON objects, because the private parser reads from each one directly.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            FollowUpRecord followUpRecord  = fromWebJson(jsonObject);
            followUpRecords.add(followUpRecord);
        }
        return followUpRecords;
    }

    private static FollowUpRecord fromWebJson(JSONObject jsonObject){
        FollowUpRecord followUpRecord = new FollowUpRecord();
        // The record's own id is stored in itemId, so code that needs it must call getItemId.
        followUpRecord.setItemId(jsonObject.optString("id"));
        followUpRecord.setConsultantId(jsonObject.optInt("consultantId"));
        followUpRecord.setConsultantName(jsonObject.optString("consultantName"));
        followUpRecord.setCustomerId(jsonObject.optInt("customerId"));
        followUpRecord.setMemberId(jsonObject.optString("memberId"));
        followUpRecord.setRecordId(jsonObject.optString("recordId"));
        followUpRecord.setTemplateId(jsonObject.optString("templateId"));
        // duration is kept as a string; optString turns a numeric value into its text.
        followUpRecord.setDuration(jsonObject.optString("duration"));
        followUpRecord.setSendTime(jsonObject.optLong("sendTime"));
        followUpRecord.setPlanTime(jsonObject.optLong("planTime"));
        followUpRecord.setCreateTime(jsonObject.optLong("createTime"));
        followUpRecord.setType(jsonObject.optInt("type"));

        followUpRecord.setRecheckTime(jsonObject.optLong("recheckTime"));


        followUpRecord.setIsDeleted(jsonObject.optInt("isDeleted"));
        // content is required because the text is read straight from it. A missing text key yields
        // the empty string.
        followUpRecord.setText(jsonObject.optJSONObject("content").optString("text"));

        // has tells an absent reply apart from a present one, and only then is the reply's content
        // key read.
        if (jsonObject.has("reply")) {
            followUpRecord.setReply(jsonObject.optJSONObject("reply").optString("content"));
        }

        return followUpRecord;
    }

}
