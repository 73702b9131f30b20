/*
 * Lets the user build a new skin or edit an existing one: seven colour items plus one background
 * item live in items, a side drawer list edits them, and every adapter change repaints
 * SkinPreviewControl and sets dirty. Backgrounds arrive as cropped images, GIFs or videos through
 * picker results and a permission-protected resize broadcast, and each path updates both the
 * background item and skinData. generateSkin copies the items into skinData and hands it to
 * ThemeUploader. It then spins a progress ring until a StatusReporter message, posted to the UI
 * thread, reaches updateDialog and clears progressing.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prironor.photopicker.util.PickerUtils;
import com.yalantis.ucrop.UCrop;

import info.abdolahi.CircularMusicProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.image.BitmapLruCache;
import mobi.ixvaren.app.pedometer.image.ImageCallback;
import mobi.ixvaren.app.pedometer.image.ImageLoader;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.beans.SkinEditItem;
import mobi.ixvaren.app.pedometer.controls.SkinPreviewControl;
import mobi.ixvaren.app.pedometer.ui.adapters.SkinEditAdapter;
import mobi.ixvaren.app.pedometer.ui.controllers.StatusReporter;
import mobi.ixvaren.app.pedometer.ui.controllers.ThemeUploader;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import org.michaelevans.colorart.library.ColorArt;

import solid.ren.skinlibrary.utils.SkinFileUtils;

public class SkinEditActivity extends BaseModeActivity {
    private EditText nameEdit;
    private DrawerLayout drawerLayout;

    /**
     * Seven colour items followed by the background item, in the order the build methods add them;
     * lookups go by resource id or by name, never by position.
     */
    private List<SkinEditItem> items;

    private SkinPreviewControl previewControl;
    private SkinEditAdapter adapter;
    private BroadcastReceiver resizeReceiver;
    /**
     * Skin that is shown and later uploaded; it stays this fresh instance in create mode and is
     * replaced by the intent's skinData in edit mode.
     */
    private SkinData skinData = new SkinData();
    private ThemeUploader controller;
    /**
     * Progress dialog created by generateSkin; updateDialog does nothing while it is still null.
     */
    private AlertDialog dialog;
    private StatusReporter listener;
    private TextView titleView;
    private boolean isNew;
    /**
     * True while an upload runs; the spinner's background loop polls it and ends once updateDialog
     * clears it.
     */
    private boolean progressing;
    /**
     * Set by any adapter change and by each newly applied background; confirmExit and generateSkin
     * read it to decide whether there is anything to lose or to save.
     */
    private boolean dirty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_edit);
        titleView = (TextView) findViewById(R.id.skin_edit_title);
        // The "new" extra selects create mode and must be read here, because ThemeUploader below
        // is built with it.
        isNew = getIntent().getBooleanExtra("new",false);
        // Messages are posted to the UI thread before updateDialog touches dialog views, so the
        // uploader can report from any thread.
        listener = new StatusReporter() {
            @Override
            public void showMessage(final String msg,final int f,final int f2) {
                SkinEditActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        updateDialog(msg, f, f2);
                    }
                });
            }
        };
        controller = new ThemeUploader(this, isNew, listener);
        nameEdit = (EditText) findViewById(R.id.skin_generate_name);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                PedoUtils.toggleKeyboard(nameEdit,false);
                return true;
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.skin_generate_layout);

        // This local listener shadows the StatusReporter field of the same name, which
        // ThemeUploader already holds.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        };
        findViewById(R.id.back).setOnClickListener(new ScaleClickListener(listener));

        TextView backIcon = (TextView) findViewById(R.id.back_icon);
        backIcon.setTypeface(PedoUtils.getIconTypeface());
        backIcon.setText(R.string.icon_back);
        ((TextView) findViewById(R.id.skin_edit_title)).setText(isNew ? "创作" : "修改");
        final TextView generateBtn = (TextView) findViewById(R.id.header_right_btn);
        generateBtn.setText("生成！");
        generateBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateSkin();
            }
        }));
        previewControl = (SkinPreviewControl) this.findViewById(R.id.skin_preview_control);
        // Tapping the preview hides the keyboard first and then opens the right-hand edit drawer.
        previewControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedoUtils.toggleKeyboard(nameEdit,false);
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        findViewById(R.id.skin_preview_status).setVisibility(View.GONE);
        // This local shadows the field: in create mode it only seeds the default colours and the
        // field stays a fresh SkinData, while in edit mode it replaces the field and is
        // dereferenced, so it must not be null there.
        SkinData skinData = getIntent().getParcelableExtra("skinData");
        if(isNew) {
            items = buildDefaultItems(skinData);
            // A new skin counts as changed from the start, so generating works even without any
            // edit.
            dirty = true;
            if(skinData==null) {
                titleView.setText("创作全新主题");
            }else{
                titleView.setText("创作借鉴主题");
            }
        }else{
            String name = getIntent().getStringExtra("name");
            nameEdit.setText(name);
            this.skinData = skinData;
            items = buildItems(skinData);
            // Background 1 or higher means the stored skin has its own background; GIF and MP4
            // sources are read from the file named package name, revision and ".skin".
            if(this.skinData.getBackground()>=1){
                if("gif".equalsIgnoreCase(this.skinData.getImage_type())) {
                    try {
                        this.previewControl.setPhotoFromStream(PedoUtils.openSkinGifStream(skinData.getPackageName() + "." + skinData.getRevision() + ".skin")
                                ,this.skinData.getImage_width(),this.skinData.getImage_height());
                    } catch (Exception e) {
                        // the preview simply stays without its background
                    }
                }else if("mp4".equalsIgnoreCase(this.skinData.getImage_type())){
                    try {
                        this.previewControl.setPhotoFromFile(PedoUtils.extractMp4Path(skinData.getPackageName() + "." + skinData.getRevision() + ".skin"));
                    } catch (Exception e) {
                        // the preview simply stays without its background
                    }
                }else{
                    ImageCallback callback = new ImageCallback() {
                        @Override
                        public void onError(String msg) {
                            previewControl.setPhoto(null);
                        }

                        @Override
                        public void onSuccess(Bitmap bmp) {
                            previewControl.setPhoto(bmp);
                        }
                    };
                    // Any other image type is loaded by package name; an error clears the photo
                    // rather than keeping a stale one.
                    ImageLoader.getInstance().loadSkinImage(skinData.getPackageName(), callback);
                }
            }
        }
        // Colours are pushed before setupList, so the preview is painted even before the adapter
        // reports any change.
        applyColors(items);
        setupList();
        registerResizeReceiver();
    }

    /**
     * Only asks when dirty; OK in the dialog finishes the activity, and the second listener is
     * null.
     */
    private void confirmExit() {
        if (dirty) {
            DialogVariable vars=new DialogVariable();
            vars.msgStr="离开将不会保存当前的修改，确定吗？";
            AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null,vars);
        } else
            finish();
    }

    /**
     * Uses an exact name match, so the colour item whose name starts with the same text but
     * continues with "/辅文字色" is not returned; null comes back only when no item has this name,
     * which both build methods prevent.
     */
    private SkinEditItem findRingBgItem() {
        Iterator<SkinEditItem> iterator=items.iterator();
        SkinEditItem result=null;
        while(iterator.hasNext()) {
            SkinEditItem item=iterator.next();
            if(item.getName().equals("仪表盘背景")) {
                result=item;
                break;
            }
        }
        return result;
    }

    /**
     * Falls back to SkinEditItem.emptyItem() instead of null, so callers can chain getColor or
     * setColor without checking.
     */
    private SkinEditItem findItemByResId(int resId,List<SkinEditItem> searchList) {
        for(SkinEditItem item: searchList) {
            if(item.getResId()==resId) {
                return item;
            }
        }
        return SkinEditItem.emptyItem();
    }

    /**
     * Edit-mode list: colours come from the stored skin. The background item points at the skin
     * directory file named package name plus image type, as an image for background 1 or a video
     * for background 2; any other value leaves it without an upload path.
     */
    private List<SkinEditItem> buildItems(SkinData skin) {
        List<SkinEditItem> result=new ArrayList<SkinEditItem>();
        result.add(new SkinEditItem("主背景色",R.color.md_amber_200,skin.getMainBgColor()));
        result.add(new SkinEditItem("主文字色",R.color.md_deep_orange_500,skin.getContentColor()));
        result.add(new SkinEditItem("仪表盘背景/辅文字色",R.color.md_cyan_500,skin.getRingBgColor()));
        result.add(new SkinEditItem("仪表盘步行颜色",R.color.colorRingStep,skin.getRingStepColor()));
        result.add(new SkinEditItem("仪表盘跑步颜色",R.color.colorRingRun,skin.getRingRunColor()));
        result.add(new SkinEditItem("其他辅助色",R.color.md_white_1000,skin.getBar3Color()));
        result.add(new SkinEditItem("勋章颜色",R.color.md_yellow_200,skin.getMedalColor()));
        SkinEditItem bgItem=new SkinEditItem("仪表盘背景","本机图片",0);
        if(
            skin.getBackground()==1) {
            bgItem.setUploadImg(SkinFileUtils.getSkinDir(this) + File.separator + skin.getPackageName() + "." + skin.getImage_type());
        }else
            if(skin.getBackground()==2) {
                bgItem.setUploadVideo(SkinFileUtils.getSkinDir(this) + File.separator + skin.getPackageName() + "." + skin.getImage_type());
            }
        result.add(bgItem);
        return result;
    }

    /**
     * Wires the drawer list. Any notifyDataSetChanged, whether from the adapter itself or from
     * this class, marks the skin dirty and repaints the preview through the observer.
     */
    private void setupList() {
        ListView lv=(ListView) findViewById(R.id.skin_edit_list);
        adapter=new SkinEditAdapter(this,items);
        lv.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                dirty = true;
                applyColors(items);
            }
        });
        adapter.setDeleteListener(new SkinEditAdapter.OnDeleteListener() {
            @Override
            public void onDelete() {
                // Both the photo and the file source are cleared so neither an image nor a video
                // stays in the preview; the notify afterwards also marks the skin dirty.
                previewControl.setPhoto(null);
                previewControl.setPhotoFromFile(null);
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setImageListener(new SkinEditAdapter.OnImageSelectedListener() {
            @Override
            public void onImageSelected(String path) {
                previewControl.setTag(path);
                ImageLoader.getInstance().loadFromFile(previewControl, path, new ImageCallback() {
                    @Override
                    public void onError(String msg) {
                        PedoUtils.showToast(SkinEditActivity.this, "读取图片出错", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(Bitmap bmp) {
                        // Derives a palette from the picked image and overwrites five colour
                        // items. Ring background and ring step both take getDetailColor(), so they end up
                        // equal.
                        ColorArt colorArt=new ColorArt(bmp);
                        findItemByResId(R.color.md_amber_200,items).setColor(colorArt.getBackgroundColor());
                        findItemByResId(R.color.md_deep_orange_500,items).setColor(colorArt.getSecondaryColor());
                        findItemByResId(R.color.colorRingStep,items).setColor(colorArt.getDetailColor());
                        findItemByResId(R.color.colorRingRun,items).setColor(colorArt.getPrimaryColor());
                        findItemByResId(R.color.md_cyan_500,items).setColor(colorArt.getDetailColor());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // Opens the drawer so the edit list is visible as soon as the screen appears.
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Create-mode list: each colour comes from the borrowed skin if one was passed, otherwise from
     * the colour resource that also serves as the item's id. The background item starts with no
     * upload path.
     */
    private List<SkinEditItem> buildDefaultItems(SkinData skin) {
        List<SkinEditItem> result=new ArrayList<SkinEditItem>();
        result.add(new SkinEditItem("主背景色",R.color.md_amber_200,skin==null?
            this.getResources().getColor(R.color.md_amber_200):skin.getMainBgColor()));
        result.add(new SkinEditItem("主文字色",R.color.md_deep_orange_500,skin==null?
                this.getResources().getColor(R.color.md_deep_orange_500):skin.getContentColor()));
        result.add(new SkinEditItem("仪表盘背景/辅文字色",R.color.md_cyan_500,skin==null?
                this.getResources().getColor(R.color.md_cyan_500):skin.getRingBgColor()));
        result.add(new SkinEditItem("仪表盘步行颜色",R.color.colorRingStep,skin==null?
                this.getResources().getColor(R.color.colorRingStep):skin.getRingStepColor()));
        result.add(new SkinEditItem("仪表盘跑步颜色",R.color.colorRingRun,skin==null?
                this.getResources().getColor(R.color.colorRingRun):skin.getRingRunColor()));
        result.add(new SkinEditItem("其他辅助色",R.color.md_white_1000,skin==null?
                this.getResources().getColor(R.color.md_white_1000):skin.getBar3Color()));
        result.add(new SkinEditItem("勋章颜色",R.color.md_yellow_200,skin==null?
                this.getResources().getColor(R.color.md_yellow_200):skin.getMedalColor()));

        result.add(new SkinEditItem("仪表盘背景","本机图片",0));
        return result;
    }

    /**
     * Pushes all seven colours to the preview, then rebuilds the edit area's rounded background
     * from the main background and main text colours; called on creation and after every adapter
     * change.
     */
    private void applyColors(List<SkinEditItem> searchList) {
        previewControl.setMainBgColor(findItemByResId(R.color.md_amber_200,searchList).getColor());
        previewControl.setContentColor(findItemByResId(R.color.md_deep_orange_500,searchList).getColor());
        previewControl.setRingBgColor(findItemByResId(R.color.md_cyan_500,searchList).getColor());
        previewControl.setRingStepColor(findItemByResId(R.color.colorRingStep,searchList).getColor());
        previewControl.setRingRunColor(findItemByResId(R.color.colorRingRun,searchList).getColor());
        previewControl.setBar3Color(findItemByResId(R.color.md_white_1000,searchList).getColor());
        previewControl.setMedalColor(findItemByResId(R.color.md_yellow_200,searchList).getColor());
        findViewById(R.id.skin_edit_area).setBackground(PedoUtils.roundedDrawable(10,
                        findItemByResId(R.color.md_amber_200,searchList).getColor(),
                        findItemByResId(R.color.md_deep_orange_500,searchList).getColor(),
                        4));
    }

    /**
     * Only intents with the resize action are handled: dataType true sends the path to applyGif,
     * false to applyVideo, and an empty path is ignored.
     */
    private void registerResizeReceiver() {
        resizeReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("mobi.ixvaren.app.ffeditor.permissions.resize_broadcast".equalsIgnoreCase(intent.getAction())) {
                    String newPath=intent.getStringExtra("data");
                    boolean isGif=intent.getBooleanExtra("dataType",false);
                    if(!TextUtils.isEmpty(newPath)) {
                        if(isGif) {
                            applyGif(newPath);
                        }else{
                            applyVideo(newPath);
                        }
                    }
                }
            }
        };
        IntentFilter filter=new IntentFilter();
        filter.addAction("mobi.ixvaren.app.ffeditor.permissions.resize_broadcast");
        // The permission argument limits delivery to senders that hold this permission.
        registerReceiver(resizeReceiver, filter,
                "mobi.ixvaren.app.ffeditor.permissions.RESIZE_BROADCAST",null);
    }

    private void applyGif(String newPath) {
        // Files over 5242880 bytes (5 MiB) go to promptFfEditor and are not applied to the skin.
        if(new File(newPath).length()>5242880L){
            PedoUtils.promptFfEditor(this,"动图",newPath);
        }else{
            // Decoded only to read its size; the preview loads from the path, so the bitmap is
            // recycled right after use.
            Bitmap bmp = BitmapFactory.decodeFile(newPath);
            skinData.setImage_height(bmp.getHeight());
            skinData.setImage_width(bmp.getWidth());
            skinData.setImage_type("gif");
            // Background 1 with type gif matches the GIF branch in onCreate when this skin is
            // later opened for editing.
            skinData.setBackground(1);
            previewControl.setPhotoFromPath(newPath, bmp.getWidth(), bmp.getHeight());
            bmp.recycle();
            dirty = true;
            SkinEditItem item=findRingBgItem();
            if(item!=null) {
                item.setUploadImg(newPath);
                item.setUploadVideo(null);
                // New skins mark the item IMG_STATUS_NEW and edits IMG_STATUS_UPDATE. generateSkin
                // checks for IMG_STATUS_DELETE when deciding the background of an edit.
                if(isNew) {
                    item.setImgStatus(SkinEditItem.IMG_STATUS_NEW);
                }else{
                    item.setImgStatus(SkinEditItem.IMG_STATUS_UPDATE);
                }
            }
        }
    }

    /**
     * Uses the same 5 MiB limit as applyGif. skinData switches to mp4 with background 2 only when
     * the background item is found, but the preview and dirty flag change either way.
     */
    private void applyVideo(String newPath) {
        if(new File(newPath).length()>5242880L){
            PedoUtils.promptFfEditor(this,"视频",newPath);
        }else{
            SkinEditItem item = findRingBgItem();
            if (item != null) {
                item.setUploadImg(null);
                item.setUploadVideo(newPath);
                if(isNew) {
                    item.setImgStatus(SkinEditItem.IMG_STATUS_NEW);
                }else{
                    item.setImgStatus(SkinEditItem.IMG_STATUS_UPDATE);
                }
                skinData.setImage_type("mp4");
                skinData.setBackground(2);
            }
            previewControl.setPhotoFromFile(newPath);
            dirty = true;
        }
    }

    /**
     * Reads the uploader's two codes: rightBtnVisibility 1 leaves only the cancel button,
     * otherwise leftBtnVisibility 4 leaves only the OK button, and either case hides the wait view
     * and clears progressing to stop the spinner. Any other pair only changes the message text.
     */
    private void updateDialog(String msg,int leftBtnVisibility,int rightBtnVisibility) {
        if(dialog!=null) {
            ((TextView) dialog.getWindow().findViewById(R.id.msg_icon)).setText(msg);
            if(rightBtnVisibility == 1) {
                dialog.findViewById(R.id.okBtn).setVisibility(View.GONE);
                View okBtn = dialog.findViewById(R.id.cancelBtn);
                okBtn.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.wait).setVisibility(View.GONE);
                RelativeLayout.LayoutParams wpp=(RelativeLayout.LayoutParams)okBtn.getLayoutParams();
                wpp.rightMargin=0;
                okBtn.setLayoutParams(wpp);
                progressing = false;
            }else if(leftBtnVisibility==4) {
                dialog.findViewById(R.id.cancelBtn).setVisibility(View.GONE);
                View okBtn = dialog.findViewById(R.id.okBtn);
                okBtn.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.wait).setVisibility(View.GONE);
                RelativeLayout.LayoutParams wpp=(RelativeLayout.LayoutParams)okBtn.getLayoutParams();
                wpp.leftMargin=0;
                okBtn.setLayoutParams(wpp);
                progressing = false;
            }
        }
    }

    /**
     * Guarded because resizeReceiver is set only by registerResizeReceiver.
     */
    private void unregisterResizeReceiver() {
        if(resizeReceiver!=null) {
            this.unregisterReceiver(resizeReceiver);
        }
    }

    /**
     * Three outcomes: nothing changed shows an info dialog without a cancel button, an empty name
     * asks for one, otherwise the skin is filled in and uploaded.
     */
    private void generateSkin() {
        if(!dirty) {
            DialogVariable vars=new DialogVariable();
            vars.msgStr="没有任何修改哦，不需要生成主题。";
            vars.cancelBtnVisible=View.GONE;
            AppUtils.buildDialog(this,null,null,vars);
        }else{
            String name=nameEdit.getText().toString().trim();
            if(TextUtils.isEmpty(name)) {
                DialogVariable vars=new DialogVariable();
                vars.title=R.string.name_hint;
                vars.cancelBtnVisible=View.VISIBLE;
                vars.okBtnVisible=View.VISIBLE;
                // The OK handler copies the typed name into nameEdit and calls generateSkin again,
                // so an empty entry just reopens this dialog.
                AppUtils.buildDialogWithLayout(this, R.layout.name_edit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText editText = (EditText) ((AlertDialog)dialog).findViewById(R.id.edit);
                            nameEdit.setText(editText.getText().toString());
                            PedoUtils.toggleKeyboard(editText,false);
                            generateSkin();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText editText = (EditText) ((AlertDialog)dialog).findViewById(R.id.edit);
                            PedoUtils.toggleKeyboard(editText,false);
                        }
                    }, vars);
            }else{
                // Colours are copied only now, so skinData gets the last edited values, including
                // palette colours taken from a picked image.
                skinData.setMainBgColor(findItemByResId(R.color.md_amber_200,items).getColor());
                skinData.setContentColor(findItemByResId(R.color.md_deep_orange_500, items).getColor());
                skinData.setRingBgColor(findItemByResId(R.color.md_cyan_500,items).getColor());
                skinData.setRingStepColor(findItemByResId(R.color.colorRingStep,items).getColor());
                skinData.setRingRunColor(findItemByResId(R.color.colorRingRun,items).getColor());
                skinData.setBar3Color(findItemByResId(R.color.md_white_1000,items).getColor());
                skinData.setMedalColor(findItemByResId(R.color.md_yellow_200,items).getColor());

                // Never null here, since both build methods add the background item.
                SkinEditItem bg=findRingBgItem();
                skinData.setBgPath(bg.getUploadPath());
                if(isNew) {
                    skinData.setBackground(skinData.getBackground());
                }else{
                    // For edits, a background marked IMG_STATUS_DELETE forces background 0;
                    // otherwise the value from the last applied background or from the loaded skin
                    // stays.
                    skinData.setBackground(bg.getImgStatus()==SkinEditItem.IMG_STATUS_DELETE?0:skinData.getBackground());
                }
                DialogVariable vars=new DialogVariable();
                vars.cancelBtnVisible=View.INVISIBLE;
                vars.okBtnVisible=View.INVISIBLE;
                vars.showWait=false;
                vars.titleVisible=false;
                vars.imageShow=true;
                // Kept in the dialog field so updateDialog can switch its buttons later; OK ends
                // the activity with RESULT_FIRST_USER and the other listener does nothing.
                dialog= AppUtils.buildDialog(this, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setResult(RESULT_FIRST_USER);
                                                finish();
                                            }
                                        },new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        },vars);
                final CircularMusicProgressBar pb=(CircularMusicProgressBar)dialog.findViewById(R.id.progress);
                ((TextView)dialog.findViewById(R.id.msg_icon)).setGravity(Gravity.CENTER);
                // No thumbnail is shown when no background path is set.
                if(!TextUtils.isEmpty(skinData.getBgPath())) {
                    // Backgrounds below 2 show a centre crop of the image. A video shows its
                    // thumbnail.
                    if (skinData.getBackground() < 2) {
                        pb.setImageBitmap(PedoUtils.decodeCenterRegion(skinData.getBgPath()));
                    } else {
                        pb.setImageURI(Uri.fromFile(new File(PickerUtils.getVideoThumbnailPath(SkinEditActivity.this, skinData.getBgPath()))));
                    }
                }
                // Must be set before the task starts, or its loop would exit at once.
                progressing=true;
                // spins the progress ring until the upload reports back
                new AsyncTask<Object,Object,Object>(){
                    // Advances by 1 every 50 ms and wraps: at 100 the next step gives 101, which
                    // resets to 0, so one lap takes about 101 × 50 ms, roughly 5 s.
                    float progress = 0;

                    @Override
                    protected Object doInBackground(Object... voids) {
                        while(progressing) {
                            progress=progress+1;
                            if(progress>100) {
                                progress=0;
                            }
                            publishProgress(progress);
                            SystemClock.sleep(50);
                        }
                        // Once progressing is cleared the ring is set to full.
                        publishProgress(100f);
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Object[] values) {
                        pb.setValueWithNoAnimation((Float) values[0]);
                    }
                }.executeOnExecutor(Executors.newCachedThreadPool());
                // Progress and result messages from this upload reach updateDialog through the
                // StatusReporter handed to ThemeUploader in onCreate.
                controller.startUpload(nameEdit.getText().toString(), skinData.getPackageName(), skinData);
                // Evicts cached bitmaps keyed by the package name and the background path, so
                // later loads read the new files.
                BitmapLruCache.getInstance().removeFromCache(skinData.getPackageName());
                BitmapLruCache.getInstance().removeFromCache(skinData.getBgPath());
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                List<String> photos = data.getStringArrayListExtra("picker_result");
                if (photos.size() > 0) {
                    String path = photos.get(0);
                    File source = new File(path);
                    // Extension of the picked file, reused for the crop target name.
                    String type = source.getName().substring(source.getName().lastIndexOf(".") + 1);
                    // GIFs are applied directly without cropping; other images are cropped square
                    // to at most 600×600 into the photo cache directory.
                    if ("gif".equalsIgnoreCase(PickerUtils.getImageType(path))) {
                        applyGif(path);
                    }else{
                        Uri destinationUri = Uri.fromFile(new File(AppUtils.getPhotoCacheDir()+File.separator+"skin." + type));
                        UCrop.of(Uri.fromFile(source), destinationUri)
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(600, 600)
                                .start(this);
                    }
                }
            }
        }else if(requestCode==UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                // The notify marks the skin dirty through the adapter observer.
                final Uri resultUri = UCrop.getOutput(data);
                adapter.notifyDataSetChanged();
                SkinEditItem item=findRingBgItem();
                if(item!=null) {
                    item.setUploadVideo(null);
                    // A cropped image replaces any video as the background.
                    item.setUploadImg(resultUri.getPath());
                    if(isNew) {
                        item.setImgStatus(SkinEditItem.IMG_STATUS_NEW);
                    }else{
                        item.setImgStatus(SkinEditItem.IMG_STATUS_UPDATE);
                    }
                    // The cached copy for this path is evicted first, because crops from request 1
                    // reuse the same target name.
                    BitmapLruCache.getInstance().removeFromCache(resultUri.getPath());
                    ImageLoader.getInstance().loadFromFile(previewControl, resultUri.getPath(), new ImageCallback() {
                        @Override
                        public void onError(String msg) {

                        }

                        @Override
                        public void onSuccess(Bitmap bmp) {
                            // skinData gets the size, type and background 1 only when loading
                            // succeeds; until then it keeps its earlier background fields.
                            previewControl.setPhoto(bmp);
                            skinData.setImage_height(bmp.getHeight());
                            skinData.setImage_width(bmp.getWidth());
                            skinData.setImage_type(PickerUtils.getImageType(resultUri.getPath()));
                            skinData.setBackground(1);
                        }
                    });
                }
            } else {
                // A cancelled or failed crop changes nothing and only shows this toast.
                PedoUtils.showToast(this, "需要裁剪图片才能继续设置", Toast.LENGTH_LONG);
            }
        }else if(requestCode==2) {
            if (resultCode == RESULT_OK) {
                List<String> videos = data.getStringArrayListExtra("picker_result");
                if (videos.size() > 0) {
                    String path = videos.get(0);
                    applyVideo(path);
                }
            }
        }else if(requestCode==3){
            if(resultCode==RESULT_OK) {
                String selectedPath=data.getStringExtra("path");
                // A path from request 3 is cropped the same way, square and at most 600×600, into
                // a cache file named by the current time.
                UCrop.of(Uri.parse(selectedPath+"600"), Uri.fromFile(new File(AppUtils.getPhotoCacheDir()+File.separator+System.currentTimeMillis()+"jpeg")))
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(600, 600)
                        .start(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same unsaved-changes check as the back button.
        confirmExit();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Unregisters the resize receiver so broadcasts stop once the activity is gone.
        unregisterResizeReceiver();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The preview ring animates only while resumed; onPause pauses it again.
        previewControl.startRing();
    }

    @Override
    protected void onPause() {

        super.onPause();
        previewControl.pauseRing();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

}
