package com.prironor.photopicker.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prironor.photopicker.R;
import com.prironor.photopicker.model.MediaItem;
import com.prironor.photopicker.model.PhotoFolder;
import com.prironor.photopicker.model.PhotoItem;
import com.prironor.photopicker.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures or videos from MediaStore, newest first, and groups them by the
 * name of the folder that holds them. The first entry is always the folder of all items, keyed
 * by its name (R.string.str_all_photo / str_all_video), even when nothing was found. Runs off the
 * main thread.
 */
public class FolderLoader {

    public static Map<String, PhotoFolder<VideoItem>> getVideoFolders(Context context) {
        Map<String, PhotoFolder<VideoItem>> folders = new LinkedHashMap<>();
        PhotoFolder<VideoItem> all = new PhotoFolder<>(context.getString(R.string.str_all_video));
        folders.put(all.getName(), all);
        for (String path : queryPaths(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null)) {
            VideoItem item = new VideoItem(path);
            all.getItems().add(item);
            folderOf(folders, path).getItems().add(item);
        }
        return folders;
    }

    /**
     * @param mimeTypes the MIME types to list, e.g. "image/jpeg"; null or empty lists every
     *                  picture
     */
    public static Map<String, PhotoFolder<PhotoItem>> getPhotoFolders(Context context, String[] mimeTypes) {
        Map<String, PhotoFolder<PhotoItem>> folders = new LinkedHashMap<>();
        PhotoFolder<PhotoItem> all = new PhotoFolder<>(context.getString(R.string.str_all_photo));
        folders.put(all.getName(), all);
        for (String path : queryPaths(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeTypes)) {
            PhotoItem item = new PhotoItem(path);
            all.getItems().add(item);
            folderOf(folders, path).getItems().add(item);
        }
        return folders;
    }

    /**
     * The folder named after the file's parent directory, created at the end of the map when new.
     */
    private static <T extends MediaItem> PhotoFolder<T> folderOf(Map<String, PhotoFolder<T>> folders, String path) {
        File parent = new File(path).getParentFile();
        String name = parent == null ? "/" : parent.getName();
        PhotoFolder<T> folder = folders.get(name);
        if (folder == null) {
            folder = new PhotoFolder<>(name);
            folders.put(name, folder);
        }
        return folder;
    }

    /**
     * Paths of the existing files under uri, newest first, limited to mimeTypes when given.
     */
    private static List<String> queryPaths(Context context, Uri uri, String[] mimeTypes) {
        List<String> paths = new ArrayList<>();
        String selection = null;
        if (mimeTypes != null && mimeTypes.length > 0) {
            StringBuilder sb = new StringBuilder(MediaStore.MediaColumns.MIME_TYPE).append(" in (");
            for (int i = 0; i < mimeTypes.length; i++) {
                sb.append(i == 0 ? "?" : ",?");
            }
            selection = sb.append(')').toString();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, selection,
                    selection == null ? null : mimeTypes,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor == null) {
                return paths;
            }
            int column = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                // MediaStore can still list files that were deleted since.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            Logger.log("FolderLoader", "query failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }
}
