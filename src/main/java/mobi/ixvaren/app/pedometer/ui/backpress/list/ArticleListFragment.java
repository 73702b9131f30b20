/*
 * Shows a paged, pull-to-refresh list of articles fetched by POST, either the main list (pageType
 * 0) or this device's favoured articles (any other value). onCreateView reads the page type and
 * builds Gson, then initViews wires the recycler, adapter and listeners, and starts a refresh if
 * no articles are held. Refresh and load-more both go through loadArticles. Its callback parses
 * the response and replaces or appends entries in the list shared with the adapter, and it
 * advances page only once a response has been applied. On the first page of the main list it
 * stores the newest article id, which buildUrl sends on later requests, shows an update tip for 2
 * s and posts a NotifyEvent.
 */
package mobi.ixvaren.app.pedometer.ui.backpress.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.Article;
import mobi.ixvaren.app.pedometer.beans.RemoteResult;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.events.NotifyEvent;
import mobi.ixvaren.app.pedometer.ui.ArticleDetailActivity;
import mobi.ixvaren.app.pedometer.ui.adapters.ArticleAdapter;
import mobi.ixvaren.app.pedometer.ui.adapters.AdSlot;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

import org.greenrobot.eventbus.EventBus;

public class ArticleListFragment extends BaseFragment {
    /**
     * Last page applied successfully; load-more asks for page + 1, so a failed request does not
     * advance it.
     */
    private int page = 1;
    /**
     * The adapter holds this same list, so each change here is followed by notifyDataSetChanged.
     */
    private List<AdSlot<Article>> articles = new ArrayList<>();
    private ArticleAdapter adapter;
    private XRecyclerView recyclerView;
    private WbError errorView;
    private TextView tipView;
    private Gson gson;
    /**
     * Used only to hide the tip later; onDestroy clears its pending callbacks.
     */
    private Handler handler = new Handler();
    /**
     * Set from the arguments in onCreateView before initViews, so the first refresh already uses
     * the right list and URL.
     */
    private int pageType = 0;

    private void hideTipLater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Picks the adapter view type: media_type 1 gives 2 whatever the images; otherwise exactly
     * three images give 1 and any other count gives 0. For example, media_type 0 with 3 images
     * gives 1, and with 2 images gives 0.
     */
    private int resolveItemType(Article article) {
        return article.getMedia_type()==1 ? 2 :
                (article.getImageArray().length == 3 ? 1 : 0);
    }

    private String buildUrl(int pageNumber) {
        // The main list sends the page number and the stored max_article_id (0 if never stored);
        // the favours list sends the device id and then the page number, joined as path segments.
        if (pageType == 0) {
            //获取文章列表
            return "http://api.stepapp.example:10080/article/index" + File.separator + pageNumber + File.separator + AppUtils.getLongPref("max_article_id", 0L);
        } else {
            //获取我点过的文章列表
            return "http://api.stepapp.example:10080/article/favors" + File.separator + DeviceIdentifier.getInstance(PedoApp.getInstance()).getId().toString() + File.separator + pageNumber;
        }
    }

