/*
 * Collects crash details: the app version name and code, the SDK level, device strings, the
 * exception class and stack text, an extra note and a creation time. It is a plain holder with
 * getters and setters and does no validation.
 */
package mobi.ixvaren.app.pedometer.beans;

public class WbCrashInfo {
    /**
     * Text fields start as empty strings, so a report built without setting them still returns
     * non-null values. The exceptions are extra and createAt, which start as null.
     */
    private String appVer = "";
    private int appCode;
    private int sdk;
    private String os = "", vendor = "", model = "", cpu = "";
    private String extra;
    /**
     * Unlike the other beans in this package, the creation time is kept as a String rather than a
     * long.
     */
    private String createAt;
    private String exClass = "";
    private String exStack = "";

    public int getAppCode() {
        return appCode;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getCpu() {
        return cpu;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getExClass() {
        return exClass;
    }

    public String getExStack() {
        return exStack;
    }

    public String getExtra() {
        return extra;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public int getSdk() {
        return sdk;
    }

    public String getVendor() {
        return vendor;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setExClass(String exClass) {
        this.exClass = exClass;
    }

    public void setExStack(String exStack) {
        this.exStack = exStack;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
