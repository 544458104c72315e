/*
 * Holds one record id string, set once in the constructor and then only read back unchanged.
 */
package com.torlelio.doctormobile.event;

public class BindTemplateSuccessEvent {
    private String recordId;

    public BindTemplateSuccessEvent(String recordId){
        this.recordId = recordId;
    }

    public String getRecordId(){
        return this.recordId;
    }
}
