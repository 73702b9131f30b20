/*
 * Single callback that receives the View that was clicked.
 */
package mobi.ixvaren.app.pedometer.ad;

import android.view.View;

public interface ViewClickListener {
    void onClick(View v);
}
