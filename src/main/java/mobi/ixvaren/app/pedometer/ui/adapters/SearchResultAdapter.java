/*
 * A RecyclerView adapter that shows search entries either as text rows or as color swatches. Each
 * SearchItem decides its own kind when it is built: if its string contains "color:", the rest of
 * that line becomes a color and the item is type 1, otherwise it is type 0. onCreateViewHolder
 * inflates the layout for the type and onBindViewHolder fills it. Row clicks are passed with their
 * position to the listener set through setOnItemClickListener.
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

/**
 * 用于搜索条目的显示
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Fragment fragment;
    private LayoutInflater inflater;
    private List<SearchItem> items;

    public SearchResultAdapter(Fragment frg, List<SearchItem> dataList) {
        fragment = frg;
        inflater = LayoutInflater.from(fragment.getContext());
        items = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a color swatch and type 0 is a text row, decided once in the SearchItem
        // constructor.
        return items.get(position).hasColor ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View v = inflater.inflate(R.layout.search_list_text, parent, false);
                TextViewHolder vh = new TextViewHolder(v);
                vh.textView = (TextView) v.findViewById(R.id.item);
                vh.rootView = v;
                return vh;
            case 1:
                View v2 = inflater.inflate(R.layout.search_list_color, parent, false);
                ColorViewHolder vh2 = new ColorViewHolder(v2);
                vh2.colorView = v2.findViewById(R.id.item);
                vh2.rootView = v2;
                return vh2;
        }
        // getItemViewType only ever yields 0 or 1, so this return is reached only for some other
        // view type.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type is the one it was created for in onCreateViewHolder, so each cast
        // matches the holder class.
        switch (holder.getItemViewType()) {
            case 0:
                bindTextItem((TextViewHolder) holder, position);
                break;
            case 1:
                bindColorItem((ColorViewHolder) holder, position);
                break;
        }
    }

    private void bindTextItem(TextViewHolder holder, final int pos) {
        SearchItem item = items.get(pos);
        // Color items do not use this path. Text rows show the raw string, including any "color:"
        // part.
        holder.textView.setText(item.getText());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is captured at bind time. The listener field is read when the
                    // click happens, so it can be set after rows are bound, and clicks are ignored
                    // while it is null.
                    clickListener.onItemClick(v, pos);
                }
            }
        });
    }

    private void bindColorItem(ColorViewHolder holder, final int pos) {
        SearchItem item = items.get(pos);
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and a set of color names,
        // and throws IllegalArgumentException otherwise. For example, "color:#00ff00" gives green.
        holder.colorView.setBackgroundColor(Color.parseColor(item.color));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, pos);
                }
            }
        });
    }

    private OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class SearchItem {
        private String text;
        private String color;
        private boolean hasColor;

        /**
         * find() matches "color:" anywhere in the string, and the group takes everything after it
         * up to a line break. For "bg color:#ff0000" the color is "#ff0000" and the text stays the
         * full string.
         */
        public SearchItem(String s) {
            text = s;
            try {
                Pattern pattern = Pattern.compile("color:(.*)");
                Matcher matcher = pattern.matcher(s);
                if (matcher.find()) {
                    color = matcher.group(1);
                    hasColor = true;
                }
            } catch (Exception ignored) {
            }
        }

        public String getText() {
            return text;
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView textView;

        public TextViewHolder(View v) {
            super(v);
        }
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View colorView;

        public ColorViewHolder(View v) {
            super(v);
        }
    }
}
