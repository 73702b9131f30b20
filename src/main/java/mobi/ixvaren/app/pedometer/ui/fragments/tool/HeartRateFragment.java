/*
 * Runs a camera measurement. onResume opens the shared camera and takes the wake lock, and
 * surfaceCreated attaches the preview display and the frame callback. The button clears the result
 * and the collected values, turns the torch on and restarts the preview. Each preview frame is
 * reduced to two channel averages that collect in parallel lists, and a channel 1 average below
 * 200 restarts collection. After 30 seconds both series go to FilteredFrequencyEstimator; a result
 * between 10 and 24 replaces this fragment with ResultFragment, and anything else shows an error
 * and brings back the button. onPause switches the torch off, releases the camera and drops the
 * wake lock.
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
import mobi.ixvaren.app.pedometer.algorithm.FilteredFrequencyEstimator;
import solid.ren.skinlibrary.base.SkinBaseFragment;

/**
 * Measures from camera preview frames while a finger covers the lens with the torch on. It
 * averages two channels per frame, and after 30 seconds turns them into a per-minute rate. The
 * camera and wake lock are static, so all instances share them.
 */
public class HeartRateFragment extends SkinBaseFragment {
    private SurfaceView previewView = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Opened in onResume and set to null in onPause, so every method that touches it depends on
     * the fragment being resumed.
     */
    private static Camera camera = null;
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Start of the current 30-second window. The button, onResume and every frame with channel 1
     * below 200 reset it.
     */
    private static long startTime = 0;
    /**
     * Lets only one frame be processed at a time. onPreviewFrame sets it with compareAndSet, and
     * every return after that point sets it back to false.
     */
    private static final AtomicBoolean processing = new AtomicBoolean(false);

    private Button actionButton;
    private TextView beatsText;
    private TextView helpLabel;
    private MeasureView measureView;

