package solid.ren.skinlibrary;

/**
 * Stand-in for ThemeSkinning's ISkinUpdate (the library is not served here): something that
 * SkinManager tells when the current skin changes.
 */
public interface ISkinUpdate {
    void onThemeUpdate();
}
