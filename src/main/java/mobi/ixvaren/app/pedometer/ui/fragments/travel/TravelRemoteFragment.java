/*
 * Shows a paged list of travel posts fetched from a server, with three tabs set by a radio group:
 * latest, nearby by the current GPS position, and favourites keyed by the device id. loadTravels
 * requests page N of the current tab's URL and parses the JSON response with Gson. It then either
 * replaces the items (mode 0) or appends to them (mode 1), and notifies the adapter. The page
 * field moves forward only after a successful response. Each item gets view type 1 when it has
 * three or more photos and 0 otherwise.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.travel;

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

import mobi.ixvaren.app.adlibgdt.NativeExpressAdLoader;
import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.RemoteTravelListLoadResult;
import mobi.ixvaren.app.pedometer.beans.TravelUploadDataStruct;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.controls.WbRadioGroup;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.ui.TravelRemoteDetailActivity;
import mobi.ixvaren.app.pedometer.ui.adapters.PositionedItem;
import mobi.ixvaren.app.pedometer.ui.adapters.TravelListAdapter;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.DeviceIdHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

public class TravelRemoteFragment extends BaseFragment {

    private XRecyclerView recyclerView;

    /**
     * Shared with the adapter by reference; load results are added to or cleared from this same
     * list.
     */
    private List<PositionedItem<TravelUploadDataStruct>> items = new ArrayList<>();

    private TravelListAdapter adapter;

    private WbError errorView;

    /**
     * Last page loaded successfully, starting at 1; the next-page request asks for page + 1.
     */
    private int page = 1;

    private Gson gson;

    private WbRadioGroup radioGroup;

    private NativeExpressAdLoader adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_travel_remote,
                container, false);

        adView = new NativeExpressAdLoader(getContext(),"YOUR_GDT_APP_ID","YOUR_GDT_PLACEMENT_ID");

        errorView = (WbError) view.findViewById(R.id.wbError);
        radioGroup = (WbRadioGroup) view.findViewById(R.id.wbRadioGroup);
        radioGroup.applySkin(this);
        radioGroup.setOnRadioChangeListener(new WbRadioGroup.OnRadioChangeListener() {
            @Override
            public void onRadioChanged(int checkedId) {
                // Switching tabs starts paging over from page 1.
                page = 1;
                recyclerView.z();
            }
        });
        recyclerView = (XRecyclerView) view.findViewById(R.id.mRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.b(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new TravelListAdapter(this, items);

        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new TravelListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // The item index is the click position minus one, so position 1 opens the first
                // item.
                TravelUploadDataStruct struct = items.get(position - 1).getItem();
                // The cast only holds if the parsed struct object is Parcelable at runtime.
                intent.putExtra("uploadDataStruct", (Parcelable) struct);
                intent.setClass(getActivity(), TravelRemoteDetailActivity.class);
                startActivity(intent);
            }
        });

        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void a() {
                // The list and the error view are cleared before page 1 is requested in mode 0,
                // which replaces the items.
                items.clear();
                adapter.e();
                errorView.setVisibility(View.GONE);
                loadTravels(1, 0);
            }

            @Override
            public void b() {
                // If this request fails, page stays the same, so the next call asks for the same
                // page again.
                loadTravels(page + 1, 1);
            }
        });

        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.z();
            }
        }));


        // Tab 0 is selected and a load is started only when the list is empty, so a view rebuilt
        // with items already kept skips this.
        if(items.size()==0){
            radioGroup.setValue(0);
            recyclerView.z();
        }


        return view;
    }

    private void loadTravels(final int targetPage, final int mode) {
        PedometerUtils.getRequest(getContext(), getTravelUrl() + File.separator + targetPage, new StatusCallback() {
            @Override
            public void onStatus(int status, String result) {
                // Status 1 is the success path; any other status goes to the error branch.
                if (status == 1) {
                    // page is set here, inside the callback, so only a successful response
                    // advances it.
                    page = targetPage;
                    // A TypeToken is passed so Gson parses the body into
                    // RemoteTravelListLoadResult.
                    RemoteTravelListLoadResult travelListLoadResult = gson.fromJson(result, new TypeToken<RemoteTravelListLoadResult>() {
                    }.getType());
                    if (mode == 0) {
                        items.clear();
                        for (TravelUploadDataStruct struct : travelListLoadResult.getData()) {
                            items.add(new PositionedItem<>(getItemType(struct), struct));
                        }

                        adapter.e();

                        // An empty first page shows the tab's own empty icon and text.
                        if (items.size() == 0) {
                            errorView.showError(getEmptyIconRes(), getEmptyTextRes());
                        } else {
                            errorView.setVisibility(View.INVISIBLE);
                        }
                    } else {

                        for (TravelUploadDataStruct struct : travelListLoadResult.getData()) {
                            items.add(new PositionedItem<>(getItemType(struct), struct));
                        }

                        adapter.e();
                    }
                } else {
                    // Only a failed first page shows the retry error; a failed later page leaves
                    // the list as it was.
                    if (targetPage == 1) {
                        // The callback can arrive after the fragment is detached, when
                        // getResources would not be available.
                        if (getActivity() != null && isAdded()) {
                            errorView.showError(R.string.iconfont_msg_network_error, getResources().getString(R.string.network_access_error) + "，点击重试");
                        }
                    }
                }

                recyclerView.A();
            }
        });
    }

    private int getItemType(TravelUploadDataStruct struct) {
        // Three or more photos gives type 1, so 3 photos gives 1 and 2 photos gives 0.
        return struct.getPhotoCount() >= 3 ? 1 : 0;
    }

    private String getTravelUrl() {
        String url;
        switch (radioGroup.getValue()) {
            case 0:
                //最新
                url = "http://api.pedometer.example:10080/app/travels";
                break;
            case 1:
                //附近的
                GpsLocation gpsLocation = PedoApp.getInstance().getGpsLocation();
                // With no known location, 0 is sent for both latitude and longitude.
                double log = 0;
                double lat = 0;
                if (gpsLocation != null) {
                    lat = gpsLocation.latitude;
                    log = gpsLocation.longitude;
                }
                // Latitude comes before longitude in the path, joined by File.separator, which is
                // "/" on Android.
                url = "http://api.pedometer.example:10080/app/travels_nearest" + File.separator + lat + File.separator + log;
                break;
            default:
                //收藏
                url = "http://api.pedometer.example:10080/app/travels_favor" + File.separator + DeviceIdHelper.getInstance(getContext()).getDeviceUuid().toString();
        }
        return url;
    }

    /**
     * Uses the same tab values as getTravelUrl to choose the empty-list text.
     */
    private int getEmptyTextRes() {
        switch (radioGroup.getValue()) {
            case 0:
                return R.string.photo_empty;
            case 1:
                return R.string.photo_nearest_empty;
            default:
                return R.string.photo_favor_empty;
        }
    }

    /**
     * Tabs 0 and 1 share one icon; any other tab shows the favourite icon.
     */
    private int getEmptyIconRes() {
        switch (radioGroup.getValue()) {
            case 0:
            case 1:
                return R.string.iconfont_soft;
            default:
                return R.string.iconfont_favor_add;
        }
    }
}
