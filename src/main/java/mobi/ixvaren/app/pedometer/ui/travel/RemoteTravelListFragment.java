/*
 * Shows a paged list of travels fetched from the server under one of three filters chosen in a
 * radio group: all travels, travels near the last known location, or this device's favourites. A
 * pull-to-refresh or a filter change loads page 1 and replaces the list. Scrolling to the end
 * loads the next page and appends it. Both go through loadTravels, which builds the URL from the
 * current filter. Items are wrapped in AdSlot with a view type, and tapping one opens
 * TravelRemoteDetailActivity with the parcelled travel.
 */
package mobi.ixvaren.app.pedometer.ui.travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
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

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.RemoteTravelListLoadResult;
import mobi.ixvaren.app.pedometer.beans.TravelUploadDataStruct;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.ui.TravelRemoteDetailActivity;
import mobi.ixvaren.app.pedometer.ui.adapters.AdSlot;
import mobi.ixvaren.app.pedometer.ui.adapters.TravelListAdapter;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class RemoteTravelListFragment extends BaseFragment {
    /**
     * Held by the fragment rather than the view, so a recreated view reuses the loaded items and
     * skips the initial refresh.
     */
    private List<AdSlot<TravelUploadDataStruct>> items = new ArrayList<>();
    private XRecyclerView recyclerView;
    private TravelListAdapter adapter;

    private WbError emptyView;
    /**
     * Last page that loaded successfully; load-more asks for page + 1, so a failed load leaves it
     * unchanged and the same page is requested next time.
     */
    private int page = 1;
    private Gson gson;

    private WbRadioGroup filterGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_travel_list, container, false);
        emptyView = (WbError) view.findViewById(R.id.error);

        filterGroup = (WbRadioGroup) view.findViewById(R.id.filter_group);
        filterGroup.applySkinWith(this);
        filterGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int value) {
                // Resetting to 1 and refreshing fires onRefresh, which clears the list and reloads
                // under the new filter.
                page = 1;
                recyclerView.refresh();
            }
        });

        recyclerView = (XRecyclerView) view.findViewById(R.id.mRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new TravelListAdapter(this, items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TravelListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //跳转到旅行详情，列表位置需要-1
                Intent intent = new Intent();
                // XRecyclerView counts its refresh header as position 0, hence the offset from the
                // adapter position to the items index.
                TravelUploadDataStruct struct = items.get(position - 1).getData();
                intent.putExtra("uploadDataStruct", (Parcelable) struct);
                intent.setClass(getActivity(), TravelRemoteDetailActivity.class);
                startActivity(intent);
            }
        });

        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new com.jcodecraeer.xrecyclerview.XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadTravels(page + 1, 1);
            }

            @Override
            public void onRefresh() {
                // The list is emptied and the adapter notified before the request, so entries from
                // the previous filter disappear at once.
                items.clear();
                adapter.notifyDataSetChanged();

                emptyView.setVisibility(View.GONE);
                loadTravels(1, 0);
            }
        });

        emptyView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.refresh();
            }
        }));
        // Only when there are no items: the filter is reset to all, and refresh shows the
        // indicator and fires onRefresh.
        if (items.size() == 0) {
            filterGroup.setValue(0);
            recyclerView.refresh();
        }

        return view;
    }

    private int getEmptyTitleRes() {
        int filter = filterGroup.getValue();
        // Filters 0 and 1 share one icon; any other value, the favourites filter, gets its own.
        switch (filter) {
            case 0:
            case 1:
                return R.string.iconfont_soft;
        }
        return R.string.iconfont_favor_add;
    }

    private int getEmptyMessageRes() {
        int filter = filterGroup.getValue();
        switch (filter) {
            case 0:
                return R.string.photo_empty;
            case 1:
                return R.string.photo_nearest_empty;
        }
        return R.string.photo_favor_empty;
    }

    private int getViewType(TravelUploadDataStruct travel) {
        // Travels with 3 or more photos use view type 1 and fewer use 0; for example 2 photos
        // gives 0.
        return travel.getPhotoCount() >= 3 ? 1 : 0;
    }

    private String buildUrl() {
        String url;
        int filter = filterGroup.getValue();
        switch (filter) {
            case 0:
                url = "http://api.stepapp.example:10080/wb/travels";
                break;
            case 1://附近
                GpsLocation loc = PedoApp.getInstance().getLastLocation();

                double lat = 0.0;
                double lng = 0.0;
                if (loc != null) {
                    lat = loc.latitude;
                    lng = loc.longitude;
                }

                // Without a location both coordinates fall back to 0.0. With latitude 31.2 and
                // longitude 121.5 the base becomes travels_nearest/31.2/121.5, since
                // File.separator is '/' on Android, and loadTravels then appends the page.
                url = "http://api.stepapp.example:10080/wb/travels_nearest" + File.separator + lat + File.separator + lng;
                break;
            default://收藏
                url = "http://api.stepapp.example:10080/wb/travels_favor" + File.separator + DeviceIdentifier.getInstance(getContext()).getId().toString();
                break;
        }

        return url;
    }

    /**
     * 加载行摄列表
     *
     * @param page 页码
     * @param mode 0-Replace,1-append
     */
    private void loadTravels(final int page, final int mode) {
        // The final URL is the filter's base plus the page number, e.g. the all filter with page 2
        // ends in travels/2.
        PedoUtils.getJson(getContext(), buildUrl() + File.separator + page, new ProgressListener() {
            @Override
            public void onProgress(int state, String content) {
                if (state == 1) {
                    // The field is updated only on success; the parameter shadows it, hence the
                    // qualified name.
                    RemoteTravelListFragment.this.page = page;
                    RemoteTravelListLoadResult result = gson.fromJson(content, new TypeToken<RemoteTravelListLoadResult>() {
                    }.getType());

                    // Mode 0 replaces the list and decides what the empty view shows; mode 1
                    // appends without touching it.
                    if (mode == 0) {
                        items.clear();
                        for (TravelUploadDataStruct travel : result.getData())
                            items.add(new AdSlot<>(getViewType(travel), travel));
                        adapter.notifyDataSetChanged();

                        if (items.size() == 0) {
                            emptyView.showErrorRes(getEmptyTitleRes(), getEmptyMessageRes());
                        } else
                            emptyView.setVisibility(View.INVISIBLE);
                    } else {
                        for (TravelUploadDataStruct travel : result.getData())
                            items.add(new AdSlot<>(getViewType(travel), travel));
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed load-more keeps the current list. Only a failed first page shows
                    // the retry prompt, and only while the fragment is attached, because
                    // getResources needs an attached fragment.
                    if (page == 1 && getActivity() != null && isAdded()) {
                        emptyView.showError(R.string.iconfont_msg_network_error, getResources().getString(R.string.network_access_error) + "，点击重试");
                    }
                }
                // Runs on every outcome so the refresh or load-more indicator always stops.
                recyclerView.reset();
            }
        });
    }
}
