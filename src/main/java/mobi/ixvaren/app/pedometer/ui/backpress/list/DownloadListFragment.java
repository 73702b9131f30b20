/*
 * Lists download records (Media rows) from the local database in pages of 15 and lets the user
 * open finished items, start or cancel downloads, or select and delete items in edit mode.
 * onCreateView registers with EventBus, wires the views and schedules a SpeedTask. Every 3 s that
 * task measures how much each active download's file has grown and stores KB/s in the speeds map
 * shared with the adapter. Download error and completion events update the matching row in memory,
 * and DownloadEvent reloads the list. EditModeEvent shows or hides the edit bar. The executor is
 * shut down in onDestroyView and EventBus is unregistered in onDestroy.
 */
package mobi.ixvaren.app.pedometer.ui.backpress.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbError;
import mobi.ixvaren.app.pedometer.events.DownloadCompletedEvent;
import mobi.ixvaren.app.pedometer.events.DownloadErrorEvent;
import mobi.ixvaren.app.pedometer.events.DownloadEvent;
import mobi.ixvaren.app.pedometer.events.EditModeEvent;
import mobi.ixvaren.app.pedometer.sqlite.Media;
import mobi.ixvaren.app.pedometer.ui.ArticleDetailActivity;
import mobi.ixvaren.app.pedometer.ui.adapters.MediaAdapter;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadListFragment extends BaseFragment {
    /**
     * Last page loaded, at 15 rows per page.
     */
    private int page = 1;
    /**
     * Shared with the adapter and read by SpeedTask on an executor thread.
     */
    private List<Media> medias = new ArrayList<>();//Media
    private MediaAdapter adapter;
    private XRecyclerView recyclerView;
    private WbError errorView;
    private View editBar;
    private TextView selectAllButton, deleteButton;

    /**
     * Every onCreateView schedules one SpeedTask on this pool; the pool is shut down with the view.
     */
    private ScheduledExecutorService speedExecutor = Executors.newScheduledThreadPool(3);
    /**
     * Keyed by articleKey; synchronized because SpeedTask writes it off the UI thread while event
     * handlers remove entries on the thread that delivers the events.
     */
    Map<String, Double> speeds = Collections.synchronizedMap(new ArrayMap<String, Double>());

    /**
     * Linear scan returning the first row whose articleKey equals key; a null key or no match
     * gives null.
     */
    private Media findMediaByKey(String key){
        for(Media media : medias){
            if(key != null && key.equals(media.articleKey))
                return media;
        }
        return null;
    }

    private void initViews(View root) {
        errorView = (WbError)root.findViewById(R.id.error);
        editBar = root.findViewById(R.id.edit_bar);
        selectAllButton = (TextView)root.findViewById(R.id.select_all_button);
        deleteButton = (TextView)root.findViewById(R.id.delete_button);

        selectAllButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label holds the select-all state; after either branch the delete
                // label shows the new selection count.
                if (selectAllButton.getText().equals("全选")) {
                    adapter.selectAll(true);
                    selectAllButton.setText("取消全选");
                } else {
                    adapter.selectAll(false);
                    selectAllButton.setText("全选");
                }

                updateDeleteButton();
            }
        }));

        deleteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For each selected key this deletes the database row (first cancelling its
                // download if status is 0 with an assigned id) and the key's .mp4 in the media
                // directory, even when no row exists.
                for (Object articleKey : adapter.getSelectedKeys()) {
                    Media media = new Select().from(Media.class).where("article_key=?", articleKey.toString()).executeSingle();
                    if (media != null) {
                        if (media.status == 0 && media.did>=0) { //下载中的则取消
                            PedoApp.getInstance().getDownloadManager().cancel((int)media.did);
                        }
                        media.delete();
                    }
                    String filePath = AppUtils.getMediaDir() + "/" + articleKey.toString() + ".mp4";
                    File localFile = new File(filePath);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                }
                // Leaves selection mode, and the posted event also reaches this fragment's own
                // handler, which hides the edit bar and resets the labels; the refresh then
                // reloads from the database.
                adapter.setSelectionMode(false);
                EventBus.getDefault().post(new EditModeEvent(false));
                recyclerView.refresh();
            }
        }));

        recyclerView = (XRecyclerView) root.findViewById(R.id.staggeredGridRecyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true); //RecyclerView的item布局尺寸已经确定
        adapter = new MediaAdapter(getContext(), medias, speeds);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In selection mode a click only updates the delete count.
                if (!adapter.isSelectionMode()) {
                    // Adapter positions are one ahead of list indexes, as with the article list.
                    Media media = medias.get(position - 1);
                    if (media.status==1) {
                        //判断是否有本地缓存
                        String filePath = AppUtils.getMediaDir() + "/"+ media.articleKey + ".mp4";
                        File localFile = new File(filePath);
                        // A missing file sets the row to status -1 and size 0 and saves it, so the
                        // next tap goes to the download branch instead.
                        if (!localFile.exists()) {
                            PedoUtils.showToast(getContext(), "找不到本地缓存", Toast.LENGTH_LONG);
                            media.status = -1;
                            media.downloadSize = 0;
                            media.save();
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("article", media.toArticle());
                        intent.putExtra("local", true);
                        intent.setClass(getActivity(), ArticleDetailActivity.class);

                        startActivity(intent);
                    } else {
                        //0尚未开始或暂停状态，可激活下载
                        if (media.did<0) { //从未开始过
                            PedoApp.getInstance().enqueueDownload(media);
                        } else {
                            ThinDownloadManager downloader = PedoApp.getInstance().getDownloadManager();
                            if (downloader.query((int)media.did) <= 8) {
                                downloader.cancel((int)media.did);//移除该下载任务
                                media.downloadSize = 0;
                                media.save();
                            } else {
                                PedoApp.getInstance().enqueueDownload(media);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                } else updateDeleteButton();
            }
        });

        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Append the page after the last one loaded.
                loadMedia(page+1, 1);
            }

            @Override
            public void onRefresh() {
                // Clears first because loadMedia always appends.
                medias.clear();
                adapter.notifyDataSetChanged();
                errorView.setVisibility(View.INVISIBLE);
                loadMedia(1, 0);
            }
        });

        // Unfinished rows whose id the manager reports as 1<<6 are reset to -1 with size 0 before
        // the first load reads them.
        List<Media> downloading = new Select().from(Media.class).where("status!=1").execute(); //下载中
        for (Media media : downloading) {
            if (PedoApp.getInstance().getDownloadManager().query((int)media.did)==1<<6) {
                media.downloadSize = 0;
                media.status = -1;
                media.save();
            }
        }

        // Loads only when empty, so a recreated view over a kept list does not reload.
        if (medias.size() == 0) { //刷新
            recyclerView.refresh();
        }
    }

    /**
     * 获取下载列表
     * @param pageNumber
     */
    private void loadMedia(final int pageNumber, final int loadMore) {
        // Pages are ordered by status ascending; for example, page 3 skips 30 rows and takes rows
        // 31 to 45.
        List<Media> downloads = new Select().from(Media.class).offset((pageNumber-1)*15).limit(15).orderBy("status asc").execute();
        page = pageNumber;
        medias.addAll(downloads);
        adapter.notifyDataSetChanged();
        // Shows the empty message only when nothing at all is loaded, not when a later page comes
        // back empty.
        if (medias.size() == 0) {
            errorView.showError(R.string.empty, "没有下载项");
        }
        // Ends the refresh or load-more indicator.
        recyclerView.reset();
    }

    private void startSpeedUpdates() {
        // The first run starts after 3 s, then each run starts 3 s after the last one ends.
        if (speedExecutor.isShutdown()) {
            speedExecutor = Executors.newScheduledThreadPool(3);
        }
        speedExecutor.scheduleWithFixedDelay(new SpeedTask(this), 3, 3, TimeUnit.SECONDS);
    }

    /**
     * Static and holding only a weak reference, so the pool's queued task does not keep a
     * destroyed fragment alive.
     */
    static class SpeedTask implements Runnable {
        private WeakReference<DownloadListFragment> ownerRef;
        private long lastTime;

        public SpeedTask(DownloadListFragment owner) {
            this.ownerRef = new WeakReference<DownloadListFragment>(owner);
            lastTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            DownloadListFragment owner = ownerRef.get();
            if (owner==null) return;
            // Time since the previous run (or since construction), about 3000 ms; it feeds the
            // speed division below.
            long interval = System.currentTimeMillis() - lastTime;
            lastTime = System.currentTimeMillis();
            boolean needUpdate = false;
            try {
                for (int index = 0; index < owner.medias.size(); index++) {
                    Media media = owner.medias.get(index);
                    // Only rows with status 0 whose manager status is 1<<3 and whose file exists
                    // are measured.
                    if (media.status!=0) continue; //跳过非下载状态
                    ThinDownloadManager downloader = PedoApp.getInstance().getDownloadManager();
                    if (downloader.query((int)media.did)!=1<<3) continue;

                    String filePath = AppUtils.getMediaDir() + "/" + media.articleKey + ".mp4";
                    File localFile = new File(filePath);
                    if (!localFile.exists()) continue;
                    // With no growth since the last run the speed entry is removed, and a redraw
                    // is needed only if one was there.
                    if (media.downloadSize==localFile.length()) { //无新增数据，删除速度信息
                        if (owner.speeds.remove(media.articleKey)!=null)
                            needUpdate = true;
                        continue;
                    }

                    // Bytes gained since the saved baseline, in KB; Math.max below keeps the
                    // divisor from being zero.
                    double downloadBytes = (localFile.length()-media.downloadSize)*1.0/1024.0;//KB
                    // interval/1000.0 is fractional seconds. For 3050 ms it gives 3.05, so 307200
                    // new bytes (300 KB) give about 98 KB/s.
                    double downloadSpeed = downloadBytes/(Math.max(interval, 1)/1000.0);
                    owner.speeds.put(media.articleKey, downloadSpeed);

                    //save
                    media.downloadSize = localFile.length();
                    media.save();

                    needUpdate = true;
                }
                // At most one redraw per run, posted to the UI thread.
                if (needUpdate) {
                    // UI thread.
                    owner.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the fragment can be collected
                            // between the post and the run.
                            if (ownerRef.get()!=null)
                                ownerRef.get().adapter.notifyDataSetChanged();
                        }
                    });
                }
            } catch(Exception ignored){
            }
        }
    }

    private void updateDeleteButton() {
        // For example, 3 selected items give "删除（3）" and none give "删除".
        int count = adapter.getSelectedKeys().length;
        if (count > 0) {
            deleteButton.setText("删除（"+count+"）");
        } else {
            deleteButton.setText("删除");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_in_page, container, false);
        // The guard is needed because onCreateView can run again for the same fragment while it is
        // still registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initViews(root);
        startSpeedUpdates();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupts the running SpeedTask and cancels later runs; startSpeedUpdates makes a new
        // pool for the next view.
        speedExecutor.shutdownNow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration outlives the view, so events keep arriving until here.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(DownloadErrorEvent event) {
        //刷新
        Media media = findMediaByKey((String)event.downloadContext);
        if(media!=null) {
            // Status and size change only in memory here; they are not saved.
            media.status = -1;
            media.downloadSize = 0;
            speeds.remove(media.articleKey);
        }
        adapter.notifyDataSetChanged();
        if (media != null) {
            PedoUtils.showToast(getContext(), media.title+" 下载失败。", Toast.LENGTH_LONG);
        }
    }

    @Subscribe
    public void onMessageEvent(DownloadCompletedEvent event) {
        //刷新
        Media media = findMediaByKey((String)event.downloadContext);
        if(media!=null) {
            // Only the in-memory row is marked finished here.
            media.status = 1;
            speeds.remove(media.articleKey);
        }
        adapter.notifyDataSetChanged();
        if (media != null) {
            PedoUtils.showToast(getContext(), media.title+" 下载完成。", Toast.LENGTH_LONG);
        }
    }

    @Subscribe
    public void onMessageEvent(DownloadEvent event) {
        //刷新
        recyclerView.refresh();
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onMessageEvent(EditModeEvent event) {
        //show/hide
        editBar.setVisibility(event.editMode ? View.VISIBLE : View.GONE);
        adapter.setSelectionMode(event.editMode);

        if (!event.editMode) {
            selectAllButton.setText("全选");
            deleteButton.setText("删除");
        }
    }
}
