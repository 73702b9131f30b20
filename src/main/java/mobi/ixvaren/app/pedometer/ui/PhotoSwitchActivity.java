/*
 * Shows a track's photos full-size in an ImageSwitcher above a horizontal thumbnail strip, and
 * lets the user delete a photo or pick several and share them with an optional route-map image.
 * PhotoLoaderThread queries the photos off the UI thread and posts each one to the UI thread,
 * which appends it to the photos list given to PhotoPickerAdapter and notifies the adapter.
 * Tapping a strip item loads that photo into the switcher. The share button puts the adapter into
 * selection mode and shows a second bottom panel, whose buttons fetch a map from
 * SharePhotoMapActivity (request code 5) and build the multi-image share intent. Read-only
 * launches hide delete and open directly in selection mode.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.activeandroid.query.Select;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.TrackData;
import mobi.ixvaren.app.pedometer.image2.ImageCache;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Photo;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.ui.adapters.PhotoPickerAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

import solid.ren.skinlibrary.loader.SkinManager;

public class PhotoSwitchActivity extends BaseModeActivity implements ViewSwitcher.ViewFactory {
    private ImageSwitcher photoSwitcher;
    private RecyclerView thumbnailList;
    private TextView deleteButton, shareButton;
    private TextView descriptionText, timeText;
    private PhotoPickerAdapter photoAdapter;
    /**
     * Track whose photos are shown; -1 when the launching intent has no "trackid" extra. Read by
     * the loader thread's query, the map request and the share lookup.
     */
    private long trackId = -1;
    private boolean readOnly = false;
    /**
     * Handed to PhotoPickerAdapter at construction; every add or remove here is followed by a
     * notify call on the adapter, so positions in this list and in the adapter must stay aligned.
     */
    private List<Photo> photos = new ArrayList<>();
    /**
     * Whether the top and bottom panels are currently shown; toggled only by tapping the switcher
     * while not in selection mode.
     */
    private boolean panelVisible = true;

    /**
     * The eight fixed slots filled by refreshThumbnails; slot i shows the i-th selected photo, so
     * at most eight selections get previews.
     */
    private List<ImageView> thumbnails = new ArrayList<>();

    /**
     * Holds the view most recently made by makeView. ViewSwitcher.setFactory creates its two
     * children at once, so this ends up as the second one.
     */
    private ImageView switcherImage;
    /**
     * Set to 1 once a map image has come back from SharePhotoMapActivity and reset to 0 on every
     * selection change; shareToWeChat adds the map only when it is above 0.
     */
    private int mapAttached = 0;

    /**
     * Also brings the top panel back, then slides the bottom panel up from (height + 30) px below
     * its resting place, e.g. 150 px for a 120 px panel, over 300 ms.
     */
    private void showBottomPanel()
    {
        showTopPanel();

        final View layout = findViewById(R.id.bottomPanel);
        TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, layout.getHeight() + 30, 0);
        hideAnimation.setDuration(300);
        // fillAfter keeps the view at the animation's end position; the visibility change in
        // onAnimationEnd makes the state stick after the animation is gone.
        hideAnimation.setFillAfter(true);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layout.startAnimation(hideAnimation);
    }

    /**
     * Slides the panel down by its own top offset in the parent, e.g. 1700 px for a panel whose
     * top is at 1700, which moves it past the bottom edge. It then becomes INVISIBLE rather than
     * GONE, so its size and position stay valid for the next showBottomPanel.
     */
    private void hideBottomPanel()
    {
        hideTopPanel();

        final View layout = findViewById(R.id.bottomPanel);
        TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, 0, layout.getTop());
        hideAnimation.setDuration(300);
        hideAnimation.setFillAfter(true);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layout.startAnimation(hideAnimation);
    }

    private String buildMapText(TrackLog trackLog) {
        StringBuffer mapText = new StringBuffer();

        return mapText.toString();
    }

    /**
     * Request code 5 is the map screen started by btnPhotoMap. On RESULT_OK the map saved as
     * map.png in the cache is shown as an 80x80 preview, and the map button is hidden until
     * onSelectionChanged restores it. Other codes, cancelled results and a map that fails to load
     * change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 5)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                Bitmap bitmap = ImageCache.loadThumbnail(AppUtils.getCachePath("map.png"), 80, 80);
                if(bitmap != null) {
                    ImageView imageView = (ImageView) findViewById(R.id.btnSharePhotoMap);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(bitmap);
                    mapAttached = 1;

                    findViewById(R.id.btnPhotoMap).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Slides the top panel up by its bottom coordinate; a panel whose bottom is at 140 px moves up
     * 140 px and leaves the screen completely.
     */
    private void hideTopPanel()
    {
        final View layout = findViewById(R.id.topPanel);
        TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, 0, layout.getBottom()*-1);
        hideAnimation.setDuration(300);
        hideAnimation.setFillAfter(true);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layout.startAnimation(hideAnimation);
    }

    /**
     * List order defines slot order; refreshThumbnails relies on index 0 being thumbnail1.
     */
    private void findThumbnailViews()
    {
        thumbnails.add((ImageView) findViewById(R.id.thumbnail1));
        thumbnails.add((ImageView) findViewById(R.id.thumbnail2));
        thumbnails.add((ImageView) findViewById(R.id.thumbnail3));
        thumbnails.add((ImageView) findViewById(R.id.thumbnail4));
        thumbnails.add((ImageView) findViewById(R.id.thumbnail5));
        thumbnails.add((ImageView) findViewById(R.id.thumbnail6));
        thumbnails.add((ImageView) findViewById(R.id.thumbnail7));
        thumbnails.add((ImageView) findViewById(R.id.thumbnail8));
    }

    /**
     * Slots past the end of the selection, or whose file yields no bitmap, show the centered
     * placeholder icon. For example, with 3 selected photos, slots 0–2 show previews and slots 3–7
     * show the icon.
     */
    private void refreshThumbnails()
    {
        clearThumbnails();

        List<Photo> photoList = photoAdapter.getSelectedPhotos();
        for(int i = 0; i < thumbnails.size(); i++)
        {
            ImageView thumbnail = thumbnails.get(i);

            Bitmap bitmap = null;
            if(i < photoList.size()) {
                String path = AppUtils.getPhotoDir() + File.separator + photoList.get(i).photoFile;
                bitmap = ImageCache.loadThumbnail(path, 80, 80);
            }
            if(bitmap != null) {
                thumbnail.setImageBitmap(bitmap);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else
            {
                thumbnail.setImageResource(R.drawable.ic_photo_16dp);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER);
            }
        }
    }

    private void clearThumbnails()
    {
        for(ImageView view : thumbnails) {
            view.setImageBitmap(null);
        }
    }

    /**
     * The thumbnail views and intent extras are read before any listener or the loader thread is
     * set up, because both use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_switch);

        findThumbnailViews();

        trackId = getIntent().getLongExtra("trackid", -1);
        readOnly = getIntent().getBooleanExtra("readonly", false);

        descriptionText = (TextView)findViewById(R.id.textPhotoDesc);
        timeText = (TextView)findViewById(R.id.textPhotoTime);

        shareButton = (TextView) findViewById(R.id.btnSharePhotoToWeChat);
        shareButton.setTypeface(PedoUtils.getIconTypeface());

        shareButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recording this preference stops the first-run tooltip from appearing again (see
                // the check at the end of onCreate).
                AppUtils.setBooleanPref("showSharePhoto", true);

                photoAdapter.setSelectionMode(true);
                hideTopPanel();

                findViewById(R.id.bottomPanel2).setVisibility(View.VISIBLE);
            }
        }));

        deleteButton = (TextView) findViewById(R.id.btnDeletePhoto);
        deleteButton.setTypeface(PedoUtils.getIconTypeface());

        if(readOnly)
        {
            deleteButton.setVisibility(View.GONE);
        }
        else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final DialogVariable var = new DialogVariable();
                    var.msgStr = getString(R.string.msg_phote_delete_confirm);
                    AppUtils.buildDialog(PhotoSwitchActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A negative position means nothing is selected, and the dialog's
                            // confirm then does nothing.
                            int position = photoAdapter.getSelectedPosition();
                            if (position >= 0) {
                                // Tells the launching activity that a photo was removed. It is set
                                // before the removal, and the deletion below is not checked
                                // afterwards.
                                setResult(Activity.RESULT_OK);

                                // The list entry is removed before the adapter is notified at the
                                // same index, so the adapter sees a list that already matches the
                                // removal.
                                Photo photo = photos.remove(position);
                                photo.deleteWithFile();
                                photoAdapter.removePhoto(photo);
                                photoAdapter.notifyItemRemoved(position);
                                // Moves the selection to the previous photo, or to the new first
                                // photo when index 0 was deleted. For example, deleting index 3 of
                                // 5 selects index 2, and deleting index 0 of 3 selects the photo
                                // that was at index 1. Deleting the last remaining photo closes
                                // the screen.
                                if (photos.size() > 0) {
                                    int pos = position > 0 ? position - 1 : 0;
                                    if (pos <= photos.size() - 1)
                                        photoAdapter.setSelectedPosition(pos);
                                } else
                                    finish();

                            }
                        }
                    }, null, var);

                }
            }));
        }

        photoSwitcher = (ImageSwitcher) findViewById(R.id.photoSwitcher);
        // The factory must be set before any image is given to the switcher, because it supplies
        // the two ImageViews the switcher alternates between with the fade animations.
        photoSwitcher.setFactory(this);
        photoSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        photoSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        thumbnailList = (RecyclerView)findViewById(R.id.photoList);
        thumbnailList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbnailList.setLayoutManager(llm);
        photoAdapter = new PhotoPickerAdapter(this, photos);
        thumbnailList.setAdapter(photoAdapter);
        // If the bitmap fails to load, the switcher, time and description keep showing the
        // previous photo. The time uses a month/day hour:minute pattern.
        photoAdapter.setItemClickListener(new PhotoPickerAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                String path = AppUtils.getPhotoDir() + File.separator + photos.get(position).photoFile;
                Bitmap bitmap = ImageCache.loadBitmap(path, 50);
                if(bitmap != null) {
                    photoSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
                    timeText.setText(DateUtils.format(DateUtils.toDate(photos.get(position).createAt), "M月d日 HH:mm"));

                    String desc = photos.get(position).description;
                    // Descriptions longer than 30 characters are ellipsized to two lines.
                    descriptionText.setText(desc);
                    if(desc != null && desc.length() > 30)
                    {
                        FormatUtils.ellipsizeTextView(descriptionText, 2);
                    }
                }
            }
        });
        // Any change in the selection invalidates a map built for the old selection, so the map
        // flag, the map button and its icon are reset and the thumbnail slots are rebuilt.
        photoAdapter.setSelectionChangeListener(new PhotoPickerAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(int pos, boolean selected) {
                mapAttached = 0;

                findViewById(R.id.btnPhotoMap).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.btnSharePhotoMap)).setImageResource(R.drawable.ic_map_32dp);
                ((ImageView)findViewById(R.id.btnSharePhotoMap)).setScaleType(ImageView.ScaleType.CENTER);

                clearThumbnails();
                refreshThumbnails();
            }
        });

        photoSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Panel toggling is disabled in selection mode so the selection panels stay in
                // place.
                if(!photoAdapter.isSelectionMode()) {
                    if (panelVisible) {
                        panelVisible = false;
                        hideBottomPanel();
                    } else {
                        panelVisible = true;
                        showBottomPanel();
                    }
                }
            }
        });

        // Needs at least one selected photo. Ids are narrowed from Long to int for the extra, and
        // the result comes back to onActivityResult under request code 5.
        findViewById(R.id.btnPhotoMap).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Photo> photos = photoAdapter.getSelectedPhotos();
                int count = photos.size();
                if(count == 0)
                {
                    PedoUtils.showToast(PhotoSwitchActivity.this, getString(R.string.msg_photo_select_none), Toast.LENGTH_SHORT);
                    return;
                }
                int[] ids = new int[count];
                for(int i = 0; i < count; i++)
                    ids[i] = photos.get(i).getId().intValue();

                Intent intent = new Intent();
                intent.setClass(PhotoSwitchActivity.this, SharePhotoMapActivity.class);
                intent.putExtra("trackid", trackId);
                intent.putExtra("photoids", ids);

                PhotoSwitchActivity.this.startActivityForResult(intent, 5);
            }
        }));

        findViewById(R.id.btnSharePhotoToWeChat2).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(photoAdapter.getSelectedPhotos().size() == 0)
                {
                    PedoUtils.showToast(PhotoSwitchActivity.this, getString(R.string.msg_photo_select_none), Toast.LENGTH_SHORT);
                    return;
                }

                // Selection mode ends only when the share was launched; if no target app is found
                // the user keeps the current selection.
                if (shareToWeChat()) {
                    photoAdapter.setSelectionMode(false);
                    findViewById(R.id.bottomPanel2).setVisibility(View.GONE);
                    showTopPanel();
                }
            }
        }));

        TextView cancelButton = (TextView)findViewById(R.id.btnCancelShareToWeChat2);
        cancelButton.setTypeface(PedoUtils.getIconTypeface());
        cancelButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A read-only screen has no browsing mode to return to, so cancel closes it.
                if(readOnly)
                    finish();
                else {
                    showTopPanel();
                    findViewById(R.id.bottomPanel2).setVisibility(View.GONE);
                    photoAdapter.setSelectionMode(false);
                }
            }
        }));

        // Started after photoAdapter is assigned, because the loader's UI-thread callbacks use it.
        new PhotoLoaderThread(this).start();

        if(readOnly)
        {
            findViewById(R.id.topPanel).setVisibility(View.INVISIBLE);
            findViewById(R.id.bottomPanel2).setVisibility(View.VISIBLE);

            photoAdapter.setSelectionMode(true);
        }
        else
        {
            // The tooltip keeps appearing on every launch until the share button has been pressed
            // once.
            boolean show = AppUtils.getBooleanPref("showSharePhoto", false);
            if(!show) {
                showTooltip();
            }
        }
    }

    /**
     * Tooltip 101 sits below the share button and closes on a touch inside or outside it, or after
     * 6000 ms. It shows 100 ms after creation and activates after 800 ms.
     */
    private void showTooltip() {
        Tooltip.Builder builder = new Tooltip.Builder(101);
        builder.anchor(shareButton, Tooltip.Gravity.BOTTOM);

        Tooltip.ClosePolicy closePolicy = new Tooltip.ClosePolicy();
        closePolicy.insidePolicy(true, false);
        closePolicy.outsidePolicy(true, false);
        builder.closePolicy(closePolicy, 6000);
        builder.activateDelay(800);
        builder.showDelay(100);
        builder.text(getResources().getString(R.string.bubble_display_conditions));
        builder.maxWidth(500);
        builder.withArrow(true);
        builder.withOverlay(true);
        builder.floatingAnimation(Tooltip.AnimationBuilder.SLOW);
        builder.build();

        Tooltip.make(this, builder).show();
    }

    /**
     * Mirror of hideTopPanel: slides the panel down from minus its bottom coordinate back to its
     * place and makes it VISIBLE at the end.
     */
    private void showTopPanel()
    {
        final View layout = findViewById(R.id.topPanel);
        TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, layout.getBottom()*-1, 0);
        hideAnimation.setDuration(300);
        hideAnimation.setFillAfter(true);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layout.startAnimation(hideAnimation);
    }

    /**
     * Builds an ACTION_SEND_MULTIPLE image intent addressed to one fixed component. It returns
     * false after a toast if nothing resolves it. Otherwise it marks the track as shared, attaches
     * the selected photos watermarked with numbered captions in id order plus the map if one is
     * attached, and starts the share.
     */
    private boolean shareToWeChat()
    {
        Intent shareIntent = new Intent();
        ComponentName componentName = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
        shareIntent.setComponent(componentName);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");

        TrackLog trackLog= new Select().from(TrackLog.class).where("id=?", trackId).executeSingle();
        TrackData trackData = trackLog.getTrackData();

        // Caption text: the fixed prefix alone, or prefix + two spaces + country "." city when a
        // location exists. A travel title goes in front, separated by two spaces, e.g. title
        // "Hike" gives "Hike  " followed by the location text.
        String text = "微计步 ";
        if(trackLog != null)
        {
            GpsLocation gpsLocation = trackLog.gpsLocation;
            if(gpsLocation != null)
                text = "微计步 " + " " +  gpsLocation.country + "." + gpsLocation.city;
            if(trackData.getTravelTitle() != null)
                text = trackData.getTravelTitle() + "  " + text;
        }
        shareIntent.putExtra("Kdescription", text);

        // Checked before the track is modified, so the shared flag is saved only when a target
        // activity exists.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, 0);
        if(resInfoList.size() == 0) {
            PedoUtils.showToast(this, "没有找到微信应用，无法分享", Toast.LENGTH_SHORT);
            return false;
        }

        trackData.setShared(true);
        trackLog.setTrackData(trackData);
        SqlColumnMigrator.saveWithRetry(trackLog, 0);

        ArrayList<Uri> uriList = new ArrayList<Uri>();
        List<Photo> photoList = photoAdapter.getSelectedPhotos();
        // share the photos in ascending id order
        Collections.sort(photoList, new Comparator<Photo>() {
            @Override
            public int compare(Photo a, Photo b) {
                if(a.getId() < b.getId())
                    return -1;
                else if(a.getId().equals(b.getId()))
                    return 0;
                else
                    return 1;
            }
        });
        // Caption numbers follow the sorted order starting at 1. The counter also advances when a
        // watermark fails, so with three photos and the second failing, the captions are "1." and
        // "3.".
        int i = 1;
        for(Photo photo : photoList)
        {
            String text2 = i + ". " + photo.description;
            String path = AppUtils.getPhotoDir() + File.separator + photo.photoFile;
            Bitmap bitmap = PedoUtils.decodeSampledBitmap(path, 30);

            String newPath = AppUtils.addWatermark(bitmap, photo.photoFile, text2, 32, Color.WHITE);
            if (newPath == null) {
                i++;
                continue;
            }
            // The authority must equal the one declared for the FileProvider in the manifest, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(newPath));
            uriList.add(uri);
            i++;
        }
        if(mapAttached > 0)
        {
            Bitmap bitmap = PedoUtils.decodeSampledBitmap(AppUtils.getCachePath("map.png"), 100);
            String newPath = AppUtils.addWatermark(bitmap, "map.png", buildMapText(trackLog), 48, getResources().getColor(R.color.colorGrey));
            // the map image goes into the middle of the photos
            if (newPath != null) {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(newPath));
                // Puts the map in the middle of the selection. With 5 photos all watermarked,
                // index min(2, 5) = 2 makes it the third image. If only 1 of 5 succeeded, min(2,
                // 1) = 1 appends it, which keeps the index within add's 0..size range.
                uriList.add(Math.min(photoList.size() / 2, uriList.size()), uri);
            }
        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        // Lets the receiving app read the content URIs produced by FileProvider.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);

        return true;
    }

    // loads the photos of the track and adds them to the list one by one
    private static class PhotoLoaderThread extends Thread
    {
        /**
         * Weak reference so the running thread does not keep a finished activity alive; each use
         * re-reads it and stops when it is cleared.
         */
        private WeakReference<PhotoSwitchActivity> activityRef;

        public PhotoLoaderThread(PhotoSwitchActivity context)
        {
            activityRef = new WeakReference<PhotoSwitchActivity>(context);
        }

        /**
         * Runs the database query on this thread and posts each photo separately, 80 ms apart, so
         * the strip fills in gradually (10 photos take about 0.8 s). The contains check uses
         * Photo.equals to skip entries already in the list. The first photo added is selected.
         */
        @Override
        public void run() {
            if(activityRef.get() == null)
                return;

            List<Photo> photoList = new Select()
                    .from(Photo.class)
                    .where("track_log_id=?", activityRef.get().trackId)
                    .execute();
            for(final Photo photo : photoList)
            {
                PhotoSwitchActivity activity = activityRef.get();
                if(activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked inside the runnable because the activity can be destroyed
                        // between posting and running.
                        PhotoSwitchActivity current = activityRef.get();
                        if(current == null)
                            return;
                        if(!current.photos.contains(photo)) {
                            current.photos.add(photo);
                            current.photoAdapter.notifyItemInserted(current.photos.size() - 1);
                            if(current.photos.size() == 1)
                                current.photoAdapter.setSelectedPosition(0);
                        }
                    }
                });
                SystemClock.sleep(80);
            }
        }
    }

    /**
     * Each child fills the switcher's frame and is center-cropped, with a background color taken
     * from the current skin.
     */
    @Override
    public View makeView() {
        switcherImage = new ImageView(this);
        switcherImage.setMinimumHeight(200);
        switcherImage.setMinimumWidth(200);
        switcherImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        switcherImage.setBackgroundColor(SkinManager.getInstance().getColor(R.color.trendsBackground));
        switcherImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return switcherImage;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseResources();
    }

    private void releaseResources()
    {

    }
}
