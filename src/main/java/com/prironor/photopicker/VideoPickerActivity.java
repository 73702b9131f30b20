/*
 * Lets the user pick videos from the device or record a new one with the camera, and returns the
 * chosen paths under "picker_result". A clicked video plays in a looping preview. onCreate reads
 * the Intent options, binds the views, then asks for storage access. Once that is granted,
 * loadTask builds the folder map off the main thread, and onVideosLoaded fills the grid with the
 * all-videos folder and wires the clicks. The folder list is inflated on first open. It shares
 * currentFolder and photoList with the grid, so switching folders refills photoList in place and
 * reattaches the adapter. Camera output goes to cameraImageFile, whose path survives activity
 * recreation through the saved state.
 */
package com.prironor.photopicker;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.prironor.photopicker.adapter.FolderAdapter;
import com.prironor.photopicker.adapter.VideoGridAdapter;
import com.prironor.photopicker.model.PhotoFolder;
import com.prironor.photopicker.model.VideoItem;
import com.prironor.photopicker.util.FolderLoader;
import com.prironor.photopicker.util.Logger;
import com.prironor.photopicker.util.PickerUtils;
import com.prironor.photopicker.widgets.CustVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description: 视频选择
 */
public class VideoPickerActivity extends CameraActivity implements VideoGridAdapter.SelectionChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener {

    /**
     * Temp file the camera writes into. It stays null until openCamera finds an app that handles
     * video capture.
     */
    private File cameraImageFile;

    /**
     * Read from a string resource in onCreate. It is the folderMap key of the default folder and
     * the only folder in which the camera tile can appear.
     */
    private String allFolderName;

    private SweetAlertDialog loadingDialog;
    private RecyclerView photoGridView;

    private TextView photoNumText;
    private TextView folderNameText;
    private ListView folderListView;
    private CustVideoView videoView;

