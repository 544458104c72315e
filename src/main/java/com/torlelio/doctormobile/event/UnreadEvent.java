package com.torlelio.doctormobile.event;

/**
 * Total number of unread chat messages over all sessions.
 */
public class UnreadEvent {
    private int unread;

    public UnreadEvent(int unread) {
        this.unread = unread;
    }

    public int getUnread() {
        return unread;
    }
}
