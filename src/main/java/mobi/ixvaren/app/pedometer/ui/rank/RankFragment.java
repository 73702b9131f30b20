/*
 * Shows one leaderboard page in a pull-to-refresh list. The ARG_PAGE argument selects the today
 * endpoint for 0 and the total endpoint for any other value, and each refresh clears the users
 * list, fetches JSON from that endpoint and refills the list. The adapter holds the same list
 * instance, so each change only needs notifyDataSetChanged. A refresh runs the first time the page
 * becomes visible with no data, and again whenever the error view is tapped.
 */
package mobi.ixvaren.app.pedometer.ui.rank;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.AppUserBean;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.ui.adapters.UserAdapter;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class RankFragment extends BaseFragment {
    private int page;

    private XRecyclerView recyclerView;
    private UserAdapter adapter;
    /**
     * Shared with UserAdapter by reference; the list is cleared and refilled in place and never
     * reassigned.
     */
    private List<AppUserBean> users = new ArrayList<>();
    private WbError errorView;

    private Gson gson;
    private String url;

    public RankFragment() {

    }

    private void loadUsers() {
        PedoUtils.getJson(getContext(), this.url, new ProgressListener() {
            @Override
            public void onProgress(int i, String resp) {
                // Code 1 carries the response body; any other code is treated as a connection
                // failure.
                if (i == 1) {
                    try {
                        List<AppUserBean> result = gson.fromJson(resp, new TypeToken<List<AppUserBean>>() {
                        }.getType());
                        // A null parse result leaves the list as the refresh left it, which is
                        // empty; an empty array also clears the list and notifies the adapter.
                        if (result != null) {
                            users.clear();
                            if (result.size() > 0) {
                                users.addAll(result);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Errors are shown only while the fragment is attached, because
                        // getResources() needs an attached fragment.
                        if (getActivity() != null && RankFragment.this.isAdded()) {
                            errorView.showError(R.string.error_title, RankFragment.this.getResources().getString(R.string.connect_error) + "，点击重试");
                        }
                    }
                } else if (getActivity() != null && RankFragment.this.isAdded()) {
                    errorView.showError(R.string.error_title, RankFragment.this.getResources().getString(R.string.connect_error) + "，点击重试");
                }
                // Runs for every outcome, so the pull-to-refresh header always stops spinning.
                recyclerView.refreshComplete();
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Loads only when the list is empty and the view exists, so returning to a page that
        // already has data keeps it instead of fetching again.
        if (users.size() == 0) {
            if (recyclerView != null) {
                recyclerView.refresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() must not be null; a missing ARG_PAGE key reads as 0 and selects the today
        // endpoint.
        this.page = getArguments().getInt("ARG_PAGE");

        this.gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        if (this.page == 0) {
            url = "http://api.stepcount.example:10080/step/rank/today";
        } else {
            url = "http://api.stepcount.example:10080/step/rank/total";
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_rank, viewGroup, false);
        errorView = view.findViewById(R.id.error_message);
        recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new UserAdapter(this.getContext(), users);
        recyclerView.setAdapter(adapter);
        // Paging is off, so onLoadMore stays empty and each load returns the whole list.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Clearing the list and hiding the error first leaves a blank list on screen while
                // the request runs.
                users.clear();
                adapter.notifyDataSetChanged();
                errorView.setVisibility(View.GONE);
                loadUsers();
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter.setOnItemClickListener(new UserAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppUserBean user = users.get(position);
            }
        });

        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshing goes through onRefresh, which hides this error view before loading
                // again.
                recyclerView.refresh();
            }
        }));

        return view;
    }

}
