/*
 * Runs the launch splash: it shows the top cached ad material if one is ready, otherwise it skips
 * at once, and it reports the outcome once to the app's ad controller. Three 0/1 flags record
 * whether material was shown, clicked and skipped. showMaterial, markPresented and skipSplash set
 * these flags, and reportSplash sends them. reportSplash is reached by a skip, a click or a 5000
 * ms timer, and the splashReported flag lets only the first of these calls through. Back and home
 * key presses are swallowed while the screen is up.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ad.AdMaterialCache;
import mobi.ixvaren.app.pedometer.beans.MaterialBean;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

//启动屏页面
public class WbSplashActivity extends Activity {
    //广告素材图
    private ImageView splashImage;

    /**
     * Chooses which report call is made. It becomes true after material is shown or after a click
     * opens its URL, and then finishWithResult is used; while it is false, advanceAd is sent
     * instead.
     */
    private boolean reportReady = false;
    MaterialBean material;

    private int splashState = 0; // 结果 splash 0，material 1
    private int clickState = 0; // 结果 nonclick 0，click 1
    private int skipState = 0; // 结果 keep 0，skipped 1

    private String reportExtra = "";
    /**
     * Guard that makes reportSplash a one-shot; the skip, click and timer paths all funnel into
     * it.
     */
    private boolean splashReported = false;
    /**
     * Stays "-1" unless a material is taken from the cache.
     */
    private String materialId = "-1";

    /**
     * 结束splash活动
     * @param material 被点击的广告数据
     */
    private void onMaterialClicked(MaterialBean material) {
        // The click counts as another presentation only when the URL actually opened; the splash
        // is reported either way.
        if (PedoUtils.openUrl(this, material.getUrl())) {
            material.setPresents(material.getPresents() + 1);
            markPresented();
        }

        finishSplash();
    }

    /**
     * 上报splash数据
     */
    private void reportSplash(){
        if (splashReported) {
            return;
        }
        splashReported = true;
        // Worked cases: material shown and then the timer fires gives finishWithResult(1, 0, 0). A
        // click that opens its URL gives finishWithResult(1, 1, 0). No material gives advanceAd(0,
        // 0, 1).
        if (reportReady) {
            //上报统计数据
            PedoApp.getInstance().getAdController().finishWithResult(
                this,
                splashState,
                clickState,
                skipState,
                reportExtra,
                materialId);
        } else {
            PedoApp.getInstance().getAdController().advanceAd(
                this,
                splashState,
                clickState,
                skipState,
                reportExtra,
                materialId);
        }
    }

    /**
     * 显示splash素材
     */
    private void showSplashMaterial() {
        // Whether the cache is not ready or is ready but has no top material, the splash is
        // skipped and reported immediately.
        if (AdMaterialCache.isReady()) {
            material = AdMaterialCache.getTopMaterial();
            if (material != null) {
                materialId = material.getId();
                // The image file name is appended to the cache directory path to locate the bitmap
                // file.
                Bitmap bitmap = BitmapFactory.decodeFile(
                        AdMaterialCache.getDirectory() + material.getImg());
                splashImage.setImageBitmap(bitmap);

                findViewById(R.id.adTag).setVisibility(View.VISIBLE);
                splashImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMaterialClicked(material);
                    }
                });

                showMaterial();
            }
            else {
                skipSplash();
            }
        }
        else {
            skipSplash();

            // 重试预加载素材图
            AdMaterialCache.init();
        }
    }

    /**
     * 标记触发点击事件，在点击事件触发后调用
     */
    public void markPresented() {
        reportReady = true;
        clickState = 1;
    }

    /**
     * 结束 splash 视图
     */
    public void finishSplash() {
        reportSplash();
    }

    /**
     * 显示素材图
     */
    public void showMaterial() {
        reportReady = true;
        if (material != null) {
            // presents counts how often this material was displayed; a clicked material is counted
            // once more in onMaterialClicked.
            material.setPresents(material.getPresents() + 1);
        }
        splashState = 1;
    }

    /**
     * 跳过 splash
     */
    public void skipSplash() {
        skipState = 1;
        reportSplash();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wb_splash);

        splashImage = findViewById(R.id.splashImage);

        showSplashMaterial();

        // Fires 5000 ms after creation; it reports only if skipSplash or a click has not already reported.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportSplash();
            }
        }, 5000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //禁用返回键和首页键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so back does not close the splash before it reports.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the analytics agent in matching pairs.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
