package com.torlelio.doctormobile.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain {id, name} entry. Besides professional titles, the dept and bank lists are read with it.
 */
public class Title extends BaseData {

    /**
     * Keeps server order. A null array yields null, which the callers take as "nothing loaded".
     */
    public static List<Title> fromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<Title> list = new ArrayList<Title>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Title title = new Title();
            title.setId(jsonObject.optInt("id"));
            title.setName(jsonObject.optString("name"));
            list.add(title);
        }
        return list;
    }
}
