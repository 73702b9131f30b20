/*
 * Lists, in a ListView, the achievements whose achieved_at is greater than zero, and animates a
 * no-data message when none qualify. onCreateView first builds the adapter around the fragment's
 * own achievements list. loadAchievements then refills that same list, notifies the adapter and
 * returns the row count that decides whether the message appears.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.history;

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
import mobi.ixvaren.app.pedometer.ui.animation.TypewriterAnimator;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;

public class AchievementFragment extends BaseFragment {

    private ListView achieveListView;
    /**
     * Shared with AchievementAdapter by reference, so it is cleared and refilled in place rather
     * than replaced, which keeps the adapter reading current rows.
     */
    private List<Achievement> achievements = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_history_achieve, container, false);
        achieveListView = layout.findViewById(R.id.listAchieveView);
        adapter = new AchievementAdapter(getActivity(), achievements);
        achieveListView.setAdapter(adapter);
        // Runs after the adapter is set, so the notifyDataSetChanged branch in loadAchievements is
        // taken here.
        int count = loadAchievements();
        if(count == 0){
            TextView noDataDesc = layout.findViewById(R.id.noDataDesc);
            noDataDesc.setVisibility(View.VISIBLE);
            TypewriterAnimator animator = new TypewriterAnimator(noDataDesc, true);
            // The message types itself out with a duration of 4000.
            animator.withDuration(4000).start();
        }
        return layout;
    }

    private int loadAchievements(){
        // Clearing first keeps a repeated load from duplicating rows.
        achievements.clear();
        List<Achievement> achievementList = new Select()
                .from(Achievement.class)
                .where("achieved_at>0")
                .execute();
        achievements.addAll(achievementList);
        if(this.adapter != null){
            this.adapter.notifyDataSetChanged();
        }

        return achievementList.size();
    }
}
