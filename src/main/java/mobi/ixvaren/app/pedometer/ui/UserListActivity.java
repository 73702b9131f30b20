/*
 * Lists, page by page, the users the server's zan endpoint returns for a what/id pair taken from
 * the intent. A refresh clears the list and loads page 1 in mode 0, which replaces the users and
 * posts a NotifyEvent on the default EventBus; load-more asks for page + 1 in mode 1 and appends.
 * page advances only on success. Tapping a user opens that user's home screen.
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

import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.AppUserBean;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.events.NotifyEvent;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.UserAdapter2;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

import org.greenrobot.eventbus.EventBus;

public class UserListActivity extends BaseModeActivity {

    /**
     * Both come from intent extras and go into the request path as they are; a missing extra
     * becomes the text "null" there.
     */
    private String id, what;
    private XRecyclerView recyclerView;
    private UserAdapter2 adapter;
    private Gson gson;
    private List<AppUserBean> users = new ArrayList<>();
    private WbError errorView;
    /**
     * Last page loaded with success; a failed load-more asks for the same page + 1 again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        what = getIntent().getStringExtra("what");
        id = getIntent().getStringExtra("id");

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

        recyclerView = (XRecyclerView) findViewById(R.id.listView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new UserAdapter2(this, users);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                errorView.setVisibility(View.GONE);
                users.clear();
                adapter.notifyDataSetChanged();
                loadUsers(1, 0);
            }

            @Override
            public void onLoadMore() {
                loadUsers(page + 1, 1);
            }
        });

        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.refresh();
                errorView.setVisibility(View.INVISIBLE);
            }
        }));

        adapter.setOnItemClickListener(new UserAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Here position indexes users directly, with no shift.
                PedoUtils.openUserHome(UserListActivity.this, users.get(position));
            }
        });

        // users is always empty in onCreate, so the first page loads at once.
        if (users.size() == 0) {
            recyclerView.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadUsers(final int newPage, final int mode) {
        // For example, what=travel, id=42 and page 2 give a URL ending in
        // /wb/users/zan/travel/42/2.
        String worldUrl = "http://api.service.example:10080/wb/users/zan/" + what + "/" + id + "/" + newPage;
        PedoUtils.getJson(this, worldUrl, new ProgressListener() {
            @Override
            public void onProgress(int progress, String data) {
                try {
                    // Only progress 1 counts as success; any other value is a failed request.
                    if (progress == 1) {
                        page = newPage;
                        List<AppUserBean> unreads = gson.fromJson(data, new TypeToken<List<AppUserBean>>() {
                        }.getType());
                        if (mode == 0) {
                            users.clear();
                            users.addAll(unreads);
                            adapter.notifyDataSetChanged();

                            // Posted after each successful first-page load, with FROM_NOTIFY and 0
                            // as its arguments.
                            EventBus.getDefault().post(new NotifyEvent(NotifyEvent.FROM_NOTIFY, 0));

                            // An empty first page shows the "nothing" hint; otherwise any earlier
                            // error view is hidden.
                            if (users.size() == 0) {
                                errorView.showErrorRes(R.string.title_hint_nothing, R.string.error_no_summary_data);
                            } else {
                                errorView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // Load-more appends; an empty page adds nothing and shows no hint.
                            users.addAll(unreads);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A failed load-more leaves the list as it is; only a failed first page
                        // shows the retry message.
                        if (newPage == 1) {
                            errorView.showError(R.string.title_error, getResources().getString(R.string.error_network) + "，点击重试");
                        }
                    }
                } catch (Exception ignored) {
                    // A parse or data error shows the retry message for any page.
                    errorView.showError(R.string.title_error, getResources().getString(R.string.error_network) + "，点击重试");
                }
                // Runs on every outcome, so the loading indicators always stop.
                recyclerView.reset();
            }
        });
    }
}
