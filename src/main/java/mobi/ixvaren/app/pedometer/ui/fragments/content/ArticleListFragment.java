/*
 * Shows a paged list of articles fetched over HTTP, either the main feed or this device's
 * favorites, picked by the ARG_PAGE argument. initViews wires the recycler, adapter and loading
 * listener: the refresh callback a() clears the list and calls loadArticles(1, 0), and the
 * load-more callback b() calls loadArticles(page + 1, 1). loadArticles posts to the address from
 * buildUrl, parses the JSON with Gson into a RemoteResult, then replaces or appends rows in the
 * articles field, with getItemType choosing each row's type. The first main-feed page stores the
 * newest article id in preferences, which buildUrl sends on later requests, and shows a
 * short-lived update tip.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.content;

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

import mobi.ixvaren.app.adlibgdt.NativeExpressAdLoader;
import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.Article;
import mobi.ixvaren.app.pedometer.beans.RemoteResult;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.events.NotifyEvent;
import mobi.ixvaren.app.pedometer.ui.ArticleDetailActivity;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.ContentListAdapter;
import mobi.ixvaren.app.pedometer.ui.adapters.PositionedItem;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.DeviceIdHelper;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * Article fragment.
 */
public class ArticleListFragment extends BaseFragment {
    private XRecyclerView recyclerView;
    private ContentListAdapter adapter;
    /**
     * Last page loaded successfully; load-more asks for page + 1, and the value only advances when
     * a request succeeds.
     */
    private int page = 1;
    /**
     * Passed to the adapter at creation; loadArticles fills it, and click positions index into it.
     */
    private List<PositionedItem<Article>> articles = new ArrayList<PositionedItem<Article>>();
    private Gson gson;
    private WbError errorView;
    private Handler handler = new Handler();
    private TextView refreshTip;
    private NativeExpressAdLoader adView;
    /**
     * 0 selects the main feed and any other value the favorites; it drives the URL, the empty
     * message and the update tip.
     */
    private int listType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_list, container, false);
        // A missing ARG_PAGE key yields 0, the main feed.
        listType = getArguments().getInt("ARG_PAGE", 0);
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        adView = new NativeExpressAdLoader(this.getContext(), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
        refreshTip = (TextView) rootView.findViewById(R.ViewIds.refreshTip);
        errorView = (WbError) rootView.findViewById(R.ViewIds.wbError);
        recyclerView = (XRecyclerView) rootView.findViewById(R.ViewIds.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.b(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ContentListAdapter(getContext(), articles);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ContentListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) //其中position是所点击的子项的位置
            {
                // Listener positions run one ahead of the list index, so position 1 opens
                // articles.get(0).
                Article article = articles.get(position - 1).getItem();

                Intent intent = new Intent();
                intent.putExtra("article", article);
                intent.setClass(getActivity(), ArticleDetailActivity.class);
                startActivity(intent);
            }
        });
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.b_2() {
            @Override
            public void a() {
                // Refresh clears the shown list and hides the error view first, then requests page
                // 1 in replace mode (0).
                articles.clear();
                adapter.e();
                errorView.setVisibility(View.INVISIBLE);
                loadArticles(1, 0);
            }

            @Override
            public void b() {
                // Load more requests the page after the last successful one in append mode (1).
                loadArticles(page + 1, 1);
            }
        });

        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.z();
            }
        }));

        // articles is a field, so when the view is recreated while items are still held, z() is
        // skipped and those items stay.
        if (articles.size() == 0) {
            recyclerView.z();
        }
    }

    /**
     * On status 1 the response replaces articles for mode 0 and is appended for any other mode.
     * Exceptions from parsing or view updates are caught and dropped, so recyclerView.A() runs
     * after every outcome.
     */
    private void loadArticles(final int pageNumber, final int mode) {
        HashMap<String, String> params = new HashMap<>();
        PedometerUtils.postRequest(PedoApp.getInstance(), buildUrl(pageNumber), params, null, new StatusCallback() {
            @Override
            public void onStatus(int status, String data) {
                try {
                    if (status == 1) {
                        page = pageNumber;
                        RemoteResult<Article> result = gson.fromJson(data, new TypeToken<RemoteResult<Article>>() {
                        }.getType());
                        if (mode == 0) {
                            articles.clear();
                            for (Article article : result.getData()) {
                                articles.add(new PositionedItem(getItemType(article), article));
                            }

                            // An empty first load shows a message that differs between the feed
                            // and the favorites list.
                            if (articles.size() == 0) {
                                errorView.showError(R.string.iconfont_article, listType == 0 ? R.string.article_empty : R.string.article_favor_empty);
                            } else if (pageNumber == 1 && listType == 0) {
                                // The first item of the response is stored, and buildUrl sends it
                                // with the next main-feed request.
                                long id = articles.get(0).getItem().getId();
                                PedoHelper.putPrefLong("max_article_id", id);

                                // info carries the count of new articles; a non-numeric value
                                // leaves 0 and the no-update text, while info "5" gives the tip
                                // 5条更新.
                                int newCount = 0;
                                try {
                                    newCount = Integer.parseInt(result.getInfo());
                                } catch (Exception e) {
                                }

                                if (newCount > 0) {
                                    PedoHelper.putPrefLong("max_article_id", id);
                                    refreshTip.setText(result.getInfo() + "条更新");
                                } else {
                                    refreshTip.setText("暂无更新");
                                }
                                refreshTip.setVisibility(View.VISIBLE);
                                hideRefreshTipDelayed();

                                // 清除消息红点
                                EventBus.getDefault().post(new NotifyEvent(1, 0));
                            }
                        } else {
                            for (Article article : result.getData()) {
                                articles.add(new PositionedItem(getItemType(article), article));
                            }
                        }
                        adapter.e();
                    } else {
                        // A failed load-more leaves the current list untouched; only a failed
                        // first page shows the tappable error.
                        if (pageNumber == 1)
                            errorView.showError(R.string.iconfont_msg_network_error, getResources().getString(R.string.network_access_error) + "，点击重试");
                    }
                } catch (Exception e) {

                }
                recyclerView.A();
            }
        });
    }

    /**
     * The main feed uses the index path with the page and the stored max_article_id (0 if unset);
     * otherwise the favors path takes the device UUID and then the page. For page 2 and stored id
     * 120, the index path ends in /2/120.
     */
    private String buildUrl(int page) {
        String url = "";
        if (listType == 0) {
            url = "http://api.service.example:10080/article/index" + File.separator + page + File.separator + PedoHelper.getPrefLongOr("max_article_id", 0);
        } else {
            url = "http://api.service.example:10080/article/favors" + File.separator + DeviceIdHelper.getInstance(PedoApp.getInstance()).getDeviceUuid().toString() + File.separator + page;
        }
        return url;
    }

    /**
     * media_type 1 gives 2; otherwise an image array of length 3 gives 1 and any other length
     * gives 0, so an article with media_type 0 and four images is type 0.
     */
    private int getItemType(Article item) {
        int type = 1;
        if (item.getMedia_type() == 1) {
            type = 2;
        } else if (item.getImageArray().length != 3) {
            type = 0;
        }
        return type;
    }

    /**
     * Hides the tip 2000 ms after it is shown.
     */
    private void hideRefreshTipDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTip.setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        // Dropping pending callbacks keeps the hide task from touching the tip after destruction.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        adView.destroyAds();
        super.onDestroy();
    }
}
