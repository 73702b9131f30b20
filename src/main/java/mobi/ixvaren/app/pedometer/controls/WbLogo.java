/*
 * A logo view from the wb_logoview layout whose date text shows the current time, stamped at
 * construction and again each time the view is made visible.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.DateUtils;

public class WbLogo extends LinearLayout
{
    public WbLogo(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wb_logoview, this, true);
        updateTime();
    }

    public void updateTime()
    {
        // The pattern gives a four-digit year, month and day joined by dots, then hours on a
        // 24-hour clock and minutes; a new formatter with the default locale is built on each
        // call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        ((TextView) findViewById(R.id.date)).setText(sdf.format(DateUtils.now
                ()));
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            updateTime();
        }
    }
}
