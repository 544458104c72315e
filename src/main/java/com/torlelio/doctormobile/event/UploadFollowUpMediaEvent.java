package com.torlelio.doctormobile.event;

/**
 * A follow-up media file was uploaded. type is the media type of the upload (2 image, 3 voice),
 * mediaUrl the uploaded path.
 */
public class UploadFollowUpMediaEvent {
    private int type;
    private String mediaUrl;

    public UploadFollowUpMediaEvent(int type, String mediaUrl) {
        this.type = type;
        this.mediaUrl = mediaUrl;
    }

    public int getType() {
        return type;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
