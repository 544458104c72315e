/*
 * Carries the long id of a message; the setter can change it after construction, and the getter
 * reports the latest value.
 */
package com.torlelio.doctormobile.event;

public class SendMessageSuccessEvent {
    private long messageId;

    public SendMessageSuccessEvent(long messageId){
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
