/*
 * Plain data holder carrying only a title for a help sub-item.
 */
package mobi.ixvaren.app.pedometer.beans;

public class HelpSubItem {
    public String title;
}
