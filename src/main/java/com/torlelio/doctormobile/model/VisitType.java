package com.torlelio.doctormobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A kind of outpatient visit the doctor can offer, read as {id, name}.
 */
public class VisitType {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps server order. A null array yields an empty list.
     */
    public static ArrayList<VisitType> parseVisitTypeList(JSONArray jsonArray) {
        ArrayList<VisitType> list = new ArrayList<VisitType>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            VisitType visitType = new VisitType();
            visitType.setId(jsonObject.optInt("id"));
            visitType.setName(jsonObject.optString("name"));
            list.add(visitType);
        }
        return list;
    }
}
