/*
 * Shows locally stored Media records, 15 per page ordered by status, and lets the user open
 * finished videos, start or restart downloads, and delete selected items in edit mode. The
 * fragment is an EventBus subscriber from onCreateView until onDestroy, reacting to download
 * error, completion and generic download events and to edit-mode toggles. While the view exists, a
 * ProgressUpdater runs every 3 s on a scheduler thread, compares each running download's .mp4 size
 * on disk with its stored downloadSize, and writes speeds into the map the adapter also receives.
 * medias and speeds are synchronized because the scheduler thread and the UI thread both use them.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.content;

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
import com.b.a.i;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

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
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.fragments.BaseFragment;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadListFragment extends BaseFragment {
    private XRecyclerView recyclerView;
    private MediaAdapter adapter;
    private WbError errorView;

    /**
     * Last page queried; load-more reads page + 1.
     */
    private int page = 1;
    /**
     * Read by ProgressUpdater on a scheduler thread and changed on the UI thread, hence the
     * synchronized wrapper.
     */
    private List<Media> medias = Collections.synchronizedList(new ArrayList<Media>());
    /**
     * Shut down in onDestroyView and replaced by scheduleProgressUpdates when the next view is
     * created.
     */
    private ScheduledExecutorService progressScheduler = Executors.newScheduledThreadPool(3);
    /**
     * Speed in KB/s per articleKey, filled by ProgressUpdater and removed when a download stalls,
     * fails or completes.
     */
    Map<String, Double> speeds = Collections.synchronizedMap(new ArrayMap<String, Double>());
    private View editPanel;
    private TextView selectAllButton;
    private TextView deleteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_list, container, false);
        // onCreateView can run again for a new view while unregistering happens only in onDestroy,
        // so the check avoids a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(view);
        scheduleProgressUpdates();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops polling once the view is gone; the next onCreateView schedules again.
        progressScheduler.shutdownNow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View rootView) {
        errorView = (WbError) rootView.findViewById(R.ViewIds.wbError);

        editPanel = rootView.findViewById(R.ViewIds.editPanel);


        selectAllButton = (TextView) rootView.findViewById(R.ViewIds.selectAllBtn);

        deleteButton = (TextView) rootView.findViewById(R.ViewIds.deleteBtn);

        selectAllButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label holds the select-all state.
                if(selectAllButton.getText().equals("全选")) {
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
            public void onClick(View v) {
                // For each selected key, the database row, if any, is deleted, and a record with
                // status 0 and a non-negative did is first passed to the manager's a(). The .mp4
                // in the media dir is deleted even when no row was found.
                Object[] articleKeys = adapter.getSelectedKeys();
                for(Object articleKey : articleKeys) {
                    Media media = new Select().from(Media.class).where("article_key=?", articleKey.toString()).executeSingle();
                    if (media != null) {
                        if(media.status == 0 && media.did >= 0) {
                            PedoApp.getInstance().getDownloadManager().a((int)media.did);
                        }
                        media.delete();
                    }

                    String path = PedoHelper.getMediaDir() + "/" + articleKey.toString() + ".mp4";
                    File file = new File(path);
                    if(file.exists()) {
                        file.delete();
                    }
                }

                // Posting EditModeEvent(false) also reaches this fragment's own handler, which
                // hides the edit panel and resets the button labels.
                adapter.setSelectionMode(false);
                EventBus.getDefault().post(new EditModeEvent(false));
                recyclerView.z();
            }
        }));

        recyclerView = (XRecyclerView) rootView.findViewById(R.ViewIds.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.b(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MediaAdapter(getContext(), medias, speeds);
        recyclerView.setAdapter(adapter);

        adapter.setOnMediaClickListener(new MediaAdapter.OnMediaClickListener() {
            @Override
            public void onMediaClick(View view, int position) //其中position是所点击的子项的位置
            {
                // In selection mode a click only refreshes the delete count.
                if(!adapter.isSelectionMode()) {
                    // Positions run one ahead of the list index.
                    Media media = medias.get(position - 1);
                    if (media.status == 1) {
                        // 完成的
                        String fileName = PedoHelper.getMediaDir() + "/" + media.articleKey + ".mp4";
                        File file = new File(fileName);

                        // A missing file marks the record failed (status -1, size 0) and saves it;
                        // the detail screen is still opened afterwards.
                        if (!file.exists()) {
                            PedometerUtils.showToast(getContext(), "找不到本地缓存", Toast.LENGTH_LONG);
                            media.status = -1;
                            media.downloadSize = 0;
                            media.save();
                            adapter.e();
                        }

                        Intent intent = new Intent();
                        intent.putExtra("article", media.toArticle());
                        intent.putExtra("local", true);
                        intent.setClass(getActivity(), ArticleDetailActivity.class);
                        startActivity(intent);
                    } else {
                        // For an unfinished record, a negative did goes straight to downloadMedia.
                        // Otherwise the manager's b(did) value decides: 8 or less passes did to
                        // a() and zeroes downloadSize, and anything higher, such as 64, calls
                        // downloadMedia.
                        if (media.did < 0) {
                            PedoApp.getInstance().downloadMedia(media);
                        } else {
                            i downloadManager = PedoApp.getInstance().getDownloadManager();
                            int fs = downloadManager.b((int) media.did);
                            if (fs <= 8) {
                                downloadManager.a((int) media.did);
                                media.downloadSize = 0;
                                media.save();
                            } else {
                                PedoApp.getInstance().downloadMedia(media);
                            }
                        }
                        adapter.e();
                    }
                } else {
                    updateDeleteButton();
                }
            }
        });

        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.b_2() {
            @Override
            public void a() {
                medias.clear();
                adapter.e();
                errorView.setVisibility(View.INVISIBLE);
                loadMedia(1, 0);
            }

            @Override
            public void b() {
                loadMedia(page + 1, 1);
            }
        });

        // Queries the database rather than medias, so it covers every unfinished record and not
        // just loaded pages; it runs on each initViews.
        List<Media> failedMedias = new Select().from(Media.class).where("status!=1")
                .execute();
        for (Media media : failedMedias) {
            // reset unfinished entries that the download manager reports with status 64
            i downloadManager = PedoApp.getInstance().getDownloadManager();
            if(downloadManager.b((int)media.did) == 64) {
                media.downloadSize = 0;
                media.status = -1;
                media.save();
            }
        }

        if (medias.size() == 0) {
            recyclerView.z();
        }
    }

    /**
     * Appends up to 15 rows starting at (pageNumber - 1) * 15, so page 3 reads rows 31 to 45. It
     * never clears; the refresh callback empties medias before asking for page 1.
     */
    private void loadMedia(final int pageNumber, final int mode) {
        List<Media> list = new Select().from(Media.class)
                .offset((pageNumber - 1) * 15)
                .limit(15)
                .orderBy("status asc")
                .execute();

        // page advances even when the query returns nothing.
        page = pageNumber;
        medias.addAll(list);
        adapter.e();

        // The check uses the total held, so the message shows only when no page has produced any
        // rows.
        if (medias.size() == 0) {
            errorView.showError(R.string.iconfont_article, "没有下载项");
        }
        recyclerView.A();
    }

    /**
     * downloadContext carries the articleKey. Only a record in the loaded pages is updated, in
     * memory with no save() here, and the toast appears only when it was found.
     */
    @Subscribe
    public void onMessageEvent(DownloadErrorEvent event) {
        Media media = findMedia((String)event.downloadContext);
        if (media != null) {
            media.status = -1;
            media.downloadSize = 0;
            speeds.remove(media.articleKey);
        }
        adapter.e();

        if (media != null) {
            PedometerUtils.showToast(getContext(), media.title + " 下载失败。", Toast.LENGTH_LONG);
        }
    }

    /**
     * Marks the loaded record finished and drops its speed, again without a save() here.
     */
    @Subscribe
    public void onMessageEvent(DownloadCompletedEvent event) {
        Media media = findMedia((String)(event.downloadContext));
        if (media != null) {
            media.status = 1;
            speeds.remove(media.articleKey);
        }

        adapter.e();
        if (media != null) {
            PedometerUtils.showToast(getContext(), media.title + " 下载完成。", Toast.LENGTH_LONG);
        }
    }

    @Subscribe
    public void onMessageEvent(DownloadEvent event) {
        // Any DownloadEvent calls z() and then e(), whatever the event holds.
        recyclerView.z();
        adapter.e();
    }

    /**
     * Linear search of loaded records by articleKey; a null key or no match returns null.
     */
    private Media findMedia(String uuid) {
        for (Media media : medias) {
            if (uuid != null && uuid.equals(media.articleKey)) {
                return media;
            }
        }
        return null;
    }

    private void scheduleProgressUpdates() {
        // The first run starts after 3 s, and each later run starts 3 s after the previous one ends,
        // so runs never overlap.
        if (progressScheduler.isShutdown()) {
            // shutdownNow in onDestroyView leaves an executor that rejects new tasks, so a
            // recreated view needs a new one.
            progressScheduler = Executors.newScheduledThreadPool(3);
        }
        progressScheduler.scheduleWithFixedDelay(new ProgressUpdater(this), 3, 3, TimeUnit.SECONDS);
    }

    @Subscribe
    public void onMessageEvent(EditModeEvent event) {
        // Leaving edit mode also restores the default button labels.
        editPanel.setVisibility(event.editMode ? View.VISIBLE : View.GONE);
        adapter.setSelectionMode(event.editMode);
        if(!event.editMode) {
            selectAllButton.setText("全选");
            deleteButton.setText("删除");
        }
    }

    /**
     * Shows the selected count, e.g. three selected keys give 删除（3）, and none gives plain 删除.
     */
    private void updateDeleteButton() {
        int count = adapter.getSelectedKeys().length;
        if(count > 0) {
            deleteButton.setText("删除（" + count + "）");
        } else {
            deleteButton.setText("删除");
        }
    }

    /**
     * Holds the fragment weakly so a scheduled task does not keep a destroyed fragment alive; once
     * it is collected each run returns at once.
     */
    static class ProgressUpdater implements Runnable {
        private long lastTime;
        private WeakReference<DownloadListFragment> fragmentRef;

        public ProgressUpdater(DownloadListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            // Set at construction so the first interval is about the 3 s start delay.
            lastTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            DownloadListFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            long currentTime = System.currentTimeMillis();
            // Milliseconds since the previous run: about 3000 plus the previous run's duration,
            // given the fixed 3 s delay.
            long interval = currentTime - lastTime;
            lastTime = System.currentTimeMillis();
            // Catching everything keeps one failing run from ending the schedule, since
            // scheduleWithFixedDelay stops repeating after a task throws.
            try {

                boolean needUpdate = false;
                for (int i = 0; i < fragment.medias.size(); i++) {
                    final Media media = fragment.medias.get(i);
                    // Only records with status 0 whose manager b(did) value is 8 are measured.
                    if (media.status == 0 && PedoApp.getInstance().getDownloadManager().b((int) media.did) == 8) {
                        String fileName = PedoHelper.getMediaDir() + "/" + media.articleKey + ".mp4";
                        File file = new File(fileName);
                        if (file.exists()) {
                            if (media.downloadSize != file.length()) {
                                // Bytes gained are divided by 1024 and by whole seconds, interval
                                // / 1000 being long division: 6144 bytes over 3000 ms gives 6144 /
                                // 1024 / 3 = 2.0 KB/s.
                                double speed = (file.length() - media.downloadSize) * 1.0 / 1024 / (interval / 1000);

                                fragment.speeds.put(media.articleKey, speed);
                                // Storing the new size makes the next run count only bytes added
                                // since this one.
                                media.downloadSize = file.length();
                                media.save();
                                needUpdate = true;
                            } else {
                                // An unchanged size clears the speed, and a redraw is needed only
                                // if a speed was present.
                                if(fragment.speeds.remove(media.articleKey) != null)
                                    needUpdate = true;
                            }
                        }
                    }
                }

                // e() is posted to the UI thread, and the weak reference is read again there since
                // the fragment may be gone by then.
                if (needUpdate) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentRef.get() != null)
                                fragmentRef.get().adapter.e();
                        }
                    });
                }
            } catch (Exception ex) {
            }
        }
    }
}
