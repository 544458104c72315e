package com.torlelio.doctormobile.event;

/**
 * A voice recording finished; content is the media name of the recorded file.
 */
public class RecordVoiceEvent {
    private String content;

    public RecordVoiceEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
