/*
 * Pairs an item with its list position, defaulting to -1, plus a view and a click listener;
 * performClick passes that view to the listener and does nothing when no listener is set.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.view.View;

import mobi.ixvaren.app.pedometer.ad.ViewClickListener;

public class PositionedItem<T> {
    private T item;
    private int position = -1;
    private View itemView;
    private ViewClickListener clickListener;

    public PositionedItem(int position, T item) {
        this.position = position;
        this.item = item;
    }

    public int getPosition() {
        return position;
    }

    public T getItem() {
        return item;
    }

    public View getView() {
        return itemView;
    }

    public void performClick() {
        if (clickListener != null) {
            clickListener.onClick(itemView);
        }
    }
}
