package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.ChatSession;

import java.util.List;

/**
 * New sessions with their messages from the HTTP message transport; the XMPP path posts
 * MessageReceivedViaSmackEvent with the same shape. Keeps the caller's list, no copy is made.
 */
public class MessageReceivedEvent {
    private List<ChatSession> sessions;

    public MessageReceivedEvent(List<ChatSession> sessions) {
        this.sessions = sessions;
    }

    public List<ChatSession> getSessions() {
        return sessions;
    }
}
