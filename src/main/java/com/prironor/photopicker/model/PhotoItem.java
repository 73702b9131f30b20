package com.prironor.photopicker.model;

/**
 * A picture in the photo picker's grid.
 */
public class PhotoItem implements MediaItem {
    private final String path;

    public PhotoItem(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }
}
