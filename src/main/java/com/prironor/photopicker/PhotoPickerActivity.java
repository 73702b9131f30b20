/*
 * Lets the user pick pictures from device storage, browsing them by folder, and hands the chosen
 * paths back to the caller. loadMedia starts loadTask, which fills folderMap on a background
 * thread. onPhotosLoaded then shows the all-photos folder in a four-column grid and builds the
 * folder list, which showFolderList inflates on first use and slides in and out. Picking a folder
 * refills photoList in place and reattaches the same adapter. In single mode the activity tracks
 * the one tapped path itself, while in multiple mode the adapter keeps the checked paths and
 * commit copies them. A camera shot ends the activity at once with its path.
 */
package com.prironor.photopicker;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.prironor.photopicker.adapter.PhotoGridAdapter;
import com.prironor.photopicker.model.PhotoFolder;
import com.prironor.photopicker.model.PhotoItem;
import com.prironor.photopicker.util.FolderLoader;
import com.prironor.photopicker.util.Logger;
import com.prironor.photopicker.util.PickerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description: 图片选择. The image twin of VideoPickerActivity.
 * Extras in: is_show_camera (boolean, a camera tile first in the all-photos folder), select_mode
 * (int, 0 single, 1 multiple), max_num (int), filter (String[] of MIME types to list, all
 * pictures when absent). Result: the chosen paths under picker_result.
 */
public class PhotoPickerActivity extends CameraActivity implements PhotoGridAdapter.SelectionChangeListener {

    /**
     * Temp file the camera writes into. It stays null until openCamera finds an app that handles
     * image capture.
     */
    private File cameraImageFile;

    /**
     * Name and map key of the folder of all photos. It comes from the same string resource
     * FolderLoader uses as that folder's key, so folderMap.get(allFolderName) finds it.
     */
    private String allFolderName;

    private SweetAlertDialog loadingDialog;
    private RecyclerView photoGridView;

    private TextView photoNumText;
    private TextView folderNameText;
    private ListView folderListView;

