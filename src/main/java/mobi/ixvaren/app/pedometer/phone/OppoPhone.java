/*
 * Adapter for one manufacturer string. App details opens the launcher entry of a security package
 * when it has one. Auto start picks whichever of two power-manager packages is installed. The
 * background page falls back to general system settings.
 */
package mobi.ixvaren.app.pedometer.phone;

import android.content.Context;
import android.content.Intent;

import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * detail: OPPO handset adaptation
 */
public class OppoPhone extends CommonPhone {


    public OppoPhone(Context context) {
        super(context);
    }

    @Override
    public void openAppDetails() {
        String ACTION_NAME = "com.oppo.safe";
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity. In that case the method does nothing.
        Intent localIntent = context.getPackageManager().getLaunchIntentForPackage(ACTION_NAME);
        if (null != localIntent) {
            context.startActivity(localIntent);
        }
    }

    @Override
    public void openAutoStartPage() {
        // The activity class name is the same in both branches; only the package that hosts it
        // changes.
        if (PedoUtils.isPackageInstalled("com.coloros.oppoguardelf")) {
            super.launchComponent("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
        } else {
            super.launchComponent("com.coloros.phonemanager", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
        }

    }

    @Override
    public void openBackgroundPage() {
        super.openSystemSettings();
    }

    @Override
    public String getGuideText(String key) {
        return "\n\n打开设置页后，应用权限管理>按应用程序管理>我的app>我信任该应用";
    }

    @Override
    public String getAutoStartTip() {
        return "权限隐私->自启动管理";
    }

    @Override
    public boolean isSupported() {
        return true;
    }


    @Override
    public String getName() {
        return "oppo";
    }
}
