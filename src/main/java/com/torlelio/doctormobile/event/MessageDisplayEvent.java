/*
 * Mutable pair of an int customer id and a TalkDetail list, both set by the two-argument
 * constructor and replaceable through setters; the list is kept and returned by reference.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.dao.TalkDetail;

import java.util.List;

public class MessageDisplayEvent {
    private int customerId;
    private List<TalkDetail> messages;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public List<TalkDetail> getMessages() {
        return messages;
    }

    public void setMessages(List<TalkDetail> messages) {
        this.messages = messages;
    }

    public MessageDisplayEvent(int customerId,List<TalkDetail> messages){
        this.customerId=customerId;
        this.messages=messages;
    }

}