    private boolean showCamera = false;
    /**
     * Mode 0 is single selection: each tap replaces the one selected path.
     */
    private int selectMode = 0;
    private int maxNum;
    private String[] mimeFilter;
    /**
     * The list the grid adapter holds by reference. Switching folders clears and refills this same
     * list instead of replacing it, or the adapter would keep showing the old items.
     */
    private List<PhotoItem> photoList = new ArrayList<>();
    /**
     * Null until loadTask fills it in the background; the main thread reads it only after that
     * finishes.
     */
    private Map<String, PhotoFolder<PhotoItem>> folderMap;
    private PhotoFolder<PhotoItem> currentFolder;
    /**
     * Paths returned under picker_result. Single mode fills it on each tap, commit appends the
     * adapter's checked paths, and onActivityResult adds a camera shot.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private Button commitButton;
    private PhotoGridAdapter photoAdapter;
    /**
     * Whether the folder list is shown; toggleFolderList flips it together with the animation it
     * starts.
     */
    boolean folderOpen = false;
    /**
     * Set once the folder ViewStub has been inflated, since a stub can be inflated only once.
     */
    boolean folderInflated = false;
    /**
     * An AsyncTask instance can be executed only once, so loadMedia must run at most once per
     * activity; a second execute throws IllegalStateException.
     */
    private AsyncTask loadTask = new AsyncTask() {
        @Override
        protected void onPreExecute() {
            loadingDialog = new SweetAlertDialog(PhotoPickerActivity.this, 5);
            loadingDialog.setTitleText(getString(R.string.str_loading));
            loadingDialog.show();
            // Not cancelable, so the dialog stays until onPhotosLoaded dismisses it.
            loadingDialog.setCancelable(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; onPhotosLoaded reads the map it assigns on the main thread
            // after this returns.
            folderMap = FolderLoader.getPhotoFolders(getApplicationContext(), mimeFilter);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            onPhotosLoaded();
        }
    };

    /**
     * Builds the grid and folder list after loading; the all-photos folder comes first.
     */
    private void onPhotosLoaded() {
        loadingDialog.dismiss();
        // FolderLoader always adds the all-photos folder, even when no picture was found, so this
        // lookup finds it and the grid may simply be empty.
        photoList.addAll(folderMap.get(allFolderName).getItems());
        currentFolder = folderMap.get(allFolderName);
        photoNumText.setText(PickerUtils.formatResourceString(getApplicationContext(), R.string.photo_count, photoList.size()));
        photoAdapter = new PhotoGridAdapter(getApplicationContext(), photoList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        photoGridView.setLayoutManager(layoutManager);
        photoAdapter.setShowCamera(showCamera);
        photoAdapter.setSelectMode(selectMode);
        photoAdapter.setMaxNum(maxNum);
        photoAdapter.setSelectionChangeListener(this);
        photoGridView.setAdapter(photoAdapter);

        // Builds the folder list with the all-photos folder first and marked as shown. The other
        // folders follow in map order, which FolderLoader sets by each folder's newest picture.
        Set<String> keys = folderMap.keySet();
        final List<PhotoFolder<PhotoItem>> folders = new ArrayList<>();
        for (String key : keys) {
            if (allFolderName.equals(key)) {
                PhotoFolder<PhotoItem> folder = folderMap.get(key);
                folder.setSelected(true);
                folders.add(0, folder);
            } else
                folders.add(folderMap.get(key));
        }
        // The folder name and the count both open the same folder list.
        folderNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderList(folders);
            }
        });
        photoNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderList(folders);
            }
        });
        photoAdapter.setOnItemClickListener(new PhotoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // When the camera tile is shown, position 0 is the camera, not a photo.
                if (photoAdapter.isShowCamera() && position == 0) {
                    requestCameraPermission();
                } else {
                    // In multiple mode the adapter has already checked or unchecked the item
                    // before this listener runs, and selectPhoto adds nothing there.
                    selectPhoto(photoAdapter.getItem(position));
                    // Moves the mark: the old index is redrawn to clear it and the tapped position
                    // to draw it. With the mark on 3 and a tap on 5, cells 3 and 5 are refreshed;
                    // on the first tap the old index is -1, which refreshItem ignores.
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
        // Restores the camera's output path saved in onSaveInstanceState, so a camera result that
        // arrives after the activity was recreated still finds the file.
        if (savedInstanceState != null && savedInstanceState.getString("camera_image_file") != null) {
            cameraImageFile = new File(savedInstanceState.getString("camera_image_file"));
        }
        setContentView(R.layout.activity_photo_picker);
        allFolderName = getString(R.string.str_all_photo);
        // initIntentParams looks up the commit button, so it must come after setContentView.
        initIntentParams();
        initViews();
        // Without mounted external storage nothing is loaded and no permission is requested, so
        // the grid stays empty.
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
        showCamera = getIntent().getBooleanExtra("is_show_camera", false);
        selectMode = getIntent().getIntExtra("select_mode", 0);
        // Defaults to 9 when the caller gives no limit.
        maxNum = getIntent().getIntExtra("max_num", 9);
        // Null when the extra is absent, which FolderLoader treats as every picture.
        mimeFilter = getIntent().getStringArrayExtra("filter");
        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setVisibility(View.VISIBLE);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photoAdapter is null until loading finishes. In single mode the adapter's
                // checked list is empty, because only multiple mode checks items there, so the
                // path chosen by selectPhoto is kept.
                if (photoAdapter != null) {
                    selectedPaths.addAll(photoAdapter.getSelectedPaths());
                }
                returnSelection();
            }
        });
    }

    private void initViews() {
        photoGridView = (RecyclerView) findViewById(R.id.photo_gridview);
        photoNumText = (TextView) findViewById(R.id.photo_num);
        folderNameText = (TextView) findViewById(R.id.floder_name);
        // Consumes every touch so none reach the views beneath the bar.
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
        ((TextView) (findViewById(R.id.title))).setText(getString(R.string.str_photo));
        folderNameText.setText(R.string.str_all_photo);
    }

    /**
     * 返回选择结果
     */
    private void returnSelection() {
        Intent intent = new Intent();
        // Ends the activity with RESULT_OK and the collected paths, which can be empty.
        intent.putStringArrayListExtra("picker_result", selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 点击图片的所作操作: single mode keeps exactly this path and enables commit.
     */
    private void selectPhoto(PhotoItem photo) {
        Logger.log("PhotoPickerActivity", "selectPhoto");
        // photo is null when the position has no item, such as a position outside the list.
        if (photo == null) {
            return;
        }
        // The adapter keeps its own checked list in multiple mode, so this method tracks only
        // single mode.
        if (selectMode == 0) {
            selectedPaths.clear();
            selectedPaths.add(photo.getPath());
            commitButton.setEnabled(true);
        }
    }

    /**
     * 切换图片目录的显示或隐藏
     */
    private void toggleFolderList() {
        // Reached only from showFolderList and the handlers it installs, all after initAnimators
        // has run, so both animators exist.
        if (folderOpen) {
            hideAnimator.start();
            folderOpen = false;
        } else {
            showAnimator.start();
            folderOpen = true;
        }
    }

    /**
     * 显示图片目录
     */
    private void showFolderList(final List<PhotoFolder<PhotoItem>> folders) {
        // Only the first call inflates the stub and builds the list's adapter and handlers. Later
        // calls reuse that first folders list and only toggle visibility.
        if (!folderInflated) {
            ViewStub folderStub = (ViewStub) findViewById(R.id.floder_stub);
            folderStub.inflate();
            View dim = findViewById(R.id.dim_layout);
            folderListView = (ListView) findViewById(R.id.listview_floder);
            final FolderAdapter<PhotoItem> adapter = new FolderAdapter<>(this, folders);
            folderListView.setAdapter(adapter);
            folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears every mark before setting the chosen one, so exactly one folder is
                    // marked.
                    for (PhotoFolder<PhotoItem> folder : folders) {
                        folder.setSelected(false);
                    }
                    PhotoFolder<PhotoItem> folder = folders.get(position);
                    folder.setSelected(true);
                    currentFolder = folder;
                    adapter.notifyDataSetChanged();
                    // Refilled in place because the grid adapter holds this same list.
                    photoList.clear();
                    photoList.addAll(folder.getItems());
                    // The camera tile appears only in the all-photos folder, and only if the
                    // caller asked for it. The mark follows the position, so it is cleared.
                    photoAdapter.setShowCamera(allFolderName.equals(folder.getName()) && showCamera);
                    photoAdapter.setSelectedIndex(-1);
                    // Reattaching the adapter makes the grid rebind every cell for the new list
                    // and camera tile. The adapter's checked paths carry over between folders,
                    // since it is the same instance.
                    photoGridView.setAdapter(photoAdapter);
                    photoNumText.setText(PickerUtils.formatResourceString(getApplicationContext(), R.string.photo_count, photoList.size()));
                    folderNameText.setText(folder.getName());
                    toggleFolderList();
                }
            });
            // A touch on the dimmed area closes an open list and is consumed; while the list is
            // closed, the touch passes through.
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
            initAnimators(dim, folderListView);
            folderInflated = true;
        }
        toggleFolderList();
    }

    @Override
    public void onPhotoClick() {
        Logger.log("PhotoPickerActivity", "onPhotoClick");
        // Called through the adapter after each change of the multiple selection.
        List<String> photos = photoAdapter.getSelectedPaths();
        // With a selection, the button shows the selected count against maxNum.
        if (photos != null && photos.size() > 0) {
            commitButton.setEnabled(true);
            // With 2 checked and maxNum 9, commit_num is formatted with 2 and 9.
            commitButton.setText(PickerUtils.formatResourceString(getApplicationContext(), R.string.commit_num, photos.size(), maxNum));
        } else {
            commitButton.setEnabled(false);
            commitButton.setText(R.string.commit);
        }
    }

    @Override
    public void loadMedia() {
        // execute runs loadTask's dialog, background load and onPhotosLoaded in turn.
        loadTask.execute();
    }

    @Override
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no installed app handles image capture. In that case no
        // temp file is made and cameraImageFile is left as it was.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The camera app writes the picture into this file; request code 1 is what
            // onActivityResult checks.
            cameraImageFile = PickerUtils.createTmpFile(getApplicationContext());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the path survives if the activity is destroyed and recreated while the camera
        // app is in front.
        if (cameraImageFile != null) {
            outState.putString("camera_image_file", cameraImageFile.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (cameraImageFile != null) {
                    // Has the new picture scanned into the gallery and returns its path.
                    MediaScannerConnection.scanFile(getApplicationContext(),
                            new String[]{cameraImageFile.getAbsolutePath()}, null, null);
                    // Single mode replaces any tapped selection with the shot. The activity then
                    // returns without waiting for commit.
                    if (selectMode == 0) selectedPaths.clear();
                    selectedPaths.add(cameraImageFile.getAbsolutePath());
                    returnSelection();
                }
            } else {
                // On cancel or failure the temp file is removed if the camera already created it.
                if (cameraImageFile != null && cameraImageFile.exists()) {
                    cameraImageFile.delete();
                }
            }
        }
    }
}
