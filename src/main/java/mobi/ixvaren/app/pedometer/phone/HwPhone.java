/*
 * Adapter chosen by PhoneFactory for two manufacturer strings. The auto-start page and the
 * background page both launch the same system-manager activity through launchComponent. The guide
 * text and tip text are fixed strings, and the guide text ignores key.
 */
package mobi.ixvaren.app.pedometer.phone;

import android.content.Context;

/**
 * 华为手机
 */
public class HwPhone extends CommonPhone {


    public HwPhone(Context context) {
        super(context);
    }

    @Override
    public void openAutoStartPage() {
        //打开华为手机的自动启动管理
        super.launchComponent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
    }

    @Override
    public void openBackgroundPage() {
        //打开后台设置页
        super.launchComponent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");

    }

    @Override
    public String getGuideText(String key) {
        return "打开手机系统设置，选择权限管理,在应用列表中找到微计步，点击进入，打开信任此应用和开机自启动";
    }

    @Override
    public String getAutoStartTip() {
        return "取消自动管理微计步，在弹出对话框里选择 1.允许自启动,2允许后台活动";
    }

    @Override
    public boolean isSupported() {
        return true;
    }


    /**
     * A lowercase key that differs from the names returned by the other adapters.
     */
    @Override
    public String getName() {
        return "huawei";
    }
}
