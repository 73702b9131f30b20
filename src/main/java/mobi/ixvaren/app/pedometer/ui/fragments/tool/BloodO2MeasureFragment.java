/*
 * Measures from camera frames lit by the torch. onResume opens the shared camera and takes the
 * wake lock. The surface callback attaches the preview and the frame callback. The start button
 * clears the sample state, turns the torch on and restarts the preview. Each frame is reduced to
 * two per-pixel channel averages; once the window reaches 30 seconds, a beat rate and an oxygen
 * value are derived, and either the screen resets with a help message or showResult swaps in the
 * result screen. onPause turns the torch off and releases the camera, so frames are only handled
 * between onResume and onPause.
 */
package mobi.ixvaren.app.pedometer.ui.fragments.tool;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.MeasureView;
import mobi.ixvaren.app.pedometer.algorithm.FrequencyEstimator;
import solid.ren.skinlibrary.base.SkinBaseFragment;

/**
 * Camera-based oxygen measurement with the torch on. Each frame adds its channel 1 and channel 2
 * averages to the sample lists. Once 30 seconds have passed, heart rate and oxygen level are
 * derived from those samples. The camera and wake lock fields are static, so all instances share them.
 */
public class BloodO2MeasureFragment extends SkinBaseFragment {

    /**
     * Handed to camera.setPreviewDisplay once the surface exists.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Set in onResume and nulled in onPause; the click handler, stopPreview and the surface
     * callbacks dereference it directly, so they must run between those two calls.
     */
    private static Camera camera;

    private SurfaceView previewView = null;

    private Button startButton = null;

    private TextView beatsView = null;

    private TextView helpLabel = null;

    /**
     * Created in onCreateView, acquired in onResume and released in onPause; each acquire is
     * paired with one release.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Progress value pushed to measureView; dropped to 0 by a dark frame or a rejected result.
     */
    public int currentStep = 0;

    /**
     * Counts frames that reach the progress step; it is divided by 34 to get currentStep and reset
     * to 0 by a dark frame.
     */
    public int frameCount = 0;

    public int frameTally = 0;

    public double elapsedSeconds = 0.0;

    /**
     * Stays 0 until a 30-second window passes the range check; the end of the frame callback shows
     * the result once this is nonzero.
     */
    public int oxygenLevel;

    /**
     * Recomputed from zero at each evaluation and used as the numerator of the sample variance.
     */
    double sumSqDevChannel1 = 0.0;

    double sumSqDevChannel2 = 0.0;

    /**
     * Running sums, cleared by the start button, that give the channel means at evaluation.
     */
    double sumChannel1 = 0.0;

    double sumChannel2 = 0.0;

    /**
     * One entry per handled frame, in arrival order; the evaluation copies it to an array and
     * indexes it up to sampleCount.
     */
    public ArrayList<Double> channel1Samples = new ArrayList<>();

    public ArrayList<Double> channel2Samples = new ArrayList<>();

    /**
     * Divisor for the frame rate, the means and the variance (sampleCount - 1), so an evaluation
     * needs at least two samples to give a usable value.
     */
    public int sampleCount = 0;

    private double measureRate;

    private MeasureView measureView;

    /**
     * Start of the current 30-second window; reset on resume, on the start click and at each
     * evaluation.
     */
    private static long lastStartTime;

    private static double lastRate;

