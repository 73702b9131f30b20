/*
 * Shows one server-side skin list, chosen by the queryMode argument, in a two-column grid that
 * loads page by page. The first load comes from onVisible while the list is empty. A
 * pull-to-refresh or error-view tap clears the list and requests page 1, and scrolling to the end
 * requests page + 1. Responses are parsed with the gson made in onCreate and written into the list
 * shared with the adapter. The refresh indicator is reset after every response.
 */
package mobi.ixvaren.app.pedometer.ui.skin;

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
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.SkinAdapter;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class RemoteSkinFragment extends BaseFragment {
    private String queryMode;
    private List<SkinInfo> skins = new ArrayList<>();
    private Gson gson;
    private SkinAdapter adapter;
    private XRecyclerView recyclerView;
    private WbError errorView;
    private int page = 1;

    public RemoteSkinFragment() {
    }

    /**
     * The path places queryMode and page after the list endpoint, separated by File.separator,
     * which is "/" on Android; for a queryMode of q and page 2 it ends in /list2/q/2. On success,
     * mode 0 replaces the list and mode 1 appends.
     */
    private void loadPage(final int page, final int mode) {
        String url = "http://api.skins.example:10080/theme/list2" + File.separator + queryMode + File.separator + page ;
        PedoUtils.getJson(getContext(), url, new ProgressListener() {
            @Override
            public void onProgress(int status, String output) {
                RemoteSkinLoadResult.emptyResult();
                if (status == 1) {
                    // The page counter advances as soon as the status is 1, before the body is
                    // parsed, so the next load-more asks for the page after this one even if this
                    // one could not be read.
                    RemoteSkinFragment.this.page = page;
                    // A malformed first page shows the retry prompt; a malformed later page leaves
                    // the list as it was.
                    try {
                        RemoteSkinLoadResult remoteResult = gson.fromJson(output, new TypeToken<RemoteSkinLoadResult>(){}.getType());
                        if (remoteResult != null) {
                            if (mode == 0) {
                                skins.clear();
                            }
                            if (remoteResult.getData().size() > 0) {
                                skins.addAll(remoteResult.getData());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // The activity and isAdded checks come first because getResources throws
                        // on a fragment that is not attached.
                        if (page == 1 && getActivity() != null && isAdded()) {
                            errorView.showError(R.string.global_load_failed,getResources().getString(R.string.global_failed_reason)+ "，点击重试");
                        }
                    }
                } else if (page == 1 ){
                    if (getActivity() != null && isAdded()) {
                        errorView.showError(R.string.global_load_failed,getResources().getString(R.string.global_failed_reason)+ "，点击重试");
                    }
                }
                // Runs on every path, ending the refresh or load-more indicator whatever the
                // outcome.
                recyclerView.reset();
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // recyclerView is null until onCreateView runs, and onCreateView starts no load itself, so
        // this is where the first page is requested.
        if (skins.size() == 0 && recyclerView != null) {
            recyclerView.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        // The fragment must be created with an arguments Bundle; without one, getArguments returns
        // null and this line throws.
        queryMode = getArguments().getString("queryMode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_skin_list, container, false);
        errorView = (WbError) view.findViewById(R.id.error_view);
        recyclerView = (XRecyclerView) view.findViewById(R.id.skin_list);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new SkinAdapter(this, skins);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                skins.clear();
                adapter.notifyDataSetChanged();
                errorView.setVisibility(View.GONE);
                loadPage(1, 0);
            }

            @Override
            public void onLoadMore() {
                loadPage(page + 1, 1);
            }
        });
        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.refresh();
            }
        }));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the retry listener and drops the field as the view goes away.
        errorView.setOnClickListener(null);
        errorView = null;
        super.onDestroyView();
    }
}
