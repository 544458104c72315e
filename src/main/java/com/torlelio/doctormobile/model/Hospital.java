package com.torlelio.doctormobile.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A hospital of the picker, read from {id, name}.
 */
public class Hospital extends BaseData {

    /**
     * Keeps server order. A null array yields null, which the callers take as "nothing loaded".
     */
    public static List<Hospital> fromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<Hospital> list = new ArrayList<Hospital>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Hospital hospital = new Hospital();
            hospital.setId(jsonObject.optInt("id"));
            hospital.setName(jsonObject.optString("name"));
            list.add(hospital);
        }
        return list;
    }
}
