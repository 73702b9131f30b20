/*
 * Base activity that lets a map screen share a snapshot of its map through a boom menu. A subclass
 * calls setupShareMenu with its menu, its share button and a MapSnapshotTaker. Tapping a menu
 * button records the chosen index, asks the taker for a snapshot and shows a wait dialog. When the
 * snapshot callback fires, the bitmap is saved as a PNG in the cache directory and sent, with the
 * subclass's getShareType, to the app's share controller. The dialog is then closed whether or not
 * that worked. selectedIndex and captureFullMap carry state from the click to the callback.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListener;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.ShareContent;
import mobi.ixvaren.app.pedometer.map.MapSnapshotTaker;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public abstract class MapShareParentActivity extends BaseModeActivity {
    /**
     * Icons and labels pair with the boom buttons by index. Each array holds four entries to match
     * the piece count that setupShareMenu loops over.
     */
    private static int[] pieceIconIds = new int[]{
        R.drawable.android,
        R.drawable.sina,
        R.drawable.tencent,
        R.drawable.settings};
    private static int[] pieceTextIds = new int[]{
        R.string.wxMoments,
        R.string.wxFriends,
        R.string.QQZone,
        R.string.QQFriends};
    private BoomMenuButton shareMenu;
    AlertDialog progressDialog=null;
    /**
     * Stays -1 until a menu button is clicked. The callback then passes it to the share controller
     * as the chosen target.
     */
    int selectedIndex=-1;
    boolean captureFullMap;
    DialogVariable dialogVariable=new DialogVariable();
    /**
     * Receives the map snapshot. A null bitmap shares nothing but still reaches the finally block
     * that dismisses the dialog.
     */
    private BaiduMap.SnapshotReadyCallback snapshotCallback=new BaiduMap.SnapshotReadyCallback() {
        @Override
        public void onSnapshotReady(Bitmap bitmap) {
            try {
                if (bitmap != null) {
                    // The file is named after the current time in milliseconds. Any file already
                    // at that path is deleted before writing.
                    String path = AppUtils.getCachePath(System.currentTimeMillis() + ".png");
                    AppUtils.deleteFile(path);
                    PedoUtils.saveViewAsPng(findViewById(R.id.map_view), bitmap, path, 0,captureFullMap);
                    // The bitmap is recycled right after it is written, so nothing later in the
                    // callback may use it.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    ShareContent shareContent = new ShareContent();
                    shareContent.imagePath = path;
                    PedoApp.getInstance().getShareController().share(selectedIndex, getShareType(), shareContent);
                }
            }catch (Exception e){
                if (progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }finally {
                if (progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wait dialog has no OK or cancel button and shows a waiting indicator. The snapshot
        // callback is what dismisses it.
        dialogVariable.okBtnVisible=View.GONE;
        dialogVariable.cancelBtnVisible=View.GONE;
        dialogVariable.msgStr="正在准备分享，请稍候...";
        dialogVariable.showWait=true;
    }
    private void takeSnapshot(final MapSnapshotTaker snapshotTaker){
        snapshotTaker.takeSnapshot(snapshotCallback);
        // The dialog is kept in progressDialog so the snapshot callback can find it and dismiss
        // it.
        progressDialog=AppUtils.buildDialog(this,null,null,dialogVariable);
    }

    protected void setupShareMenu(BoomMenuButton shareMenu, TextView shareBtn, final MapSnapshotTaker snapshotTaker) {
        this.shareMenu = shareMenu;
        this.shareMenu.setButtonEnum(ButtonEnum.TextInsideCircle);
        this.shareMenu.setPiecePlaceEnum(PiecePlaceEnum.DOT_4_1);
        this.shareMenu.setButtonPlaceEnum(ButtonPlaceEnum.SC_4_1);
        // The loop runs to the piece count of the enum set just above and indexes both resource
        // arrays. The arrays must therefore have at least that many entries.
        for (int i = 0; i < shareMenu.getPiecePlaceEnum().pieceNumber(); i++) {
            this.shareMenu.addBuilder(new com.nightonke.boommenu.BoomButtons.TextInsideCircleButton.Builder()
                    .normalImageRes(pieceIconIds[i])
                    .normalTextRes(pieceTextIds[i]));
        }
        this.shareMenu.setOnBoomListener(new OnBoomListener() {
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

            @Override
            public void onClicked(int index, BoomButton boomButton) {
                selectedIndex=index;
                // captureFullMap is reset to false before each snapshot and then handed to
                // saveViewAsPng by the callback.
                captureFullMap=false;
                takeSnapshot(snapshotTaker);
            }
        });

        shareBtn.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share button only opens the menu. Sharing itself starts from onClicked.
                MapShareParentActivity.this.shareMenu.boom();
            }
        }));
    }

    /**
     * Subclasses name what is being shared. The value goes to the share controller along with the
     * image path.
     */
    public abstract String getShareType();
}
