package com.torlelio.doctormobile.event;

/**
 * A tag link in a chat tip was tapped. type: 1 follow-up templates, 2 case book, 3 follow-up record;
 * id is the target, e.g. the record id for type 3.
 */
public class ChatTagClickEvent {
    private int type;
    private String id;

    public ChatTagClickEvent(int type, String id) {
        this.type = type;
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
