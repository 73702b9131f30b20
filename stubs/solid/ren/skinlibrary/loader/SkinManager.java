package solid.ren.skinlibrary.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.ISkinUpdate;
import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.SkinLoaderListener;
import solid.ren.skinlibrary.utils.ResourcesCompat;
import solid.ren.skinlibrary.utils.SkinFileUtils;

/**
 * Stand-in for ThemeSkinning's SkinManager (the library is not served here).
 *
 * A skin is an APK-like resource package (built by aapt) kept in SkinFileUtils.getSkinDir. While a
 * skin is loaded, getColor/getDrawable/getColorStateList look up the same resource name and type
 * in the skin package and fall back to the app's own resource when the skin lacks it; without a
 * skin they return the app's resources. Changing the skin re-applies every registered view (through
 * the attached SkinBaseActivity/SkinBaseFragment) and remembers the skin file in SharedPreferences,
 * so init() restores it on the next start.
 */
public class SkinManager {
    private static final String TAG = "SkinManager";
    private static final String PREFS_NAME = "skin_library";
    private static final String KEY_SKIN_PATH = "skin_custom_path";
    /** Skin packages shipped in the app's assets under this folder are copied to the skin dir. */
    private static final String ASSET_SKIN_DIR = "skin";

    private static final SkinManager INSTANCE = new SkinManager();

    /** A loaded skin package. */
    private static final class LoadedSkin {
        final Resources resources;
        final String packageName;
        final String path;

        LoadedSkin(Resources resources, String packageName, String path) {
            this.resources = resources;
            this.packageName = packageName;
            this.path = path;
        }
    }

    private volatile Context context;
    private volatile LoadedSkin current;
    private Handler mainHandler;
    private final List<ISkinUpdate> observers = new ArrayList<>();

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the manager to the application, copies the built-in skins (assets/skin/*) to the skin
     * folder and reloads the skin that was current last time. Later calls with the same
     * application do nothing; a different application (e.g. a new test) rebinds from scratch.
     */
    public synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (app == null) {
            app = ctx;
        }
        if (context == app) {
            return;
        }
        context = app;
        current = null;
        synchronized (observers) {
            observers.clear();
        }
        mainHandler = new Handler(Looper.getMainLooper());
        copyBuiltInSkins();
        String saved = prefs().getString(KEY_SKIN_PATH, null);
        if (saved != null) {
            try {
                current = openSkin(new File(saved));
                debug("restored skin " + current.packageName + " from " + saved);
            } catch (Exception e) {
                Log.w(TAG, "cannot restore skin " + saved + ": " + e);
                prefs().edit().remove(KEY_SKIN_PATH).apply();
            }
        }
    }