    /**
     * Gate shared by all instances: a frame is handled only if it flips this from false to true,
     * and arrivals meanwhile are dropped.
     */
    private static final AtomicBoolean processing = new AtomicBoolean(false);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_tool_bloodo2, container, false);
        measureView = (MeasureView) ret.findViewById(R.id.measureView);
        dynamicAddView(measureView, "measureViewBackgroundColor", R.color.checked_color);
        dynamicAddView(measureView, "measureViewStepBackgroundColor", R.color.purple_font);
        // Progress runs to 30; since a step is frameCount / 34, the bar fills after about 1020
        // counted frames.
        measureView.setTargetStep(30);
        beatsView = (TextView) ret.findViewById(R.id.beats);
        helpLabel = (TextView) ret.findViewById(R.id.helpLabel);
        startButton = (Button) ret.findViewById(R.id.button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewView.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                helpLabel.setText(R.string.str_tool_scan_o2);
                beatsView.setText("00");
                measureView.setCurrentStep(0);
                //测量时清空数据
                channel1Samples.clear();
                channel2Samples.clear();
                // Sums and count are reset together with the lists, so the means at the next
                // evaluation cover only this run.
                sampleCount = 0;
                sumChannel1 = 0;
                sumChannel2 = 0;
                Camera.Parameters params = camera.getParameters();
                // The torch stays on until stopPreview sets the flash mode off.
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                // Starts the 30-second window at the click.
                lastStartTime = System.currentTimeMillis();
            }
        });
        previewView = (SurfaceView) ret.findViewById(R.id.preview);
        surfaceHolder = previewView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        // Older platform versions need push buffers for camera preview; newer ones set this type
        // on their own.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness while held.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
        // Camera.open() opens the first back-facing camera; rotating the display by 90 degrees
        // suits portrait layout.
        camera = Camera.open();
        camera.setDisplayOrientation(90);
        lastStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
        // stopPreview needs the camera still open, so it must come before release.
        stopPreview();
        camera.release();
        camera = null;
    }

    private void stopPreview() {
        // Detaching the callback first stops new frames from being handled while the torch is
        // switched off.
        camera.setPreviewCallback(null);
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
        camera.stopPreview();
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // A null buffer or preview size throws instead of being skipped.
            if (data == null) throw new NullPointerException();
            Camera.Size size = cam.getParameters().getPreviewSize();
            if (size == null) throw new NullPointerException();
            if (!processing.compareAndSet(false, true)) return;
            int width = size.width;
            int height = size.height;
            // Per-pixel average of channel 1, with the channel sum divided as integers, so the
            // fraction is dropped.
            double tempValue1 = YuvChannelMath.averageChannel(data.clone(), height, width, 1);
            sumChannel1 += tempValue1;
            double tempValue2 = YuvChannelMath.averageChannel(data.clone(), height, width, 2);
            sumChannel2 += tempValue2;
            channel1Samples.add(tempValue1);
            channel2Samples.add(tempValue2);
            sampleCount++;
            // A channel-1 average under 200 resets the progress but the frame is still sampled and
            // evaluated below.
            if (tempValue1 < 200) {
                frameCount = 0;
                currentStep = frameCount;
                measureView.setCurrentStep(currentStep);
                processing.set(false);
            }
            //当满30秒后
            double elapsedSeconds = (System.currentTimeMillis() - lastStartTime) / 1000.0;
            if (elapsedSeconds >= 30) {
                lastStartTime = System.currentTimeMillis();
                //获取采样频率
                measureRate = sampleCount / elapsedSeconds;
                Double[] buff = channel1Samples.toArray(new Double[channel1Samples.size()]);
                Double[] buff2 = channel2Samples.toArray(new Double[channel2Samples.size()]);
                //计算心率
                int heartRate = (int) Math.ceil(FrequencyEstimator.estimateFrequency(buff, sampleCount, measureRate) * 60.0);
                int oxygenLevel;
                //计算各次采样值与平均值的差的平方和
                double channel1Avg = sumChannel1 / sampleCount;
                double channel2Avg = sumChannel2 / sampleCount;
                sumSqDevChannel1 = 0.0;
                sumSqDevChannel2 = 0.0;
                for (int i = 0; i < sampleCount; i++) {
                    sumSqDevChannel2 += (buff2[i] - channel2Avg) * (buff2[i] - channel2Avg);
                    sumSqDevChannel1 += (buff[i] - channel1Avg) * (buff[i] - channel1Avg);
                }
                // 100 minus 5 times the ratio of the two coefficients of variation (standard
                // deviation / mean), truncated: a ratio of 0.6 gives 97. With one sample, 0/0
                // gives NaN, which casts to 0 and fails the range check.
                oxygenLevel = (int) (100 - ((Math.sqrt((sumSqDevChannel1 / (sampleCount - 1)))/ channel1Avg) / (Math.sqrt(sumSqDevChannel2 / (sampleCount - 1)) / channel2Avg) * 5));
                // Stored in the field so the result check below sees it.
                BloodO2MeasureFragment.this.oxygenLevel = oxygenLevel;
                //血氧浓度须在80-99%，心率须在45-200之间，否则提示错误并重置
                if ((oxygenLevel < 80 || oxygenLevel > 99) || ( heartRate < 45 || heartRate > 200)) {
                    frameCount = 0;
                    currentStep = frameCount;
                    BloodO2MeasureFragment.this.oxygenLevel = 0;
                    helpLabel.setText(R.string.str_tool_help_error);
                    previewView.setVisibility(View.INVISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                    sampleCount = 0;
                    processing.set(false);
                    // On failure the camera preview stops and the start button returns; the next
                    // click turns the torch on and starts the preview again.
                    measureView.setCurrentStep(100);
                    stopPreview();
                    // Returning here skips the result check, so the zeroed field never triggers
                    // showResult.
                    return;
                }
            }
            // Reached only after a window passed the range check, so the result screen follows the
            // successful evaluation on that same frame.
            if (oxygenLevel != 0) {
                beatsView.setText(String.valueOf(oxygenLevel));
                measureView.setCurrentStep(100);
                stopPreview();
                processing.set(false);
                showResult(oxygenLevel);
                return;
            }
            // Advances one step per 34 counted frames (1024 / 30 truncates to 34): frameCount 68
            // gives step 2, and the increment happens after the division.
            if (tempValue1 != 0) {
                currentStep = frameCount++ / (1024 / 30);
                measureView.setCurrentStep(currentStep);
            }
            processing.set(false);
        }
    };

    /**
     * Picks the smallest supported size that fits within width x height, or null if none fits: a
     * 1080x1920 surface with 640x480 and 320x240 gives 320x240.
     */
    private static Camera.Size choosePreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height && (result == null || size.width * size.height < result.width * result.height))
                result = size;
        }
        return result;
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Attaching here means frames reach previewCallback only once the surface exists.
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (Throwable t) {
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // A surface change turns the torch on and restarts the preview, so frames are handled
            // even before the start button is pressed.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            Camera.Size size = choosePreviewSize(width, height, parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                Log.d("HeartRateMonitor", "Using width=" + size.width + " height=" + size.height);
            }
            // With no fitting size, the current preview size is kept and only the flash mode
            // changes.
            camera.setParameters(parameters);
            camera.startPreview();
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Ignore
        }
    };

    private void showResult(int oxygenLevel) {
        // Passes the value as "o2" and the time as "at", the keys BloodO2ResultFragment reads, and
        // replaces whatever fills R.id.content.
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new BloodO2ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("o2", oxygenLevel);
        bundle.putLong("at", System.currentTimeMillis());
        fragment.setArguments(bundle);
        trans.replace(R.id.content, fragment);
        trans.commit();
    }
}
