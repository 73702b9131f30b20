/*
 * Shows saved favorite foods as tags ordered by use count. A tap deletes the favorite after
 * confirmation in edit mode, or otherwise adds a weighed portion of it to today's meal log. Adding
 * finds or creates today's DailyFood row for that name and meal, adds the weight, recomputes
 * calories from the per-100 g value, raises the favorite's counter and posts a
 * DailyCalorieChangeEvent. Deleting posts a FavoriteFoodChangeEvent. reloadTags rebuilds the tags
 * from the database after each change, so the favorites list and the tags stay in the same order.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;

import com.activeandroid.query.Select;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.controls.FavoriteFoodDialog;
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

import org.greenrobot.eventbus.EventBus;

public class FavoriteFoodActivity extends BaseModeActivity {
    private TagContainerLayout tagLayout;
    private TextView editToggle;
    /**
     * When true, tags show cross icons and a tap deletes rather than adds.
     */
    private boolean editMode;
    private TextView customButton;

    /**
     * Replaced by every reloadTags query, in the same order as the tags.
     */
    private List<FavoriteFood> favorites = new ArrayList<>();

    /**
     * Removes all tags before re-adding, so reloads never duplicate; ordering by counter desc puts
     * the most used favorites first.
     */
    private void reloadTags() {
        // 添加标签
        tagLayout.removeAllTags();
        favorites = new Select().from(FavoriteFood.class).orderBy("counter desc").execute();
        for (FavoriteFood fav : favorites) {
            tagLayout.addTag(fav.name);
        }
    }

    private void deleteFavorite(final String name) {
        // If several rows share the name, the one with the highest counter is chosen; with no
        // match nothing happens.
        final FavoriteFood fav = new Select().from(FavoriteFood.class).where("name=?", name).orderBy("counter desc").executeSingle();

        if (fav == null) {
            return;
        }

        DialogVariable dv = new DialogVariable();
        dv.msgStr = "从收藏夹中删除 " + name + " ?";

        // The row is deleted only in the confirm callback, and the tags and listeners are
        // refreshed only after that.
        AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fav.delete();
                reloadTags();
                EventBus.getDefault().post(new FavoriteFoodChangeEvent());
            }
        }, null, dv);
    }

    private void addFavoriteToDaily(final String name) {
        final FavoriteFood fav = new Select().from(FavoriteFood.class).where("name=?", name).executeSingle();

        if (fav == null) {
            return;
        }

        DialogVariable dv = new DialogVariable();
        // autoClose is false, so the dialog itself decides when to close after confirmation.
        dv.autoClose = false;
        dv.title = R.string.select_type_title;
        new FoodIntakeDialog(this, name, fav.calorie+"", dv, new FoodIntakeDialog.FoodConfirmListener() {
            @Override
            public void onFoodConfirmed(String weight, String type) {
                // type is a meal name; its position in MealConstants.mealNames is the stored type
                // and also labels the toast.
                int typeIndex = AppUtils.indexOf(MealConstants.mealNames, type);
                DailyLog dailyLog = PedoUtils.getOrCreateTodayLog();

                // A row already logged today with the same name and meal is reused, so repeated
                // adds add up its weight.
                DailyFood food = DailyFood.findDailyFood(dailyLog.logDate, name, typeIndex);
                if (food == null) {
                    food = new DailyFood();
                }

                food.calorie = fav.calorie;
                food.atHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                food.logDate = dailyLog.logDate;
                food.name = name;
                food.type = typeIndex;
                // weight must be integer text, or parseInt throws NumberFormatException before
                // anything is saved.
                food.weight += Integer.parseInt(weight);
                // calorie is per 100 g: 150 with a total weight of 200 gives 150 * 2.0 = 300, and
                // the cast truncates any fraction.
                food.foodCalorie = (int) (food.calorie * (food.weight / 100d));
                food.save();

                //更新收藏数据
                fav.counter++;
                fav.save();

                // The event carries today's date, matching the log from getOrCreateTodayLog.
                Calendar cal = Calendar.getInstance();
                EventBus.getDefault().post(new DailyCalorieChangeEvent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));


                PedoUtils.showToast(FavoriteFoodActivity.this, weight + "克 " + food.name + " 已经添加到今天的" + MealConstants.mealNames[typeIndex] + "记录", Toast.LENGTH_LONG);
            }
        });
    }

    private void toggleEditMode() {
        editMode = !editMode;

        Resources res = getResources();
        if (editMode) {
            editToggle.setText(res.getString(R.string.icon_cancel) + " 完成");
        } else {
            editToggle.setText(res.getString(R.string.icon_edit) + " 删除");
        }
        // Tags are rebuilt after cross icons are switched on or off.
        tagLayout.setEnableCross(editMode);
        reloadTags();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favrite_foods);

        new GsonBuilder().enableComplexMapKeySerialization().create();

        TextView headerIcon = (TextView) findViewById(R.id.img_header_icon);
        headerIcon.setTypeface(PedoUtils.getIconTypeface());
        headerIcon.setText(getString(R.string.icon_toolbox));

        findViewById(R.id.img_back_btn).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        editToggle = (TextView) findViewById(R.id.edit_toggle);
        editToggle.setTypeface(PedoUtils.getIconTypeface());
        editToggle.setText(getResources().getString(R.string.icon_edit) + " 删除");
        editToggle.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        }));

        customButton = (TextView) findViewById(R.id.custom_button);
        customButton.setTypeface(PedoUtils.getIconTypeface());
        customButton.setText(getResources().getString(R.string.icon_custom_rect) + " 自定义");
        customButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVariable dv = new DialogVariable();
                // Opens the dialog with an empty name; its click listener rebuilds the tags
                // afterward.
                new FavoriteFoodDialog(FavoriteFoodActivity.this, "", dv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadTags();
                    }
                });
            }
        }));

        tagLayout = (TagContainerLayout) findViewById(R.id.tag_layout);
        PedoUtils.applyTagTheme(tagLayout);

        tagLayout.setOnTagClickListener(new co.lujun.androidtagview.TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String tagText) {
                if (editMode) {
                    deleteFavorite(tagText);
                } else {
                    addFavoriteToDaily(tagText);
                }
            }

            @Override
            public void onTagLongClick(int position, String tagText) {
            }

            // The cross gives only a position, so the tag text is read back and routed the same
            // way as a tap.
            @Override
            public void onTagCrossClick(int position) {
                if (editMode) {
                    String tagText = tagLayout.getTagText(position);
                    deleteFavorite(tagText);
                } else {
                    String tagText = tagLayout.getTagText(position);
                    addFavoriteToDaily(tagText);
                }
            }
        });

        // Initial fill after the click listener is attached.
        reloadTags();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
