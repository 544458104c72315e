package com.torlelio.doctormobile.event;

/**
 * The user asked to send a failed message again; messageId is its TalkDetail id.
 */
public class ReSendChatMessage {
    private long messageId;

    public ReSendChatMessage(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }
}
