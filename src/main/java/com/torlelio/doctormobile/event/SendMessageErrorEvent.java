/*
 * Holds a long message id that the constructor sets and setMessageId may overwrite; getMessageId
 * returns the current value.
 */
package com.torlelio.doctormobile.event;

public class SendMessageErrorEvent {
    private long messageId;

    public SendMessageErrorEvent(long messageId){
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
