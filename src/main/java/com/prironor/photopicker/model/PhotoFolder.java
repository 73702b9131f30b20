package com.prironor.photopicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the picker's folder list: a name, its pictures or videos (newest first), and
 * whether it is the folder being shown.
 */
public class PhotoFolder<T extends MediaItem> {
    private final String name;
    private final List<T> items = new ArrayList<>();
    private boolean selected;

    public PhotoFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The folder's own list; the loader adds to it.
     */
    public List<T> getItems() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Path of the item shown as the folder's cover (its first, newest item), or null when empty.
     */
    public String getCoverPath() {
        return items.isEmpty() ? null : items.get(0).getPath();
    }
}
