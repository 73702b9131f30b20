/*
 * Shows skins fetched from the server in a paged two-column grid, for the category named by the
 * "queryMode" argument. Pull-to-refresh resets to page 1 and replaces the list; load-more asks for
 * page + 1 and appends. Each response is parsed into RemoteSkinLoadResult and added to the `skins`
 * list given to SkinListAdapter, followed by adapter.e(). A failed first page shows the error
 * view, and clicking it calls recyclerView.z() again.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.skin;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.RemoteSkinLoadResult;
import mobi.ixvaren.app.pedometer.beans.SkinInfo;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.ui.adapters.SkinListAdapter;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

public class SkinRemoteFragment extends BaseFragment {

    private XRecyclerView recyclerView;
    private SkinListAdapter adapter;
    private List<SkinInfo> skins = new ArrayList<SkinInfo>();

    /**
     * Last page whose request succeeded; load-more requests page + 1.
     */
    private int page = 1;

    private Gson gson;

    private String queryMode;
    private WbError errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();

        // The arguments Bundle must be set and hold a "queryMode" string before onCreate; that
        // value becomes a path segment of every request.
        queryMode = getArguments().getString("queryMode");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_skin_remote, container, false);

        errorView = (WbError) v.findViewById(R.id.wbError);

        recyclerView = (XRecyclerView) v.findViewById(R.id.mRecyclerView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 标识列表长度稳定，提高性能
        recyclerView.setHasFixedSize(true);
        adapter = new SkinListAdapter(this, skins);
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingMoreEnabled(true);
        // The first callback clears the list and error view and loads page 1 in replace mode; the
        // second appends page + 1.
        recyclerView.setLoadingListener(new XRecyclerView.b_2() {

            @Override
            public void a() {
                // 重新加载网络主题
                skins.clear();
                adapter.e();
                errorView.setVisibility(View.GONE);
                loadPage(1,0);
            }

            @Override
            public void b() {
                loadPage(page + 1,1);
            }

        });

        // Only an empty list triggers recyclerView.z(), so a recreated view keeps entries the
        // fragment still holds.
        if (skins.size() == 0) {
            recyclerView.z();
        }

        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recyclerView.z();
            }
        }));


        return v;
    }

    /**
     * The URL is the base path plus File.separator (which is "/" on Android), queryMode, another
     * separator and pageNum, so page 2 ends in "/<queryMode>/2".
     */
    private void loadPage(final int pageNum, final int loadMore) {

        String url = "http://api.stepapp.example:10080/theme/list2";

        url += File.separator + queryMode + File.separator + pageNum;

        PedometerUtils.getRequest(getContext(), url, new StatusCallback() {

            @Override
            public void onStatus(int statusCode, String data) {
                RemoteSkinLoadResult result = RemoteSkinLoadResult.emptyResult();

                if(statusCode == 1) {

                    // page takes pageNum as soon as the status is 1, before parsing, so it
                    // advances even if the body then fails to parse.
                    page = pageNum;

                    try {
                        result = gson.fromJson(data, new TypeToken<RemoteSkinLoadResult>(){}.getType());
                        if (result != null) {

                            // Replace mode clears here, after the response arrives, so the grid
                            // keeps its rows while a load-more is in flight.
                            if (loadMore == 0) {
                                skins.clear();
                            }

                            // An empty page leaves the list as it is, but the adapter is still
                            // notified.
                            if (result.getData().size() > 0)
                                skins.addAll(result.getData());
                            adapter.e();
                        }
                    } catch (Exception e) {

                    }
                } else {

                    // The error view is shown only for a failed first page and only while the
                    // fragment is attached, since getResources() needs an attached fragment. A
                    // failed load-more shows nothing.
                    if (pageNum == 1 && getActivity() != null && isAdded()) {
                        errorView.showError(R.string.iconfont_msg_network_error,
                                getResources().getString(R.string.network_error) + "，点击重试");
                    }

                }


                // Runs on every path, success or failure, after the list has been updated.
                recyclerView.A();
            }
        });
    }

}
