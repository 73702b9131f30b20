/*
 * Shows a mixed list in which each ListItem is either a text row or a color swatch, decided once
 * when the item is built from its string. getItemViewType maps swatches to 1 and text to 0.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back by
 * that same type and binds it. Taps on either kind go to the single OnItemClickListener with the
 * adapter position.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ixvaren.app.pedometer.R;

public class MixedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment fragment;
    private LayoutInflater inflater;
    /**
     * The caller's list is stored as given, not copied.
     */
    private List<ListItem> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public MixedItemAdapter(Fragment fragment, List<ListItem> items) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        // View type 0 gets the simple text layout and type 1 the color layout, whose text_view is
        // used only as a background swatch.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_simple_list_view, parent, false);
                TextViewHolder textViewHolder = new TextViewHolder(view);
                textViewHolder.titleView = (TextView) view.findViewById(R.id.text_view);
                textViewHolder.itemView = view;
                holder = textViewHolder;
                break;
            case 1:
                view = inflater.inflate(R.layout.item_simple_color_view, parent, false);
                ColorViewHolder colorViewHolder = new ColorViewHolder(view);
                colorViewHolder.colorView = view.findViewById(R.id.text_view);
                colorViewHolder.itemView = view;
                holder = colorViewHolder;
                break;
        }
        return holder;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Parses its string once in the constructor. The adapter reads its hasColor and color fields
     * directly.
     */
    public static class ListItem {
        private boolean hasColor;
        private String color;
        private String text;

        public ListItem(String text) {
            // The full text is kept even for swatch entries. Any exception thrown while matching
            // leaves the item as a plain text row with hasColor false.
            this.text = text;
            // entries of the form "color:<value>" are shown as a color swatch
            try {
                // find() matches anywhere in the text, and group 1 takes everything after the
                // first "color:". For example, "color:#FF0000" gives color "#FF0000" and view type
                // 1.
                Pattern template = Pattern.compile("color:(.*)");
                Matcher matcher = template.matcher(text);
                if (matcher.find()) {
                    this.color = matcher.group(1);
                    this.hasColor = true;
                }
            } catch (Exception ignore) {
            }
        }

        public String getText() {
            return text;
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View itemView;

        public TextViewHolder(View root) {
            super(root);
        }
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        View colorView;
        View itemView;

        public ColorViewHolder(View root) {
            super(root);
        }
    }

    /**
     * Both binders set the item's own tap handler on every bind, replacing whatever handler the
     * recycled holder carried.
     */
    private void bindTextItem(final TextViewHolder holder, final int position) {
        ListItem item = items.get(position);
        holder.titleView.setText(item.text);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MixedItemAdapter.this.listener != null) {
                    MixedItemAdapter.this.listener.onItemClick(v, position);
                }
            }
        });
    }

    private void bindColorItem(final ColorViewHolder holder, final int position) {
        ListItem item = items.get(position);
        int color;
        // A string that Color.parseColor rejects with IllegalArgumentException, such as "#GG0000",
        // draws the swatch transparent instead of failing the bind.
        try {
            color = Color.parseColor(item.color);
        } catch (IllegalArgumentException e) {
            color = Color.TRANSPARENT;
        }
        holder.colorView.setBackgroundColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MixedItemAdapter.this.listener != null) {
                    MixedItemAdapter.this.listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // This relies on the flag set in ListItem's constructor and must agree with the cases in
        // onCreateViewHolder and onBindViewHolder.
        return items.get(position).hasColor ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        // Switches on the holder's own view type, which RecyclerView took from getItemViewType, so
        // each cast matches the holder created for that type.
        switch (rawHolder.getItemViewType()) {
            case 0:
                bindTextItem((TextViewHolder) rawHolder, position);
                break;
            case 1:
                bindColorItem((ColorViewHolder) rawHolder, position);
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
