/*
 * Builds follow-up history entries from a server JSON array, one per element, each carrying only a
 * customer id and a creation time.
 */
package com.torlelio.doctormobile.model;

import com.torlelio.doctormobile.dao.CustomerContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 随访记录记录表
 */
public class FollowUpHistory {

    private int customerId;//客户ID
    /**
     * patientId and contact are not filled by the parser, so they stay null unless a caller sets
     * them.
     */
    private String patientId;//患者ID
    private long createTime;//创建时间
    private CustomerContact contact;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setContact(CustomerContact contact) {
        this.contact = contact;
    }

    public CustomerContact getContact() {
        return contact;
    }

    public static List<FollowUpHistory> fromWebJson(JSONArray jsonArray) {
        List<FollowUpHistory> models = new ArrayList<>();
        // Elements must be JSON objects, because the single-object parser reads from each one
        // directly.
        for (int i = 0; i < jsonArray.length(); i++) {
            FollowUpHistory model = fromWebJson(jsonArray.optJSONObject(i));
            models.add(model);
        }

        return models;
    }

    private static FollowUpHistory fromWebJson(JSONObject jsonObject) {
        FollowUpHistory followUpHistory = new FollowUpHistory();
        followUpHistory.setCustomerId(jsonObject.optInt("customerId"));
        // createTime comes from the dateline key and is kept exactly as sent, with no
        // seconds-to-milliseconds conversion like the one in the AccountEntry and AccountInfo
        // parsers.
        followUpHistory.setCreateTime(jsonObject.optLong("dateline"));
        return followUpHistory;
    }
}
