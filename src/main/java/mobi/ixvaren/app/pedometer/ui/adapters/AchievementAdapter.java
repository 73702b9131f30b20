/*
 * Binds a list of Achievement records to list rows and reuses inflated rows through a holder kept
 * in each row's tag. When a row is first inflated, its title and label colors and the constant
 * states of its three line backgrounds are saved, so a recycled row can get back its normal look.
 * Each bind picks one of two looks from achievedAt. Zero hides the date, distance, calorie and
 * location views and paints the text and lines grey; any other value shows and fills them. The
 * last row also hides its bottom line.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Achievement;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class AchievementAdapter extends BaseAdapter {
    /**
     * getCount and getView read this list on every call, so changes made to the passed list appear
     * the next time rows are bound.
     */
    private Activity activity;
    private List<Achievement> achievements;

    public AchievementAdapter(Activity activity, List<Achievement> achievements) {
        this.activity = activity;
        this.achievements = achievements;
    }

    @Override
    public int getCount() {
        return achievements.size();
    }

    @Override
    public Object getItem(int i) {
        return achievements.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is only the row position, so an id does not follow an achievement if the list
        // order changes.
        return i;
    }

    /**
     * Per-row cache of the looked-up views and of the default colors and backgrounds the row had
     * when inflated. It is made once per inflated row and stored in that row's tag.
     */
    static class AchievementHolder {
        TextView titleView;
        TextView dateView;
        TextView distanceView;
        TextView calorieView;
        TextView locationView;
        TextView label;
        View lineTop;
        View lineBottom;
        View lineMiddle;
        ColorStateList titleColors;
        ColorStateList labelColors;
        /**
         * Stored as constant states so that each restore can build a new drawable through
         * newBackground.
         */
        Drawable.ConstantState lineTopBg;
        Drawable.ConstantState lineBottomBg;
        Drawable.ConstantState lineMiddleBg;
    }

    /**
     * A line that had no background at inflation gives null here, and setBackground then applies
     * no background.
     */
    private static Drawable newBackground(Drawable.ConstantState state) {
        return state == null ? null : state.newDrawable();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        AchievementHolder holder;
        // With no row to recycle, the row is inflated and its views are looked up once. The icon
        // typeface and trophy text are set here, and the defaults are saved before any grey
        // coloring can change them.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.achievement_list_item, null);
            holder = new AchievementHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.titleView.setTypeface(PedoUtils.getIconTypeface());

            holder.locationView = (TextView) convertView.findViewById(R.id.achievementLocationView);
            holder.locationView.setTypeface(PedoUtils.getIconTypeface());
            holder.dateView = (TextView) convertView.findViewById(R.id.dateView);
            holder.dateView.setTypeface(PedoUtils.getIconTypeface());
            holder.distanceView = (TextView) convertView.findViewById(R.id.achievementDistanceView);
            holder.distanceView.setTypeface(PedoUtils.getIconTypeface());
            holder.calorieView = (TextView) convertView.findViewById(R.id.achievementCalorieView);
            holder.calorieView.setTypeface(PedoUtils.getIconTypeface());
            holder.label = (TextView) convertView.findViewById(R.id.labelView);
            holder.label.setTypeface(PedoUtils.getIconTypeface());
            holder.label.setText(activity.getString(R.string.iconfont_trophy));

            holder.lineTop = convertView.findViewById(R.id.lineTop);
            holder.lineBottom = convertView.findViewById(R.id.lineBottom);
            holder.lineMiddle = convertView.findViewById(R.id.lineMiddle);
            // These saved values must come from a newly inflated row, because the grey branch
            // below overwrites the text colors and line backgrounds of rows that are later
            // recycled.
            holder.titleColors = holder.titleView.getTextColors();
            holder.labelColors = holder.label.getTextColors();
            Drawable bg = holder.lineTop.getBackground();
            holder.lineTopBg = bg == null ? null : bg.getConstantState();
            bg = holder.lineBottom.getBackground();
            holder.lineBottomBg = bg == null ? null : bg.getConstantState();
            bg = holder.lineMiddle.getBackground();
            holder.lineMiddleBg = bg == null ? null : bg.getConstantState();

            convertView.setTag(holder);
        } else {
            holder = ((AchievementHolder) convertView.getTag());
        }

        Achievement achievement = achievements.get(i);
        String unit = activity.getString(R.string.iconfont_step);
        // The title is the step icon followed by steps times 10000, grouped by
        // formatGroupedNumber; for example, steps 3 gives 30000.
        String name = unit + " 第" + FormatUtils.formatGroupedNumber(achievements.get(i).steps *
                10000) + "步";
        // Position 0 always shows 1, whatever its steps value is.
        if (i == 0) {
            name = unit + " 第1步";
        }
        holder.titleView.setText(name);
        // An achievedAt of 0 means the entry has not been reached. INVISIBLE keeps the hidden
        // views' space, so these rows keep the same height as achieved ones.
        if (achievement.achievedAt == 0) {
            holder.dateView.setVisibility(View.INVISIBLE);
            holder.distanceView.setVisibility(View.INVISIBLE);
            holder.calorieView.setVisibility(View.INVISIBLE);
            holder.locationView.setVisibility(View.INVISIBLE);
            holder.titleView.setTextColor(Color.GRAY);
            holder.label.setTextColor(Color.GRAY);
            holder.lineBottom.setBackgroundColor(Color.GRAY);
            holder.lineTop.setBackgroundColor(Color.GRAY);
            holder.lineMiddle.setBackgroundColor(Color.GRAY);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.calorieView.setVisibility(View.VISIBLE);
            holder.locationView.setVisibility(View.VISIBLE);
            // A recycled row may still have the grey look, so the saved colors and new copies of
            // the saved backgrounds are applied again.
            holder.titleView.setTextColor(holder.titleColors);
            holder.label.setTextColor(holder.labelColors);
            holder.lineTop.setBackground(newBackground(holder.lineTopBg));
            holder.lineBottom.setBackground(newBackground(holder.lineBottomBg));
            holder.lineMiddle.setBackground(newBackground(holder.lineMiddleBg));
            holder.dateView.setText(FormatUtils.formatDateWithPattern(new Date(achievements.get
                    (i).achievedAt), "yy年M月d日 HH:mm"));
            double distance = achievements.get(i).distance;
            // Distances below 1000.0 take dist_unit, and 1000.0 and above take dist_kunit. The
            // value goes to formatDecimal unscaled, so 1500.0 is formatted as is and followed by
            // dist_kunit.
            String unitStr = activity.getString(distance < 1000.0 ? R.string.dist_unit : R.string.dist_kunit);
            holder.distanceView.setText(activity.getString(R.string.iconfont_distance) + " " + FormatUtils
                    .formatDecimal(achievements.get(i).distance) + unitStr);
            holder.calorieView.setText(activity.getString(R.string.iconfont_cal) + " " + FormatUtils
                    .formatCalorie(activity, achievements.get(i).calorie));
            // The location text is cleared when gpsLocation is null.
            if (achievements.get(i).gpsLocation != null) {
                holder.locationView.setText(activity.getString(R.string.iconfont_gps) + " " +
                        achievements
                                .get(i).gpsLocation.makeCityAdress());
            } else {
                holder.locationView.setText("");
            }
        }

        // Only the final row hides its bottom line. Every other row sets it visible again, which
        // undoes the hiding on a recycled row that was last before.
        if (i == achievements.size() - 1) {
            holder.lineBottom.setVisibility(View.INVISIBLE);
        } else {
            holder.lineBottom.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