    /**
     * Dial progress, derived from beatCount divided by 34.
     */
    public int currentStep = 0;
    /**
     * Counts processed covered frames for the dial, not beats. It is reset together with
     * currentStep when the lens is uncovered or a result is rejected.
     */
    public int beatCount = 0;
    /**
     * Stays 0 until a result passes the 10–24 check; any non-zero value makes the next frame show
     * the result.
     */
    public int bpm = 0;
    public double heartRate = 0;
    public ArrayList<Double> channel3Values = new ArrayList<>();
    public ArrayList<Double> channel1Values = new ArrayList<>();
    /**
     * Stays equal to the size of both value lists, since it is incremented with each add and
     * zeroed with each clear.
     */
    public int frameCount = 0;
    private double rate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool_bloodo2, container, false);
        measureView = (MeasureView) view.findViewById(R.id.measureView);
        dynamicAddView(measureView, "measureViewBackgroundColor", R.color.checked_color);
        dynamicAddView(measureView, "measureViewStepBackgroundColor", R.color.purple_font);
        // At 34 frames per step, the dial reaches 30 after about 1020 counted frames.
        measureView.setTargetStep(30);
        beatsText = (TextView) view.findViewById(R.id.beats);
        helpLabel = (TextView) view.findViewById(R.id.helpLabel);
        actionButton = (Button) view.findViewById(R.id.button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.INVISIBLE);
                helpLabel.setText(R.string.str_tool_scan_hx);
                beatsText.setText("00");
                measureView.setCurrentStep(0);
                // Clears the state of an earlier attempt before startPreview, so old values cannot
                // mix into the new series.
                bpm = 0;
                heartRate = 0;
                frameCount = 0;
                channel3Values.clear();
                channel1Values.clear();
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                // The 30-second window starts at the press, not at onResume.
                startTime = System.currentTimeMillis();
            }
        });
        previewView = (SurfaceView) view.findViewById(R.id.preview);
        surfaceHolder = previewView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // Created here, acquired in onResume and released in onPause, so the screen is held on
        // only while the fragment is resumed.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
        // Opened again on every resume because onPause releases it; the surface callbacks below
        // expect it to be non-null.
        camera = Camera.open();
        camera.setDisplayOrientation(90);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
        // stopCamera must run before release, since it calls getParameters and setPreviewCallback
        // on the open camera.
        stopCamera();
        camera.release();
        camera = null;
    }

    private void stopCamera() {
        // Detaching the callback first stops further frames from reaching onPreviewFrame while the
        // torch is switched off.
        camera.setPreviewCallback(null);
        Camera.Parameters param = camera.getParameters();
        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(param);
        camera.stopPreview();
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (data == null) throw new NullPointerException();
            Camera.Size size = cam.getParameters().getPreviewSize();
            if (size == null) throw new NullPointerException();
            // If a frame is still being processed, this frame is dropped rather than queued.
            if (!processing.compareAndSet(false, true)) return;
            int width = size.width;
            int height = size.height;
            // Each averageChannel call gets its own copy of the frame.
            double channel3 = YuvChannelMath.averageChannel(data.clone(), height, width, 3);
            double channel1 = YuvChannelMath.averageChannel(data.clone(), height, width, 1);
            // The two lists grow in step, with one entry per processed frame.
            channel3Values.add(channel3);
            channel1Values.add(channel1);
            ++frameCount;
            // Below 200 on channel 1 counts as an uncovered lens: the step and frame counters,
            // the value lists and startTime all reset.
            if (channel1 < 200) {
                //手指没有遮住摄像头时重置测量
                beatCount = 0;
                currentStep = beatCount;
                frameCount = 0;
                channel3Values.clear();
                channel1Values.clear();
                startTime = System.currentTimeMillis();
                measureView.setCurrentStep(currentStep);
                processing.set(false);
                return;
            }
            // Elapsed time, e.g. 30500 ms since startTime gives 30.5 s, which passes the check
            // below.
            long endTime = System.currentTimeMillis();
            double totalTimeInSecs = (endTime - startTime) / 1000d;
            if (totalTimeInSecs >= 30) {
                Double[] vals3 = channel3Values.toArray(new Double[channel3Values.size()]);
                Double[] vals1 = channel1Values.toArray(new Double[channel1Values.size()]);
                // Measured frames per second, e.g. 915 frames over 30.5 s gives 30.0. It is passed
                // as the sample rate for both series.
                rate = ((double) frameCount) / totalTimeInSecs;
                double bpm3 = FilteredFrequencyEstimator.estimateFilteredFrequency(vals3, frameCount, rate);
                double bpm1 = FilteredFrequencyEstimator.estimateFilteredFrequency(vals1, frameCount, rate);
                // The estimate times 60, rounded up to a whole number, e.g. 0.26 gives 15.6 and
                // then 16.
                double yellowBpmValue = (int) Math.ceil(bpm3 * 60d);
                double greenBpmValue = (int) Math.ceil(bpm1 * 60d);
                //合并两个通道的估计值
                if (yellowBpmValue>10 && yellowBpmValue<24) {
                    // Each channel counts only when strictly between 10 and 24. Two valid channels
                    // are averaged, e.g. 16 and 19 give 17.5, and one valid channel is used alone.
                    // If neither is valid, heartRate keeps its previous value, which the button
                    // resets to 0.
                    if(greenBpmValue>10 && greenBpmValue<24){
                        heartRate = (yellowBpmValue+greenBpmValue)/2;
                    }else{
                        heartRate = yellowBpmValue;
                    }
                }else{
                    if(greenBpmValue>10 && greenBpmValue<24){
                        heartRate = greenBpmValue;
                    }
                }
                // These bounds are inclusive, unlike the channel checks above, and a heartRate of
                // 0 from two invalid channels fails here. An accepted value is truncated into bpm,
                // e.g. 17.5 becomes 17.
                if (heartRate < 10 || heartRate > 24) {
                    //测量结果小于10，大于24则为无效测量
                    beatCount = 0;
                    currentStep = beatCount;
                    measureView.setCurrentStep(currentStep);
                    // Stops the preview and the torch and swaps the preview for the button, so a
                    // new attempt needs another press.
                    stopCamera();
                    previewView.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    helpLabel.setText(getResources().getString(R.string.str_tool_help_error)+":" + heartRate);
                    channel3Values.clear();
                    channel1Values.clear();
                    frameCount = 0;
                    processing.set(false);
                    return;
                } else {
                    //正常取得测量结果
                    bpm = (int) heartRate;
                }
            }
            // bpm is non-zero only after a passing result. This branch hands the value to
            // ResultFragment, fills the dial and stops the preview, which also detaches the frame
            // callback.
            if (bpm != 0) {
                showResult(bpm);
                measureView.setCurrentStep(100);
                stopCamera();
                processing.set(false);
                return;
            }
            // beatCount advances once per frame that gets here, and the step uses its value before
            // the increment, e.g. 68 gives step 2.
            if (channel1 != 0) {
                //每34帧完成一步，更新测量表盘进度
                currentStep = beatCount++ / 34;
                measureView.setCurrentStep(currentStep);
            }
            processing.set(false);
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Frames reach previewCallback only from this point; stopCamera detaches it again.
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (Throwable t) {
            }
        }
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The torch and preview size are set before the preview starts, so the first frames
            // already have the light and the size that onPreviewFrame reads back with
            // getPreviewSize.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            Camera.Size size = chooseBestPreviewSize(width, height, parameters);
            // # set Camera size if exists
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                Log.d("HeartRateMonitor", "Using width=" + size.width + " height=" + size.height);
            }
            // When chooseBestPreviewSize found nothing, the camera keeps its current preview size.
            camera.setParameters(parameters);
            camera.startPreview();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    /**
     * Chooses the smallest supported preview size that fits within the given
     * width and height.
     * returns Camera.Size for the surface, null if none fits
     */
    private static Camera.Size chooseBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size result = null;
        // Example: with a 720×1280 surface and supported sizes 1920×1080, 640×480 and 320×240, the
        // first is skipped as too wide and 320×240 wins with the smaller area.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null)
                    result = size;
                else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;
                    // The comparison is strict, so of two sizes with equal area the one listed
                    // first is kept.
                    if (newArea < resultArea)
                        result = size;
                }
            }
        }
        return result;
    }

    private void showResult(int bpm) {
        // Replacing R.id.content removes this fragment's views. ResultFragment reads the "bpm" and
        // "at" keys set below.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment toAdd = new ResultFragment();
        Bundle arg = new Bundle();
        arg.putInt("bpm", bpm);
        // Measurement time in milliseconds since the epoch, which ResultFragment saves with the
        // value.
        arg.putLong("at", System.currentTimeMillis());
        toAdd.setArguments(arg);
        transaction.replace(R.id.content, toAdd);
        transaction.commit();
    }
}
