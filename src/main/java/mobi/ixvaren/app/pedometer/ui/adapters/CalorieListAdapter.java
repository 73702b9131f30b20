/*
 * Lists CalorieItem foods in a RecyclerView. Each row shows the name, the calories per 100 grams
 * and an optional match probability, plus buttons to log the food or save it as a favorite. The
 * log button opens AddMealDialog. Its callback turns the chosen meal label into an index, merges
 * the amount into today's DailyFood row for that food and meal, then bumps or creates the
 * FavoriteFood entry. It also posts EventBus events so listeners can reload. The constructor flags
 * set, for every row of this adapter, whether the favorite button and the probability line appear.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.CalorieItem;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.AddMealDialog;
import mobi.ixvaren.app.pedometer.core.MealLabels;
import mobi.ixvaren.app.pedometer.events.DailyCalorieChangeEvent;
import mobi.ixvaren.app.pedometer.events.FavoriteFoodChangeEvent;
import mobi.ixvaren.app.pedometer.sqlite.DailyFood;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.FavoriteFood;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class CalorieListAdapter  extends RecyclerView.Adapter {

    private Activity activity;
    private List<CalorieItem> items;
    private int selectedPosition = -1;
    private boolean showFavoriteButton = true;
    private boolean showProbability = true;

    /**
     * The list is kept by reference, not copied, so a caller that changes it must notify the
     * adapter itself.
     */
    public CalorieListAdapter(Activity activity, List<CalorieItem> items, boolean showFavorite, boolean showProbability){
        this.activity = activity;
        this.items = items;
        this.showFavoriteButton = showFavorite;
        this.showProbability = showProbability;
    }

    @Override
    public CalorieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params, while RecyclerView adds the view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.food_calorie_item, parent, false);

        CalorieViewHolder holder = new CalorieViewHolder(view);
        return holder;
    }

        @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CalorieViewHolder holder = (CalorieViewHolder) viewHolder;
        final CalorieItem item = items.get(position);
        final int p = position;

        // INVISIBLE rather than GONE keeps the button's space in the row layout.
        if(!showFavoriteButton){
            holder.favoriteButton.setVisibility(View.INVISIBLE);
        }

        holder.name.setText(item.getName());
        holder.calorie.setText(item.getCalorie()+"大卡/100克");
        // Probability is a fraction scaled to a percent with one decimal, e.g. 0.8734 becomes
        // 87.3. When the flag is off, GONE removes the line so it takes no space.
        if(showProbability) {
            holder.rate.setText(String.format("%.1f", (item.getProbability() * 100)) + "%可能");
        } else {
            holder.rate.setVisibility(View.GONE);
        }

        holder.addMealButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final DialogVariable dialogVariable = new DialogVariable();

                selectedPosition = p;

                new AddMealDialog(activity, item.getName(), item.getCalorie(), dialogVariable,
                        new AddMealDialog.OnMealAddedListener() {

                            @Override
                            public void onMealAdded(String amount, String name) {

                                /**
                                 * 如果用户点击后写入日志列表
                                 */
                                int mealType = PedoHelper.indexOfString(MealLabels.mealNames, name);
                                // An unknown meal label gives a negative index, and the callback
                                // then returns before anything is saved or posted.
                                if (mealType < 0) {
                                    return;
                                }

                                DailyLog dailyLog = PedometerUtils.getOrCreateTodayLog();
                                // Looks up an existing entry for today, this food and this meal,
                                // so repeated additions merge into one row instead of creating
                                // duplicates. Null means there is none yet.
                                DailyFood dailyFood = DailyFood.findDailyFood(dailyLog.logDate, item.getName(), mealType);
                                if (dailyFood == null) {
                                    dailyFood = new DailyFood();
                                }

                                // Calorie is per 100 grams; parseInt throws NumberFormatException
                                // if the item's calorie is not a whole number.
                                dailyFood.calorie = Integer.parseInt(item.getCalorie());
                                // The hour is overwritten on every addition, so a merged row keeps
                                // the hour of its latest addition.
                                dailyFood.atHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                dailyFood.logDate = dailyLog.logDate;
                                dailyFood.name = item.getName();
                                dailyFood.type = mealType;

                                // Weight accumulates, e.g. 100 g already logged plus 50 g entered
                                // gives 150 g. A non-numeric amount makes parseInt throw before
                                // anything is saved.
                                dailyFood.weight += Integer.parseInt(amount);
                                // Total calories are recomputed from the summed weight and
                                // truncated, e.g. 250 kcal/100 g at 150 g gives 375. Doing this
                                // after the addition keeps total and weight consistent.
                                dailyFood.foodCalorie = (int) ((dailyFood.calorie) * (dailyFood.weight / 100.0));
                                dailyFood.save();

                                /**
                                 * 自动收藏
                                 */
                                FavoriteFood ff = FavoriteFood.findByName(item.getName());
                                // An existing favorite only has its use counter raised, with no
                                // event. A new favorite is saved, and FavoriteFoodChangeEvent
                                // tells listeners the favorites changed.
                                if(ff != null){
                                    ff.counter += 1;
                                    ff.save();
                                }else {
                                    ff = new FavoriteFood();
                                    ff.name = item.getName();
                                    ff.calorie = Integer.parseInt(item.getCalorie());
                                    ff.save();
                                    EventBus.getDefault().post(new FavoriteFoodChangeEvent());
                                }

                                Calendar c = Calendar.getInstance();
                                // Calendar.MONTH is zero-based, so one is added to send the
                                // calendar month of today's date.
                                EventBus.getDefault().post(new DailyCalorieChangeEvent(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
                                PedometerUtils.showToast(activity, amount + "克 " + dailyFood.name + " 已经添加到今天的" + MealLabels.mealNames[mealType] + "记录", Toast.LENGTH_LONG);


                            }
                        });
            }
        }));

        if(showFavoriteButton) {
            holder.favoriteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FavoriteFood ff = FavoriteFood.findByName(item.getName());
                    // When the food is already a favorite nothing happens, not even a toast, and
                    // unlike the logging path the counter is left alone.
                    if(ff == null) {
                        ff = new FavoriteFood();
                        ff.name = item.getName();
                        ff.calorie = Integer.parseInt(item.getCalorie());
                        ff.save();
                        PedometerUtils.showToast(activity, item.getName() +" 已经添加到收藏夹中", Toast.LENGTH_LONG);
                        EventBus.getDefault().post(new FavoriteFoodChangeEvent());
                    }
                }
            }));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds a row's views so binding skips the lookups. Both buttons get the icon font and a fixed
     * label ending in a plus icon once, at creation, because that text is the same on every row.
     */
    static class CalorieViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView calorie;
        TextView rate;
        TextView addMealButton;
        TextView favoriteButton;

        public CalorieViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.itemName);
            calorie = (TextView) itemView.findViewById(R.id.itemCalorie);
            rate = (TextView) itemView.findViewById(R.id.itemRate);

            addMealButton = (TextView) itemView.findViewById(R.id.addMealRecordBtn);
            addMealButton.setTypeface(PedometerUtils.getIconTypeface());
            addMealButton.setText("卡路里日记" + PedoApp.getInstance().getResources().getString(R.string.iconfont_action_add));

            favoriteButton = (TextView) itemView.findViewById(R.id.addRecipesBtn);
            favoriteButton.setTypeface(PedometerUtils.getIconTypeface());
            favoriteButton.setText("收藏夹" + PedoApp.getInstance().getResources().getString(R.string.iconfont_action_add));
        }
    }
}
