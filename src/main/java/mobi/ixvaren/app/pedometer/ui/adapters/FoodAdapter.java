/*
 * Binds calorie items into RecyclerView rows and lets the user log a portion of a food into
 * today's diary or add it to favorite foods. Changes are persisted through the sqlite record
 * classes and announced over the default EventBus. onBindViewHolder fills each row and attaches
 * the click handlers. The diary handler opens FoodIntakeDialog; once a weight and meal are
 * confirmed, it merges the amount into today's DailyFood, bumps or creates the FavoriteFood entry,
 * posts events and shows a toast. The favorite handler only creates a FavoriteFood that does not
 * exist yet.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.CalorieItem;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.FoodIntakeDialog;
import mobi.ixvaren.app.pedometer.core.MealConstants;
import mobi.ixvaren.app.pedometer.events.DailyCalorieChangeEvent;
import mobi.ixvaren.app.pedometer.events.FavoriteFoodChangeEvent;
import mobi.ixvaren.app.pedometer.sqlite.DailyFood;
import mobi.ixvaren.app.pedometer.sqlite.DailyLog;
import mobi.ixvaren.app.pedometer.sqlite.FavoriteFood;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class FoodAdapter extends RecyclerView.Adapter<FoodAdapter.FoodViewHolder> {
  private Activity activity;
  private List<CalorieItem> items;
  /**
   * Both flags are set by the constructor. showFavoriteButton hides the favorite button and skips
   * its listener; showProbability hides the probability line.
   */
  private boolean showFavoriteButton = true;
  private boolean showProbability = true;
  private int clickedPosition;

  public FoodAdapter(Activity context, List<CalorieItem> list, boolean showFavorite, boolean showProbability) {
    activity = context;
    items = list;
    this.showFavoriteButton = showFavorite;
    this.showProbability = showProbability;
  }

  @Override
  public void onBindViewHolder(final FoodViewHolder holder, final int position) {
    final CalorieItem item = items.get(position);
    if(!showFavoriteButton){
      holder.favoriteButton.setVisibility(View.INVISIBLE);
    }
    holder.name.setText(item.getName());
    // The calorie string is shown as energy per 100 g. The same string is later parsed with
    // Integer.parseInt, so it must hold a plain integer or the click handlers throw
    // NumberFormatException.
    holder.calorie.setText(item.getCalorie() + "大卡/100克");
    if(showProbability){
      // Probability is a fraction that is scaled to a percentage with one decimal. For example,
      // 0.853 is shown as 85.3 followed by the suffix.
      holder.probability.setText( String.format("%.1f", item.getProbability() * 100) + "%可能");
    }else{
      holder.probability.setVisibility(View.GONE);
    }

    holder.diaryButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogVariable variable = new DialogVariable();
        clickedPosition = position;
        FoodIntakeDialog foodIntakeDialog = new FoodIntakeDialog(activity, item.getName(), item.getCalorie(), variable,
          new FoodIntakeDialog.FoodConfirmListener() {
            @Override
            public void onFoodConfirmed(String weight, String mealName) {
              // The dialog reports the meal by its name. A name not found in mealNames yields a
              // negative index, and the confirmation is dropped without saving anything.
              int mealIndex = AppUtils.indexOf(MealConstants.mealNames, mealName);
              if(mealIndex < 0) return;
              DailyLog todayLog = PedoUtils.getOrCreateTodayLog();

              // Entries are keyed by log date, food name and meal index. Logging the same food for
              // the same meal twice on one day therefore adds to a single record instead of
              // creating a second one.
              DailyFood todayFood = DailyFood.findDailyFood(todayLog.logDate, item.getName(), mealIndex);

              if(todayFood == null){
                todayFood = new DailyFood();
              }
              todayFood.calorie = Integer.parseInt(item.getCalorie());
              todayFood.atHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
              todayFood.logDate = todayLog.logDate;
              todayFood.name = item.getName();
              todayFood.type = mealIndex;
              // Weight accumulates, while calorie per 100 g and atHour are overwritten. For
              // example, 100 g already logged plus 50 g of a 250 kcal food gives weight 150 and
              // foodCalorie 250 * 1.5 = 375.
              todayFood.weight += Integer.parseInt(weight);
              todayFood.foodCalorie = (int)(todayFood.calorie * (todayFood.weight / 100.0));

              todayFood.save();

              // Every confirmed food also becomes a favorite. An existing entry has its counter
              // raised; a new one is saved and announced with FavoriteFoodChangeEvent.
              FavoriteFood favFood = FavoriteFood.findByName(item.getName());
              if(favFood != null){
                favFood.counter ++;
                favFood.save();
              }else{
                favFood = new FavoriteFood();
                favFood.name = item.getName();
                favFood.calorie = Integer.parseInt(item.getCalorie());
                favFood.save();
                EventBus.getDefault().post(new FavoriteFoodChangeEvent());
              }

              Calendar cal = Calendar.getInstance();
              // Calendar.MONTH is zero-based, so 1 is added to send a month from 1 to 12 together
              // with today's year and day.
              EventBus.getDefault().post(new DailyCalorieChangeEvent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)));

              PedoUtils.showToast(
                activity,
                weight + "克 " + todayFood.name + " 已经添加到今天的" + MealConstants.mealNames[mealIndex] + "记录",
                Toast.LENGTH_LONG);
            }
          });
      }
    }));

    if(showFavoriteButton){
      holder.favoriteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Adds the food only when no favorite with that name exists. A repeat click does nothing
          // and shows no toast or event.
          FavoriteFood favoriteFood = FavoriteFood.findByName(item.getName());
          if(favoriteFood == null){
            favoriteFood = new FavoriteFood();
            favoriteFood.name = item.getName();
            favoriteFood.calorie = Integer.parseInt(item.getCalorie());
            favoriteFood.save();
            PedoUtils.showToast(activity, item.getName() + " 已经添加到收藏夹中", Toast.LENGTH_LONG);
            EventBus.getDefault().post(new FavoriteFoodChangeEvent());
          }
        }
      }));
    }
  }

  @Override
  public FoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Passing parent with attachToRoot false gives the row the parent's layout params while
    // leaving the actual attachment to RecyclerView.
    return new FoodViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_food, parent, false));
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  static class FoodViewHolder extends RecyclerView.ViewHolder {
    TextView name;
    TextView calorie;
    TextView probability;
    TextView favoriteButton;
    TextView diaryButton;

    public FoodViewHolder(View view) {
      super(view);
      name = (TextView) view.findViewById(R.id.name);
      calorie = (TextView) view.findViewById(R.id.calorie);
      probability = (TextView) view.findViewById(R.id.probability);
      diaryButton = (TextView) view.findViewById(R.id.diary_button);
      // Both buttons use the icon font so the glyph appended after the label text renders as an
      // icon.
      diaryButton.setTypeface(PedoUtils.getIconTypeface());
      diaryButton.setText("卡路里日记" + PedoApp.getInstance().getResources().getString(R.string.iconfont_action_add));
      favoriteButton = (TextView) view.findViewById(R.id.favorite_button);
      favoriteButton.setTypeface(PedoUtils.getIconTypeface());
      favoriteButton.setText("收藏夹" + PedoApp.getInstance().getResources().getString(R.string.iconfont_action_add));
    }
  }
}
