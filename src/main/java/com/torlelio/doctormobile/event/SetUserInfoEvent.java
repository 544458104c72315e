package com.torlelio.doctormobile.event;

/**
 * One profile field was saved. name is the field key ("name", "speciality", "outPatientTime"),
 * value its new value.
 */
public class SetUserInfoEvent {
    private String name;
    private String value;

    public SetUserInfoEvent(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
