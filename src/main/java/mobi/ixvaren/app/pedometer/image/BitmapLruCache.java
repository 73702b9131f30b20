package mobi.ixvaren.app.pedometer.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Used by Volley's ImageLoader (through image/ImageLoader) as its bitmap cache; lookups go through
 * getBitmap and stores through putBitmap.
 */
public class BitmapLruCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> cache;
    /**
     * sizeOf counts bytes, so this caps the cache at 10 * 1024 * 1024 = 10,485,760 bytes of pixel
     * data; least recently used entries are evicted beyond that.
     */
    private static int maxSize = 10 * 1024 * 1024;
    private static BitmapLruCache instance;
    private BitmapLruCache(){
        cache = new LruCache<String, Bitmap>(maxSize) {
            // entries are weighed by their pixel memory in bytes
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Synchronized so two first callers cannot each create a separate cache.
     */
    public synchronized static BitmapLruCache getInstance() {
        if (instance == null) {
            instance = new BitmapLruCache();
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

    public void clearCache() {
        try {
            cache.evictAll();
        } catch (Exception ex) {
        }
    }


    public void removeFromCache(String key) {
        try {
            cache.remove(key);
        } catch (Exception ex) {
        }
    }
}
