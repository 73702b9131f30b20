package com.prironor.photopicker.model;

/**
 * A video in the video picker's grid.
 */
public class VideoItem implements MediaItem {
    private final String path;

    public VideoItem(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }
}
