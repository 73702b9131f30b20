/*
 * Holds one list slot: its position, its data, a view and an optional click listener.
 * notifyAdListener passes the stored view to that listener, and does nothing while no listener is
 * set.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.view.View;

import mobi.ixvaren.app.pedometer.ad.ViewClickListener;

public class AdSlot<T> {
    private int position = -1;
    private T data;
    private View view;

    public AdSlot(int position, T data) {
        this.position = position;
        this.data = data;
    }

    private ViewClickListener adListener;

    public void notifyAdListener() {
        if (adListener != null) {
            adListener.onClick(view);
        }
    }

    public View getView() {
        return view;
    }

    public T getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }
}
