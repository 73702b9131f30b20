/*
 * Shows a calorie summary table of header, detail and total rows, where each SummaryItem's type
 * selects the row kind. Every row uses one layout with a title, an amount and a label glyph. Mode
 * 1 marks intake with a plus glyph, and any other mode marks burning with a minus glyph. Only
 * detail rows take a click handler, wrapped in ScaleClickListener.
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
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.SummaryViewHolder> {

    private Activity activity;

    private List<SummaryItem> items;
    private String intakeLabel;
    private String burnLabel;

    public SummaryAdapter(Activity activity, List<SummaryItem> items) {
        this.activity = activity;
        this.items = items;
        // The two label glyphs are read once from string resources and drawn with the icon
        // typeface the view holder sets.
        intakeLabel = activity.getResources().getString(R.string.fa_icon_plus);
        burnLabel = activity.getResources().getString(R.string.fa_icon_minus);
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.item_intake_summary, parent, false);
        return new SummaryViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        SummaryItem item = items.get(position);
        switch (item.type) {
            // Type 0 is the header row, with fixed captions for item, calories, and intake-plus /
            // burn-minus.
            case 0:
                holder.titleView.setText("项目");
                // The listener is cleared because a recycled holder may still carry a detail row's
                // handler.
                holder.titleView.setOnClickListener(null);
                holder.amountView.setText("热量");
                holder.labelView.setText("摄入" + intakeLabel + "/消耗" + burnLabel);
                break;
            case 1:
                holder.titleView.setText(item.title);
                // The amount is count with a kilocalorie suffix, so a count of 250 shows "250大卡".
                holder.amountView.setText(item.count + "大卡");
                holder.labelView.setText(item.mode == 1 ? intakeLabel : burnLabel);
                // Each detail row gets its own item's handler, replacing any handler left on a
                // recycled holder.
                holder.titleView.setOnClickListener(new ScaleClickListener(item.listener));
                break;
            case 2:
                // Type 2 is the total row. It has a "合计" caption and uses the same amount and
                // label format as detail rows.
                holder.titleView.setText("合计");
                holder.titleView.setOnClickListener(null);
                holder.amountView.setText(item.count + "大卡");
                holder.labelView.setText(item.mode == 1 ? intakeLabel : burnLabel);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SummaryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView amountView;
        TextView labelView;

        public SummaryViewHolder(View root) {
            super(root);
            titleView = (TextView) root.findViewById(R.id.title_view);
            titleView.setTypeface(PedoUtils.getIconTypeface());
            amountView = (TextView) root.findViewById(R.id.amount_view);
            labelView = (TextView) root.findViewById(R.id.label_view);
            labelView.setTypeface(PedoUtils.getIconTypeface());
        }
    }

    /**
     * The adapter reads these fields directly. The four-argument constructor leaves listener null
     * and is suited to header and total rows, which never use it.
     */
    public static class SummaryItem {
        private int type;

        private int mode;
        private String title;
        private int count;
        private View.OnClickListener listener;

        public SummaryItem(int type, int mode, String title, int count) {
            this(type, mode, title, count, null);
        }

        public SummaryItem(int type, int mode, String title, int count, View.OnClickListener listener) {
            this.type = type;
            this.mode = mode;
            this.title = title;
            this.count = count;
            this.listener = listener;
        }
    }
}
