/*
 * Shows a paged activity feed for the user passed in the user extra. A pull-to-refresh clears the
 * list and loads page 1 in mode 0, which puts a header item first; load-more fetches page + 1 in
 * mode 1 and appends the results. Gson parses each JSON response into a UserNewsResult. page
 * advances only after a successful response, so a failed load-more asks for the same page again.
 * Tapping a feed item opens a theme skin or a travel detail, depending on the item's type.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.AppUserBean;
import mobi.ixvaren.app.pedometer.beans.UserNewsBean;
import mobi.ixvaren.app.pedometer.beans.UserNewsResult;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.NewsFeedAdapter;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class UserHomeActivity extends BaseModeActivity {

    private AppUserBean user;
    private XRecyclerView recyclerView;
    private NewsFeedAdapter adapter;
    private Gson gson;
    private List<NewsFeedAdapter.NewsItem> items = new ArrayList<>();
    private WbError errorView;
    /**
     * Last page loaded with success; only loadNews changes it, and only on success.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);

        gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        errorView = (WbError) findViewById(R.id.errorView);

        TextView headTable = (TextView) findViewById(R.id.tv_top);
        headTable.setTypeface(PedoUtils.getIconTypeface());
        headTable.setText(getString(R.string.menu_photo_title));

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.lay_top_bar).setOnClickListener(new ScaleClickListener(backListener));

        user = getIntent().getParcelableExtra("user");
        if (user != null) {
            ((TextView) findViewById(R.id.tv_user_title)).setText(user.getName() + "的动态");
        }

        recyclerView = (XRecyclerView) findViewById(R.id.listView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Built with items; each change to items below is followed by notifyDataSetChanged.
        adapter = new NewsFeedAdapter(this, user, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The old feed is cleared first, so no stale items show while page 1 loads.
                errorView.setVisibility(View.GONE);
                items.clear();
                adapter.notifyDataSetChanged();
                loadNews(1, 0);
            }

            @Override
            public void onLoadMore() {
                loadNews(page + 1, 1);
            }
        });

        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts loading through the list's refresh, then hides the error view.
                recyclerView.refresh();
                errorView.setVisibility(View.INVISIBLE);
            }
        }));

        adapter.setItemClickListener(new NewsFeedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is shifted down by one before items is indexed. Type 0 opens
                // a skin by its theme package and type 1 opens a travel by its id; other types do
                // nothing.
                NewsFeedAdapter.NewsItem item = items.get(position - 1);
                switch (item.getItemType()) {
                    case 0:
                        PedoUtils.fetchSkinDetail(UserHomeActivity.this, item.getNews().getTargetBean().getThemePkg());
                        break;
                    case 1:
                        PedoUtils.openTravelDetail(UserHomeActivity.this, item.getNews().getTargetBean().getTravelId());
                        break;
                }
            }
        });

        // items is always empty here in onCreate, so the first load starts at once.
        if (items.size() == 0) {
            recyclerView.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * newPage is the page requested; mode 0 replaces the feed and mode 1 appends to it. With no
     * user nothing is fetched, and only the list's loading state is reset.
     */
    private void loadNews(final int newPage, final int mode) {
        if (user == null) {
            recyclerView.reset();
            return;
        }
        // The URL ends in /<userId>/<page>; File.separator is '/' on Android.
        String worldUrl = "http://api.service.example:10080/wb/user/news" + File.separator + user.getId() + File.separator + newPage;
        PedoUtils.getJson(this, worldUrl, new ProgressListener() {
            @Override
            public void onProgress(int progress, String data) {
                try {
                    // Only progress 1 counts as success; any other value is treated as a failed
                    // request.
                    if (progress == 1) {
                        page = newPage;
                        UserNewsResult result = gson.fromJson(data, new TypeToken<UserNewsResult>() {
                        }.getType());
                        if (mode == 0) {
                            items.clear();

                            adapter.setUser(result.getUserBean());

                            // mode 0 puts a header item with no news before the messages, so a
                            // feed of size 1 holds no messages.
                            items.add(new NewsFeedAdapter.NewsItem());
                        }
                        for (UserNewsBean newsBean : result.getMsgs()) {
                            items.add(new NewsFeedAdapter.NewsItem(newsBean));
                        }
                        if (mode == 0) {
                            // Only the header item left means the first page was empty, so the
                            // "nothing" hint is shown; otherwise the error view is hidden.
                            if (items.size() <= 1) {
                                errorView.showErrorRes(R.string.title_hint_nothing, R.string.error_no_summary_data);
                            } else {
                                errorView.setVisibility(View.INVISIBLE);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A failed load-more keeps the current items quietly; only a failed first
                        // page shows the retry message.
                        if (newPage == 1) {
                            errorView.showError(R.string.title_error, getResources().getString(R.string.error_network) + "，点击重试");
                        }
                    }
                } catch (Exception ignored) {
                    // A parse or data error shows the retry message whatever page was asked for.
                    errorView.showError(R.string.title_error, getResources().getString(R.string.error_network) + "，点击重试");
                }
                // Runs on every outcome, so the refresh and load-more indicators always stop.
                recyclerView.reset();
            }
        });
    }
}
