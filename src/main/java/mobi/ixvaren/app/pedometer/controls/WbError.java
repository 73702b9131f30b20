/*
 * An error panel whose first text view draws an icon-font glyph and whose second shows the
 * message; each show method fills the two views and makes the panel visible.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class WbError extends LinearLayout
{
    private TextView titleView;
    private TextView messageView;

    public WbError(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wb_error, this, true);
        titleView = (TextView) findViewById(R.id.error_icon);
        titleView.setTypeface(PedoUtils.getIconTypeface());
        messageView = (TextView) findViewById(R.id.message);
    }

    /**
     * Both ids are string resources: titleId names the glyph string for the icon view, and msgId
     * names the message.
     */
    public void showErrorRes(int titleId, int msgId)
    {
        titleView.setText(titleId);
        messageView.setText(msgId);
        setVisibility(VISIBLE);
    }

    public void showError(int iconId, String message)
    {
        titleView.setText(iconId);
        messageView.setText(message);
        setVisibility(VISIBLE);
    }
}
