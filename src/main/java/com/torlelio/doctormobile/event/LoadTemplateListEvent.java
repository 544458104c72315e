/*
 * Holds a TemplateListItem ArrayList that can be swapped after construction; the getter and setter
 * work on the stored reference without copying.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.TemplateListItem;

import java.util.ArrayList;

public class LoadTemplateListEvent {
    private ArrayList<TemplateListItem> templateList;

    public LoadTemplateListEvent(ArrayList<TemplateListItem> templateList){
        this.templateList = templateList;
    }

    /**
     * Replaces the whole list reference; anyone holding the old list keeps it.
     */
    public void setTemplateList(ArrayList<TemplateListItem> templateList){
        this.templateList = templateList;
    }

    public ArrayList<TemplateListItem> getTemplateList(){
        return this.templateList;
    }
}
