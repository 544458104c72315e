package com.torlelio.doctormobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An entry of the follow-up template list, read as {id, title, isSystem (true for a system
 * template, false for the doctor's own)}. itemId is the template id used to open or bind the template.
 */
public class TemplateListItem {

    private String itemId;
    private String title;
    private boolean system;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    /**
     * Keeps server order. A null array yields an empty list.
     */
    public static ArrayList<TemplateListItem> fromWebJson(JSONArray jsonArray) {
        ArrayList<TemplateListItem> list = new ArrayList<TemplateListItem>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            TemplateListItem item = new TemplateListItem();
            item.setItemId(jsonObject.optString("id"));
            item.setTitle(jsonObject.optString("title"));
            item.setSystem(jsonObject.optBoolean("isSystem"));
            list.add(item);
        }
        return list;
    }
}
