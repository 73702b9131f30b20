/*
 * Shows a sample dashboard in one of three layouts picked by the skinStyle attribute, filled with
 * random demo values: a step ring with a run share and a stacked hourly bar chart. The constructor
 * reads the attribute, inflates the layout, caches its views, saves each resizable text view's
 * starting pixel size in its tag, loads default colours from resources and builds the chart.
 * Public setters store a colour or zoom factor and push it to the views. Text sizes are always
 * recomputed from the saved tag times fontZoomFactor, so repeated zooms do not compound. Photo
 * loads go through ImageLoader with callbacks that hold this control only weakly.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import info.abdolahi.CircularMusicProgressBar;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.image.ImageCallback;
import mobi.ixvaren.app.pedometer.image.ImageLoader;
import mobi.ixvaren.app.pedometer.controls.ring.RingControl;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.ColorUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class SkinPreviewControl extends RelativeLayout {
    private CircularMusicProgressBar coverProgressBar;
    private View runLayer;
    private View contentLayer;
    private View stepLayer;
    private BarChart barChart;
    private RingControl ringView;
    private TextView stepsTitleView;
    private TextView stepsValueView;
    private TextView distanceTitleView;
    private TextView caloriesTitleView;
    private TextView sleepLabelView;
    private TextView medalValueView;
    private TextView distanceValueView;
    private TextView caloriesValueView;
    private TextView weightLabelView;
    private TextView weightValueView;
    private TextView heightLabelView;
    private TextView heightValueView;
    private TextView ageLabelView;
    private TextView ageValueView;
    private TextView genderLabelView;
    private TextView genderValueView;
    /**
     * Source of all demo values: ring steps, run steps and chart bars.
     */
    private Random random = new Random();
    /**
     * Multiplier on the saved base text sizes. initBarChart also reads it for axis label counts
     * and text size, but only when the chart is rebuilt.
     */
    private float fontZoomFactor = 1f;
    /**
     * Views whose size comes from their tag times fontZoomFactor. setContentColor also gives them
     * the content colour.
     */
    private List<TextView> sizedTextViews = new ArrayList<>();
    /**
     * Title views that zoom with fontZoomFactor and take the main background colour in
     * setMainBgColor.
     */
    private List<TextView> titleTextViews = new ArrayList<>();
    private TextView timeTextView;
    private String skinStyle;
    private ImageView photoView;
    /**
     * Last value sent to the cover progress bar, so setLoadProgress can skip values that did not
     * change.
     */
    private int loadProgress = 0;
    private TextView goalLabelView;
    private TextView sleepValueView;

    /**
     * Colour fields start from resources in initViews. initBarChart and loadChartData read them,
     * so the chart shows a changed value only after it is rebuilt.
     */
    private int mainBgColor;
    private int contentColor;
    private int ringBgColor;
    private int ringStepColor;
    private int ringRunColor;
    private int bar2Color;
    private int bar3Color;
    private int medalColor;

    public SkinPreviewControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkinPreviewControl);
        // getString returns null when the attribute is not set, and the check below then falls
        // back to normal.
        skinStyle = a.getString(R.styleable.SkinPreviewControl_skinStyle);
        a.recycle();
        if (skinStyle == null) {
            skinStyle = "normal";
        }
        // Runs after skinStyle is final, because initViews uses it to pick the layout.
        initViews(context);
    }

    private void initBarChart() {
        barChart = findViewById(R.id.barChart);
        // If the inflated layout has no view with this id, chart setup and data loading are
        // skipped.
        if (barChart == null) return;

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        Description desc = new Description();
        desc.setText("");
        barChart.setDescription(desc);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setClickable(false);
        barChart.setSelected(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);

        // Passes taps on the chart to this control's own performClick, so a click listener set on
        // the control still fires when the chart is tapped.
        barChart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ringBgColor);
        xAxis.setAvoidFirstLastClipping(true);
        // The label count grows with zoom and is truncated: zoom 1.5 gives 6, and zoom 1.2 gives 4
        // (from 4.8).
        xAxis.setLabelCount((int) (4 * fontZoomFactor));
        xAxis.setAxisLineColor(ringBgColor);
        IAxisValueFormatter xValueFormat = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // X values are the hours 0 to 23. Single digits get a leading zero: 7 gives
                // "07:00", and 15 gives "15:00".
                int i = (int) value;
                if (i < 10) {
                    return String.format("0%1$d:00", (int) value);
                } else {
                    return String.format("%1$d:00", (int) value);
                }
            }
        };
        xAxis.setValueFormatter(xValueFormat);

        IAxisValueFormatter customFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int i = (int) value;
                // Zero and negative ticks get no label, so the baseline stays blank: 0 gives "",
                // and 50 gives "50".
                if (i > 0) {
                    return String.valueOf(i);
                }
                return "";
            }
        };

        YAxis leftAxis = barChart.getAxisLeft();
        // Truncated like the x count: zoom 1.4 still gives 2 labels.
        leftAxis.setLabelCount((int) (2 * fontZoomFactor), false);
        leftAxis.setValueFormatter(customFormatter);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(ringStepColor);
        leftAxis.setTextSize(10 * fontZoomFactor);
        leftAxis.setStartAtZero(true);
        leftAxis.setGridColor(ringStepColor);
        leftAxis.setXOffset(10);
        // disable right axis
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        barChart.getLegend().setEnabled(false);

        // Data is reloaded on every chart setup, so each rebuild triggered by a colour change also
        // draws new random bars.
        loadChartData();
    }

    private String formatValue(float value) {
        // The cast drops the fraction before formatting, so 12.9 is shown as 12.
        return FormatUtils.formatGroupedNumber((long) value);
    }

    private void initViews(Context context) {
        int layoutResId;
        // Only "surface" and "complex" are matched. Any other value, including the "normal"
        // default, gets the normal layout.
        if (skinStyle.equals("surface")) {
            layoutResId = R.layout.skin_preview_surface;
        } else {
            if (skinStyle.equals("complex")) {
                layoutResId = R.layout.skin_preview_complex;
            } else {
                layoutResId = R.layout.skin_preview_normal;
            }
        }
        // With attachToRoot true, the layout's children are added to this control, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(layoutResId, this, true);
        photoView = findViewById(R.id.photoView);
        coverProgressBar = findViewById(R.id.cover_progressBar);

        // Title and label views show glyphs from the icon typeface using string resources. Every
        // layout must contain these ids, because the results are used without null checks.
        Typeface iconfont = PedoUtils.getIconTypeface();
        stepsTitleView = findViewById(R.id.stepsTitleView);
        stepsTitleView.setTypeface(iconfont);
        stepsTitleView.setText(R.string.fa_shoe_prints);
        distanceTitleView = findViewById(R.id.distanceTitleView);
        distanceTitleView.setTypeface(iconfont);
        distanceTitleView.setText(R.string.fa_location);
        caloriesTitleView = findViewById(R.id.caloriesTitleView);
        caloriesTitleView.setTypeface(iconfont);
        caloriesTitleView.setText(R.string.fa_fire);

        sleepLabelView = findViewById(R.id.sleepLabelView);
        sleepLabelView.setTypeface(iconfont);
        sleepLabelView.setText(R.string.fa_sleep);
        goalLabelView = findViewById(R.id.goalLabelView);
        goalLabelView.setTypeface(iconfont);
        goalLabelView.setText(R.string.fa_goal);
        weightLabelView = findViewById(R.id.weightLabelView);
        weightLabelView.setTypeface(iconfont);
        weightLabelView.setText(R.string.fa_weight);
        heightLabelView = findViewById(R.id.heightLabelView);
        heightLabelView.setTypeface(iconfont);
        heightLabelView.setText(R.string.fa_line);
        ageLabelView = findViewById(R.id.ageLabelView);
        ageLabelView.setTypeface(iconfont);
        ageLabelView.setText(R.string.fa_user);
        genderLabelView = findViewById(R.id.genderLabelView);
        genderLabelView.setTypeface(iconfont);
        genderLabelView.setText(R.string.fa_gender);

        stepsValueView = findViewById(R.id.stepsValueView);
        medalValueView = findViewById(R.id.medalValueView);
        sleepValueView = findViewById(R.id.sleepValueView);
        distanceValueView = findViewById(R.id.distanceValueView);
        caloriesValueView = findViewById(R.id.caloriesValueView);
        weightValueView = findViewById(R.id.weightValueView);
        heightValueView = findViewById(R.id.heightValueView);
        ageValueView = findViewById(R.id.ageValueView);
        genderValueView = findViewById(R.id.genderValueView);
        distanceValueView = findViewById(R.id.distanceValueView);
        caloriesValueView = findViewById(R.id.caloriesValueView);
        weightValueView = findViewById(R.id.weightValueView);
        heightValueView = findViewById(R.id.heightValueView);
        ageValueView = findViewById(R.id.ageValueView);
        genderValueView = findViewById(R.id.genderValueView);
        timeTextView = findViewById(R.id.timeTextView);
        stepLayer = findViewById(R.id.stepLayer);
        runLayer = findViewById(R.id.runLayer);
        contentLayer = findViewById(R.id.contentLayer);
        ringView = findViewById(R.id.ringView);

        //记录字号初始值
        sleepLabelView.setTag(sleepLabelView.getTextSize());
        // getTextSize returns pixels as a Float, and the Float is stored in the tag. Later setters
        // parse it back, so every zoom scales from this starting size.
        goalLabelView.setTag(goalLabelView.getTextSize());
        weightLabelView.setTag(weightLabelView.getTextSize());
        sleepValueView.setTag(sleepValueView.getTextSize());
        heightLabelView.setTag(heightLabelView.getTextSize());
        ageLabelView.setTag(ageLabelView.getTextSize());
        genderLabelView.setTag(genderLabelView.getTextSize());
        distanceValueView.setTag(distanceValueView.getTextSize());
        caloriesValueView.setTag(caloriesValueView.getTextSize());
        weightValueView.setTag(weightValueView.getTextSize());
        heightValueView.setTag(heightValueView.getTextSize());
        ageValueView.setTag(ageValueView.getTextSize());
        genderValueView.setTag(genderValueView.getTextSize());
        timeTextView.setTag(timeTextView.getTextSize());
        medalValueView.setTag(medalValueView.getTextSize());

        // This group is resized by zoom and recoloured by setContentColor.
        sizedTextViews.add(sleepLabelView);
        sizedTextViews.add(goalLabelView);
        sizedTextViews.add(weightLabelView);
        sizedTextViews.add(sleepValueView);
        sizedTextViews.add(heightLabelView);
        sizedTextViews.add(ageLabelView);
        sizedTextViews.add(genderLabelView);
        sizedTextViews.add(distanceValueView);
        sizedTextViews.add(caloriesValueView);
        sizedTextViews.add(weightValueView);
        sizedTextViews.add(heightValueView);
        sizedTextViews.add(ageValueView);
        sizedTextViews.add(genderValueView);
        sizedTextViews.add(timeTextView);
        sizedTextViews.add(medalValueView);

        // These four views get the same saved-size treatment but are recoloured with the main
        // background colour instead.
        stepsTitleView.setTag(stepsTitleView.getTextSize());
        stepsValueView.setTag(stepsValueView.getTextSize());
        distanceTitleView.setTag(distanceTitleView.getTextSize());
        caloriesTitleView.setTag(caloriesTitleView.getTextSize());
        titleTextViews.add(stepsTitleView);
        titleTextViews.add(stepsValueView);
        titleTextViews.add(distanceTitleView);
        titleTextViews.add(caloriesTitleView);

        // These defaults must be loaded before initBarChart below, which reads them for axis, grid
        // and bar colours.
        mainBgColor = getResources().getColor(R.color.main_bg_color);
        contentColor = getResources().getColor(R.color.content_text_color);
        ringBgColor = getResources().getColor(R.color.ring_bg_color);
        ringStepColor = getResources().getColor(R.color.ring_step_color);
        ringRunColor = getResources().getColor(R.color.ring_run_color);
        bar2Color = getResources().getColor(R.color.bar2_color);
        bar3Color = getResources().getColor(R.color.bar3_color);
        medalColor = getResources().getColor(R.color.medal_bg_color);

        // Sample text for the preview. setTextById ignores any id the inflated layout does not
        // have.
        setTextById(R.id.weightValueView, String.format(getContext().getString(R.string.dynamic_weight), FormatUtils.formatDistance(getContext(), 8.0)));
        setTextById(R.id.heightValueView, String.format(getContext().getString(R.string.dynamic_height), 90));
        setTextById(R.id.ageValueView, String.format(getContext().getString(R.string.dynamic_age), FormatUtils.formatMinutesSeconds(4f)));
        setTextById(R.id.sleepValueView, String.format(getContext().getString(R.string.dynamic_alarm), "米"));

        // nextInt(8000) is 0 to 7999, so steps fall between 1000 and 8999. The run value is drawn
        // below steps, so it never exceeds it.
        int steps = random.nextInt(8000) + 1000;
        ringView.setCurrentStep(steps);
        ringView.setRunStep(random.nextInt(steps));

        // Called last so the chart sees the colour fields and the fontZoomFactor already in place.
        initBarChart();
    }

    private void loadChartData() {
        // The view is looked up again so this method also works when called on its own.
        barChart = findViewById(R.id.barChart);
        if (barChart == null) return;
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            float val1 = 0;
            float val2 = 0;
            // Only hours between 8 and 20 that divide by 3 get values, namely 9, 12, 15 and 18.
            // Every other hour gets a zero stack, so all 24 slots exist on the axis.
            if (i >= 8 && i < 21 && (i % 3 == 0)) {
                // The lower segment is 0 to 99 and the upper segment 0 to 19.
                val1 = (long) random.nextInt(100);
                val2 = (long) random.nextInt(20);
            }
            values.add(new BarEntry(i, new float[]{val1, val2}));
        }

        List<IBarDataSet> sets = new ArrayList<>();
        BarDataSet set = new BarDataSet(values, "");

        // One colour per stack segment, in order: the first value uses ringStepColor and the
        // second uses bar2Color.
        set.setColors(new int[]{ringStepColor, bar2Color});
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);
        sets.add(set);

        final BarData barData = new BarData(sets);
        barData.setValueTextSize(8f);
        barData.setValueTextColor(contentColor);
        // Width is in x-axis units, so each bar fills 0.382 of its hour slot.
        barData.setBarWidth(0.382f);
        barData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                int i = (int) value;
                String text = "";
                if (entry instanceof BarEntry) {
                    BarEntry e = (BarEntry) entry;
                    float[] values = e.getYVals();
                    // When PedoUtils.isLowRatio is true for the two segments against the chart's
                    // maximum, one combined label is placed on the top segment and the lower
                    // segment returns "". For a stack of {40, 5}, the call for 5 returns "40(5)",
                    // and a stack of {0, 5} gives "(5)".
                    if (values != null && PedoUtils.isLowRatio(values[0], values[1], barData.getYMax())) {
                        // the stacked values are only labelled on the top segment
                        if (values[values.length - 1] == value) {
                            i = (int) values[0];
                            int j = (int) values[1];
                            if (i != 0) {
                                text += formatValue(values[0]);
                            }
                            if (j != 0) {
                                text += "(" + formatValue(values[1]) + ")";
                            }
                        }
                        return text;
                    }
                }
                // Otherwise each segment is labelled on its own. Values whose int cast is 0, such
                // as 0.5, get an empty label.
                if (i != 0) {
                    text = formatValue(value);
                }

                return text;
            }
        });

        // invalidate forces a redraw so the new data and colours show at once.
        barChart.setData(barData);
        barChart.invalidate();
    }

    /**
     * The null check lets sample text target ids that the inflated layout may not contain.
     */
    private void setTextById(int id, String textContent) {
        TextView textView = findViewById(id);
        if (textView != null) {
            textView.setText(textContent);
        }
    }

    public int getBar2Color() {
        return bar2Color;
    }

    public int getBar3Color() {
        return bar3Color;
    }

    public int getContentColor() {
        return contentColor;
    }

    public float getFontZoomFactor() {
        return fontZoomFactor;
    }

    public int getMainBgColor() {
        return mainBgColor;
    }

    public int getMedalColor() {
        return medalColor;
    }

    public int getRingBgColor() {
        return ringBgColor;
    }

    public int getRingRunColor() {
        return ringRunColor;
    }
    public void pauseRing() {
        ringView.onPause();
    }
    public void startRing() {
        ringView.release();
    }

    public int getRingStepColor() {
        return ringStepColor;
    }

    public void setHasPhoto(boolean hasPhoto) {
    }

    /**
     * The default background is shown at once. A successful load sends the bitmap to ringView
     * through PhotoLoadCallback, and photoView keeps the default image.
     */
    public void setPhotoFromUrl(String photoCoverUrl, int defBgResId) {
        ImageLoader.getInstance().loadImage(this, photoCoverUrl, new PhotoLoadCallback(this));
        photoView.setImageResource(defBgResId);
        photoView.setVisibility(VISIBLE);
    }

    /**
     * Returns ringView's result, but photoView is shown with the shutter icon whether or not the
     * load succeeded.
     */
    public boolean setPhotoFromStream(InputStream stream, int width, int height) {
        boolean result = ringView.loadPhoto(stream, width, height);
        photoView.setVisibility(VISIBLE);
        photoView.setImageResource(R.drawable.ic_shutter_speed);
        return result;
    }

    public boolean setPhotoFromPath(String path, int width, int height) {
        boolean result = ringView.loadPhoto(path, width, height);
        photoView.setVisibility(VISIBLE);
        photoView.setImageResource(R.drawable.ic_shutter_speed);
        return result;
    }

    /**
     * The visibility is applied first. Only when it is VISIBLE is the bar resized and the cover
     * image requested.
     */
    public void setMusicCover(int visibility, String photoCoverUrl) {
        coverProgressBar.setVisibility(visibility);
        if (visibility == VISIBLE) {
            DisplayMetrics dm = AppUtils.getDisplayMetrics2(getContext());
            // The cast assumes the bar's parent is a RelativeLayout.
            RelativeLayout.LayoutParams params = (LayoutParams) coverProgressBar.getLayoutParams();
            double width2 = dm.widthPixels - AppUtils.dpToPx(getContext(), 80);
            // Size is 0.6 of the screen width less 80 dp, minus 10 px. On a 1080 px screen where
            // 80 dp is 240 px, that is 840 * 0.6 = 504, minus 10 = 494.
            int size = (int) (width2 * 0.6) - 10;
            params.width = size;
            params.height = size;
            coverProgressBar.setLayoutParams(params);


            ImageLoader.getInstance().loadImage(coverProgressBar, photoCoverUrl, new CoverLoadCallback(this));
        }
    }

    /**
     * Like the other photo setters, except that it uses the white shutter icon and returns whether
     * ringView accepted the path.
     */
    public boolean setPhotoFromFile(String photoPath) {
        boolean saved = ringView.setPhotoPath(photoPath);
        photoView.setVisibility(VISIBLE);
        photoView.setImageResource(R.drawable.ic_shutter_speed_white);

        return saved;
    }

    /**
     * Only stores the value. The chart uses it on its next rebuild, which the ring colour setters
     * trigger.
     */
    public void setBar2Color(int bar2Color) {
        this.bar2Color = bar2Color;
    }

    public void setBar3Color(int bar3Color) {
        this.bar3Color = bar3Color;
    }

    /**
     * Besides recolouring, this reapplies the zoomed size of each view from its saved tag.
     */
    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
        contentLayer.setBackgroundColor(contentColor);
        for (TextView textView : sizedTextViews) {
            textView.setTextColor(contentColor);
            // The tag holds a Float, so toString and parseFloat recover the base size: 30 px at
            // zoom 1.2 becomes 36 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(textView.getTag().toString()) * fontZoomFactor);
        }
    }

    /**
     * The chart is not rebuilt here, so its zoom-based label counts and text size change only on
     * the next initBarChart.
     */
    public void setFontZoomFactor(float zoomDeta) {
        fontZoomFactor = zoomDeta;
        ringView.setFontZoomFactor(fontZoomFactor);
        for (TextView textView : sizedTextViews) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(textView.getTag().toString()) * fontZoomFactor);
        }
        for (TextView textView : titleTextViews) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(textView.getTag().toString()) * fontZoomFactor);
        }

    }

    /**
     * Skips unchanged values, so repeated calls with the same progress do not touch the bar.
     */
    public void setLoadProgress(int progress) {
        if (loadProgress != progress) {
            loadProgress = progress;
            coverProgressBar.setValueWithNoAnimation(loadProgress);
        }
    }

    public void setMainBgColor(int mainBgColor) {
        // The field stores the ColorUtils.toArgb result, while the drawable and text colours below
        // use the argument as passed.
        this.mainBgColor = ColorUtils.toArgb(mainBgColor);
        Drawable drawable = PedoUtils.roundedDrawable(20, mainBgColor, mainBgColor, 2);
        findViewById(R.id.main_bg).setBackground(drawable);

        stepsTitleView.setTextColor(mainBgColor);
        stepsValueView.setTextColor(mainBgColor);
        distanceTitleView.setTextColor(mainBgColor);
        caloriesTitleView.setTextColor(mainBgColor);
        ringView.setCanvasColor(mainBgColor);

        // Sets the title colour again, then restores each title's zoomed size from its saved tag.
        for (TextView value : titleTextViews) {
            value.setTextColor(mainBgColor);
            value.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(value.getTag().toString()) * fontZoomFactor);
        }
    }

    public void setMedalColor(int medalColor) {
        this.medalColor = medalColor;
    }

    public void setMotionCaptureEnabled(boolean enabled) {
        ringView.setMotionCaptureEnabled(enabled);
    }

    /**
     * Unlike the other photo setters, this hides photoView, leaving the ring to show the bitmap.
     */
    public void setPhoto(Bitmap photo) {
        ringView.setPhoto(photo);
        photoView.setVisibility(INVISIBLE);
    }

    public void setRingBgColor(int ringBgColor) {
        this.ringBgColor = ringBgColor;
        ringView.setRingBackgroundColor(ringBgColor);
        // The chart is rebuilt because its x-axis text and line colours come from ringBgColor.
        initBarChart();
    }

    public void setRingRunColor(int runColor) {
        this.ringRunColor = runColor;
        ringView.setRingRunColor(runColor);

        runLayer.setBackground(PedoUtils.solidDrawable(runColor));
        View progressBar = findViewById(R.id.progressBar);
        // The gradient uses both ring colour fields, so setting either ring colour refreshes it.
        // The layout must contain a progressBar view.
        progressBar.setBackground(PedoUtils.gradientDrawable(ringStepColor, ringRunColor));

        initBarChart();
    }

    public void setRingStepColor(int ringStepColor) {
        this.ringStepColor = ringStepColor;
        ringView.setRingStepColor(ringStepColor);

        // Mirrors setRingRunColor: a solid layer in the step colour, the shared gradient, and a
        // chart rebuild, because bars and the left axis use ringStepColor.
        stepLayer.setBackground(PedoUtils.solidDrawable(ringStepColor));
        View progressBar = findViewById(R.id.progressBar);
        progressBar.setBackground(PedoUtils.gradientDrawable(ringStepColor, ringRunColor));

        initBarChart();
    }

    /**
     * Holds the control weakly so a pending image load does not keep it alive. If the control has
     * already been collected, the bitmap is dropped.
     */
    private static class PhotoLoadCallback implements ImageCallback {
        private WeakReference<SkinPreviewControl> controlRef;

        public PhotoLoadCallback(SkinPreviewControl previewControl) {
            this.controlRef = new WeakReference<>(previewControl);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            if (controlRef.get() != null) {
                controlRef.get().ringView.setPhoto(bitmap);
            }
        }

        /**
         * Errors are ignored, so photoView keeps the default background set in setPhotoFromUrl.
         */
        @Override
        public void onError(String error) {

        }
    }

    /**
     * Same weak-reference pattern as PhotoLoadCallback, but the loaded bitmap becomes the cover
     * progress bar's image.
     */
    private static class CoverLoadCallback implements ImageCallback {
        private WeakReference<SkinPreviewControl> controlRef;

        public CoverLoadCallback(SkinPreviewControl previewControl) {
            this.controlRef = new WeakReference<>(previewControl);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            if (controlRef.get() != null) {
                controlRef.get().coverProgressBar.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onError(String error) {

        }
    }
}
