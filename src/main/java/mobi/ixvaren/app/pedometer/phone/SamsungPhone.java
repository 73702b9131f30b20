/*
 * Adapter for one manufacturer string. Auto start launches a device-manager dashboard through
 * launchComponent. App details, the background page and isSupported are inherited unchanged from
 * CommonPhone.
 */
package mobi.ixvaren.app.pedometer.phone;

import android.content.Context;

/**
 * 三星手机
 */
public class SamsungPhone extends CommonPhone {


    public SamsungPhone(Context context) {
        super(context);
    }


    @Override
    public void openAutoStartPage() {
        //打开三星智能管理器
        super.launchComponent("com.samsung.android.sm_cn", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
    }


    @Override
    public String getGuideText(String key) {
        return "打开设置，点击应用程序-点击应用程序管理-找到并点击微计步";
    }

    @Override
    public String getAutoStartTip() {
        return "自动运行应用程序";
    }


    @Override
    public String getName() {
        return "samsung";
    }
}
