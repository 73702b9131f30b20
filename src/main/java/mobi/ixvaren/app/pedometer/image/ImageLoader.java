/*
 * Loads bitmaps from a local file, a skin package or a URL, all backed by the shared
 * BitmapLruCache singleton. Each load that has a view tags it with the path or URL, and results
 * are delivered only while the tag still matches, so a view rebound to another image does not
 * receive a stale one. File and skin decodes run on the calling thread. URL loads go through
 * Volley's ImageLoader on PedoApp's request queue and return through ResponseListener.
 */
package mobi.ixvaren.app.pedometer.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.android.volley.VolleyError;

import java.io.File;
import java.lang.ref.WeakReference;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class ImageLoader {
    private static ImageLoader instance;
    private com.android.volley.toolbox.ImageLoader loader;
    private ImageLoader() {
        // Volley's loader uses the same cache instance as loadFromFile and loadSkinImage, so
        // bitmaps from all three paths compete for one memory budget.
        this.loader = new com.android.volley.toolbox.ImageLoader(PedoApp.getInstance().getRequestQueue(),
                BitmapLruCache.getInstance());
    }

    /**
     * Created lazily under the class lock; the first call needs PedoApp's instance and request
     * queue to be ready.
     */
    public synchronized static ImageLoader getInstance() {
        if(instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }
    /**
     * A cache hit calls onSuccess at once, without a tag check. A miss decodes the file
     * synchronously. decodeFile returns null for a missing or unreadable file, and that case
     * becomes onError("no image").
     */
    public void loadFromFile(View view, String path, ImageCallback callback) {
        // The tag is set before decoding so that the check below can see whether the view was
        // rebound during the decode.
        view.setTag(path);
        BitmapLruCache cache = BitmapLruCache.getInstance();
        Bitmap bitmap = cache.getBitmap(path);
        if(bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeFile(path);
                // the view has since been bound to another path
                if(!path.equals(view.getTag())) {
                    // Nothing is cached and neither callback fires in this case.
                    return;
                }
                if (bitmap != null) {
                    cache.putBitmap(path, bitmap);
                    callback.onSuccess(bitmap);
                } else {
                    callback.onError("no image");
                }
            } catch (Exception ex) {
                callback.onError(ex.getLocalizedMessage());
            }
        } else {
            callback.onSuccess(bitmap);
        }
    }

    /**
     * A null packageName returns without calling the callback at all.
     */
    public void loadSkinImage(String packageName, ImageCallback callback) {
        if(packageName == null) {
            return;
        }
        BitmapLruCache cache = BitmapLruCache.getInstance();
        // Cached under the bare package name, separate from any file path or URL key.
        Bitmap bitmap = cache.getBitmap(packageName);
        if(bitmap == null) {
            try {
                // The file name is the package, the skin revision and ".skin"; for example,
                // package "p" with revision 3 gives "p.3.skin". Any exception here, including one
                // from a failed skin lookup, goes to onError.
                bitmap = PedoUtils.decodeSkinJpg(packageName + "." +
                        Skin.findSkinByPackage(packageName).revision + ".skin");
                if(bitmap != null) {
                    cache.putBitmap(packageName, bitmap);
                    callback.onSuccess(bitmap);
                } else {
                    // Falls back to a download, with a throwaway View as the tag holder so the
                    // listener's tag check passes. This method does not store the result under
                    // packageName, so a later call misses the cache again.
                    loadImage(new View(PedoApp.getInstance()), "http://api.skins.example:10080/tp" + File.separator + packageName + ".jpg",
                            callback);
                }
            } catch (Exception ex) {
                callback.onError(ex.getLocalizedMessage());
            }
        } else {
            callback.onSuccess(bitmap);
        }
    }
    /**
     * Volley's ImageLoader.get must be called on the main thread. It may answer right away from
     * the cache before returning, and it calls the listener on the main thread.
     */
    public void loadImage(View view, String url, ImageCallback callback) {
        view.setTag(url);
        loader.get(url, new ResponseListener(url, view, callback));
    }

    /**
     * The view and callback are also held strongly until the response arrives, so a throwaway
     * view or callback is not collected before it.
     */
    private static class ResponseListener implements com.android.volley.toolbox.ImageLoader.ImageListener {
        private String url;
        private WeakReference<View> viewRef;
        private WeakReference<ImageCallback> callbackRef;
        private View heldView;
        private ImageCallback heldCallback;

        public ResponseListener(String url, View view, ImageCallback callback) {
            this.url = url;
            viewRef = new WeakReference<View>(view);
            callbackRef = new WeakReference<ImageCallback>(callback);
            heldView = view;
            heldCallback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if(viewRef.get() != null && callbackRef.get() != null) {
                // The result is delivered only if the view is still tagged with this URL;
                // otherwise it is dropped silently.
                if(url.equals(viewRef.get().getTag())) {
                    callbackRef.get().onError(error.getLocalizedMessage());
                }
            }
        }

        @Override
        public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isCached) {
            // Volley calls onResponse once with a null bitmap before a network fetch finishes;
            // skipping that call lets only the real bitmap reach the callback.
            if(response.getBitmap() == null) {
                return;
            }
            if(viewRef.get() != null && callbackRef.get() != null) {
                if(url.equals(viewRef.get().getTag())) {
                    callbackRef.get().onSuccess(response.getBitmap());
                }
            }
        }
    }
}
