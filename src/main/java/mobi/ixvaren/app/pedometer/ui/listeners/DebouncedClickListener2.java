/*
 * Wraps another click listener and forwards each click to it unless the inherited isRapidClick
 * check reports the click, so rejected clicks never reach the delegate.
 */
package mobi.ixvaren.app.pedometer.ui.listeners;

import android.view.View;

/*
    防止快速重复点击, 转发给被包装的监听器
 */
public class DebouncedClickListener2 extends DebouncedClickListener implements View.OnClickListener {
    private final View.OnClickListener delegate;

    public DebouncedClickListener2(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        if (isRapidClick()) return;
        delegate.onClick(v);
    }
}
