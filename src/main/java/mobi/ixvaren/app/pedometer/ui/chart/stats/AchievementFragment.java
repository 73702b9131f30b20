/*
 * Lists the achievements that have been earned, meaning rows whose achieved_at is greater than
 * zero. The list is shown through an adapter bound to one shared list. If none are found, an
 * empty-state message is revealed with a 4-second text animation.
 */
package mobi.ixvaren.app.pedometer.ui.chart.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Achievement;
import mobi.ixvaren.app.pedometer.ui.adapters.AchievementAdapter;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.TextRevealAnimator;

public class AchievementFragment extends BaseFragment {
    /**
     * Backing list owned by the fragment and shared with AchievementAdapter; loadAchievements
     * refills it in place, so the adapter must not be given a copy.
     */
    private final List<Achievement> achievements = new ArrayList<>();

    private int loadAchievements(BaseAdapter adapter) {
        achievements.clear();
        // Only rows with achieved_at greater than zero count as earned, so unearned rows (zero or
        // below) never reach the list.
        List<Achievement> achievementList = new Select().from(Achievement.class).where("achieved_at>0").execute();
        achievements.addAll(achievementList);
        // A null adapter still refills the list but skips the refresh.
        if (adapter != null) adapter.notifyDataSetChanged();
        return achievementList.size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats_achievements, container, false);
        ListView list = view.findViewById(R.id.list_records);
        AchievementAdapter adapter = new AchievementAdapter(getActivity(), achievements);
        list.setAdapter(adapter);

        // The adapter is bound before loading so the notify inside loadAchievements redraws the
        // list; the returned count decides whether the empty message is shown.
        int count = loadAchievements(adapter);
        if (count == 0) {
            TextView empty = view.findViewById(R.id.text_empty);
            empty.setVisibility(View.VISIBLE);
            TextRevealAnimator reveal = new TextRevealAnimator(empty, true);
            reveal.withDuration(4000);
            reveal.start();
        }
        return view;
    }
}
