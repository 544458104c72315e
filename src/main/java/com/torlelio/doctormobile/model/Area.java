package com.torlelio.doctormobile.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An area of the hospital picker, read from {id, name, selectable}. selectable 1 means
 * the area lists hospitals; otherwise it only groups further areas.
 */
public class Area extends BaseData {

    private int selectable;

    public int getSelectable() {
        return selectable;
    }

    public void setSelectable(int selectable) {
        this.selectable = selectable;
    }

    /**
     * Keeps server order. A null array yields null, which the callers take as "nothing loaded".
     */
    public static List<Area> fromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<Area> list = new ArrayList<Area>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(fromJson(jsonArray.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Missing keys fall back to 0 and "".
     */
    public static Area fromJson(JSONObject jsonObject) {
        Area area = new Area();
        area.setId(jsonObject.optInt("id"));
        area.setName(jsonObject.optString("name"));
        area.setSelectable(jsonObject.optInt("selectable"));
        return area;
    }
}
