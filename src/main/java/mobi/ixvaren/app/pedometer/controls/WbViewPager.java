/*
 * A ViewPager that catches IllegalArgumentException from its touch handling and treats the event
 * as neither intercepted nor handled, instead of letting it propagate.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WbViewPager extends ViewPager {


    public WbViewPager(Context context) {
        super(context);
    }

    public WbViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * On the exception, returning false leaves the gesture to the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            return super.onInterceptTouchEvent(motionEvent);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent mv) {
        try {
            return super.onTouchEvent(mv);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }



}
