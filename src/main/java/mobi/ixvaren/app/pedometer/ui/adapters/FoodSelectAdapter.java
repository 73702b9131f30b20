/*
 * Lists daily food entries with name, weight and calories, and in edit mode lets the user tick
 * rows. Ticked rows are kept as a set of food ids rather than positions, so each row's checkbox
 * state is rebuilt from that set whenever it binds. Every tick change updates the set and posts a
 * CheckedChangeEvent on the default EventBus. selectAll and setEditMode rewrite the set and redraw
 * all rows, and getSelectedIds hands out an array copy of the current ids.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import mobi.ixvaren.app.pedometer.events.CheckedChangeEvent;
import mobi.ixvaren.app.pedometer.sqlite.DailyFood;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class FoodSelectAdapter extends RecyclerView.Adapter<FoodSelectAdapter.FoodViewHolder> {
    /**
     * The set is a HashSet, so ticking the same food twice keeps one entry and the returned ids
     * come in no fixed order.
     */
    private Set<Long> selectedIds = new HashSet<>();
    private Activity activity;
    private boolean editMode;

    public Long[] getSelectedIds() {
        return selectedIds.toArray(new Long[0]);
    }

    private List<DailyFood> foods;

    public FoodSelectAdapter(Activity activity, List<DailyFood> foods) {
        this.activity = activity;
        this.foods = foods;
    }

    @Override
    public FoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.item_food_calorie_select, parent, false);
        return new FoodViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final FoodViewHolder holder, int position) {
        final DailyFood food = foods.get(position);
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.nameView.setText(food.name);
        // Weight gets a gram suffix and calories a kilocalorie suffix, so 150 and 320 show as
        // "150克" and "320大卡".
        holder.weightView.setText(food.weight + "克");
        holder.calorieView.setText(food.foodCalorie + "大卡");
        holder.nameView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode the checkbox is hidden and tapping the name does nothing. In
                // edit mode the toggle goes through setChecked, so the check listener below still
                // updates the set and posts the event.
                if (editMode) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            }
        }));
        // The old listener is detached before the state is set; otherwise a recycled holder's
        // listener for another food would fire and add or remove that food's id.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedIds.contains(food.getId()));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedIds.add(food.getId());
                } else {
                    selectedIds.remove(food.getId());
                }
                // The event carries whether the id is now in the set, which matches isChecked.
                org.greenrobot.eventbus.EventBus.getDefault().post(new CheckedChangeEvent(food.getId(), selectedIds.contains(food.getId())));
            }
        });
    }

    public void selectAll(boolean selected) {
        // No CheckedChangeEvent is posted for bulk changes, because rebinding detaches each
        // listener before setting the checkbox state.
        selectedIds.clear();
        if(selected) {
            for (DailyFood food : foods) {
                selectedIds.add(food.getId());
            }
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops the whole selection, so ticks never carry over into the next
        // edit session.
        if (!editMode) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }

    static class FoodViewHolder extends RecyclerView.ViewHolder {
        WbCheckbox checkBox;
        TextView nameView;
        TextView weightView;
        TextView calorieView;

        public FoodViewHolder(View root) {
            super(root);
            checkBox = (WbCheckbox) root.findViewById(com.yalantis.ucrop.R.id.checkbox);
            nameView = (TextView) root.findViewById(R.id.food_name_view);
            nameView.setTypeface(PedoUtils.getIconTypeface());
            weightView = (TextView) root.findViewById(R.id.food_weight_view);
            calorieView = (TextView) root.findViewById(R.id.food_calorie_view);
        }
    }
}
