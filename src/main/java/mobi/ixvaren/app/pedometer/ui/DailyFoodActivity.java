/*
 * Lists the food entries recorded for one day and meal type, given as the "logDate" and "type"
 * extras, and lets the user select and delete them. The edit toggle shows a bottom bar with
 * select-all and delete buttons. Deleting removes each selected DailyFood row, leaves edit mode,
 * reloads the list and posts a DailyCalorieChangeEvent for the day parsed from logDate. The foods
 * list is shared with FoodSelectAdapter, so it is refilled in place rather than replaced.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.events.DailyCalorieChangeEvent;
import mobi.ixvaren.app.pedometer.sqlite.DailyFood;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.FoodSelectAdapter;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.greenrobot.eventbus.EventBus;

public class DailyFoodActivity extends BaseModeActivity {
    /**
     * The query key for log_date; the delete handler parses it as yyyyMMdd.
     */
    private String logDate;
    /**
     * Stays -1 when the extra is missing, and then matches whatever rows have type -1.
     */
    private int type = -1;
    private RecyclerView recyclerView;
    private FoodSelectAdapter adapter;
    /**
     * The same instance is held by the adapter, so it must only be mutated, never reassigned.
     */
    private List<DailyFood> foods = new ArrayList<>();

    //底部按钮
    private TextView selectAllButton;
    private TextView deleteButton;

    //编辑按钮
    private TextView editToggle;
    /**
     * Mirrors the adapter's edit mode and is changed only through setEditMode.
     */
    private boolean inEditMode;
    private View bottomBar;

    /**
     * Filters by both day and meal type, then clears and refills the shared list and notifies the
     * adapter; an empty result leaves an empty list.
     */
    private void loadFoods(String logDate, int type) {
        List<DailyFood> list = new Select().from(DailyFood.class).where("log_date=? and type=?", logDate, type).execute();
        foods.clear();
        foods.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * With three rows selected the label reads "删除（3）", and with none it reads plain "删除".
     */
    private void updateDeleteButton() {
        int count = adapter.getSelectedIds().length;
        if (count > 0) {
            deleteButton.setText("删除（" + count + "）");
        } else {
            deleteButton.setText("删除");
        }
    }

    /**
     * Leaving edit mode hides the bar and resets both button labels, so the select-all label
     * matches the text its click handler compares against.
     */
    private void setEditMode(boolean on) {
        inEditMode = on;
        adapter.setEditMode(on);

        Resources res = getResources();

        if (inEditMode) {
            editToggle.setText(res.getString(R.string.icon_cancel) + " 完成");
            //编辑状态下底部出现工具栏
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            editToggle.setText(res.getString(R.string.icon_edit) + " 删除");

            bottomBar.setVisibility(View.GONE);
            selectAllButton.setText("全选");
            deleteButton.setText("删除");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_foods);

        // Without extras, type is -1 and logDate is null.
        type = getIntent().getIntExtra("type", -1);
        logDate = getIntent().getStringExtra("logDate");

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

        TextView textview = (TextView) findViewById(R.id.template_header_txt);
        textview.setText(getIntent().getStringExtra("title"));

        Resources res = getResources();

        //编辑按钮
        editToggle = (TextView) findViewById(R.id.edit_toggle);
        editToggle.setTypeface(PedoUtils.getIconTypeface());
        editToggle.setText(res.getString(R.string.icon_edit) + " 删除");
        editToggle.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!inEditMode);
            }
        }));

        //编辑状态出现的控件
        bottomBar = findViewById(R.id.bottom_bar);
        selectAllButton = (TextView) findViewById(R.id.select_all_button);
        deleteButton = (TextView) findViewById(R.id.delete_button);

        selectAllButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label serves as the select-all state, so it must stay exactly
                // "全选" when nothing is selected.
                if (selectAllButton.getText().equals("全选")) {
                    adapter.selectAll(true);
                    selectAllButton.setText("取消全选");
                } else {
                    adapter.selectAll(false);
                    selectAllButton.setText("全选");
                }
                updateDeleteButton();
            }
        }));

        deleteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected id is fetched and deleted one at a time, and ids with no row are
                // skipped.
                for (Long id : adapter.getSelectedIds()) {
                    DailyFood food = new Select().from(DailyFood.class).where("id=?", id).executeSingle();
                    if (food != null) {
                        food.delete();
                    }
                }
                setEditMode(false);
                loadFoods(logDate, type);

                // If logDate is null or not yyyyMMdd, parse throws and no event is posted, though
                // the rows are already deleted. Calendar.MONTH is zero-based, so the +1 gives the
                // event a month from 1 to 12.
                try {
                    //更新当天热量
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    Date date = format.parse(logDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(date.getTime());

                    EventBus.getDefault().post(new DailyCalorieChangeEvent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
                } catch (Exception e) {
                }
            }
        }));

        recyclerView = (RecyclerView) findViewById(R.id.food_recycler_view);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutmanager);
        recyclerView.setHasFixedSize(true);
        // The adapter shares the foods list.
        adapter = new FoodSelectAdapter(this, foods);
        recyclerView.setAdapter(adapter);

        // Runs after the adapter exists, because loadFoods calls adapter.notifyDataSetChanged.
        loadFoods(logDate, type);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
