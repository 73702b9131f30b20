/*
 * Shows notifications in a pull-to-refresh, load-more list fetched page by page from a remote
 * endpoint. loadNotifies posts the device uuid and a stored open_id, then parses the reply into
 * NotifyResult. Mode 0 (refresh) replaces the list and mode 1 (load more) appends to it; either
 * way the list's loading state is reset afterwards. notifyBeans is shared with NotifyAdapter, so
 * it is changed in place and the adapter is notified after each change. Tapping an item opens a
 * comment, skin or travel page, chosen by the item's target type.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.image.BitmapLruCache;
import mobi.ixvaren.app.pedometer.beans.NotifyBean;
import mobi.ixvaren.app.pedometer.beans.NotifyResult;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.events.NotifyEvent;
import mobi.ixvaren.app.pedometer.ui.adapters.NotifyAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

import org.greenrobot.eventbus.EventBus;

public class NotifyActivity extends BaseModeActivity {
    private List<NotifyBean> notifyBeans=new ArrayList<>();
    private NotifyAdapter notifyAdapter;
    private Gson gson;
    private WbError errorView;
    private XRecyclerView notifyList;
    /**
     * The last page that loaded successfully. Load-more asks for currentPage + 1.
     */
    private int currentPage=1;

    private void loadNotifies(final int pageIndex, final int mode) {
        Map<String, String> posts = new ArrayMap<>();
        posts.put("uuid", DeviceIdentifier.getInstance(this).getId().toString());
        // open_id falls back to notlogon when no value is stored under the preference key.
        posts.put("open_id", AppUtils.getStringPref("qq_open_id", "notlogon"));
        // The page index is joined on as a final path segment with File.separator. For example,
        // page 3 ends the path in notify/3.
        PedoUtils.postRequest(this, "http://api.stepcounter.example:10080/wb/notify" + File.separator + pageIndex, posts, null,new ProgressListener(){
            @Override
            public void onProgress(int progress, String content) {
                try {
                    // A progress of 1 means success, with the response body in content. Any other
                    // value is handled as a failure.
                    if(progress==1){
                        // currentPage moves only on success, so a failed load-more asks for the
                        // same page again next time.
                        currentPage=pageIndex;
                        NotifyResult result=gson.fromJson(content,new TypeToken<NotifyResult>() {}.getType());
                        if (mode==0){
                            notifyBeans.clear();
                            notifyBeans.addAll(result.getMsgs());
                            notifyAdapter.notifyDataSetChanged();
                            // After each successful refresh, a NotifyEvent built with FROM_NOTIFY
                            // and 0 is posted on the default EventBus.
                            EventBus.getDefault().post(new NotifyEvent(NotifyEvent.FROM_NOTIFY,0));
                            // An empty first page shows the no-notification cover instead of the
                            // list.
                            if(notifyBeans.size()==0){
                                errorView.showErrorRes(R.string.cover_nonotify,R.string.void_notify);
                            }else{
                                errorView.setVisibility(View.INVISIBLE);
                            }
                        }else{
                            notifyBeans.addAll(result.getMsgs());
                            notifyAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // When a later page fails, the loaded items stay and nothing is shown.
                        // Only a failed first page shows the retry cover.
                        if(pageIndex==1){
                            errorView.showError(R.string.cover_noconn,getResources().getString(R.string.nonotify)+"，点击重试");
                        }
                    }
                } catch (Exception e) {
                    errorView.showError(R.string.cover_noconn,getResources().getString(R.string.nonotify)+"，点击重试");
                }
                // Runs on every path through the callback and ends the refresh or load-more state.
                notifyList.reset();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        gson=new GsonBuilder().enableComplexMapKeySerialization().create();
        errorView=(WbError)findViewById(R.id.tpw_error);
        TextView header=(TextView)findViewById(R.id.pi_title);
        header.setTypeface(PedoUtils.getIconTypeface());
        header.setText(getString(R.string.ic_arrow_back));
        View.OnClickListener backClick=new View.OnClickListener() {
            public void onClick(View view) {
                NotifyActivity.this.finish();
            }
        };
        findViewById(R.id.logo).setOnClickListener(new ScaleClickListener(backClick));
        notifyList=(XRecyclerView)findViewById(R.id.notify_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notifyList.setLayoutManager(layoutManager);
        notifyList.setHasFixedSize(true);
        notifyAdapter=new NotifyAdapter(this,notifyBeans);
        notifyList.setAdapter(notifyAdapter);
        notifyList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                errorView.setVisibility(View.GONE);
                // The list is cleared before the request, so old items disappear even if the
                // reload then fails.
                notifyBeans.clear();
                notifyAdapter.notifyDataSetChanged();
                loadNotifies(1,0);
            }

            @Override
            public void onLoadMore() {
                loadNotifies(currentPage+1,1);
            }
        });
        errorView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // refresh() is used to start onRefresh, so retries go through loadNotifies(1,0)
                // just like the first load.
                notifyList.refresh();
                errorView.setVisibility(View.INVISIBLE);
            }
        }));
        notifyAdapter.setOnItemClickListener(new NotifyAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is shifted down by one to index notifyBeans, so position 1
                // maps to the first item.
                NotifyBean notify=notifyBeans.get(position-1);
                // the target type decides which page is opened
                switch (notify.getTargetBean().getTargetType()){
                    // Target types outside 0 to 4 fall through the switch and do nothing.
                    case 0:
                        PedoUtils.openTravelComment(NotifyActivity.this,notify.getTargetBean().getCommentId());
                        break;
                    case 1:
                        PedoUtils.openThemeComment(NotifyActivity.this, notify.getTargetBean().getCommentId());
                        break;
                    case 2:
                        PedoUtils.openSkinPreview(NotifyActivity.this, notify.getTargetBean().getThemePkg());
                        break;
                    case 3:
                        PedoUtils.openTravelDetail(NotifyActivity.this, notify.getTargetBean().getTravelId());
                        break;
                    case 4:
                        PedoUtils.fetchSkinDetail(NotifyActivity.this, notify.getTargetBean().getThemePkg());
                        break;
                }
            }
        });
        // notifyBeans starts empty on each new instance, so creation always begins with a refresh
        // of page 1.
        if (notifyBeans.size()==0) {
            notifyList.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shared bitmap and ActiveAndroid caches are emptied when this screen is destroyed.
        BitmapLruCache.getInstance().clearCache();
        ActiveAndroid.clearCache();
    }
}
