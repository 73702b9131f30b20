/*
 * Lets click listeners drop a click that comes less than 100 ms after the previous one.
 */
package mobi.ixvaren.app.pedometer.ui.listeners;

/*
    防止快速重复点击
 */
public abstract class DebouncedClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 100;
    /**
     * Static, so the window is shared by every instance of every subclass. The time is updated
     * even for dropped clicks, so taps at 1000, 1050 and 1120 ms drop the last two.
     */
    private static long lastClickTime;

    protected boolean isRapidClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }
}
