/*
 * Lets the user pick an image from a remote gallery shown as a two-column staggered grid. The
 * picked image's URL goes back to the caller as the "path" extra with RESULT_OK. loadImages
 * fetches one gallery page of JSON into RemoteResult, replacing the list on refresh (mode 0) or
 * appending on load-more (mode 1). It stores the current page in the online_pg preference. The
 * first load resumes from that stored page rather than from page 1. images is shared with
 * OnlineImageAdapter and is changed in place before each notify.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import mobi.ixvaren.app.pedometer.beans.OnlineImageBean;
import mobi.ixvaren.app.pedometer.beans.RemoteResult;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.ui.adapters.OnlineImageAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class OnlineImagesActivity extends BaseModeActivity {
    /**
     * The page last loaded. When appending, it takes the page number the server reports rather
     * than the one requested.
     */
    private int currentPage=1;
    private List<OnlineImageBean> images=new ArrayList<>();
    private OnlineImageAdapter imageAdapter;
    private Gson gson;
    private WbError errorView;
    private XRecyclerView imageList;

    private void loadImages(final int pageIndex, final int mode) {
        PedoUtils.getJson(this, "http://api.stepcounter.example:10080/wb/gallery" + File.separator + pageIndex, new ProgressListener() {
            @Override
            public void onProgress(int code, String result) {
                RemoteResult<OnlineImageBean> remoteResult= RemoteResult.emptyResult();
                // A code of 1 means a body arrived. In every failure branch the retry cover
                // appears only while no images are shown, so a failed load-more keeps the grid.
                if(code==1) {
                    try {
                        remoteResult = gson.fromJson(result, new TypeToken<RemoteResult<OnlineImageBean>>() {
                        }.getType());
                        if (remoteResult != null && remoteResult.getData() != null) {
                            // Refresh stores the requested page. Load-more stores
                            // remoteResult.getPage(), so a server that answers a request for page
                            // 4 with page 5 leaves currentPage at 5.
                            if(mode==0){
                                images.clear();
                                currentPage=pageIndex;
                            }else{
                                currentPage=remoteResult.getPage();
                            }
                            images.addAll(remoteResult.getData());
                            imageAdapter.notifyDataSetChanged();
                            // The saved page is what onCreate reads to choose the first page next
                            // time.
                            AppUtils.setIntPref("online_pg",currentPage);
                        } else if(images.isEmpty()){
                            errorView.showError(R.string.cover_noconn, getResources().getString(R.string.noimages)+"，点击重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(images.isEmpty()){
                            errorView.showError(R.string.cover_noconn, getResources().getString(R.string.noimages)+"，点击重试");
                        }
                    }
                }else{
                    if(images.isEmpty()){
                        errorView.showError(R.string.cover_noconn, getResources().getString(R.string.noimages)+"，点击重试");
                    }
                }
                // Runs whatever the outcome and ends the refresh or load-more state.
                imageList.reset();
            }
        });
    }

    /**
     * Returns the chosen URL under the path extra and closes the screen.
     */
    private void finishWithPath(String imgPath) {
        Intent intent=new Intent();
        intent.putExtra("path",imgPath);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_images);
        gson=new GsonBuilder().enableComplexMapKeySerialization().create();
        TextView headIcon=(TextView)findViewById(R.id.pi_title);
        headIcon.setTypeface(PedoUtils.getIconTypeface());
        headIcon.setText(R.string.ic_arrow_back);
        findViewById(R.id.tpw_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlineImagesActivity.this.finish();
            }
        });
        errorView=(WbError)findViewById(R.id.tpw_error);
        imageList=(XRecyclerView)findViewById(R.id.online_image_list);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        imageList.setLayoutManager(layoutManager);
        imageList.setHasFixedSize(true);
        imageAdapter=new OnlineImageAdapter(this, images);
        imageAdapter.setOnItemClickListener(new OnlineImageAdapter.ImageClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used directly as the index into images, with no offset.
                finishWithPath(images.get(position).getUrl());
            }
        });
        imageList.setAdapter(imageAdapter);
        imageList.setLoadingMoreEnabled(true);
        imageList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                images.clear();
                imageAdapter.notifyDataSetChanged();
                errorView.setVisibility(View.GONE);
                loadImages(1,0);
            }

            @Override
            public void onLoadMore() {
                loadImages(currentPage +1,1);
            }
        });
        if(images.size()==0) {
            // The first load uses append mode with the stored page, defaulting to 1, instead of
            // going through onRefresh. For example, online_pg=3 shows page 3 first, and load-more
            // then asks for the page after the one the server returned.
            loadImages(AppUtils.getIntPref("online_pg", 1),1);
        }
        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry goes through refresh, which clears the list and restarts from page 1 in
                // replace mode.
                imageList.refresh();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
