package com.prironor.photopicker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the picker: storage, screen size, strings, and the type and thumbnail of a media
 * file.
 */
public class PickerUtils {

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A new, not yet existing file for the camera to write a picture into: in the shared
     * Pictures folder, or in the app's cache when that cannot be made.
     */
    public static File createTmpFile(Context context) {
        File dir = null;
        if (hasSdCard()) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                dir = null;
            }
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String formatResourceString(Context context, int resId, Object... args) {
        return context.getResources().getString(resId, args);
    }

    /**
     * The picture format of a file, read from its first bytes: "jpg", "png", "gif", "bmp" or
     * "webp". When the file cannot be read or is none of these, the name's extension if it is
     * one of them, else null.
     */
    public static String getImageType(String path) {
        if (path == null) {
            return null;
        }
        byte[] head = new byte[12];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
                n += r;
            }
        } catch (IOException e) {
            n = 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (n >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
        if ("jpeg".equals(ext)) {
            return "jpg";
        }
        if ("jpg".equals(ext) || "png".equals(ext) || "gif".equals(ext) || "bmp".equals(ext) || "webp".equals(ext)) {
            return ext;
        }
        return null;
    }

    /**
     * The MIME type of a picture file ("image/jpeg", "image/png", ...), from getImageType; null
     * when the type is not known.
     */
    public static String getMimeType(String path) {
        String type = getImageType(path);
        if (type == null) {
            return null;
        }
        return "jpg".equals(type) ? "image/jpeg" : "image/" + type;
    }

    /**
     * Path of a JPEG frame of the video, made once into the app's cache (video_thumbs/). The path
     * is returned even when no frame could be taken; the file is then missing.
     */
    public static String getVideoThumbnailPath(Context context, String videoPath) {
        File dir = new File(context.getCacheDir(), "video_thumbs");
        dir.mkdirs();
        File file = new File(dir, Integer.toHexString(String.valueOf(videoPath).hashCode())
                + "_" + new File(String.valueOf(videoPath)).lastModified() + ".jpg");
        if (file.exists() || videoPath == null) {
            return file.getAbsolutePath();
        }
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame != null) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                file.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                frame.recycle();
            }
        }
        return file.getAbsolutePath();
    }
}
