/*
 * Builds contact and group records from server JSON. The optX getters return defaults ("" or 0)
 * for missing keys instead of throwing. The array overloads convert each element in order through
 * the single-object versions.
 */
package com.torlelio.doctormobile.model.converter;

import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactBookConverter {
    //<editor-fold desc="Web Converter">

    public static CustomerContact contactFromWebJson(JSONObject json) {
        CustomerContact c = new CustomerContact();
        // A null id leaves the key for the local store to assign.
        c.setId(null);
        // 姓名 ;name
        // 备注姓名 noteName
        c.setName(json.optString("name"));
        c.setNoteName(json.optString("noteName"));
        // 分组id ;groupId
        c.setGroupId(json.optInt("groupId"));
        // The suffix "96" is appended even when the avatar is missing, so an absent avatar becomes
        // the string "96".
        c.setAvatar(json.optString("avatar")+"96");
        c.setDescription(json.optString("description"));
        // The patient id is read from the JSON key "memberId".
        c.setPatientId(json.optString("memberId"));
        c.setCustomerId(json.optInt("customerId"));

        return c;
    }

    public static List<CustomerContact> contactFromWebJson(JSONArray jsonArray) {
        List<CustomerContact> list = new ArrayList<CustomerContact>();

        // optJSONObject yields null for an element that is not an object. That null is passed on,
        // and calling optString on it throws NullPointerException.
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(contactFromWebJson(jsonArray.optJSONObject(i)));
        }

        return list;
    }

    public static CustomerGroup groupFromWebJson(JSONObject json) {
        CustomerGroup group = new CustomerGroup();
        // optLong returns 0 for a missing id.
        group.setId(json.optLong("id"));
        group.setName(json.optString("name"));
        group.setSortNo(json.optInt("sortNo"));

        return group;
    }


    public static List<CustomerGroup> groupFromWebJson(JSONArray jsonArray) {
        List<CustomerGroup> list = new ArrayList<CustomerGroup>();

        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(groupFromWebJson(jsonArray.optJSONObject(i)));
        }

        return list;
    }

    //</editor-fold>
}
