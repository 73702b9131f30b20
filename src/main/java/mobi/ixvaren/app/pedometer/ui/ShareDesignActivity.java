/*
 * Builds a shareable step card: a background image with the title, steps, time and distance laid
 * over it, whose text color the user picks from a palette. The background can come from map or
 * screenshot paths in the intent, a random online gallery image, the photo picker, a crop result,
 * the online images activity, or a static map built from the last location. Image loads go through
 * loadImage or the picker result, and both feed updateColors, which rebuilds the shared colors
 * list behind the color grid. Display sizes computed by the layout listener feed the image and map
 * URLs. Sharing is delegated to the parent's menu, which renders getShareView.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.ColorPicker;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nightonke.boommenu.BoomMenuButton;
import com.yalantis.ucrop.UCrop;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.ColorBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.phone.PhoneAdapter;
import mobi.ixvaren.app.pedometer.phone.PhoneFactory;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.ui.adapters.ColorAdapter;
import mobi.ixvaren.app.pedometer.ui.listeners.DebouncedClickListener2;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

import org.michaelevans.colorart.library.ColorArt;

public class ShareDesignActivity extends ShareParentActivity {

    private String title;
    private int steps;
    private double distance;
    private long time;
    private String mapPath;
    private String screenPath;
    private TextView titleText;
    private TextView stepsText;
    private TextView timeText;
    private TextView distanceText;
    private int screenHeight;
    /**
     * screenWidth starts at 1024 so an image URL built before the first layout pass still gets a
     * width. The layout listener then overwrites it with the display width.
     */
    private int screenWidth = 1024;
    private int mapWidth;
    private TextView pickImageButton, locationButton, screenshotButton, onlineImagesButton;
    private TextView shareOption0, shareOption1, shareOption2, shareOption3;
    private TextView tipText;
    private SimpleDraweeView imageView;
    private float screenRatio;
    private ColorPicker colorPicker;
    private ColorAdapter colorAdapter;
    private RecyclerView colorRecycler;
    /**
     * After each updateColors call, index 0 is the picker button entry. It is followed by fixed
     * colors, then the colors extracted from the image, then any colors the user picked since.
     */
    private List<ColorBean> colors = new ArrayList<>();

    private void initColorPicker() {
        colorPicker = new ColorPicker(this);
        colorPicker.setCancelTextSize(18);
        colorPicker.setSubmitTextSize(18);
    }

    /**
     * Rebuilds the palette from scratch. It adds one picker-button entry and four fixed resource
     * colors. When the bitmap is non-null and not recycled, it adds four ColorArt colors taken
     * from that bitmap, so the list holds 5 or 9 entries. Picked colors are lost on the next call.
     * The adapter null check matters because onCreate can reach this before the adapter exists.
     */
    private void updateColors(Bitmap bitmap) {
        colors.clear();
        colors.add(new ColorBean(true));
        colors.add(new ColorBean(getResources().getColor(R.color.blue)));
        colors.add(new ColorBean(getResources().getColor(R.color.colorAccent)));
        colors.add(new ColorBean(getResources().getColor(R.color.colorPrimary)));
        colors.add(new ColorBean(getResources().getColor(R.color.black)));
        if(bitmap != null && !bitmap.isRecycled()) {
            ColorArt art = new ColorArt(bitmap);
            colors.add(new ColorBean(art.getBackgroundColor()));
            colors.add(new ColorBean(art.getSecondaryColor()));
            colors.add(new ColorBean(art.getDetailColor()));
            colors.add(new ColorBean(art.getPrimaryColor()));
        }
        if(colorAdapter != null) {
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With what == 1, the returned string is a base URL that gets a pixel width appended: for
     * example 1080 for the main image and 100 for the low-res preview. Any other code shows the
     * bundled default background and derives the palette from its bitmap.
     */
    private void loadRandomGalleryImage() {
        PedoUtils.getJson(this, "http://api.stepapp.example:10080/api/galleryrand", new ProgressListener() {
            @Override
            public void onProgress(int what, String str) {
                if(what == 1) {
                    loadImage(Uri.parse(str + screenWidth), Uri.parse(str + 100));
                } else {
                    imageView.setImageResource(R.drawable.bg_share_default);
                    updateColors(((BitmapDrawable)imageView.getDrawable()).getBitmap());
                }
            }
        });
    }

    /**
     * Shows the optional low-res request first and resets the palette to the five defaults at
     * once. When the final image is set, the encoded copy is looked up in Fresco's main disk cache
     * under the key of the same request. Its centre region is then decoded to extract colors. If
     * the file is not cached or any step throws, the default palette stays.
     */
    private void loadImage(final Uri imageUri, Uri thumbUri) {
        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                if(imageInfo == null) {
                    return;
                }
                try {
                    com.facebook.imagepipeline.request.ImageRequest rq = com.facebook.imagepipeline.request.ImageRequest.fromUri(imageUri);
                    CacheKey cacheKey = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(rq, ShareDesignActivity.this);
                    if(com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                        FileBinaryResource binaryResource = (FileBinaryResource)com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                        String sourcePath = binaryResource.getFile().getPath();
                        Bitmap bitmap = PedoUtils.decodeCenterRegion(sourcePath);
                        updateColors(bitmap);
                    }
                } catch(Exception e) {
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            }
        };
        com.facebook.drawee.controller.AbstractDraweeControllerBuilder controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
        controllerBuilder.setControllerListener(listener);
        com.facebook.drawee.controller.AbstractDraweeControllerBuilder builder1 = (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder)controllerBuilder;
        if(thumbUri != null) {
            builder1.setLowResImageRequest(com.facebook.imagepipeline.request.ImageRequest.fromUri(thumbUri));
        }
        builder1.setImageRequest(com.facebook.imagepipeline.request.ImageRequest.fromUri(imageUri));
        com.facebook.drawee.backends.pipeline.PipelineDraweeController controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeController)builder1.build();
        imageView.setController(controller);
        updateColors(null);
    }

    /**
     * By default the dialog shows the message with the cancel button hidden. When the
     * phone-specific adapter is supported, that button reappears as a settings button with a
     * title. A device-specific guide for the location permission is appended to the message, and
     * the supplied listener opens the app details screen through the adapter.
     */
    private void showLocationPermissionDialog() {
        DialogVariable var = new DialogVariable();
        var.msgStr = getString(R.string.txt_request_perms);
        var.cancelBtnVisible = View.GONE;
        final PhoneAdapter phoneAdapter = PhoneFactory.createPhone(this);
        if(phoneAdapter.isSupported()) {
            var.title = R.string.txt_perm_alert1;
            var.cancelBtnVisible = View.VISIBLE;
            var.cancelTxt = R.string.txt_btn_settings;
            var.cancelIcon = R.string.ic_settings;
            var.msgStr += phoneAdapter.getGuideText("定位");
            AppUtils.buildDialog(this, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    phoneAdapter.openAppDetails();
                }
            }, var);
        } else {
            AppUtils.buildDialog(this, null, null, var);
        }
    }

    /**
     * Sets all four overlay texts to one color. Both preset palette entries and colors from the
     * picker use this.
     */
    private void applyTextColor(int color) {
        titleText.setTextColor(color);
        stepsText.setTextColor(color);
        timeText.setTextColor(color);
        distanceText.setTextColor(color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 returns the photo picker's chosen paths in the "picker_result" list. Only the
        // first path is shown and decoded for the palette, and an empty list changes nothing.
        if(requestCode == 1) {
            if(resultCode == RESULT_OK) {
                ArrayList<String> imgs = data.getStringArrayListExtra("picker_result");
                if(imgs.size() > 0) {
                    String s = imgs.get(0);
                    Uri uri = Uri.fromFile(new File(s));
                    imageView.setImageURI(uri);
                    Bitmap bitmap = PedoUtils.decodeCenterRegion(s);
                    updateColors(bitmap);
                }
            }
        } else if(requestCode == UCrop.REQUEST_CROP) {
            // A non-OK crop result shows a long toast and keeps the current image.
            if(resultCode == RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);
                imageView.setImageURI(resultUri);
                Bitmap bitmap = PedoUtils.decodeCenterRegion(resultUri.getPath());
                updateColors(bitmap);
            } else {
                PedoUtils.showToast(this, "需要裁剪图片才能继续设置", Toast.LENGTH_LONG);
            }
        } else if(requestCode == 3) {
            if(resultCode == RESULT_OK) {
                final String dimages = data.getStringExtra("path");
                loadImage(Uri.parse(dimages + screenWidth), Uri.parse(dimages + 100));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_design);
        TextView toolbarTitleText = findViewById(R.id.txt_title);
        toolbarTitleText.setTypeface(PedoUtils.getIconTypeface());
        toolbarTitleText.setText(getString(R.string.ic_title_settings));
        View backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        titleText = findViewById(R.id.txt_step_title);
        titleText.setTypeface(PedoUtils.getIconTypeface());
        stepsText = findViewById(R.id.txt_step_steps);
        stepsText.setTypeface(PedoUtils.getIconTypeface());
        timeText = findViewById(R.id.txt_step_time);
        timeText.setTypeface(PedoUtils.getIconTypeface());
        distanceText = findViewById(R.id.txt_step_distance);
        distanceText.setTypeface(PedoUtils.getIconTypeface());
        pickImageButton = findViewById(R.id.btn_select_image);
        locationButton = findViewById(R.id.btn_select_location);
        onlineImagesButton = findViewById(R.id.btn_online_gallery);
        screenshotButton = findViewById(R.id.btn_screenshot);
        pickImageButton.setTypeface(PedoUtils.getIconTypeface());
        locationButton.setTypeface(PedoUtils.getIconTypeface());
        onlineImagesButton.setTypeface(PedoUtils.getIconTypeface());
        screenshotButton.setTypeface(PedoUtils.getIconTypeface());
        // The location label is filled only if a fix already exists at creation, and later fixes
        // do not update it here.
        final GpsLocation gpsLocation = PedoApp.getInstance().getLastLocation();
        if(gpsLocation != null) {
            TextView locationText = findViewById(R.id.txt_design_location);
            locationText.setText(gpsLocation.country + "." + gpsLocation.city);
        }
        pickImageButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PedoUtils.openPhotoPicker(ShareDesignActivity.this, true, 0, 1, new String[]{"image/jpeg", "image/png"});
            }
        }));
        locationButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without either location permission, the explanation dialog appears. With
                // permission, a map path passed in the intent is shown directly. Otherwise the
                // last fix builds a static map URL. With no fix, a location request starts so that
                // a later tap can succeed.
                if(!PedoUtils.hasPermissions(ShareDesignActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                    showLocationPermissionDialog();
                } else {
                    if(mapPath == null) {
                        GpsLocation gpsLocation1 = PedoApp.getInstance().getLastLocation();
                        if(gpsLocation1 == null) {
                            PedoApp.getInstance().requestLocation();
                        } else {
                            String location = gpsLocation1.longitude + "," + gpsLocation1.latitude;
                            // The center and the marker are both "longitude,latitude", and the
                            // size is mapWidth by screenHeight. Both stay 0 until the layout
                            // listener has run. No low-res request is made for the map.
                            Uri imageUri = Uri.parse(String.format("http://api.map.baidu.com/staticimage?width=%d&height=%d&center=%s&zoom=16&markers=%s", mapWidth, screenHeight, location, location));
                            loadImage(imageUri, null);
                        }
                    } else {
                        imageView.setImageURI(Uri.fromFile(new File(mapPath)));
                    }
                }
            }
        }));
        screenPath = getIntent().getStringExtra("screen");
        if(screenPath != null) {
            // The screenshot button is shown only when the intent carries a "screen" path.
            screenshotButton.setVisibility(View.VISIBLE);
            screenshotButton.setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageView.setImageURI(Uri.fromFile(new File(screenPath)));
                }
            }));
        }
        shareOption1 = findViewById(R.id.btn_wxFriends);
        shareOption1.setTypeface(PedoUtils.getIconTypeface());
        shareOption0 = findViewById(R.id.btn_wxTimeline);
        shareOption0.setTypeface(PedoUtils.getIconTypeface());
        shareOption3 = findViewById(R.id.btn_qqFriends);
        shareOption3.setTypeface(PedoUtils.getIconTypeface());
        shareOption2 = findViewById(R.id.btn_qqZone);
        shareOption2.setTypeface(PedoUtils.getIconTypeface());
        // Each button shares straight to a fixed target index, with no confirm dialog and no local
        // save. The index matches the position of the same target's label in the parent's menu
        // arrays.
        shareOption0.setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToTarget(0,false);
            }
        }));
        shareOption1.setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToTarget(1,false);
            }
        }));
        shareOption3.setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToTarget(3,false);
            }
        }));
        shareOption2.setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToTarget(2,false);
            }
        }));
        imageView = findViewById(R.id.img_share);
        tipText = findViewById(R.id.txt_share_tip);
        tipText.setTypeface(PedoUtils.getIconTypeface());
        tipText.setText(R.string.ic_info_outline);
        BoomMenuButton boomMenuButton = findViewById(R.id.bmb_share);
        View btnShare = findViewById(R.id.btn_share);
        // setupShareMenu makes a menu choice share immediately, without the confirm dialog.
        setupShareMenu(boomMenuButton, btnShare);
        title = getIntent().getStringExtra("title");
        steps = getIntent().getIntExtra("steps", 0);
        distance = getIntent().getDoubleExtra("distance", 0);
        time = getIntent().getLongExtra("time", 0);
        mapPath = getIntent().getStringExtra("map");
        screenPath = getIntent().getStringExtra("screen");
        // With neither path, a random gallery image is fetched. Otherwise the map is set and then
        // the screenshot, so the screenshot wins when both exist. In that case the palette keeps
        // only the defaults because no bitmap is decoded.
        if(mapPath == null && screenPath == null) {
            loadRandomGalleryImage();
        } else {
            if(mapPath != null) {
                imageView.setImageURI(Uri.fromFile(new File(mapPath)));
            }
            if(screenPath != null) {
                imageView.setImageURI(Uri.fromFile(new File(screenPath)));
            }
            updateColors(null);
        }
        titleText.setText(title);
        stepsText.setText(getString(R.string.ic_text_step) + " " + steps + "步");
        // time is divided by 1000 before formatting, so 3725000 becomes 3725 as the formatter's
        // input.
        timeText.setText(getString(R.string.ic_text_time) + " " + FormatUtils.formatTimeHms(time / 1000));
        String unit;
        // The unit label switches at 1000: 850 gets the meter label, 1200 the kilometer label.
        if(distance < 1000) {
            unit = getString(R.string.txt_unit_meter);
        } else {
            unit = getString(R.string.txt_unit_km);
        }
        distanceText.setText(getString(R.string.ic_text_distance) + " " + FormatUtils.formatDecimal(distance) + unit);
        View overlayLayout = findViewById(R.id.layout_share_view);
        // Runs on every global layout pass of the share view, not just once. Height is capped at
        // 1024 and width scaled by the same factor, keeping the screen's aspect for the map
        // request. For example, a 1080×2340 display gives screenHeight 1024 and mapWidth 1080 /
        // 2340 × 1024 ≈ 472.
        overlayLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics2(ShareDesignActivity.this);
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;
                if(screenHeight > 1024) {
                    screenHeight = 1024;
                }
                mapWidth = (int)(screenWidth * 1f / displayMetrics.heightPixels * screenHeight);
                screenRatio = screenWidth * 1f / displayMetrics.heightPixels;
            }
        });
        initColorPicker();
        colorRecycler = findViewById(R.id.rc_context_color);
        // Fits 40 dp cells across the display. If dpToPx returns 120, a 1080-pixel width gives 9
        // columns. The zero guard keeps the span count positive on very narrow widths.
        int numColumn = getWindowManager().getDefaultDisplay().getWidth() / AppUtils.dpToPx(this, 40f);
        if(numColumn == 0) {
            numColumn = 1;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, numColumn);
        colorRecycler.setLayoutManager(layoutManager);
        colorAdapter = new ColorAdapter(this, colors);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setListener(new ColorAdapter.OnColorClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A position past the list end means the adapter holds stale items, so it is
                // refreshed instead of indexed.
                if(position >= colors.size()) {
                    colorAdapter.notifyDataSetChanged();
                    return;
                }
                ColorBean colorBean = colors.get(position);
                // The button entry opens the color picker. The chosen color is applied, appended
                // to the palette and the picker closed. The listener is replaced on each opening,
                // so only the latest one acts.
                if(colorBean.isBtn()) {
                    colorPicker.setOnColorPickListener(new ColorPicker.OnColorPickListener() {
                        @Override
                        public void onColorPicked(int newColor) {
                            applyTextColor(newColor);
                            colors.add(new ColorBean(newColor));
                            colorAdapter.notifyDataSetChanged();
                            colorPicker.dismiss();
                        }
                    });
                    colorPicker.show();
                } else {
                    applyTextColor(colorBean.getColor());
                }
            }
        });
        onlineImagesButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShareDesignActivity.this, OnlineImagesActivity.class);
                startActivityForResult(intent, 3);
            }
        }));
        // Without permission the explanation dialog shows at startup. Otherwise a location request
        // starts, so getLastLocation may already have a fix when the location button is tapped.
        if(!PedoUtils.hasPermissions(ShareDesignActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            showLocationPermissionDialog();
        } else {
            PedoApp.getInstance().requestLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View getShareView() {
        // This is the same layout the listener above measures, and the parent renders it into the
        // shared image.
        return findViewById(R.id.layout_share_view);
    }

    @Override
    public String getShareType() {
        // "step" goes both to the share controller and to the analytics event.
        return "step";
    }

    @Override
    public void onImageSaved() {
    }
}
