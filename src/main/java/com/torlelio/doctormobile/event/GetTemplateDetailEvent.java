/*
 * Mutable box around one TemplateDetail: the constructor sets it, setTemplateDetail can replace
 * it, and getTemplateDetail returns whichever reference was stored last.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.TemplateDetail;

public class GetTemplateDetailEvent {
    private TemplateDetail detail;

    public GetTemplateDetailEvent(TemplateDetail detail){
        this.detail = detail;
    }

    public void setTemplateDetail(TemplateDetail detail){
        this.detail = detail;
    }

    public TemplateDetail getTemplateDetail(){
        return this.detail;
    }
}
