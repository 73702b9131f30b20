/*
 * Shows the skins stored in the local database as a two-column grid, twenty per page, and then
 * fills in download, revision and count figures for them from a server. A pull-to-refresh or a tap
 * on the error view reloads from page 1, and scrolling to the end loads the next page. Each page
 * load sends one server request for that page's packages. The list field is shared with the
 * adapter, so every change to it is followed by notifyDataSetChanged. The callback writes the
 * server figures into both the shown items and the stored rows.
 */
package mobi.ixvaren.app.pedometer.ui.skin;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SkinInfo;
import mobi.ixvaren.app.pedometer.beans.ThemeInfo;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.SkinAdapter;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class LocalSkinFragment extends BaseFragment {
    private List<SkinInfo> skins = new ArrayList<>();
    private SkinAdapter adapter;
    private XRecyclerView recyclerView;
    private Gson gson;
    private WbError errorView;
    private int page = 1;

    public LocalSkinFragment() {
    }

    /**
     * Pages hold 20 rows, newest create_at first: page 3 skips (3 - 1) * 20 = 40 rows and reads
     * rows 41 to 60. The query runs on the calling thread. Mode 0 replaces the list and any other
     * mode appends. The reset call ends the refresh or load-more indicator before the server
     * request is sent.
     */
    private void loadLocalSkins(int page, int mode) {
        List<Skin> skinList = new Select().from(Skin.class).orderBy("create_at desc").limit(20).offset((page - 1) * 20).execute();
        List<SkinInfo> skinInfoList = new ArrayList<>();
        this.page = page;
        for (Skin skin : skinList) {
            skinInfoList.add(SkinInfo.buildFrom(skin));
        }
        if (mode == 0) {
            skins.clear();
        }
        skins.addAll(skinInfoList);
        adapter.notifyDataSetChanged();
        recyclerView.reset();
        // Only this page's rows are sent, but the callback matches the response against every item
        // in the list.
        requestThemeInfo(skinList);
    }

    private void requestThemeInfo(List<Skin> skins) {
        // Packages are joined with a trailing comma, so skins a and b give "a,b,", and an empty
        // page sends an empty string.
        StringBuffer buffer = new StringBuffer();

        for (Skin skin:skins) {
            buffer.append(skin.skinPackage);
            buffer.append(",");
        }

        Map<String,String> params = new ArrayMap<>();
        params.put("pkgs", buffer.toString());
        // ThemeInfoCallback parses the response with the gson built in onCreate, so onCreate must
        // run before any load starts.
        PedoUtils.postRequest(PedoApp.getInstance(), "http://api.skins.example:10080/theme/local", params, null, new ThemeInfoCallback(this));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_skin_local_list, container, false);
        errorView = (WbError) view.findViewById(R.id.error_view);
        recyclerView = (XRecyclerView) view.findViewById(R.id.skin_list);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter is given the same list object as skins, so the loads above update what it
        // shows in place.
        adapter = new SkinAdapter(this, skins);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                skins.clear();
                adapter.notifyDataSetChanged();
                errorView.setVisibility(View.GONE);
                loadLocalSkins(1, 0);
            }

            @Override
            public void onLoadMore() {
                loadLocalSkins(page + 1, 1);
            }
        });
        // A load starts only when the list is empty; if the fragment keeps its list across a view
        // rebuild, the existing items are shown without a new query.
        if (skins.size() == 0) {
            recyclerView.refresh();
        }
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
        // The retry listener is detached and the field cleared as the view is torn down, while the
        // fragment object itself may stay alive.
        errorView.setOnClickListener(null);
        errorView = null;
        super.onDestroyView();
    }

    /**
     * Holds the fragment through a SoftReference, so a pending request does not keep it strongly
     * reachable; once the reference has been cleared, a late response is dropped.
     */
    static class ThemeInfoCallback implements ProgressListener {
        private SoftReference<LocalSkinFragment> fragmentRef;

        public ThemeInfoCallback(LocalSkinFragment fragment) {
            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void onProgress(int status, String output) {
            LocalSkinFragment fragment = fragmentRef.get();
            // Only status 1 is handled, and any other status leaves the items unchanged. The body
            // is read as a map from package name to ThemeInfo.
            if (fragment != null && status == 1) {
                Map<String, ThemeInfo> infoMap = fragment.gson.fromJson(output, new TypeToken<Map<String, ThemeInfo>>(){}.getType());
                for (SkinInfo info: fragment.skins) {
                    ThemeInfo themeInfo = infoMap.get(info.getPackageName());
                    if (themeInfo != null) {
                        info.setDownloads(themeInfo.getD());
                        info.setRevision(themeInfo.getR());
                        info.setZan_count(themeInfo.getZ());
                        info.setComment_count(themeInfo.getC());
                        // Items whose package is absent from the map keep their old figures. For
                        // each match, the same four values are copied into the stored row found by
                        // package and saved, so later database loads show them without a request.
                        Skin skin = Skin.findSkinByPackage(info.getPackageName());
                        if (skin != null) {
                            skin.downloads = themeInfo.getD();
                            skin.remoteRevision = themeInfo.getR();
                            skin.zanCount = themeInfo.getZ();
                            skin.commentCount = themeInfo.getC();
                            SqlColumnMigrator.saveWithRetry(skin, 0);
                        }
                    }
                }
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
