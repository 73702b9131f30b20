/*
 * Process-wide, synchronized cache of decoded bitmaps held through weak references, so an entry
 * lives only while something else still holds its bitmap, and a cleared or missing entry is
 * decoded again from the file on disk. Full images are keyed by path, thumbnails by path plus
 * requested size.
 */
package mobi.ixvaren.app.pedometer.image2;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Map;

import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

/**
 * 图片缓存类
 */
public class ImageCache {

    private static Map<String, WeakReference<Bitmap>> cache = new ArrayMap<>();
    private static LinkedList<String> recentKeys = new LinkedList<>();

    public static synchronized Bitmap loadThumbnail(String path, int width, int height) {
        // Each size gets its own entry, e.g. "/a.jpg_120_80" for 120 by 80, so the same file can
        // be cached at several sizes.
        final String KEY = path + "_" + width + "_" + height;
        Bitmap bitmap = null;
        WeakReference<Bitmap> weakRef = cache.get(KEY);
        if (weakRef != null)
            bitmap = weakRef.get();
        if (bitmap == null) {
            File file = new File(path);
            if (file.exists()) {
                Bitmap original = PedometerUtils.decodeScaledBitmap(path, 30);
                if (original != null) {
                    // Crops and scales the decoded image to exactly width by height.
                    bitmap = ThumbnailUtils.extractThumbnail(original, width, height);
                    cache.put(KEY, new WeakReference<>(bitmap));
                    recentKeys.addFirst(KEY);
                }
            }
        }
        return bitmap;
    }

    public static synchronized Bitmap loadBitmap(String path, int maxSize) {
        Bitmap bitmap = null;
        WeakReference<Bitmap> weakRef = cache.get(path);
        if (weakRef != null) {
            bitmap = weakRef.get();
        }
        if (bitmap == null) {
            File file = new File(path);
            if (file.exists()) {
                bitmap = PedometerUtils.decodeScaledBitmap(path, maxSize);
                if (bitmap != null) {
                    cache.put(path, new WeakReference<>(bitmap));
                    recentKeys.addFirst(path);
                }
            }
        }
        return bitmap;
    }

    /**
     * Removes only the entry keyed by the bare path; thumbnail entries under size-suffixed keys
     * stay.
     */
    public static synchronized void remove(String path) {
        recentKeys.remove(path);
        cache.remove(path);
    }

    /**
     * Recycles every bitmap still alive, so any view or caller still holding one must not draw it
     * afterwards.
     */
    public static synchronized void clearAll() {
        recentKeys.clear();
        for (WeakReference<Bitmap> weakRef : cache.values()) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().recycle();
            }
        }
        cache.clear();
    }
}
