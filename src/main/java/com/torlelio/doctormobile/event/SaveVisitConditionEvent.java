package com.torlelio.doctormobile.event;

/**
 * The visit condition text was saved on the server.
 */
public class SaveVisitConditionEvent {
    private String condition;

    public SaveVisitConditionEvent(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }
}
