/*
 * Shows a list of date labels in a RecyclerView and keeps track of which one is selected. The
 * adapter stores one selected index. Each bind gives the matching row a rounded highlight
 * background and clears the background on every other row. A tap on a row first reports the tap to
 * the click listener and then calls selectPosition, which records the index and tells the
 * selection listener.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.WbDateBean;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

import solid.ren.skinlibrary.loader.SkinManager;

/**
 * The adapter reads the caller's list directly, so items must not change without the adapter being
 * told.
 */
public class DateListAdapter extends RecyclerView.Adapter<DateListAdapter.DateViewHolder> {
    private List<WbDateBean> items;
    private Context context;
    /**
     * Built once in the constructor and reused for whichever row is currently selected.
     */
    private Drawable selectedBackground;
    private DateListAdapter.OnDateClickListener itemClickListener;
    private OnSelectionChangedListener selectionListener;

    private int verticalPadding;
    private int horizontalPadding;

    /**
     * -1 means no row is selected; otherwise this is an index into items.
     */
    private int selectedPosition = -1;

    public interface OnDateClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnSelectionChangedListener {
        void onSelected(int position);
    }

    /**
     * Keeps the row's label TextView (R.id.item) and its root view, so binding does not have to
     * look them up again.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        View rootView;

        public DateViewHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.item);
            rootView = itemView;
        }
    }

    public DateListAdapter(Context context, List<WbDateBean> items) {
        this.context = context;
        this.items = items;
        // Rounded rectangle built from two skin colours, so the highlight follows the current skin
        // at the time the adapter is created.
        selectedBackground = PedometerUtils.createRoundRectDrawable(10, SkinManager.getInstance().getColor(R.color.main_bg_color),
                SkinManager.getInstance().getColor(R.color.ring_bgcolor), 2);
        // Paddings are converted from dp to pixels once here, then reused on every bind.
        verticalPadding = PedoHelper.dpToPx(context, 2);
        horizontalPadding = PedoHelper.dpToPx(context, 5);
    }

    @Override
    public DateListAdapter.DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DateListAdapter.DateViewHolder(LayoutInflater.from(context).inflate(R.layout.wbdate_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final DateListAdapter.DateViewHolder holder, final int position) {
        WbDateBean bean = items.get(position);
        holder.label.setText(bean.label);
        // Padding is set again on every bind, so recycled rows keep the same inset whether or not
        // the highlight background is applied.
        holder.label.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // Rows are recycled, so the background must be set or cleared on every bind, or a stale
        // highlight would appear on another row.
        if (selectedPosition == position)
            holder.label.setBackground(selectedBackground);
        else
            holder.label.setBackground(null);
        // The position captured here is the one from bind time, and both the listener and
        // selectPosition receive that value.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
                selectPosition(position);
            }
        });
    }

    /**
     * With 5 items, selectPosition(2) stores 2 and notifies the listener, while selectPosition(5)
     * or selectPosition(-1) clears the selection to -1 silently. Only the stored index changes;
     * rows show the new background when they are next bound.
     */
    public void selectPosition(int position) {
        if (position >= 0 && position < items.size()) {
            this.selectedPosition = position;
            if (selectionListener != null)
                selectionListener.onSelected(position);
        } else this.selectedPosition = -1;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(DateListAdapter.OnDateClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
