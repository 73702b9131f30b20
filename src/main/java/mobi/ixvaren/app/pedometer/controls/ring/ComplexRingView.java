/*
 * Shows a circular video inside a ring by stacking a CustVideoView over an inflated
 * SurfaceRingView, and passes most RingControl calls straight to that ring. The video is visible
 * only after setPhotoPath gets a non-null path; setPhoto and both loadPhoto overloads hide it and
 * pause it. A global layout listener sizes the video to the ring's rectangle and clips it to a
 * circle. Playback takes audio focus through the app's AudioFocusHelper and gives it up on pause,
 * so onPause and release act as a pause and resume pair.
 */
package mobi.ixvaren.app.pedometer.controls.ring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.prironor.photopicker.widgets.CustVideoView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.audio.AudioFocusHelper;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import solid.ren.skinlibrary.base.SkinBaseActivity;

/**
 * 组合运动环（<视频、照片框> + 简单运动环）
 *
 */
public class ComplexRingView extends RelativeLayout implements RingControl {
    /**
     * Both children come from widget_complex_ring, where the video sits over the ring.
     */
    private SurfaceRingView ring;
    private CustVideoView video;

    /**
     * The margin kept between the edge of the ring's rectangle and the video, on each side.
     */
    private float strokeWidth;

    public ComplexRingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.widget_complex_ring, this, true);

        ring = (SurfaceRingView) findViewById(R.id.ring_view);
        video = (CustVideoView) findViewById(R.id.video_view);
        strokeWidth = context.getResources().getDimension(R.dimen.picker_normal_padding);

        // The listener stays registered, so the video is resized on every layout pass while it is
        // not GONE. For example, a 300x300 ring rectangle with a 16px margin gives a 268x268 video
        // clipped to a circle of radius 300/2 - 16 = 134.
        ring.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (video.getVisibility() == GONE) return;

                RectF rf = ring.getViewRectF();
                LayoutParams lp = (LayoutParams) video.getLayoutParams();
                lp.width = (int) (rf.width() - 2 * strokeWidth);
                lp.height = (int) (rf.height() - 2 * strokeWidth);
                video.setLayoutParams(lp);
                // Outline clipping needs API 21, so on older devices the video stays rectangular.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    video.setOutlineProvider(new CircleOutlineProvider(rf.width() / 2 - strokeWidth));
                    video.setClipToOutline(true);
                }
            }
        });

        // The video loops only while it is visible, so a hidden video is not restarted when it
        // reaches its end.
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (video.getVisibility() == VISIBLE) {
                    video.seekTo(0);
                    video.start();
                }
            }
        });
    }

    /**
     * Pausing before hiding also abandons audio focus, so a hidden video never keeps focus.
     */
    private void hideVideo() {
        pauseVideo();
        video.setVisibility(GONE);
    }

    private void playVideo() {
        // Focus is requested before start. The callback holds this view only weakly, so the
        // helper's reference does not keep the view alive.
        PedoApp.getInstance().getAudioFocusHelper().requestFocus(new WeakVideoListener(this));
        video.start();
    }

    private void pauseVideo() {
        video.pause();
        PedoApp.getInstance().getAudioFocusHelper().abandonFocus();
    }

    ;

    @Override
    public void release() {
        // This is the resume half of onPause: a visible video plays again and asks for focus
        // again.
        if (video.getVisibility() == VISIBLE) playVideo();
    }

    @Override
    public boolean loadPhoto(InputStream bmp, int w, int h) {
        // Showing a photo replaces the video. The return value is the ring's.
        hideVideo();
        return ring.loadPhoto(bmp, w, h);
    }

    @Override
    public boolean loadPhoto(String path, int w, int h) {
        hideVideo();
        return ring.loadPhoto(path, w, h);
    }

    @Override
    public boolean setPhotoPath(String path) {
        // This clears any ring photo and hides the video first, so switching from a photo to a
        // video never shows both.
        setPhoto(null);

        if (path != null) {
            video.setVisibility(VISIBLE);
            video.setVideoPath(path);
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // In the background the prepared video waits without playing until release()
                    // resumes it.
                    if (AppUtils.isAppInForeground(video.getContext())) playVideo();
                }
            });
        } else {
            hideVideo();
        }

        return true;
    }

    public int getCurrentStep() {
        return ring.getCurrentStep();
    }

    public float getFontZoomFactor() {
        return ring.getFontZoomFactor();
    }

    public RectF getViewRectF() {
        return ring.getViewRectF();
    }

    public void setRingAngle(int angle) {
        ring.animateToStep(angle);
    }

    public boolean isRingAnimating() {
        return ring.isReversed();
    }

    /**
     * Each call ties a skin attribute name on this view to a color resource. ringPhotoAttr reuses
     * ring_bg_step.
     */
    public void applySkinColors(SkinBaseActivity skin) {
        skin.dynamicAddView(this, "ringBackgroundColor", R.color.ring_bg);
        skin.dynamicAddView(this, "ringRunBackgroundColor", R.color.ring_bg_running);
        skin.dynamicAddView(this, "ringStepBackgroundColor", R.color.ring_bg_step);
        skin.dynamicAddView(this, "ringPhotoAttr", R.color.ring_bg_step);
        skin.dynamicAddView(this, "ringCanvasBackgroundColor", R.color.bg_main);
    }

    @Override
    public void onPause() {
        // This pauses and abandons focus only when the video is shown, so a hidden video does not
        // release focus twice.
        if (video.getVisibility() == VISIBLE) pauseVideo();
    }

    @Override
    public void setCanvasColor(int color) {
        // 传入的颜色被忽略，始终使用透明背景
        ring.setCanvasColor(Color.TRANSPARENT);
    }

    ;

    @Override
    public void setCurrentStep(int value) {
        ring.setCurrentStep(value);
    }

    ;

    @Override
    public void setFontZoomFactor(float zoom) {
        ring.setFontZoomFactor(zoom);
    }

    ;

    @Override
    public void setMotionCaptureEnabled(boolean value) {
        ring.setMotionCaptureEnabled(value);
    }

    @Override
    public void setPhoto(Bitmap bmp) {
        hideVideo();
        ring.setPhoto(bmp);
    }

    ;

    public void setReversed(boolean value) {
        ring.setReversed(value);
    }

    ;

    @Override
    public void setRingBackgroundColor(int color) {
        ring.setRingBackgroundColor(color);
    }

    ;

    @Override
    public void setRingRunColor(int color) {
        ring.setRingRunColor(color);
    }

    ;

    @Override
    public void setRingStepColor(int color) {
        ring.setRingStepColor(color);
    }

    ;

    @Override
    public void setRunStep(int step) {
        ring.setRunStep(step);
    }

    ;

    public void setTargetStep(int value) {
        ring.setTargetStep(value);
    }

    ;

    /**
     * The class is static, so it holds no implicit outer reference. Once the view is collected,
     * both callbacks do nothing. Restarting on gained focus calls start directly, so focus is not
     * requested again.
     */
    private static class WeakVideoListener implements AudioFocusHelper.FocusCallback {
        private WeakReference<ComplexRingView> viewRef;

        public WeakVideoListener(ComplexRingView v) {
            viewRef = new WeakReference<ComplexRingView>(v);
        }

        @Override
        public void onFocusLost() {
            if (viewRef.get() == null) return;
            viewRef.get().video.pause();
        }

        @Override
        public void onFocusGained() {
            if (viewRef.get() == null) return;
            viewRef.get().video.start();
        }
    }
}