    /**
     * Both come from the Intent. A selectMode of 0 makes selectVideo and a camera result replace
     * the single selected path instead of adding to it.
     */
    private boolean showCamera = false;
    private int selectMode = 0;
    /**
     * Defaults to 9 when the Intent has no "max_num". It is passed to the adapter and shown in the
     * commit label.
     */
    private int maxNum;
    /**
     * Backing list for the grid. It is cleared and refilled in place whenever the shown folder
     * changes.
     */
    private List<VideoItem> photoList = new ArrayList<>();
    /**
     * Assigned on the background thread in doInBackground and read only from onPostExecute onward.
     * Its keys are strings, one of which must be allFolderName.
     */
    private Map<String, PhotoFolder<VideoItem>> folderMap;
    private PhotoFolder<VideoItem> currentFolder;
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private Button commitButton;
    private VideoGridAdapter photoAdapter;
    /**
     * folderOpen tracks whether the list is currently slid in. folderInflated makes sure the
     * ViewStub is inflated and the animators are built only once.
     */
    boolean folderOpen = false;
    boolean folderInflated = false;
    /**
     * Shows a non-cancelable loading dialog on the main thread, builds folderMap in the
     * background, then builds the grid back on the main thread.
     */
    private AsyncTask loadTask = new AsyncTask() {
        @Override
        protected void onPreExecute() {
            loadingDialog = new SweetAlertDialog(VideoPickerActivity.this, 5);
            loadingDialog.setTitleText(getString(R.string.str_loading));
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A background-thread write. folderMap is not read until onPostExecute runs on the
            // main thread.
            folderMap = FolderLoader.getVideoFolders(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            onVideosLoaded();
        }
    };

    /**
     * Runs on the main thread after loading. It selects the all-videos folder by default and
     * builds the grid adapter over photoList.
     */
    private void onVideosLoaded() {
        loadingDialog.dismiss();
        // Requires folderMap to contain allFolderName. The same folder also becomes currentFolder
        // so later resets refill from it.
        photoList.addAll(folderMap.get(allFolderName).getItems());
        currentFolder = folderMap.get(allFolderName);
        photoNumText.setText(PickerUtils.formatResourceString(getApplicationContext(), R.string.video_num, photoList.size()));
        photoAdapter = new VideoGridAdapter(getApplicationContext(), photoList);
        // The grid shows four columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        photoGridView.setLayoutManager(layoutManager);
        photoAdapter.setShowCamera(showCamera);
        photoAdapter.setSelectMode(selectMode);
        photoAdapter.setMaxNum(maxNum);
        photoAdapter.setSelectionChangeListener(this);
        photoGridView.setAdapter(photoAdapter);

        Set<String> keys = folderMap.keySet();
        final List<PhotoFolder<VideoItem>> folders = new ArrayList<>();
        // Puts the all-videos folder at index 0 and marks it selected. The other folders follow in
        // the map's iteration order.
        for (String key : keys) {
            if (allFolderName.equals(key)) {
                PhotoFolder<VideoItem> folder = folderMap.get(key);
                folder.setSelected(true);
                folders.add(0, folder);
            } else
                folders.add(folderMap.get(key));
        }
        folderNameText.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                showFolderList(folders);
                // Refills photoList from currentFolder each time the list is opened.
                resetVideoList();
            }
        });
        photoNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderList(folders);
                resetVideoList();
            }
        });
        photoAdapter.setOnItemClickListener(new VideoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // When the camera tile is shown it takes position 0, so a click there asks for
                // camera access instead of selecting a video.
                if (photoAdapter.isShowCamera() && position == 0) {
                    requestCameraPermission();
                } else {
                    selectVideo(photoAdapter.getItem(position));
                    // The old index is read before it is overwritten so both cells are redrawn.
                    // For example, moving from 3 to 5 refreshes 3, which loses its highlight, and
                    // 5, which gains it.
                    int index = photoAdapter.getSelectedIndex();
                    photoAdapter.setSelectedIndex(position);
                    photoAdapter.refreshItem(index);
                    photoAdapter.refreshItem(position);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the output path saved in onSaveInstanceState, so a result that arrives after
        // the activity is recreated can still find the recorded file.
        if (savedInstanceState != null && savedInstanceState.getString("camera_image_file") != null) {
            cameraImageFile = new File(savedInstanceState.getString("camera_image_file"));
        }
        setContentView(R.layout.activity_video_picker);
        allFolderName = getString(R.string.str_all_video);
        initIntentParams();
        initViews();
        // Returns before the storage request, so loadMedia is not called and the grid stays empty.
        if (!PickerUtils.hasSdCard()) {
            Toast.makeText(this, "No SD card!", Toast.LENGTH_SHORT).show();
            return;
        }
        requestStoragePermissions();
    }

    /**
     * 初始化获取Intent传入的值
     */
    private void initIntentParams() {
        // Each extra falls back to a default when it is absent: no camera tile, mode 0, and 9
        // items.
        showCamera = getIntent().getBooleanExtra("is_show_camera", false);
        selectMode = getIntent().getIntExtra("select_mode", 0);
        maxNum = getIntent().getIntExtra("max_num", 9);
        getIntent().getStringExtra("work_dir");
        // This runs after setContentView, which the findViewById call here depends on.
        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setVisibility(View.VISIBLE);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the adapter's selected paths to selectedPaths and then returns the whole
                // list.
                selectedPaths.addAll(photoAdapter.getSelectedPaths());
                returnSelection();
            }
        });
    }


    private void initViews() {
        videoView = (CustVideoView) findViewById(R.id.custVideoView);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        photoGridView = (RecyclerView) findViewById(R.id.photo_gridview);
        photoNumText = (TextView) findViewById(R.id.photo_num);
        folderNameText = (TextView) findViewById(R.id.floder_name);
        // Consumes every touch on the bottom bar so touches do not fall through to the views
        // beneath it.
        findViewById(R.id.bottom_tab_bar).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) (findViewById(R.id.title))).setText(getString(R.string.str_video));
        folderNameText.setText(R.string.str_all_video);
        // At this point currentFolder and photoAdapter are still null, so the list is emptied and
        // the grid gets no adapter until onVideosLoaded runs.
        resetVideoList();
    }


    /**
     * 返回选择结果
     */
    private void returnSelection() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("picker_result", selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 点击视频的所作操作
     *
     * @param videoPath 点击视频
     */
    private void selectVideo(VideoItem videoPath) {
        Logger.log("VideoPickerActivity", "selectPhoto");
        if (videoPath == null) {
            return;
        }
        String path = videoPath.getPath();
        // Mode 0 keeps just the clicked path and enables commit without going through the
        // adapter's selection.
        if (selectMode == 0) {
            selectedPaths.clear();
            selectedPaths.add(path);
            commitButton.setEnabled(true);
        }
        // Loads the video into the preview. onPrepared starts playback once the player is ready.
        videoView.setVideoPath(path);
    }

    /**
     * 重置现在视频列表
     */
    private void resetVideoList() {
        // With no currentFolder, the list is left empty.
        photoList.clear();
        if (currentFolder != null) {
            photoList.addAll(currentFolder.getItems());
        }
        photoGridView.setAdapter(photoAdapter);
    }

    /**
     * 切换视频目录的显示或隐藏
     */
    private void toggleFolderList() {
        // The flag flips as the animation starts, not when it finishes.
        if (folderOpen) {
            hideAnimator.start();
            folderOpen = false;
        } else {
            showAnimator.start();
            folderOpen = true;
        }
    }

    /**
     * 显示视频目录
     *
     * @param folders 目录信息
     */
    private void showFolderList(final List<PhotoFolder<VideoItem>> folders) {
        // The stub can be inflated only once, so later calls skip straight to toggling.
        if (!folderInflated) {
            ViewStub folderStub = (ViewStub) findViewById(R.id.floder_stub);
            folderStub.inflate();
            View dim = findViewById(R.id.dim_layout);
            folderListView = (ListView) findViewById(R.id.listview_floder);
            final FolderAdapter adapter = new FolderAdapter<VideoItem>(this, folders);
            folderListView.setAdapter(adapter);
            folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears every flag first so that exactly one folder is marked as selected.
                    for (PhotoFolder folder : folders) {
                        folder.setSelected(false);
                    }
                    PhotoFolder folder = folders.get(position);
                    folder.setSelected(true);
                    currentFolder = folder;
                    adapter.notifyDataSetChanged();
                    photoList.clear();
                    photoList.addAll(folder.getItems());
                    // The camera tile appears only in the all-videos folder, and there only when
                    // the Intent asked for it.
                    if (allFolderName.equals(folder.getName())) {
                        photoAdapter.setShowCamera(showCamera);
                    } else {
                        photoAdapter.setShowCamera(false);
                    }
                    // Reattaching the adapter makes the grid redraw with the refilled list and the
                    // new camera setting.
                    photoGridView.setAdapter(photoAdapter);
                    photoNumText.setText(PickerUtils.formatResourceString(getApplicationContext(), R.string.video_num, photoList.size()));
                    folderNameText.setText(folder.getName());
                    toggleFolderList();
                }
            });
            // A touch on the dim mask closes an open list and consumes the touch. When the list is
            // closed, it returns false so the touch passes through.
            dim.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (folderOpen) {
                        toggleFolderList();
                        return true;
                    }
                    return false;
                }
            });
            // The animators need the inflated mask and list, so they are built here, once.
            initAnimators(dim, folderListView);
            folderInflated = true;
        }
        toggleFolderList();
    }

    @Override
    public void onVideoClick() {
        Logger.log("VideoPickerActivity", "onVideoClick");
        List<String> videos = photoAdapter.getSelectedPaths();
        // A null or empty selection disables commit and restores the plain label. Otherwise the
        // label shows the count, such as 2 against maxNum 9.
        if (videos != null && videos.size() > 0) {
            commitButton.setEnabled(true);
            commitButton.setText(PickerUtils.formatResourceString(getApplicationContext(), R.string.commit_num, videos.size(), maxNum));
        } else {
            commitButton.setEnabled(false);
            commitButton.setText(R.string.commit);
        }
    }

    @Override
    public void loadMedia() {
        // loadTask is one AsyncTask instance, and Android lets each instance execute only once.
        loadTask.execute();
    }

    @Override
    public void openCamera() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        // Avoids ActivityNotFoundException when no app handles video capture.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The temp file's name is rewritten in its directory. A name like IMG_x.jpg becomes
            // VID_x.mp4, and a name without those parts keeps them unchanged.
            File tmp = PickerUtils.createTmpFile(getApplicationContext());
            cameraImageFile = new File(tmp.getParentFile(), tmp.getName().replace("IMG_", "VID_").replace(".jpg", ".mp4"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
            // Request code 1 is matched in onActivityResult.
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a path that has been set is saved, so onCreate sees no key otherwise.
        if (cameraImageFile != null) {
            outState.putString("camera_image_file", cameraImageFile.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (cameraImageFile != null) {
                    // Asks the media scanner to index the new file so it appears in media queries.
                    sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + cameraImageFile.getAbsolutePath())));
                    // The recorded path replaces the selection in mode 0 and is appended
                    // otherwise. It is returned right away without passing through the grid.
                    if (selectMode == 0) selectedPaths.clear();
                    selectedPaths.add(cameraImageFile.getAbsolutePath());
                    returnSelection();
                }
            } else {
                // On cancel or failure, any file left at the output path is deleted.
                if (cameraImageFile != null && cameraImageFile.exists()) {
                    cameraImageFile.delete();// 删除文件
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Seeking back to 0 and restarting makes the preview loop.
        videoView.seekTo(0);
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are cleared before release, and any Throwable from either call is ignored so
        // teardown continues.
        try {
            videoView.clearListeners();
            videoView.release();
        } catch (Throwable e) {

        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The seek listener is attached only once a video is prepared.
        videoView.setOnSeekCompleteListener(this);
        videoView.start();
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Restarts after a seek only when the view reports that it is already playing.
        if (videoView.isPlaying()) {
            videoView.start();
        }
    }
}
