/*
 * A sliding message card built from the wb_messagebox layout, with an icon-font title bar, a
 * message or custom content area, an action button with a repeating arrow nudge, a WbCheckbox, a
 * close button and a countdown label. show slides it in from the right. dismiss slides it out to
 * the left, hides it and reports the checkbox state to the close listener; the close button and
 * the end of startCountdown both lead into dismiss. reset clears the listeners and unchecks the
 * box so the same instance can be reused.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

import solid.ren.skinlibrary.base.SkinBaseActivity;
import solid.ren.skinlibrary.base.SkinBaseFragment;

public class WbMessageBox extends LinearLayout
{
    TranslateAnimation slideAnimation;
    TextView titleLabel;
    TextView messageView;
    TextView goButton;
    TextView subtitleView;
    TextView closeButton;
    TextView titleText;
    TextView countdownView;
    View actionButton;
    WbCheckbox checkBox;
    private OnCloseListener closeListener;
    private Typeface iconTypeface;
    private String text;
    private int    textResId;
    private int textColor;

    public WbMessageBox(Context context, AttributeSet
            attrs)
    {
        super(context, attrs);

        if (isInEditMode()) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        } else {
            iconTypeface = PedoUtils.getIconTypeface();
        }

        Resources res = getResources();
        // Reads the WbCheckbox attribute set, so the message box takes text and textColor from the
        // same XML attribute names as the checkbox.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.WbCheckbox);
        text = a.getString(R.styleable.WbCheckbox_text);
        // Without a text attribute the app_name fallback id is kept, and initViews shows that
        // string in the message view.
        textResId = a.getResourceId(R.styleable.WbCheckbox_text, R.string
                .app_name);
        a.getDimensionPixelSize(R.styleable.WbCheckbox_textSize,
                res.getDimensionPixelSize(R.dimen.smaller_font));
        textColor = a.getColor(R.styleable
                .WbCheckbox_textColor, ContextCompat.getColor(getContext(), R.color.wb_bgcolor));
        // Runs after text and textColor are read, because initViews applies them to the message
        // view.
        initViews(context);
        a.recycle();
    }

    private void initViews(final Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wb_messagebox, this, true);
        checkBox = (WbCheckbox) findViewById(R.id.checkbox);
        actionButton = findViewById(R.id.msgbox_action);
        // The tips view starts with the down-arrow glyph; showSubtitle later replaces it.
        PedoUtils.setIconText(this, R.id.tips, R.string.icon_arrow_down);
        titleLabel = (TextView) findViewById(R.id.title_label);
        titleLabel.setTypeface(iconTypeface);
        titleLabel.setText(R.string.icon_info_alt);
        goButton = (TextView) findViewById(R.id.go);
        goButton.setTypeface(iconTypeface);
        goButton.setText(R.string.icon_right);
        titleText = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.sub_title);
        messageView = (TextView) findViewById(R.id.content);
        messageView.setTextColor(textColor);
        messageView.setTypeface(iconTypeface);

        if (text == null) {
            if (textResId != 0) {
                messageView.setText(textResId);
            }
        } else {
            messageView.setText(text);
        }

        closeButton = (TextView) findViewById(R.id.close);
        closeButton.setTypeface(iconTypeface);
        closeButton.setText(R.string.icon_close);
        // The click is wrapped in ScaleClickListener; the close button leads into dismiss, which
        // in turn notifies the close listener.
        closeButton.setOnClickListener(new ScaleClickListener(new
                                                                      OnClickListener() {
            public void onClick(View v)
            {
                dismiss();
            }
        }));
        // Endless nudge of the "go" arrow to draw attention
        slideAnimation = new TranslateAnimation(goButton.getLeft() - 20, 0, 0, 0);
        // Each 900 ms pass repeats without end, and fillAfter false lets the arrow return to its
        // start before the next pass; the start offset uses goButton.getLeft() as it stands before
        // layout.
        slideAnimation.setDuration(900);
        slideAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        slideAnimation.setFillAfter(false);
        goButton.startAnimation(slideAnimation);
        View titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundDrawable(context.getResources().getDrawable(R
                .drawable.wb_tabbutton));
        countdownView = (TextView) findViewById(R.id.countdown);
    }

    /**
     * duration is in seconds: the animator runs for duration times 1000 ms and ends at the integer
     * duration.
     */
    public void startCountdown(final int duration)
    {
        ValueAnimator countdownAnimator = ValueAnimator.ofInt(duration);
        countdownAnimator.setDuration(duration * 1000);
        countdownAnimator.addUpdateListener(new ValueAnimator
                .AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int t = (Integer) animation.getAnimatedValue();

                // The label is refreshed only while the box is visible; with duration 5 and an
                // animated value of 2, the number shown is 3.
                if (WbMessageBox.this.getVisibility() == VISIBLE) {
                    WbMessageBox.this.countdownView.setVisibility(VISIBLE);
                    WbMessageBox.this.countdownView.setText(String
                            .format("%d秒后自动关闭", duration - t));
                }
            }
        });
        countdownAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The animator keeps running after a manual close, so the visibility check keeps
                // an already hidden box from being dismissed again.
                WbMessageBox.this.countdownView.setText("");

                if (WbMessageBox.this.getVisibility() == VISIBLE) {
                    WbMessageBox.this.dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        countdownAnimator.start();
    }

    public void dismiss()
    {
        countdownView.setVisibility(INVISIBLE);
        // Stops any running show animation on this view before the slide-out starts.
        clearAnimation();
        // Moves left by getRight() pixels over 600 ms, so the card's right edge ends at the
        // parent's left edge.
        TranslateAnimation anim = new TranslateAnimation(0, getRight() * -1,
                0, 0);
        anim.setDuration(600);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The close listener fires only after the slide-out completes, with the checkbox
                // state at that moment.
                WbMessageBox.this.setVisibility(GONE);

                if (closeListener != null) {
                    closeListener.onClose(checkBox.isChecked());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        startAnimation(anim);
    }

    public void applyActivitySkin(SkinBaseActivity activity)
    {
        // Registers the five skinnable parts with the skin library, each with its default
        // resource; applySkin does the same through a fragment.
        activity.dynamicAddView(this, "wbMessageboxContentBackgroundColor", R.color
                .wb_white);
        activity.dynamicAddView(this, "wbMessageboxContentTextColor", R.color.wb_bgcolor);
        activity.dynamicAddView(this, "wbMessageboxTitleTextColor", R.color.wb_white);
        activity.dynamicAddView(this, "wbMessageboxTitleBackgroundColor", R.color
                .wb_bgcolor);
        activity.dynamicAddView(this, "wbMessageboxActButtonBackground", R.drawable
                .wb_shape_button);
    }

    public void applySkin(SkinBaseFragment applier)
    {
        applier.dynamicAddView(this, "wbMessageboxContentBackgroundColor", R.color
                .wb_white);
        applier.dynamicAddView(this, "wbMessageboxContentTextColor", R.color.wb_bgcolor);
        applier.dynamicAddView(this, "wbMessageboxTitleTextColor", R.color.wb_white);
        applier.dynamicAddView(this, "wbMessageboxTitleBackgroundColor", R.color
                .wb_bgcolor);
        applier.dynamicAddView(this, "wbMessageboxActButtonBackground", R.drawable
                .wb_shape_button);
    }

    public View getContentView()
    {
        return findViewById(R.id.msgbox_content);
    }

    /**
     * Unchecking goes through WbCheckbox.setChecked, so a checked-change listener still set on the
     * box hears it if the box was checked.
     */
    public void reset()
    {
        closeListener = null;
        actionButton.setOnClickListener(null);
        checkBox.setChecked(false);
    }

    public void showSubtitle(int iconRes, int resId)
    {
        PedoUtils.setIconText(this, R.id.tips, iconRes);
        subtitleView.setText(getContext().getString(resId));
    }

    /**
     * titleId sets the glyph in the title icon label, and content becomes the title text, not the
     * message body.
     */
    public void setTitleAndContent(int titleId, String content)
    {
        titleLabel.setText(titleId);
        titleText.setText(content);
    }

    public void show()
    {
        // Made visible first so the view is drawn while it slides in from getWidth() pixels right
        // of its place.
        this.setVisibility(VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(getWidth(), 0,
                0, 0);
        anim.setDuration(600);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                WbMessageBox.this.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        startAnimation(anim);
    }

    public void setActButtonBackground(Drawable background)
    {
        actionButton.setBackground(background);
    }

    public void setActionListener(OnClickListener onClickListener)
    {
        actionButton.setOnClickListener(onClickListener);
    }

    public void setCheckboxVisible(int visible)
    {
        checkBox.setVisibility(visible);
    }

    public void setChecked(boolean checked)
    {
        checkBox.setChecked(checked);
    }

    public void setContentBackgoundColor(int color)
    {
        findViewById(R.id.msg_frame).setBackgroundColor(color);
    }

    /**
     * Stores the colour and applies it to the message, the checkbox, the go arrow, the tips and
     * the subtitle; the title bar has its own setter.
     */
    public void setContentTextColor(int color) {
        textColor = color;
        messageView.setTextColor(color);
        checkBox.setTextColor(color);
        ((TextView)findViewById(R.id.go)).setTextColor(color);
        ((TextView)findViewById(R.id.tips)).setTextColor(color);
        ((TextView)findViewById(R.id.sub_title)).setTextColor(color);
    }

    /**
     * Hides the default message view and appends the inflated layout to msgbox_content at full
     * width and centred; each call adds another child and leaves earlier ones in place.
     */
    protected void setContentView(int layoutId)
    {
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.msgbox_content);
        messageView.setVisibility(GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        contentLayout.addView(LayoutInflater.from(getContext()).inflate(layoutId, null), params);
    }

    public void setGoVisible(int visibility)
    {
        goButton.setVisibility(visibility);
    }

    /**
     * resId is a dimension resource, applied in pixels.
     */
    public void setMsgTextSize(int resId)
    {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(resId));
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener
                                                   listener)
    {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setOnCloseListener(OnCloseListener closeListener)
    {
        this.closeListener = closeListener;
    }

    public void setText(CharSequence text)
    {
        messageView.setText(text);
    }

    /**
     * Also resets the title icon to the info glyph, which setTitleAndContent may have changed.
     */
    public void setTitle(String title)
    {
        titleLabel.setText(R.string.icon_info_alt);
        titleText.setText(title);
    }

    public void setTitleBackgroundColor(int color)
    {
        findViewById(R.id.title_bar).setBackgroundColor(color);
    }

    public void setTitleTextColor(int color)
    {
        ((TextView) findViewById(R.id.title_label)).setTextColor(color);
        ((TextView) findViewById(R.id.title)).setTextColor(color);
        ((TextView) findViewById(R.id.close)).setTextColor(color);
    }

    /**
     * Receives the checkbox state once the dismiss animation ends.
     */
    public interface OnCloseListener
    {
        void onClose(boolean checked);
    }
}
