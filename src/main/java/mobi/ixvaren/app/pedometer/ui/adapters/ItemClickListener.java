package mobi.ixvaren.app.pedometer.ui.adapters;

/**
 * Told when an adapter's item is clicked or acted on (e.g. deleted), with the item (or null) and
 * its position.
 */
public interface ItemClickListener {
    void onItemClick(Object item, int position);
}
