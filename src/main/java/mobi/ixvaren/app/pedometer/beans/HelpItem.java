/*
 * Plain data holder for a help entry, its sub-items, a version and an SDK range defaulting to 14
 * through 30.
 */
package mobi.ixvaren.app.pedometer.beans;

public class HelpItem {
    public String title;
    public HelpSubItem[] subItems;
    public int version = -1, sdkMin = 14, sdkMax = 30;
    public String act = "";
}