    public void attach(ISkinUpdate observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void detach(ISkinUpdate observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /** Tells every attached activity/fragment to re-apply its registered views. */
    public void notifySkinUpdate() {
        List<ISkinUpdate> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (ISkinUpdate observer : copy) {
            observer.onThemeUpdate();
        }
    }

    /** The current skin's value of the app colour resId (the app's own value when none). */
    public int getColor(int resId) {
        Context ctx = requireContext();
        LoadedSkin skin = current;
        if (skin != null) {
            int id = skinIdentifier(skin, ctx.getResources(), resId);
            if (id != 0) {
                try {
                    return skin.resources.getColor(id, null);
                } catch (Resources.NotFoundException ignored) {
                    // fall back to the app's value
                }
            }
        }
        return ContextCompat.getColor(ctx, resId);
    }

    /** The current skin's value of the app drawable (or colour) resource resId. */
    public Drawable getDrawable(int resId) {
        Context ctx = requireContext();
        LoadedSkin skin = current;
        if (skin != null) {
            int id = skinIdentifier(skin, ctx.getResources(), resId);
            if (id != 0) {
                try {
                    return skin.resources.getDrawable(id, null);
                } catch (Resources.NotFoundException ignored) {
                    // fall back to the app's value
                }
            }
        }
        return ContextCompat.getDrawable(ctx, resId);
    }

    /** The current skin's value of the app colour (or colour selector) resource resId. */
    public ColorStateList getColorStateList(int resId) {
        Context ctx = requireContext();
        LoadedSkin skin = current;
        if (skin != null) {
            int id = skinIdentifier(skin, ctx.getResources(), resId);
            if (id != 0) {
                try {
                    return skin.resources.getColorStateList(id, null);
                } catch (Resources.NotFoundException ignored) {
                    // fall back to the app's value
                }
            }
        }
        return ContextCompat.getColorStateList(ctx, resId);
    }

    /** Resources of the current skin package, or the app's resources when no skin is loaded. */
    public Resources getResources() {
        LoadedSkin skin = current;
        return skin != null ? skin.resources : requireContext().getResources();
    }

    /** Package name of the current skin package, or null when the app's own resources are used. */
    public String getCurSkinPackageName() {
        LoadedSkin skin = current;
        return skin != null ? skin.packageName : null;
    }

    /**
     * Loads a skin package and makes it current. skinName is a file name in the skin folder or an
     * absolute path. Runs on the calling (main) thread; listener may be null.
     */
    public void loadSkin(String skinName, SkinLoaderListener listener) {
        requireContext();
        if (listener != null) {
            listener.onStart();
        }
        finishLoad(resolveSkinFile(skinName), listener);
    }

    /**
     * Downloads a skin package into the skin folder (named after the URL's last path segment) on a
     * background thread, then loads it on the main thread. The listener (may be null) hears
     * onStart now, then onProgress, and onSuccess or onFailed, all on the main thread.
     */
    public void loadSkinFromUrl(final String url, final SkinLoaderListener listener) {
        final Context ctx = requireContext();
        if (listener != null) {
            listener.onStart();
        }
        final File dest = new File(SkinFileUtils.getSkinDir(ctx), fileNameOf(url));
        Thread worker = new Thread(() -> {
            try {
                download(url, dest, listener);
                mainHandler.post(() -> finishLoad(dest, listener));
            } catch (final Exception e) {
                Log.w(TAG, "skin download failed: " + url, e);
                if (listener != null) {
                    mainHandler.post(() -> listener.onFailed(messageOf(e)));
                }
            }
        }, "skin-download");
        worker.setDaemon(true);
        worker.start();
    }

    /** Goes back to the app's own resources and re-applies every registered view. */
    public void restoreDefaultTheme() {
        requireContext();
        current = null;
        prefs().edit().remove(KEY_SKIN_PATH).apply();
        debug("restored the default theme");
        notifySkinUpdate();
    }

    // ---- internals ----

    private void finishLoad(File file, SkinLoaderListener listener) {
        LoadedSkin skin;
        try {
            skin = openSkin(file);
        } catch (Exception e) {
            Log.w(TAG, "cannot load skin " + file + ": " + e);
            if (listener != null) {
                listener.onFailed(messageOf(e));
            }
            return;
        }
        current = skin;
        prefs().edit().putString(KEY_SKIN_PATH, skin.path).apply();
        debug("loaded skin " + skin.packageName + " from " + skin.path);
        try {
            if (listener != null) {
                listener.onSuccess();
            }
        } finally {
            notifySkinUpdate();
        }
    }

    private LoadedSkin openSkin(File file) throws Exception {
        if (!file.isFile()) {
            throw new IOException("skin file not found: " + file);
        }
        String path = file.getAbsolutePath();
        Context ctx = requireContext();
        PackageInfo info = ctx.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null || info.packageName == null) {
            throw new IOException("not a skin package: " + path);
        }
        AssetManager assets = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        Object cookie = addAssetPath.invoke(assets, path);
        if (cookie instanceof Integer && (Integer) cookie == 0) {
            throw new IOException("cannot open skin package: " + path);
        }
        Resources appRes = ctx.getResources();
        Resources res = ResourcesCompat.getResources(assets, appRes.getDisplayMetrics(), appRes.getConfiguration());
        return new LoadedSkin(res, info.packageName, path);
    }

    /** Id of the resource with resId's name and type inside the skin package, or 0. */
    private static int skinIdentifier(LoadedSkin skin, Resources appRes, int resId) {
        try {
            String name = appRes.getResourceEntryName(resId);
            String type = appRes.getResourceTypeName(resId);
            return skin.resources.getIdentifier(name, type, skin.packageName);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    private File resolveSkinFile(String skinName) {
        File file = new File(skinName);
        if (file.isAbsolute()) {
            return file;
        }
        return new File(SkinFileUtils.getSkinDir(requireContext()), skinName);
    }

    private void download(String url, File dest, final SkinLoaderListener listener) throws IOException {
        File tmp = new File(dest.getPath() + ".download");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = conn.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0 && listener != null) {
                        final int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mainHandler.post(() -> listener.onProgress(percent));
                        }
                    }
                }
            }
            if (total > 0 && done != total) {
                throw new IOException("download incomplete: " + done + " of " + total + " bytes");
            }
            if (lastPercent != 100 && listener != null) {
                mainHandler.post(() -> listener.onProgress(100));
            }
            if (dest.exists() && !dest.delete()) {
                throw new IOException("cannot replace " + dest);
            }
            if (!tmp.renameTo(dest)) {
                throw new IOException("cannot move download to " + dest);
            }
        } finally {
            conn.disconnect();
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    private static String fileNameOf(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "skin_" + Integer.toHexString(url.hashCode()) + ".skin";
        }
        return name;
    }

    private static String messageOf(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private void copyBuiltInSkins() {
        AssetManager assets = context.getAssets();
        String[] names;
        try {
            names = assets.list(ASSET_SKIN_DIR);
        } catch (IOException e) {
            return;
        }
        if (names == null) {
            return;
        }
        String dir = SkinFileUtils.getSkinDir(context);
        for (String name : names) {
            File out = new File(dir, name);
            if (out.exists()) {
                continue;
            }
            try (InputStream in = assets.open(ASSET_SKIN_DIR + "/" + name);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot copy built-in skin " + name + ": " + e);
                out.delete();
            }
        }
    }

    private SharedPreferences prefs() {
        return requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private Context requireContext() {
        Context ctx = context;
        if (ctx == null) {
            throw new IllegalStateException("SkinManager.init(Context) has not been called");
        }
        return ctx;
    }

    private static void debug(String message) {
        if (SkinConfig.isDebug()) {
            Log.d(TAG, message);
        }
    }
}
