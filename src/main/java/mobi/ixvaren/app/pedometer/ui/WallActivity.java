/*
 * Shows a paged, vertically scrolling list of app-wall entries fetched as JSON, and opens a detail
 * screen for a tapped entry. The walls list is shared by reference between this activity and its
 * adapter, so every change to it is followed by notifyDataSetChanged. Pull-to-refresh clears the
 * list and requests page 1 in replace mode, and load-more requests currentPage + 1 in append mode.
 * Both go through loadWalls, whose callback updates currentPage, fills the list and shows the
 * error view when the first page fails.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import mobi.ixvaren.app.pedometer.beans.AppWallBean;
import mobi.ixvaren.app.pedometer.beans.RemoteResult;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.ui.adapters.AppWallAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

/*
    应用墙活动页
 */
public class WallActivity extends BaseModeActivity {
    private Gson gson;
    private WbError errorView;
    private XRecyclerView rv;
    private AppWallAdapter adapter;

    /**
     * Last page fetched with a success status; it starts at 1 and is set in loadWalls only when
     * the status is 1.
     */
    private int currentPage = 1;
    /**
     * Backing list handed to the adapter; it is only cleared and appended to in place, never
     * reassigned, so the adapter keeps seeing the same list.
     */
    private List<AppWallBean> walls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall);
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();


        TextView tv = findViewById(R.id.back);
        tv.setTypeface(PedoUtils.getIconTypeface());
        tv.setText(R.string.icon_back);
        //返回按钮
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        errorView = findViewById(R.id.error);
        rv = findViewById(R.id.weList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);

        adapter = new AppWallAdapter(this, walls);
        adapter.setOnItemClickListener(new AppWallAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.setClass(WallActivity.this, WallDetailActivity.class);
                // The tapped entry is passed as a Parcelable extra under the key "data", which
                // WallDetailActivity reads back with getParcelableExtra.
                intent.putExtra("data", (Parcelable) walls.get(position));
                startActivity(intent);
            }
        });

        rv.setAdapter(adapter);
        rv.setLoadingMoreEnabled(true);
        rv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Append mode (op 1): with currentPage 2 this asks for page 3, and a page 3 that
                // fails with a non-1 status leaves currentPage at 2, so the next load-more asks
                // for page 3 again.
                loadWalls(currentPage + 1, 1);
            }

            @Override
            public void onRefresh() {
                // Clearing and notifying before the request empties the screen at once; loadWalls
                // clears the list again on success because op is 0.
                walls.clear();
                adapter.notifyDataSetChanged();
                errorView.setVisibility(View.GONE);
                loadWalls(1, 0);

            }
        });


        // On a new activity the list is empty, so refresh() starts the first load through
        // onRefresh.
        if (walls.size() == 0)
            rv.refresh();

        // Tapping the error view retries through the same refresh path, wrapped so the tap gets a
        // short scale animation and rapid taps are ignored.
        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rv.refresh();
            }
        }));
    }


    /*
        加载广告
     */
    private void loadWalls(final int page, final int op) {

        // Fetches one page, using File.separator (which is "/" on Android) to join the page number
        // onto the path. The page argument is the page to request, and op selects replace (0) or
        // append (any other value). Failures of page 1 show the error view, while failures of
        // later pages leave the list as it is.
        PedoUtils.getJson(this, "http://api.pedometer.example:10080/wb/wall" + File.separator + String.valueOf(page), new ProgressListener() {
            @Override
            public void onProgress(int status, String str) {
                RemoteResult result = RemoteResult.emptyResult();

                // Status 1 is the success branch. currentPage is updated before parsing, so a page
                // whose body fails to parse still counts as loaded.
                if (status == 1) {
                    currentPage = page;
                    try {
                        // The anonymous TypeToken keeps the generic argument, so Gson builds
                        // AppWallBean items instead of untyped maps.
                        result = gson.fromJson(str, new TypeToken<RemoteResult<AppWallBean>>() {
                        }.getType());
                        if (result != null) {
                            //如果是重新加载，清空列表
                            if (op == 0) {
                                walls.clear();
                            }

                            // A null data list makes addAll throw, which lands in the catch below
                            // just like a parse error.
                            walls.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (page == 1)
                            errorView.showError(R.string.icon_network_error, getResources().getString(R.string.cant_conn) + "，点击重试");
                    }

                } else {
                    if (page == 1)
                        errorView.showError(R.string.icon_network_error, getResources().getString(R.string.cant_conn) + "，点击重试");
                }
                // Runs on success and on both failure paths, so the list's loading state is reset
                // either way.
                rv.reset();
            }
        });
    }
}
