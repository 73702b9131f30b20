/*
 * Measures heart rate from camera preview brightness. The start button sets measuring and starts
 * the preview; HeartRatePreviewCallback averages channel 1 of each frame, feeds it to the
 * cardiogram view and fills batches of 128 samples. Each full batch goes through an FFT, the
 * strongest bin below half the batch length is converted to beats per minute using the batch's
 * measured frame rate, and three accepted batches in a row end the run through showResult. A rate
 * outside 40..200 resets the round count. The wake lock is held from onResume to onPause.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.MeasureView;
import mobi.ixvaren.app.pedometer.math.Complex;
import mobi.ixvaren.app.pedometer.math.FFT;
import mobi.ixvaren.app.pedometer.ui.fragments.tool.camera.CameraPreviewView;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import solid.ren.skinlibrary.base.SkinBaseFragment;

public class HeartRateMeasureFragment extends SkinBaseFragment {

    //预览显示界面
    private CameraPreviewView cameraPreview = null;

    //开始按钮
    private Button startButton = null;

    //心率显示界面
    private TextView beatsView = null;

    //心形控件
    private TextView heartLabel = null;

    //帮助页面
    private TextView helpLabel = null;

    private MeasureView measureView = null;

    //屏幕锁
    private PowerManager.WakeLock wakeLock = null;

    //是否正在检测
    private boolean measuring = false;

    private CardiogView cardiogView;

    /**
     * Consecutive batches with an accepted rate; a rejected batch resets it to 0 and three end the
     * measurement.
     */
    private int completedRounds = 0;

    //创建view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_tool_heartrate, container, false);
        measureView = (MeasureView) ret.findViewById(R.id.measureView);
        // 16 * 24 = 384, exactly three batches of 128, so the bar fills as the third accepted
        // batch completes.
        measureView.setTargetStep(16 * 24);
        beatsView = (TextView) ret.findViewById(R.id.beats);
        heartLabel = (TextView) ret.findViewById(R.id.heartLabel);
        heartLabel.setTypeface(PedometerUtils.getIconTypeface());
        helpLabel = (TextView) ret.findViewById(R.id.helpLabel);
        startButton = (Button) ret.findViewById(R.id.button);

        //绑定按钮
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measuring = true;
                cardiogView.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                helpLabel.setText(R.string.str_tool_scan_hr);
                beatsView.setText("000");
                measureView.setCurrentStep(0);
                cameraPreview.startPreview();
            }
        });

        cameraPreview = (CameraPreviewView) ret.findViewById(R.id.preview);
        // Attached once here; frames only count while measuring is true.
        cameraPreview.setPreviewCallback(new HeartRatePreviewCallback());

        cardiogView = (CardiogView) ret.findViewById(R.id.cardiogView);

        //设置屏幕锁,常亮
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        return ret;
    }

    //程序恢复或启动
    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    //程序暂停
    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
    }

    //程序结束
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the preview only when the fragment is destroyed, not on pause.
        cameraPreview.stopPreview();
        measuring = false;
    }

    private void playScaleAnimation(View view) {
        // Grows the view from nothing to 1.4 times its size around its center over 250 ms, run
        // when a batch is rejected.
        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.4f, 0.0f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(250);
        view.startAnimation(scale);
    }

    //结果显示
    private void showResult(int heartRate) {
        // Passes the rate as "hr" and the time as "at", the keys HeartRateResultFragment reads.
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new HeartRateResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("hr", heartRate);
        bundle.putLong("at", System.currentTimeMillis());
        fragment.setArguments(bundle);
        trans.replace(R.id.content, fragment);
        trans.commit();
    }

    class HeartRatePreviewCallback implements Camera.PreviewCallback {
        //预览数据转为像素点
        private int[] pixelBuffer;
        private int frameIndex = 0;
        private Matrix rotationMatrix = new Matrix();
        private long firstFrameTime;
        private long lastBatchTime;
        /**
         * Sets the FFT length, the samples array size and the progress per round.
         */
        private int batchSize = 128;

        public HeartRatePreviewCallback() {
            rotationMatrix.postRotate(90);
        }

        //使用傅里叶变换计算心率
        Complex[] samples = new Complex[batchSize];

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            int w = camera.getParameters().getPreviewSize().width;
            int h = camera.getParameters().getPreviewSize().height;
            //求预览像素点
            if (pixelBuffer == null) {
                pixelBuffer = new int[w * h];
            }

            float brightness = (float) YuvChannelMath.averageChannel(data, w, h, 1);
            if (measuring) {
                cardiogView.addValue(brightness);
                samples[frameIndex] = new Complex(brightness, 0);

                // Time of the batch's first frame, used for the frame rate.
                if (frameIndex == 0) {
                    firstFrameTime = SystemClock.uptimeMillis();
                }
                frameIndex++;
                // Progress counts every frame across rounds: round 2, frame 10 gives 2 * 128 + 10
                // = 266.
                measureView.setCurrentStep(completedRounds * batchSize + frameIndex);
                //采满一批就计算
                if (frameIndex == batchSize) {
                    lastBatchTime = SystemClock.uptimeMillis();
                    //计算时间间隔
                    double interval = (double) (lastBatchTime - firstFrameTime) / (batchSize - 1);
                    //取样频率
                    double sampleRate = 1000.0 / interval;
                    //傅里叶变换
                    Complex[] complexSamples = FFT.fft(samples);

                    final int startPivot = 1;
                    // For real input the upper half of the FFT mirrors the lower half, and bin 0
                    // is the mean, so only bins 1..63 are searched.
                    final int endPivot = complexSamples.length / 2;

                    int maxFrequency = startPivot;
                    double maxEnergy = complexSamples[maxFrequency].abs();

                    for (int i = startPivot; i < endPivot; ++i) {
                        //当前能量
                        double energy = complexSamples[i].abs();
                        //如果当前能量大于最大能量,更换最大能量和频率
                        if (energy > maxEnergy) {
                            maxEnergy = energy;
                            maxFrequency = i;
                        }
                    }

                    //计算心率
                    int heartRate = (int) (sampleRate * maxFrequency / batchSize * 60.0);

                    // Only rates in 40..200 count as a round; the displayed rate is the latest
                    // accepted one.
                    if (heartRate >= 40 && heartRate <= 200) {
                        completedRounds++;
                        beatsView.setText(heartRate + "");
                        helpLabel.setText("正在检测...");
                        if (completedRounds == 3) {
                            measuring = false;
                            cameraPreview.stopPreview();
                            showResult(heartRate);
                        }
                    } else {
                        completedRounds = 0;
                        // Also pulls the progress bar back to 0.
                        measureView.setCurrentStep(completedRounds * batchSize);
                        helpLabel.setText("请放好手指");
                        beatsView.setText("000");
                        playScaleAnimation(helpLabel);
                    }
                    // The next frame starts a new batch and restamps firstFrameTime.
                    frameIndex = 0;
                }
            }
        }
    }
}
