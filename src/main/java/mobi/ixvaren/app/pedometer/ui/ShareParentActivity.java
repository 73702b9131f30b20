/*
 * Provides share screens with a four-button menu whose buttons map to share targets by index. A
 * choice either shares at once or first shows a confirm dialog offering save-locally-and-share or
 * share-only. shareToTarget takes content from the subclass, from a path preset through
 * setSharePathAndOpen, or from a PNG rendered from getShareView, then hands it to the app's
 * ShareController and logs an analytics event. setupShareMenu or setupBoomMenu must run before
 * openBoomMenu or setSharePathAndOpen, since both use the menu that setup stores.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListener;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.ShareContent;
import mobi.ixvaren.app.pedometer.ui.controllers.ShareController;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public abstract class ShareParentActivity extends BaseModeActivity {
    private BoomMenuButton boomMenu;
    /**
     * Icon and label arrays have four entries each. They are read by menu button position, and
     * that position is also the target index passed to shareToTarget.
     */
    private static int[] shareIconIds = new int[]{R.drawable.ic_wx_timeline, R.drawable.ic_wx_friends, R.drawable.ic_qq,
            R.drawable.ic_qq};
    private static int[] shareLabelIds = new int[]{R.string.txt_ws_timeline, R.string.txt_ws_friends, R.string.txt_ws_qzone,
            R.string.txt_ws_qq};

    /**
     * The save-local button shares with saveToStorage true and share-only with false, each
     * dismissing the dialog first. Each button is looked up in the built dialog and left unwired
     * if the layout lacks it.
     */
    private void showShareDialog(final int index) {
        DialogVariable dv = new DialogVariable();
        dv.title = R.string.txt_share_confirm;
        dv.cancelAble = true;
        final AlertDialog dialog = AppUtils.buildDialogWithLayout(this, R.layout.alert_share_confirm, null, null, dv);
        final Button saveLocalButton = dialog.findViewById(R.id.btn_save_local);
        if(saveLocalButton != null) {
            saveLocalButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    shareToTarget(index, true);
                }
            }));
        }
        Button shareOnlyButton = dialog.findViewById(R.id.btn_share_only);
        if(shareOnlyButton != null) {
            shareOnlyButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    shareToTarget(index, false);
                }
            }));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set by setSharePathAndOpen or by a render in shareToTarget, and cleared after one share.
     */
    private String shareImagePath;

    protected void setupShareMenu(BoomMenuButton boomMenuButton, View shareButton) {
        setupBoomMenu(boomMenuButton, shareButton, false);
    }

    protected void setupBoomMenu(BoomMenuButton boomMenuButton, View shareButton, final boolean shouldConfirm) {
        this.boomMenu = boomMenuButton;
        boomMenuButton.setButtonEnum(ButtonEnum.TextInsideCircle);
        boomMenuButton.setPiecePlaceEnum(PiecePlaceEnum.DOT_4_1);
        boomMenuButton.setButtonPlaceEnum(ButtonPlaceEnum.SC_4_1);
        // One button is added per piece of the DOT_4_1 placement. Icons and labels are read at the
        // same index, so the piece count must not exceed the four array entries.
        for(int i = 0; i < boomMenuButton.getPiecePlaceEnum().pieceNumber(); i++) {
            boomMenu.addBuilder(new TextInsideCircleButton.Builder().normalImageRes(shareIconIds[i]).normalTextRes(shareLabelIds[i]));
        }
        boomMenu.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onClicked(final int index, BoomButton boomButton) {
                if(shouldConfirm) {
                    showShareDialog(index);
                } else {
                    shareToTarget(index, false);
                }
            }

            @Override
            public void onBoomDidHide() {

            }

            @Override
            public void onBackgroundClick() {
            }

            @Override
            public void onBoomWillHide() {

            }

            @Override
            public void onBoomWillShow() {

            }

            @Override
            public void onBoomDidShow() {

            }
        });
        shareButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "showShare" preference is written once, on the first tap that finds it
                // false.
                if(!AppUtils.getBooleanPref("showShare", false)) {
                    AppUtils.setBooleanPref("showShare", true);
                }
                openBoomMenu();
            }
        }));
    }

    /**
     * If the subclass gives no content and no path was set through setSharePathAndOpen, the share
     * view is rendered to a new PNG under the cache path. Any file already at that path is deleted
     * first, and onImageSaved runs after rendering.
     */
    protected void shareToTarget(int target, boolean saveToStorage) {
        ShareContent shareContent = getShareContent();
        if(shareContent == null) {
            if(shareImagePath == null) {
                String filename = System.currentTimeMillis() + ".png";
                shareImagePath = AppUtils.getCachePath(filename);
                AppUtils.deleteFile(shareImagePath);
                PedoUtils.shareViewAsImage(getShareView(), filename, saveToStorage);
                onImageSaved();
            }
            shareContent = new ShareContent();
            shareContent.imagePath = shareImagePath;
            // Clearing the path makes it one-shot. A preset or rendered file serves a single
            // share, and the next share renders again.
            shareImagePath = null;
        }
        // Content returned by getShareContent skips rendering entirely. Each share, whatever its
        // source, is logged as a "share" event with the target's name and the share type.
        PedoApp.getInstance().getShareController().share(target, getShareType(), shareContent);
        Map<String, Object> map = new HashMap<>();
        map.put("target", ShareController.getShareTypeName(target));
        map.put("type", getShareType());
        MobclickAgent.onEventObject(PedoApp.getInstance(), "share", map);
    }

    protected void openBoomMenu() {
        boomMenu.boom();
    }

    /**
     * The given file is used by the next menu choice instead of a fresh render.
     */
    protected void setSharePathAndOpen(String shareImagePath) {
        this.shareImagePath = shareImagePath;
        boomMenu.boom();
    }

    public abstract View getShareView();

    /**
     * The default null means each share renders getShareView() unless a path was set through
     * setSharePathAndOpen. Subclasses override this to share prepared content instead.
     */
    public ShareContent getShareContent() {
        return null;
    }

    public abstract String getShareType();

    public abstract void onImageSaved();
}