    private void initViews(View root) {
        tipView = (TextView)root.findViewById(R.id.tip);
        errorView = (WbError)root.findViewById(R.id.error);

        recyclerView = (XRecyclerView) root.findViewById(R.id.staggeredGridRecyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true); //RecyclerView的item布局尺寸已经确定
        adapter = new ArticleAdapter(getContext(), articles);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ArticleAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions are one ahead of list indexes: position 1 opens
                // articles.get(0).
                Article article = articles.get(position-1).getData();
                Intent intent = new Intent();
                intent.putExtra("article", article);
                intent.setClass(getActivity(), ArticleDetailActivity.class);

                startActivity(intent);
            }
        });

        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Append mode (loadMore 1) for the page after the last one applied.
                loadArticles(page+1, 1);
            }

            @Override
            public void onRefresh() {
                // Clears at once so the list is empty while the request runs, then loads page 1 in
                // replace mode.
                articles.clear();
                adapter.notifyDataSetChanged();
                errorView.setVisibility(View.INVISIBLE);
                loadArticles(1, 0);
            }
        });

        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refresh() drives onRefresh, so a retry follows the same path as pull-to-refresh.
                recyclerView.refresh();
            }
        }));

        // The fragment keeps its articles when only its view is recreated, so it reloads only when
        // the list is empty.
        if (articles.size() == 0) { //刷新
            recyclerView.refresh();
        }
    }

    /**
     * 获取文章列表
     * @param pageNumber
     */
    private void loadArticles(final int pageNumber, final int loadMore) {
        final HashMap<String,String> params = new HashMap<>();
        // The empty params map means every input is in the URL built by buildUrl.
        PedoUtils.postRequest(PedoApp.getInstance(), buildUrl(pageNumber), params, null, new ProgressListener()
        {
            @Override
            public void onProgress(int code, String result) {//更新UI
                try {
                    // Code 1 takes the success path; any other code is handled as a failure below.
                    if (code == 1) {
                        // TypeToken keeps the generic Article type, so getData yields Article
                        // items.
                        RemoteResult<Article> res = gson.fromJson(result, new TypeToken<RemoteResult<Article>>() {}.getType());
                        if (loadMore==0) {
                            //替换
                            articles.clear();
                            for (Article item : res.getData()) {
                                articles.add(new AdSlot<>(resolveItemType(item), item));
                            }
                            if (articles.size() == 0) {
                                // Empty replies show an empty message chosen by pageType.
                                errorView.showErrorRes(R.string.empty, pageType == 0 ? R.string.no_article_here : R.string.no_article_fav_here);
                            } else if (pageNumber == 1 && pageType == 0) {
                                // The first item's id is saved and later appended by buildUrl, so
                                // the server can count newer articles.
                                long maxId = articles.get(0).getData().getId();
                                AppUtils.setLongPref("max_article_id", maxId);

                                int count = 0;
                                try {
                                    // The info field is read as the count of new articles;
                                    // non-numeric text leaves 0. For example, "5" shows "5条更新",
                                    // and "0" or "abc" shows "暂无更新".
                                    count = Integer.parseInt(res.getInfo());
                                } catch(Exception ignored) {
                                }
                                if (count>0) {
                                    AppUtils.setLongPref("max_article_id", maxId);
                                    tipView.setText(res.getInfo() + "条更新");
                                }
                                else {
                                    tipView.setText("暂无更新");
                                }

                                tipView.setVisibility(View.VISIBLE);
                                hideTipLater();
                                // Tells other subscribers the article list was refreshed.
                                EventBus.getDefault().post(new NotifyEvent(NotifyEvent.FROM_ARTICLE, 0));
                            }
                        } else {
                            //追加
                            for (Article item : res.getData()) {
                                articles.add(new AdSlot<Article>(resolveItemType(item), item));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Set only after the response was parsed and applied.
                        page = pageNumber;

                    } else if (pageNumber == 1) { //刷新错误
                        //显示错误
                        errorView.showError(R.string.error_mins, getResources().getString(R.string.no_connection)+"，点击重试");
                    }
                } catch (Exception ignored) {
                    // getResources needs the fragment attached, and the callback can arrive after
                    // it has been detached.
                    if (pageNumber == 1 && isAdded()) {
                        errorView.showError(R.string.error_mins, getResources().getString(R.string.no_connection)+"，点击重试");
                    }
                }
                // Runs after success, failure and parse errors alike.
                recyclerView.reset();
            }
        });
    }

    // "ARG_PAGE", 0: 主页，其他: 点过
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_in_page, container, false);

        // getArguments must not be null here; a missing ARG_PAGE selects the main list.
        pageType = getArguments().getInt("ARG_PAGE", 0);

        // Built before initViews because initViews may start a refresh whose callback parses with
        // gson.
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        initViews(root);

        return root;
    }

    @Override
    public void onDestroy() {
        // Drops a pending tip hide so it cannot run after the fragment is destroyed.
        if (handler!=null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
