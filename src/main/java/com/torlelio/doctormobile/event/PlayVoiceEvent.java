package com.torlelio.doctormobile.event;

/**
 * A voice message was tapped to play; messageId is its TalkDetail id.
 */
public class PlayVoiceEvent {
    private long messageId;

    public PlayVoiceEvent(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }
}
