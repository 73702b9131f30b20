/*
 * Adapter for one manufacturer string, also used when the manufacturer is null and the model
 * contains "mi". It replaces the app-details page with a vendor permission-editor action. It gates
 * the auto-start page and the power-saving page on the version returned by getMiuiVersion(): 7.0
 * or higher for auto start, and 8.0 or higher for the power-keeper activities.
 */
package mobi.ixvaren.app.pedometer.phone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import mobi.ixvaren.app.pedometer.utils.AppUtils;

/**
 * 小米设备适配器
 */
public class MiPhone extends CommonPhone {
    public MiPhone(Context context) {
        super(context);
    }

    @Override
    public void openAppDetails() {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Here the package name travels as an intent extra. CommonPhone passes it as a package
        // data URI instead.
        intent.putExtra("extra_pkgname", context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public String getGuideText(String key) {
        // key is spliced into the sentence as the permission name. A null key would appear as the
        // text "null".
        return "\n\n打开设置页面后，请找到权限管理条目，进入后，勾选" + key + "权限";
    }

    @Override
    public void openAutoStartPage() {

        // Below version 7.0 the method does nothing. It also returns silently when no activity
        // answers the auto-start action.
        if (AppUtils.getMiuiVersion() >= 7.0f) {
            Intent intent = new Intent();
            intent.setAction("miui.intent.action.OP_AUTO_START");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void openBackgroundPage() {
        //MIUI 8.0以上打开省电设置页，否则打开系统设置
        Intent localIntent = new Intent("android.settings.SETTINGS");
        if (AppUtils.getMiuiVersion() >= 8.0f) {

            localIntent = new Intent("android.intent.action.MAIN");
            localIntent.addCategory("android.intent.category.LAUNCHER");
            ComponentName localComponentName = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.PowerHideModeActivity");
            localIntent.setComponent(localComponentName);
            // If the first power-keeper activity does not resolve, the second is tried. If neither
            // resolves, a fresh general settings intent is started instead.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(localIntent, 0);
            if (list.size() <= 0) {
                localComponentName = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.PowerKeeperEntryActivity");
                localIntent.setComponent(localComponentName);
                list = context.getPackageManager().queryIntentActivities(localIntent, 0);
                if (list.size() > 0) {
                    context.startActivity(localIntent);
                } else {
                    context.startActivity(new Intent("android.settings.SETTINGS"));
                }
            } else {
                context.startActivity(localIntent);
            }
        } else {
            context.startActivity(localIntent);
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }



    @Override
    public String getName() {
        return "xiaomi";
    }
}
