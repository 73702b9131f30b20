/*
 * Draws a three-by-three grid of circles that pulse in size and opacity, each out of step with the
 * others. The drawing method reads per-circle scale and alpha from two shared arrays indexed
 * row-major as i*3+j. The animator method starts two endlessly repeating animators per circle,
 * which write those arrays and call e() on each frame.
 */
package com.jcodecraeer.xrecyclerview.progressindicator.a;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class f_2 extends s {

    /**
     * Alpha per circle, 0 to 255, written by the alpha animators.
     */
    int[] a = new int[]{255, 255, 255, 255, 255, 255, 255, 255, 255};
    /**
     * Scale factor per circle, written by the scale animators, ranging between 0.5 and 1.
     */
    float[] b = new float[]{1, 1, 1, 1, 1, 1, 1, 1, 1};

    @Override
    public void a(Canvas canvas, Paint paint) {
        // Three diameters (6r) plus two 4-pixel gaps span c()-8, leaving a 4-pixel margin on each
        // side; for example, c()=100 gives radius 14.
        float radius = (float) (c() - 16) / 6;
        // With c()=100 the first centre is 50-28-4=18, so the centres fall at 18, 50 and 82 with a
        // step of 2r+4.
        float x = (c() / 2) - radius * 2 - 4;
        float y = (c() / 2) - radius * 2 - 4;

        for (int i = 0; i < 3; i++) {
            float cy = y + radius * 2 * i + 4 * i;
            for (int j = 0; j < 3; j++) {
                canvas.save();
                float cx = x + radius * 2 * j + 4 * j;
                // Translating first makes the scale shrink each circle about its own centre.
                canvas.translate(cx, cy);
                canvas.scale(b[i * 3 + j], b[i * 3 + j]);
                paint.setAlpha(a[i * 3 + j]);
                canvas.drawCircle(0, 0, radius, paint);
                canvas.restore();
            }
        }

    }

    @Override
    public List<Animator> a() {
        List<Animator> animators = new ArrayList<>();
        // Each circle's duration and start delay differ, so the circles drift out of phase.
        int[] durations = {720, 1020, 1280, 1420, 1450, 1180, 870, 1450, 1060};
        int[] delays = {-60, 250, -170, 480, 310, 30, 460, 780, 450};
        for (int i = 0; i < 9; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.5f, 1);
            scaleAnim.setDuration(durations[i]);
            // A repeat count of -1 is ValueAnimator.INFINITE.
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    b[index] = (float) animation.getAnimatedValue();
                    e();
                }
            });
            scaleAnim.start();

            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 210, 122, 255);
            // This shares the scale animator's duration and delay, so a circle's fade and shrink
            // stay in step.
            alphaAnim.setDuration(durations[i]);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.setStartDelay(delays[i]);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    a[index] = (int) animation.getAnimatedValue();
                    e();
                }
            });
            alphaAnim.start();

            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}
