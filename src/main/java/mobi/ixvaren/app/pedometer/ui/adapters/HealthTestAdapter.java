package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.WbProgressBar;
import mobi.ixvaren.app.pedometer.sqlite.HealthTest;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * Adapter for rendering health test measurement rows in a RecyclerView.
 * Displays measurement moment, value, timestamp,
 * delete action, and a color-coded progress bar for each entry.
 */
public class HealthTestAdapter extends RecyclerView.Adapter<HealthTestAdapter.HealthTestHolder> {

    private Activity      activity;
    private List<HealthTest> tests;
    private LayoutInflater inflater;
    private Date          today; // date at construction time
    private ItemClickListener listener;

    /**
     * Keeps the caller's list itself rather than a copy, so the deletes below also remove entries
     * from the caller's list.
     */
    public HealthTestAdapter(Activity activity, List<HealthTest> tests) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.tests    = tests;
        this.today    = DateUtils.now();
    }

    // -----------------------------------------------------------------------
    // ViewHolder definition
    // -----------------------------------------------------------------------
    public class HealthTestHolder extends RecyclerView.ViewHolder {
        TextView          dateText;
        TextView          momentText;
        TextView          valueText;
        TextView          deleteView;
        WbProgressBar     progressBar;

        public HealthTestHolder(View itemView) {
            super(itemView);
        }
    }

    // -----------------------------------------------------------------------
    // Adapter overrides
    // -----------------------------------------------------------------------

    /** Bind data to a HealthTestHolder at the given position. */
    @Override
    public void onBindViewHolder(HealthTestHolder holder, final int position) {
        HealthTest test      = tests.get(position);
        // logDate is read as epoch milliseconds.
        Date       testDate  = new Date(test.logDate);

        // Two-digit year, then month, day and 24-hour time.
        String dateLabel = DateUtils.format(testDate, "yy/MM/dd HH:mm");

        holder.valueText.setText(padValue(test.value));
        holder.momentText.setText(describeMoment(test.testMoment));
        holder.dateText.setText(dateLabel);

        holder.deleteView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVariable dialog = new DialogVariable();
                dialog.msgStr = "是否删除此条数据？";
                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The database row is deleted before the list entry is removed. If
                        // delete() throws, the list and the screen stay unchanged and only the
                        // error toast appears.
                        try {
                            HealthTest toDelete = tests.get(position);
                            toDelete.delete();
                            tests.remove(position);
                            notifyDataSetChanged();
                            if (listener != null) {
                                // Fired after the refresh. It gets the removed entity and the
                                // position it used to hold.
                                listener.onItemClick(toDelete, position);
                            }
                            PedoUtils.showToast(activity, "已删除", Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            PedoUtils.showToast(activity, "删除出错", Toast.LENGTH_SHORT);
                        }
                    }
                };
                // No cancel handler is passed, so cancelling only closes the dialog.
                AppUtils.buildDialog(activity, ok, null, dialog);
            }
        }));
        // test.value has to parse as a decimal integer here. Unlike padValue, nothing here accepts
        // null.
        bindProgress(test, holder.progressBar);
    }

    /** Inflate the row layout and locate views for a new HealthTestHolder. */
    @Override
    public HealthTestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.health_test_item, parent, false);
        HealthTestHolder holder = new HealthTestHolder(v);
        holder.valueText = (TextView) v.findViewById(R.id.value);
        holder.momentText = (TextView)v.findViewById(R.id.moment);
        holder.dateText   = (TextView)v.findViewById(R.id.date);
        holder.deleteView = (TextView)v.findViewById(R.id.btn_delete);
        holder.deleteView.setTypeface(PedoUtils.getIconTypeface());
        holder.progressBar = (WbProgressBar)v.findViewById(R.id.progress_bar);
        return holder;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    // -----------------------------------------------------------------------
    // Private helpers
    // -----------------------------------------------------------------------

    /**
     * Pad a string value towards 3 characters.
     * Null becomes "000"; values shorter than 3 characters get one leading zero.
     */
    private String padValue(String value) {
        // Examples: "7" becomes "07", "72" becomes "072", and "120" stays as it is. Only one zero
        // is ever added.
        if (value == null) {
            return "000";
        }
        if (value.length() < 3) {
            return "0" + value;
        }
        return value;
    }

    /**
     * Return the human-readable label for a measurement moment constant.
     * Stored in {@link HealthTest#testMoment}.
     */
    private String describeMoment(int moment) {
        // 0 and any value outside 1–4 get the default label.
        switch (moment) {
            case 1: return "静息";
            case 2: return "运动前";
            case 3: return "运动后";
            case 4: return "最大";
            default: return "常规";
        }
    }

    /**
     * Return a theme-aware colour for a progress bar tier based on how
     * far the value is through its target range (1/3 low, 1/3 mid, 1/3 high).
     *
     * @param range maximum value of the target range
     * @param value actual measurement value
     * @return colour int from the active skin resources
     */
    private int pickColor(int range, int value) {
        // Multiplying by 1.0f makes this a floating-point division. Example: range 90 and value 45
        // give 0.5, which picks the mid colour. Negative values fall into low, and values above
        // range fall into high. The callers here only ever pass 90, 15 or 24.
        double ratio = value / (range * 1.0f);
        if (ratio < 1.0 / 3) {
            return solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.color_low);
        }
        if (ratio < 2.0 / 3) {
            return solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.color_mid);
        }
        return solid.ren.skinlibrary.loader.SkinManager.getInstance().getColor(R.color.color_high);
    }

    /**
     * Configure the progress bar target, current step, and active colour
     * based on the measurement test type.
     */
    private void bindProgress(HealthTest test, WbProgressBar bar) {
        // Each type subtracts an offset so the bar starts at zero. Type 0 maps 30..120 onto 0..90,
        // so "75" gives 45 of 90, which is the mid colour. Type 1 maps 90..105 onto 0..15. Type 2
        // maps 4..28 onto 0..24. Any other testType leaves the bar untouched.
        switch (test.testType) {
            case HealthTest.TEST_HEARTRATE: {
                bar.setTargetStep(90);
                bar.setCurrentStep(Integer.parseInt(test.value) - 30);
                bar.setActivedColor(pickColor(90, Integer.parseInt(test.value) - 30));
                break;
            }
            case HealthTest.TEST_BLOODOXGEN: {
                bar.setTargetStep(15);
                bar.setCurrentStep(Integer.parseInt(test.value) - 90);
                bar.setActivedColor(pickColor(15, Integer.parseInt(test.value) - 90));
                break;
            }
            case HealthTest.TEST_BREATH: {
                bar.setTargetStep(24);
                bar.setCurrentStep(Integer.parseInt(test.value) - 4);
                bar.setActivedColor(pickColor(24, Integer.parseInt(test.value) - 4));
                break;
            }
        }
    }
}
