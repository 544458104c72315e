package com.torlelio.doctormobile.event;

/**
 * Posted when an extra appointment (plus) was added; item is the reply's "item" text.
 */
public class AddPlusSuccessEvent {
    private String item;

    public AddPlusSuccessEvent(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
