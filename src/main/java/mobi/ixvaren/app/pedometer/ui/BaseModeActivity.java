/*
 * Common base for the app's screens, built on the skin library's activity. Each creation starts
 * the step-counting service and asks the notch library to draw into the notch when the screen has
 * one. A theme update re-reads the title text from the current skin package. Analytics pause and
 * resume follow the lifecycle, and between onStart and onStop a local broadcast receiver finishes
 * the activity on the app's exit action, so one broadcast closes every started screen.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.umeng.analytics.MobclickAgent;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import solid.ren.skinlibrary.base.SkinBaseActivity;

public abstract class BaseModeActivity extends SkinBaseActivity {
    /**
     * Replaced on every onStart and unregistered in onStop, so at most one receiver per activity
     * is live and none outlive the visible period.
     */
    private BroadcastReceiver finishReceiver;

    private void initNotchScreen() {
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchInfo) {
                //获取到刘海屏信息
                if (notchInfo.hasNotch) {
                    NotchScreenManager.getInstance().setDisplayInNotch(BaseModeActivity.this);
                }
            }
        });
    }

    private void startPedoService() {
        try {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), PedoService.class);

            // From API 26 a background-started service must be a foreground service, so
            // startForegroundService is used there and plain startService below that.
            if (26 <= Build.VERSION.SDK_INT) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception ignored) {
        }
    }

    private void applyThemeTitle() {
        TextView textView = findViewById(R.id.skin_theme_title);
        // Screens without a skin_theme_title view skip the lookup entirely.
        if (null != textView) {
            textView.setTypeface(PedoUtils.getIconTypeface());
            textView.setText("");
            Resources resources = solid.ren.skinlibrary.loader.SkinManager.getInstance().getResources();

            // Looks the string up by name in the current skin package. If it is absent,
            // getIdentifier returns 0, getString throws, and onThemeUpdate swallows the exception,
            // leaving the text empty.
            int resId = resources.getIdentifier("theme_background", "string", solid.ren.skinlibrary.loader.SkinManager.getInstance().getCurSkinPackageName());

            textView.setText(solid.ren.skinlibrary.loader.SkinManager.getInstance().getResources().getString(resId));
        }
    }

    @Override
    public void onThemeUpdate() {
        super.onThemeUpdate();
        try {
            applyThemeTitle();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startPedoService();
        initNotchScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        // Local broadcasts stay inside the app process, so only the app itself can send this exit
        // action.
        intentFilter.addAction("mobi.ixvaren.app.pedometer.action.exit");

        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }
}
