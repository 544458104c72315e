/*
 * Pairs a record id with a title, both strings set once by the constructor and returned unchanged
 * by separate getters.
 */
package com.torlelio.doctormobile.event;

public class TemplateBindStatusEvent {
    private String recordId;
    private String title;

    public TemplateBindStatusEvent(String recordId, String title){
        this.recordId = recordId;
        this.title = title;
    }

    public String getRecordId(){
        return  this.recordId;
    }

    public String getTitle(){return this.title;}
}
