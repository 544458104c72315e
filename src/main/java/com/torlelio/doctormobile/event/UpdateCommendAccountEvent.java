package com.torlelio.doctormobile.event;

/**
 * The doctor's recommendation account amount, the reply's "item" text.
 */
public class UpdateCommendAccountEvent {
    private String item;

    public UpdateCommendAccountEvent(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
