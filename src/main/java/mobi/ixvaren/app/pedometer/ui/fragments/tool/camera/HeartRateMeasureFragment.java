/*
 * Measures heart rate from camera preview frames. Each frame's channel average becomes one sample,
 * which is plotted on the CardiogView and stored in a 128-sample window. When the window fills, an
 * FFT picks the strongest frequency component and converts it to beats per minute. Two consecutive
 * windows in the 40–200 range end the measurement and pass their average to HeartRateEditFragment;
 * a result outside that range resets the count, vibrates and updates the status text. The start
 * button sets measuring and starts the preview, and the wake lock is held from onResume to
 * onPause.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.MeasureView;
import mobi.ixvaren.app.pedometer.math.Complex;
import mobi.ixvaren.app.pedometer.math.FFT;
import mobi.ixvaren.app.pedometer.ui.backpress.BaseFragment;
import mobi.ixvaren.app.pedometer.ui.fragments.tool.YuvChannelMath;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class HeartRateMeasureFragment extends BaseFragment {

    private CameraPreviewView cameraPreview = null;
    private TextView resultText = null;
    private TextView statusText = null;
    private TextView digitalText = null;
    private MeasureView progressView = null;
    private CardiogView cardiogView;

    private PowerManager.WakeLock wakeLock = null;

    /**
     * Gates sample collection: set by the start button, and cleared after the second accepted
     * window and in onDestroy; frames arriving while it is false are ignored.
     */
    private boolean measuring = false;

    private Button startButton = null;

    /**
     * roundCount counts accepted windows in a row and sumBpm adds their results; both return to 0
     * on any rejected window.
     */
    private int roundCount = 0;
    private int sumBpm = 0;

    private void pulseView(View target) {
        // Grows the view from nothing to 1.4 times its size about its centre, over 250 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.4f, 0, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(250);
        target.startAnimation(scaleAnimation);
    }

    private void showResultFragment(int bpm) {
        MobclickAgent.onEvent(getContext(), "camer_heart_succ");
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces the content container with the edit screen, passing the rate as "hr" and the
        // current time as "at".
        Fragment fragment = new HeartRateEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("hr", bpm);
        bundle.putLong("at", System.currentTimeMillis());
        fragment.setArguments(bundle);
        ft.replace(R.id.content, fragment);
        ft.commit();

    }

    private Vibrator vibrator;

    class PreviewFrameProcessor implements Camera.PreviewCallback {
        /**
         * Index of the next slot in samples; it runs from 0 to bufferSize and is reset once the
         * window is full.
         */
        private int frameCount = 0;
        Complex[] samples;
        private int bufferSize;
        private long startTime;
        private long endTime;
        private int[] pixelBuffer;

        private Matrix rotateMatrix = new Matrix();

        public PreviewFrameProcessor() {
            rotateMatrix.postRotate(90);
            // Must stay equal to the 128 used for the progress steps in this file.
            bufferSize = 128;
            samples = new Complex[bufferSize];
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            int width = camera.getParameters().getPreviewSize().width;
            int height = camera.getParameters().getPreviewSize().height;
            if (pixelBuffer == null) {
                pixelBuffer = new int[width * height];
            }

            float avg = (float) YuvChannelMath.averageChannel(data, width, height, 1); // red channel

            if (measuring) {
                cardiogView.pushValue(avg);
                samples[frameCount] = new Complex(avg, 0);
                // Timing starts at the first sample of each window, so each window's rate is
                // measured on its own.
                if (frameCount == 0) {
                    startTime = SystemClock.uptimeMillis();
                }
                frameCount++;

                // Progress is accepted windows times 128 plus frames in the current window; the
                // target of 256 set in onCreateView fills after two windows.
                progressView.setCurrentStep(roundCount * 128 + frameCount);

                if (frameCount == bufferSize) {
                    endTime = SystemClock.uptimeMillis();

                    // Example: 128 frames span 127 gaps, so 4233 ms gives about 33.3 ms per frame,
                    // or roughly 30 Hz.
                    double sampleTime = (double) (endTime - startTime) / (bufferSize - 1);

                    // Converts the frame interval in milliseconds to frames per second.
                    double frequency = 1000 / sampleTime;
                    Complex[] test = FFT.fft(samples);
                    //在频谱前半部分中取幅值最大的分量作为基频
                    int index = 1;

                    // Index 0 is skipped because it holds the window's mean brightness rather than
                    // any periodic change.
                    double maxVal = test[index].abs();
                    for (int i = 2; i < test.length / 2; i++) {
                        double d = test[i].abs();
                        if (d > maxVal) {
                            maxVal = d;
                            index = i;
                        }
                    }
                    //第 k 个分量的频率为 k * 采样率 / N，再换算为每分钟次数
                    int hr = (int) ((double) index * frequency / (double) bufferSize * 60);
                    // Example: at 30 fps, bin 8 gives 8*30/128*60 = 112 bpm. Adjacent bins differ
                    // by about 14 bpm, so bins 3 to 14 fall in the accepted range.
                    if (hr >= 40 && hr <= 200) {
                        roundCount++;
                        sumBpm += hr;
                        resultText.setText(hr + "");
                        statusText.setText("正在检测...");

                        if (roundCount == 2) {
                            measuring = false;

                            cameraPreview.stopPreview();
                            // Averages exactly the two accepted windows with integer division; for
                            // example, 112 and 98 give 105.
                            final int xhr = sumBpm / 2;
                            showResultFragment(xhr);

                        }
                    } else {
                        roundCount = 0;
                        sumBpm = 0;
                        // roundCount is already 0 here, so this sets the progress back to empty.
                        progressView.setCurrentStep(roundCount * 128);
                        statusText.setText("丢失信号，请放好手指");
                        resultText.setText("000");
                        long[] pattern = {100, 100};
                        // Waits 100 ms, vibrates for 100 ms, and does not repeat because the
                        // repeat index is -1.
                        vibrator.vibrate(pattern, -1);
                        pulseView(statusText);
                    }
                    // Runs after both accepted and rejected windows; the samples array is reused,
                    // and the next window overwrites it.
                    frameCount = 0;
                }
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.health_test_measure, container, false);


        progressView = view.findViewById(R.id.progress);
        // Two windows of 128 frames make one complete measurement.
        progressView.setTargetStep(128 * 2);

        resultText = view.findViewById(R.id.tv_status);
        digitalText = view.findViewById(R.id.tv_digital);
        digitalText.setTypeface(PedoUtils.getIconTypeface());

        statusText = view.findViewById(R.id.tv_bt);


        startButton = view.findViewById(R.id.bt_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                measuring = true;
                cardiogView.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                statusText.setText(R.string.heart_rate_detecting);
                resultText.setText("000");
                progressView.setCurrentStep(0);
                // Frames are processed only after the preview starts here, with measuring already
                // set to true.
                cameraPreview.startPreview();
                MobclickAgent.onEvent(getContext(), "camer_heart_start");
            }
        });

        cameraPreview = view.findViewById(R.id.cameraPreview);
        cameraPreview.setPreviewCallback(new PreviewFrameProcessor());
        cardiogView = view.findViewById(R.id.cardiogView);

        PowerManager powerManager = (PowerManager) (getContext().getSystemService(Context.POWER_SERVICE));
        // Keeps the screen fully on during a measurement; it is acquired in onResume and released
        // in onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "PedoApp:DoNotDimScreen");

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraPreview.stopPreview();
        measuring = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the lock acquired in the matching onResume.
        wakeLock.release();

    }

    @Override
    public void onResume() {
        super.onResume();

        wakeLock.acquire();
    }
}
