package solid.ren.skinlibrary;

/**
 * Stand-in for ThemeSkinning's SkinLoaderListener (the library is not served here): callbacks of
 * SkinManager.loadSkin / loadSkinFromUrl. All calls arrive on the main thread.
 */
public interface SkinLoaderListener {
    /** Loading (or downloading) has begun. */
    void onStart();

    /** The skin was loaded and is now the current skin. */
    void onSuccess();

    /** Loading or downloading failed; the previous skin stays current. */
    void onFailed(String errMsg);

    /** Download progress in percent (0..100), only for loadSkinFromUrl. */
    void onProgress(int progress);
}
