/*
 * Shows color swatches from a list of ColorBean. Entries flagged as buttons render as an accent
 * circle with a plus icon instead of a swatch. Each bound row forwards taps, through
 * ScaleClickListener, to the single OnColorClickListener set by setListener, passing the adapter
 * position.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.ColorBean;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * The constructor stores the caller's list itself, so changes the caller makes to it appear once
 * the adapter is told to refresh.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private List<ColorBean> colors;
    private LayoutInflater inflater;
    private OnColorClickListener listener;

    public ColorAdapter(Context context, List<ColorBean> colors) {
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_show_photo, parent, false);
        ColorViewHolder holder = new ColorViewHolder(view);
        holder.colorView = (TextView) view.findViewById(R.id.color_view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, final int position) {
        ColorBean color = colors.get(position);
        // Button entries get a circular accent background and a plus glyph drawn with the icon
        // typeface from PedoUtils.
        if (color.isBtn()) {
            holder.colorView.setBackgroundResource(R.drawable.circle_accent);
            holder.colorView.setTypeface(PedoUtils.getIconTypeface());
            holder.colorView.setText(R.string.fa_icon_plus);
        } else {
            // The text and the background drawable are cleared first because a recycled holder may
            // still carry a button's glyph and circle, which the plain color would not replace.
            holder.colorView.setText("");
            holder.colorView.setBackground(null);
            holder.colorView.setBackgroundColor(color.getColor());
        }
        // The tap handler is replaced on every bind, so a recycled row never reports a position
        // that belongs to another item.
        holder.root.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener has been set, taps are ignored.
                if (ColorAdapter.this.listener != null) {
                    ColorAdapter.this.listener.onItemClick(v, position);
                }
            }
        }));
    }

    public void setListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    public interface OnColorClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Holds the swatch text view and the row root that receives the tap handler.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {
        TextView colorView;
        View root;

        public ColorViewHolder(View root) {
            super(root);
            this.root = root;
        }
    }
}
