package com.torlelio.plugin.event;

/**
 * Posted on EventBus by PhotoPreviewActivity when the user deletes a previewed image; carries that
 * image's path (PhotoModel.getOriginalPath()).
 */
public class RemoveImageEvent {

    private final String filePath;

    public RemoveImageEvent(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
