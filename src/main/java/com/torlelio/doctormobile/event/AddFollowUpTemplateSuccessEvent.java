package com.torlelio.doctormobile.event;

/**
 * Posted when a new follow-up template was saved. The id the server gave it is passed in but not
 * kept: nothing reads it.
 */
public class AddFollowUpTemplateSuccessEvent {

    public AddFollowUpTemplateSuccessEvent(String templateId) {
    }
}
