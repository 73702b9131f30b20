/*
 * Default PhoneAdapter: it opens general system settings or this app's details page, returns empty
 * guide and tip texts, reports itself as supported, and has a null name. Subclasses override the
 * page-opening methods and reuse launchComponent. launchComponent starts an explicit activity when
 * the package manager resolves it. Otherwise it launches the whole package, and any failure
 * becomes a toast.
 */
package mobi.ixvaren.app.pedometer.phone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.util.List;

import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class CommonPhone implements PhoneAdapter {
    protected Context context;

    public CommonPhone(Context context) {
        this.context = context;

    }


    @Override
    public void openSystemSettings() {
        AppUtils.openSettings(context);
    }

    /**
     * 打开本应用的权限设置页
     */
    public void openAppDetails() {
        Intent intent = new Intent();
        // The flag is needed because context may not be an Activity. Starting an activity from a
        // non-Activity context without FLAG_ACTIVITY_NEW_TASK fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    protected void launchComponent(String pkg, String back) {
        try {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName comp = new ComponentName(pkg, back);
            intent.setComponent(comp);
            // Querying first confirms that the explicit component exists on this device. When the
            // list is empty, PedoUtils.launchApp is called with only the package name.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                context.startActivity(intent);
            } else {
                PedoUtils.launchApp(context, pkg);
            }
        } catch (Exception e) {
            // Any exception from the query or from either launch is caught here and shown as a
            // short toast. Callers never see the failure.
            PedoUtils.showToast(context, "对不起，应用内调用失败，请手动操作。", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 获取使用说明文字
     */
    public String getGuideText(String key) {
        return "";
    }

    /**
     * 打开自动启动设置页
     */
    public void openAutoStartPage() {

    }

    /**
     * 打开后台设置页
     */
    public void openBackgroundPage() {
    }

    /**
     * 自动启动提示信息
     */
    public String getAutoStartTip() {
        return "";
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getName() {
        return null;
    }
}
