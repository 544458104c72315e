/*
 * Holds a list of ChatSession objects, stored by reference in the constructor and returned as is,
 * with no way to replace it afterward.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.ChatSession;

import java.util.List;

public class MessageReceivedViaSmackEvent {
    private List<ChatSession> sessions;

    public MessageReceivedViaSmackEvent(List<ChatSession> sessions){
        this.sessions = sessions;
    }

    public List<ChatSession> getSessions(){
        return sessions;
    }

}
