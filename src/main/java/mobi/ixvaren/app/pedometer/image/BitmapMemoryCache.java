/*
 * Keeps decoded bitmaps in one process-wide LRU cache for Volley's ImageLoader, sized by bitmap
 * bytes rather than entry count. getInstance lazily creates the single instance under the class
 * lock, getBitmap and putBitmap serve the loader, and clear and remove let other code drop
 * entries.
 */
package mobi.ixvaren.app.pedometer.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapMemoryCache implements ImageLoader.ImageCache {
    private static int maxSize = 10 * 1024 * 1024;//10M大小缓存
    private static BitmapMemoryCache instance;
    /**
     * Since sizeOf returns bytes, maxSize is a byte budget: a 1000 by 1000 ARGB_8888 bitmap costs
     * 4000 row bytes times 1000 rows, about 4 MB, so only two fit before the least recently used
     * is evicted.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return entrySize(key, value);
        }

        protected int entrySize(String key, Bitmap bitmap) {
            // Row bytes times height gives the pixel buffer size, including any padding at the end
            // of each row.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    private BitmapMemoryCache() {

    }

    public static synchronized BitmapMemoryCache getInstance() {
        if (instance == null) {
            instance = new BitmapMemoryCache();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public void clear() {
        try {
            cache.evictAll();
        } catch (Exception ex) {
        }
    }

    public void remove(String key) {
        try {
            cache.remove(key);
        } catch (Exception ex) {
        }
    }
}
