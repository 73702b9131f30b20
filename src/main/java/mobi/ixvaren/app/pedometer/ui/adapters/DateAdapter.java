/*
 * Shows a list of date labels as RecyclerView rows and highlights at most one selected row. A tap
 * on a row reports the item click first, then makes that row the selection, which in turn informs
 * the date-selected listener. The selection index lives only in the adapter. The rounded highlight
 * drawable and the padding are computed once in the constructor and shared by every row.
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
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import solid.ren.skinlibrary.loader.SkinManager;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

    class DateViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView label;

        public DateViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tvDate);
            container = itemView;
        }
    }

    private Context context;
    private List<WbDateBean> dates;
    /**
     * Index into dates of the highlighted row; -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    private int verticalPadding;

    private int horizontalPadding;
    private Drawable selectedDrawable;

    public DateAdapter(Context context, List<WbDateBean> dates) {
        this.context = context;
        this.dates = dates;
        // Built once with the current skin colours, so the highlight keeps the colours that
        // applied when the adapter was created.
        selectedDrawable = PedoUtils.roundedDrawable(10,
                SkinManager.getInstance().getColor(R.color.colorFrame),
                SkinManager.getInstance().getColor(R.color.colorPrimary),
                2);
        verticalPadding = AppUtils.dpToPx(context, 2);
        horizontalPadding = AppUtils.dpToPx(context, 5);
    }

    /**
     * An index from 0 to dates.size() - 1 selects and notifies; any other value, such as -1,
     * clears the selection without notifying. This method does not rebind rows itself, so the
     * highlight changes when the rows are next bound.
     */
    public void setSelectedPosition(int index) {
        if (index >= 0 && index < dates.size()) {
            selectedPosition = index;
            if (selectListener != null)
                selectListener.onDateSelected(index);
        } else {
            selectedPosition = -1;
        }
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public void onBindViewHolder(final DateViewHolder holder, final int position) {
        final WbDateBean dateBean = dates.get(position);
        holder.label.setText(dateBean.label);
        holder.label.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // Both branches are needed because holders are recycled: without the null reset, a reused
        // row would keep an old highlight.
        if (selectedPosition == position) {
            holder.label.setBackground(selectedDrawable);
        } else {
            holder.label.setBackground(null);
        }

        // The listener captures the position from bind time; it stays correct because every bind
        // installs a new listener.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick(v, position);

                // Runs after the item-click callback, so that callback still sees the previous
                // selectedPosition.
                setSelectedPosition(position);
            }
        });
    }

    private OnItemClickListener clickListener;
    private OnDateSelectedListener selectListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.selectListener = listener;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pedo_date_item, parent, false);
        return new DateViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int position);
    }
}
