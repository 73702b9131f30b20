/*
 * RecyclerView adapter for a list of tools; each row shows an icon glyph and a label taken from a
 * ToolBean. A click goes through DebouncedClickListener2 to the holder's onClick, which passes the
 * view and adapter position to the OnItemClickListener if one is set. The listener is read when
 * the click happens, so it can be set or replaced after the adapter is attached.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.ToolBean;
import mobi.ixvaren.app.pedometer.ui.listeners.DebouncedClickListener2;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class ToolListAdapter extends RecyclerView.Adapter<ToolListAdapter.ToolViewHolder> {
    private List<ToolBean> tools;
    private OnItemClickListener listener;
    private Activity activity;

    public ToolListAdapter(Activity activity, List<ToolBean> tools) {
        this.activity = activity;
        this.tools = tools;
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        ToolBean tool = tools.get(position);

        // The icon text is a glyph string, so it needs the icon typeface the holder applies when
        // created.
        holder.iconView.setText(tool.getIcon());
        holder.labelView.setText(tool.getLabel());
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.tool_item, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView labelView;
        TextView iconView;

        public ToolViewHolder(View itemView) {
            super(itemView);
            iconView = (TextView) itemView.findViewById(R.id.icon_tool);
            // The typeface is set once per holder at creation, since every row shows a glyph in
            // this view.
            iconView.setTypeface(PedoUtils.getIconTypeface());
            labelView = (TextView) itemView.findViewById(R.id.text_label);

            // The holder is wrapped in the debouncing listener rather than registered directly, so
            // rapid taps reach onClick through it.
            itemView.setOnClickListener(new DebouncedClickListener2(this));
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item is
                // being removed, so the listener may receive -1.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
