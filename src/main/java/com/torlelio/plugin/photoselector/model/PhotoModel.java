package com.torlelio.plugin.photoselector.model;

import java.io.Serializable;

/**
 * One image for the selector and the preview: a local file path or an image URL.
 */
public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
