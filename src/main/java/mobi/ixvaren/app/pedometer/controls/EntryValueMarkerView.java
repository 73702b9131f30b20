/*
 * Shows the value of a highlighted chart point in a text view inside the marker, placed so the
 * marker sits centered just above the point.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import mobi.ixvaren.app.pedometer.R;

/**
 * 图表中每个点的数值提示控件
 */
public class EntryValueMarkerView extends MarkerView {
    private TextView valueText;

    public EntryValueMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        valueText = findViewById(R.id.value);
    }

    @Override
    public MPPointF getOffset() {
        // Half the width to the left and the full height upward puts the marker's bottom center on
        // the point, e.g. a 80x40 marker gets offset (-40, -40).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Candle entries show their high value and every other entry its y value; the text is set
        // before the super call so the marker is measured with the new text.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            valueText.setText("" + ce.getHigh());
        } else {
            valueText.setText("" + e.getY());
        }
        super.refreshContent(e, highlight);
    }
}
