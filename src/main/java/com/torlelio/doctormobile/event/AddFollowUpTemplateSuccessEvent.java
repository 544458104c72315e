package com.torlelio.doctormobile.event;

/**
 * Posted when a new follow-up template was saved; templateId is the id the server gave it.
 */
public class AddFollowUpTemplateSuccessEvent {
    private String templateId;

    public AddFollowUpTemplateSuccessEvent(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateId() {
        return templateId;
    }
}
