package mobi.ixvaren.app.pedometer.ad;

import android.view.View;

/**
 * Fills the view of a native-ad row in a list when the row is shown.
 */
public interface AdBinder {
    void bind(View adView);
}
