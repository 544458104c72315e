package com.torlelio.doctormobile.event;

/**
 * The length of a voice message became known once it was loaded; duration in seconds.
 */
public class UpdateVoiceDurationEvent {
    private long messageId;
    private int duration;

    public UpdateVoiceDurationEvent(long messageId, int duration) {
        this.messageId = messageId;
        this.duration = duration;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getDuration() {
        return duration;
    }
}
