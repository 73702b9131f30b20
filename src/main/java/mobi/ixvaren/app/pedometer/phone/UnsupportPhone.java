/*
 * PhoneAdapter whose isSupported is false. The settings, auto-start and background methods do
 * nothing, and openAppDetails throws a RuntimeException. The guide text is empty, while the tip
 * and the name are null. The Context argument is not kept.
 */
package mobi.ixvaren.app.pedometer.phone;

import android.content.Context;

public class UnsupportPhone implements PhoneAdapter {
    public UnsupportPhone(Context context) {
    }


    @Override
    public void openAppDetails() {
        throw new RuntimeException("stub not implement");
    }

    @Override
    public void openSystemSettings() {

    }


    @Override
    public String getGuideText(String key) {
        return "";
    }

    @Override
    public void openAutoStartPage() {

    }

    @Override
    public void openBackgroundPage() {

    }

    @Override
    public String getAutoStartTip() {
        return null;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }
}
