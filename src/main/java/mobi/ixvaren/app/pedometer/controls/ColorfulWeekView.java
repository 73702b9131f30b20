package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.graphics.Canvas;

import com.haibin.calendarview.WeekView;
import com.haibin.calendarview.b_2;

public class ColorfulWeekView extends WeekView {

    private int radius;

    public ColorfulWeekView(Context context) {
        super(context);
    }

    @Override
    protected void i(Canvas canvas, b_2 calendar, int x) {
        final int cx = x + q / 2;
        // This variant gets no y, so vertical positions are measured from 0.
        final int cy = p / 2;
        canvas.drawCircle(cx, cy, radius, h);
    }

    @Override
    protected boolean j(Canvas canvas, b_2 calendar, int x, boolean hasScheme) {
        final int cx = x + q / 2;
        final int cy = p / 2;
        canvas.drawCircle(cx, cy, radius, i);
        return true;
    }

    @Override
    protected void k(Canvas canvas, b_2 calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        // With p = 80, the first line sits at r - 10 and the second at r + 8.
        int top = -p / 8;

        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.a()), cx, r + top,
                    k_2);
            canvas.drawText(calendar.b(), cx, r + p / 10, e);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.a()), cx, r + top,
                    calendar.j() ? l : calendar.k() ? j_2 : j_2);
            canvas.drawText(calendar.b(), cx, r + p / 10, g);
        } else {
            canvas.drawText(String.valueOf(calendar.a()), cx, r + top,
                    calendar.j() ? l : calendar.k() ? b :
                            b);
            canvas.drawText(calendar.b(), cx, r + p / 10, d);
        }
    }

    @Override
    protected void m() {
        // With q = 100 and p = 80: 80 / 5 = 16, and 16 * 2 gives a radius of 32.
        radius = Math.min(q, p) / 5 * 2;
    }
}
