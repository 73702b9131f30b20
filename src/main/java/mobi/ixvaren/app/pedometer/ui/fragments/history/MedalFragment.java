/*
 * Lays out every stored Medal in a grid RecyclerView whose column count follows the screen width,
 * and reveals a no-data message when the table is empty. The query runs once in onCreateView, so
 * the grid shows the table as it was when the view was created.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.history;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Medal;
import mobi.ixvaren.app.pedometer.ui.adapters.MedalAdapter;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;

public class MedalFragment extends BaseFragment {

    private RecyclerView medalRecycler;

    GridLayoutManager gridLayoutManager;
    List<Medal> medals;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_history_medals, container, false);
        this.medalRecycler = (RecyclerView) layout.findViewById(R.id.mRecyclerView);

        // Integer division of the display width by the pixel size of 80dp. For example, 1080 px
        // against 240 px gives 4 columns, and the remainder is dropped.
        int numColumns = getActivity().getWindowManager().getDefaultDisplay().getWidth() / PedoHelper.dpToPx(getContext(), 80.0f);
        // A display narrower than one 80dp cell yields 0, and GridLayoutManager requires a span
        // count of at least one.
        if (numColumns == 0) {
            numColumns = 1;
        }
        gridLayoutManager = new GridLayoutManager(getContext(), numColumns);
        medalRecycler.setLayoutManager(gridLayoutManager);

        // No filter, so every Medal row is shown.
        medals = new Select()
                .from(Medal.class)
                .execute();

        MedalAdapter medalAdapter = new MedalAdapter(getContext(), medals);
        medalRecycler.setAdapter(medalAdapter);

        if(medals.size() == 0){
            TextView noDataDesc = layout.findViewById(R.id.noDataDesc);
            noDataDesc.setVisibility(View.VISIBLE);
        }

        return layout;
    }
}
