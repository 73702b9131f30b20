/*
 * Runs one QQ or Qzone share through the Tencent SDK and reports how it ended. onCreate chooses
 * the target and content from intent extras, builds a share Bundle and hands it to a static
 * Tencent client. The SDK's outcome comes back through onActivityResult into shareListener.
 * showShareResult then sends a local broadcast carrying the result text, a success flag and "from"
 * = "qq", and finishes the activity. An unrecognised target reports failure straight away.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import mobi.ixvaren.app.pedometer.R;

public class QQActivity extends Activity {
    /**
     * Static, so the client created by the first launch is reused by later ones.
     */
    public static Tencent sessionClient;

    /**
     * Each of the three callbacks goes through showShareResult, so the activity closes after any
     * outcome.
     */
    IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            showShareResult("分享成功", true);
        }

        @Override
        public void onError(UiError uiError) {
            showShareResult("分享失败", false);
        }

        @Override
        public void onCancel() {
            showShareResult("分享被取消", false);
        }
    };

    /**
     * LocalBroadcastManager delivers only within this app's process, to receivers registered for
     * this action string.
     */
    private void showShareResult(String result, boolean success) {
        Intent intent = new Intent();
        intent.setAction("mobi.ixvaren.app.pedometer.ShareResultAction");
        intent.putExtra("result", result);
        intent.putExtra("success", success);
        intent.putExtra("from", "qq");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        finish();
    }

    /**
     * With no client nothing is sent, and no result broadcast or finish follows.
     */
    private void sendToTencent(Bundle param)
    {
        if(sessionClient != null)
            sessionClient.shareToQQ(this, param, shareListener);
    }

    public void shareImageToQQ(String imagePath)
    {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        sendToTencent(params);
    }

    /**
     * Same as the QQ image share, plus the flag that opens the Qzone share directly.
     */
    public void shareImageToQZone(String imagePath)
    {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);

        sendToTencent(params);
    }

    /**
     * The page URL comes from the "video" extra and the preview image from "thumb" (see onCreate).
     */
    public void shareWebPage(String title, String url, String imageUrl)
    {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));

        sendToTencent(params);
    }

    public void shareWebPageToQZone(String title, String url, String imageUrl)
    {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);

        sendToTencent(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwarding the result to the SDK is what triggers shareListener; without it the activity
        // would never report or finish.
        Tencent.onActivityResultData(requestCode, resultCode, intent, shareListener);
    }

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        if (sessionClient == null) {
            sessionClient = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }

        String image = getIntent().getStringExtra("image");
        String to = getIntent().getStringExtra("to");
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("video");
        String thumb = getIntent().getStringExtra("thumb");

        // The comparison is case-insensitive, and a missing "to" extra falls through to the error
        // branch. An "image" extra takes priority over the web-page fields for both targets.
        if("qzone".equalsIgnoreCase(to))
        {
            if(image != null)
                shareImageToQZone(image);
            else
                shareWebPageToQZone(title, url, thumb);
        }
        else if("qq".equalsIgnoreCase(to)) {
            if(image != null) {
                shareImageToQQ(image);
            }
            else {
                shareWebPage(title, url, thumb);
            }
        }
        else
        {
            showShareResult("分享错误", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume to report this screen's session to the analytics library.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
