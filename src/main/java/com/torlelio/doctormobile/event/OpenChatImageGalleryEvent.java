package com.torlelio.doctormobile.event;

/**
 * An image message was tapped; messageId is its TalkDetail id.
 */
public class OpenChatImageGalleryEvent {
    private long messageId;

    public OpenChatImageGalleryEvent(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }
}
