/*
 * Lists the skins stored in the local database in a two-column pull-to-refresh grid, 20 rows per
 * page and newest first. The first page starts with a placeholder entry for creating a new theme.
 * The `skins` list is handed to SkinListAdapter once and afterwards only changed in place, with
 * each change followed by adapter.e(). Both the refresh callback and the load-more callback of the
 * loading listener go through loadSkins. After each page loads, that page's package names are
 * posted to the server, and ThemeCallback merges the returned stats into the displayed entries and
 * the stored Skin rows.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.skin;

import android.content.Intent;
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

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SkinInfo;
import mobi.ixvaren.app.pedometer.beans.ThemeInfo;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.ui.adapters.SkinListAdapter;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.ModelSaver;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

public class SkinLocalFragment extends BaseFragment {

    private XRecyclerView recyclerView;
    private SkinListAdapter adapter;
    // 本地已安装数据
    private List<SkinInfo> skins = new ArrayList<SkinInfo>();

    /**
     * Last page number passed to loadSkins; load-more asks for page + 1.
     */
    private int page = 1;

    /**
     * Created in onCreate and also used by ThemeCallback to parse the stats response.
     */
    private Gson gson;
    private WbError errorView;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_skin_local, container, false);
        errorView = (WbError) v.findViewById(R.id.wbError);

        recyclerView = (XRecyclerView) v.findViewById(R.id.mRecyclerView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 标识列表长度稳定，提高性能
        recyclerView.setHasFixedSize(true);
        // skins is never reassigned after this point, only cleared or appended to, so every later
        // change must be followed by adapter.e().
        adapter = new SkinListAdapter(this, skins);
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingMoreEnabled(true);
        // The first callback empties the list, hides the error view and reloads page 1 in replace
        // mode; the second appends page + 1.
        recyclerView.setLoadingListener(new XRecyclerView.b_2() {

            @Override
            public void a() {
                // 重新加载本地主题
                skins.clear();
                adapter.e();
                errorView.setVisibility(View.GONE);
                loadSkins(1, 0);
            }

            @Override
            public void b() {
                loadSkins(page + 1, 1);
            }

        });
        // Only an empty list triggers recyclerView.z() here, so a recreated view whose fragment
        // still holds entries keeps them without reloading.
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
     * isMore 0 rebuilds the list from scratch, and any other value appends. The offset comes from
     * the page number: page 3 gives offset (3 - 1) * 20 = 40, which returns rows 41 to 60. The
     * query runs on the calling thread.
     */
    private void loadSkins(int page, int isMore) {
        List<Skin> list = new Select().from(Skin.class)
                .orderBy("create_at desc")
                .limit(20)
                .offset((page - 1) * 20)
                .execute();

        List<SkinInfo> newSkins = new ArrayList<SkinInfo>();

        this.page = page;

        for (Skin skin : list) {
            newSkins.add(SkinInfo.buildFrom(skin));
        }

        // On a fresh load the placeholder goes in first, built from a blank Skin and flagged as
        // new and owned, so it always sits at position 0, ahead of the stored rows.
        if (isMore == 0) {
            skins.clear();
            SkinInfo skin = SkinInfo.buildFrom(new Skin());

            skin.setNeew(true);
            skin.setOwner(true);
            skin.setName("创作新主题");

            skins.add(skin);
        }

        skins.addAll(newSkins);
        adapter.e();

        recyclerView.A();

        // Only this page's rows are sent, but the callback merges into every entry currently in
        // skins.
        fetchThemeInfo(list);
    }

    /**
     * Any result for request code 1 triggers recyclerView.z() again, whatever resultCode is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            recyclerView.z();
        }
    }

    /**
     * Joins the package names with a trailing comma, so packages p1 and p2 give "p1,p2,". An empty
     * page gives "" and is still posted.
     */
    private void fetchThemeInfo(List<Skin> skins) {

        StringBuffer sb = new StringBuffer();
        for (Skin skin : skins) {
            sb.append(skin.skinPackage);
            sb.append(",");
        }

        Map<String,String> params = new ArrayMap<String,String>();
        params.put("pkgs", sb.toString());
        String url = "http://api.stepapp.example:10080/theme/local";

        // The callback reaches the fragment through a SoftReference, so a pending request does not
        // keep the fragment strongly reachable.
        PedometerUtils.postRequest(getContext(), url, params, null, new ThemeCallback(this));

    }

    /**
     * Static, so it holds no implicit reference to the outer fragment; all access goes through
     * fragmentRef.
     */
    static class ThemeCallback implements StatusCallback {

        private SoftReference<SkinLocalFragment> fragmentRef;
        public ThemeCallback(SkinLocalFragment fragment) {
            this.fragmentRef = new SoftReference<SkinLocalFragment>(fragment);
        }

        @Override
        public void onStatus(int statusCode, String data) {


            SkinLocalFragment fragment = fragmentRef.get();
            // If the fragment has been collected, the response is dropped.
            if (fragment == null) {
                return;
            }

            if (statusCode == 1) {
                // The response is a JSON object keyed by package name. Entries with no matching
                // key are left unchanged.
                Map<String,ThemeInfo> themes = fragment.gson.fromJson(data, new TypeToken<Map<String,ThemeInfo>>(){}.getType());

                for (SkinInfo info : fragment.skins) {

                    ThemeInfo o = themes.get(info.getPackageName());

                    if (o !=  null) {
                        info.setDownloads(o.getD());
                        info.setRevision(o.getR());
                        info.setZan_count(o.getZ());
                        info.setComment_count(o.getC());

                        // The same four values are also written to the stored row, so they survive
                        // the next loadSkins, which rebuilds entries from the database.
                        Skin skin = Skin.findSkinByPackage(info.getPackageName());
                        if (skin != null) {

                            skin.downloads = o.getD();
                            skin.remoteRevision = o.getR();
                            skin.zanCount = o.getZ();
                            skin.commentCount = o.getC();
                            ModelSaver.saveWithRetry(skin, 0);
                        }
                    }

                }

                // Notified once, after every entry has been merged.
                fragment.adapter.e();

            }

        }
    }


}
