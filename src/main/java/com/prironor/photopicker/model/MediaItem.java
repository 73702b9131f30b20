package com.prironor.photopicker.model;

/**
 * A picture or video file that the picker lists.
 */
public interface MediaItem {
    String getPath();
}
