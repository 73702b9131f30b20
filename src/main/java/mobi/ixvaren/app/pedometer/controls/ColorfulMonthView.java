package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.graphics.Canvas;

import com.haibin.calendarview.MonthView;
import com.haibin.calendarview.b_2;

/**
 * Draws circles and two lines of text per cell; all positions are offsets from the cell origin (x,
 * y).
 */
public class ColorfulMonthView extends MonthView {

    private int radius;

    public ColorfulMonthView(Context context) {
        super(context);
    }

    @Override
    protected void j(Canvas canvas, b_2 calendar, int x, int y) {
        canvas.drawCircle(x + q / 2, y + p / 2, radius, h);
    }

    @Override
    protected boolean k(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme) {

        canvas.drawCircle(x + q / 2, y + p / 2, radius, i);
        return true;
    }

    @Override
    protected void l(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        // With p = 80, the first line is drawn at y + r - 10 and the second at y + r + 8.
        int top = y - p / 8;

        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.a()), cx, r + top,
                    k_2);
            canvas.drawText(calendar.b(), cx, r + y + p / 10, e);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.a()), cx, r + top,
                    calendar.j() ? l : calendar.k() ? j_2 : c);
            canvas.drawText(calendar.b(), cx, r + y + p / 10, g);
        } else {
            canvas.drawText(String.valueOf(calendar.a()), cx, r + top,
                    calendar.j() ? l : calendar.k() ? b :
                            c);
            canvas.drawText(calendar.b(), cx, r + y + p / 10, d);
        }
    }

    @Override
    protected void n() {
        // Integer division runs first: with q = 100 and p = 80, 80 / 5 = 16, and 16 * 2 gives a
        // radius of 32.
        radius = Math.min(q, p) / 5 * 2;
    }
}
