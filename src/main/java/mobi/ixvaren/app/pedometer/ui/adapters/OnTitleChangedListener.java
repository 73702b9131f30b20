package mobi.ixvaren.app.pedometer.ui.adapters;

/**
 * Told when the caption of the photo at a position has been edited.
 */
public interface OnTitleChangedListener {
    void onTitleChanged(String title, int position);
}
