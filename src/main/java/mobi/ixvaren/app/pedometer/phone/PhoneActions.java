/*
 * Contract for device-specific behaviour: reports support, opens four settings screens, and
 * returns a brand and a per-permission tip.
 */
package mobi.ixvaren.app.pedometer.phone;

public interface  PhoneActions {
    public boolean isSupported();

    public void openAppSettings ();

    public void openSystemSettings ();

    public void openProtectionSettings ();

    public void openStartupSettings ();

    public String getTip(String permission);

    public String getBrand();
}
