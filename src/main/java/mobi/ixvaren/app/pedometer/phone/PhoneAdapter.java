/*
 * Contract for device-specific helpers that open system settings pages and supply guidance
 * strings. PhoneFactory picks one implementation from the build's manufacturer or model.
 */
package mobi.ixvaren.app.pedometer.phone;

/**
 * 用来处理厂商手机的设置，主要是设置自动启动,后台等
 */
public interface PhoneAdapter {

    public String getName();

    public boolean isSupported();




    public void openSystemSettings();

    /**
     * 打开本应用的权限设置页
     */
    public void openAppDetails();

    /**
     * 获取使用说明文字
     */
    public String getGuideText(String key);

    /**
     * 打开自动启动设置页
     */
    public void openAutoStartPage();

    /**
     * 打开后台设置页
     */
    public void openBackgroundPage();

    /**
     * 自动启动提示信息
     */
    public String getAutoStartTip();


}
