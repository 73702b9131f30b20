/*
 * Adapter for one manufacturer string, built around a single security package. App details opens
 * that package's launcher entry when it has one. The auto-start and background pages start two of
 * its activities through launchComponent, which falls back to launching the package.
 */
package mobi.ixvaren.app.pedometer.phone;

import android.content.Context;
import android.content.Intent;

public class VivoPhone extends CommonPhone {
    public VivoPhone(Context context) {
        super(context);
    }

    @Override
    public void openAppDetails() {
        String ACTION_NAME = "com.iqoo.secure";
        // A null launch intent means the package is missing or has no launcher entry. The method
        // then returns without doing anything.
        Intent localIntent = context.getPackageManager().getLaunchIntentForPackage(ACTION_NAME);
        if (null != localIntent) {
            context.startActivity(localIntent);
        }
    }

    @Override
    public void openAutoStartPage() {
        super.launchComponent("com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity");
    }

    @Override
    public void openBackgroundPage() {
        super.launchComponent("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
    }

    @Override
    public String getGuideText(String key) {
        return "\n\n打开设置页后，点击软件管理>软件管理权限>软件>我的app>信任该软件";
    }


    @Override
    public String getAutoStartTip() {
        return "应用管理->权限管理->自启动";
    }

    @Override
    public boolean isSupported() {
        return true;
    }


    @Override
    public String getName() {
        return "vivo";
    }
}
