/*
 * Counts beats during a sport session from the accelerometer. Each accepted sample is smoothed
 * over the last five readings per axis, turned into a magnitude, and passed to a StepCounter when
 * it moved by more than 0.1. Every beat batch the counter reports updates the current SportLog's
 * beats, time, calories and rate range, and is posted as a SportsCounterEvent. start() creates a
 * fresh log and registers the sensor; stop() unregisters, saves the log and posts the stopped
 * status.
 */
package mobi.ixvaren.app.pedometer.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

import mobi.ixvaren.app.pedometer.events.SportStatusEvent;
import mobi.ixvaren.app.pedometer.events.SportsCounterEvent;
import mobi.ixvaren.app.pedometer.sqlite.Setting;
import mobi.ixvaren.app.pedometer.sqlite.SportLog;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * 运动管理器
 * <p>
 * 用于管理运动项目中的传感器数据、相关计算等功能
 */

public class SportsManager {
    private SensorManager sensorManager;
    private Sensor stepSensor;
    private SportLog sportLog;
    private StepCounter counter;
    private boolean running;

    /**
     * Ring buffers of the last five readings per axis; windowIndex cycles 0 to 4, and unfilled
     * slots count as 0 in the average.
     */
    private float[] windowX = new float[5];
    private float[] windowY = new float[5];
    private float[] windowZ = new float[5];
    private int windowIndex = 0;
    private float lastMagnitude;
    private long lastSampleTime = 0;

    final SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                long ts = System.currentTimeMillis();
                if (lastSampleTime > 0) {
                    long diff = ts - lastSampleTime;
                    // Samples arriving under 20 ms after the last accepted one are dropped; there
                    // is no slower idle period here.
                    if (diff < 20) {
                        return;
                    }
                }

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                windowX[windowIndex] = x;
                windowY[windowIndex] = y;
                windowZ[windowIndex] = z;
                if (windowIndex < (windowX.length - 1)) {
                    windowIndex++;
                } else {
                    windowIndex = 0;
                }

                lastSampleTime = ts;

                x = average(windowX);
                y = average(windowY);
                z = average(windowZ);
                float mag = (float)Math.sqrt(x * x + y * y + z * z);
                if (Math.abs(mag - lastMagnitude) > 0.1) {
                    counter.onSample(mag);
                }
                // The reference magnitude updates on every accepted sample, flat ones included.
                lastMagnitude = mag;
            }
        }
    };

    private StepListener beatListener = new StepListener() {
        @Override
        public void onStep(int steps, long ms, int measured) {
            recordBeat(steps, ms);
        }
    };

    private float average(float[] array) {
        return (array[0] + array[1] + array[2] + array[3] + array[4]) / 5;
    }

    /**
     * sportLog is created only by start(), so beats are recorded into the session started last.
     */
    private void recordBeat(int i, long l) {
        sportLog.beats += i;
        sportLog.activedTime += l;
        sportLog.calorie += (float) computeCalorie(i, l);
        // The rate is the beat count per minute over the step duration in ms.
        sportLog.maxBpm = Math.max(sportLog.maxBpm, (int) (60000L * i / l));
        // Min and max share one rate: 1 beat over 600 ms gives 60000 * 1 / 600 = 100 per minute.
        sportLog.minBpm = Math.min(sportLog.minBpm, (int) (60000L * i / l));

        EventBus.getDefault().post(new SportsCounterEvent(sportLog.beats, sportLog.calorie, sportLog.activedTime));
    }

    /**
     * Scales the beats to a 2 s window, capping anything above 10 at 8, without the 2 s floor
     * PedoManager applies. It then multiplies speed in m/s by 4.5, the weight and 1.3, and divides
     * by how many intervals of this length fit in an hour. For 500 ms that divisor is 3600000 /
     * 500 = 7200; the long division drops any remainder.
     */
    private double computeCalorie(int stepLen, long ms) {

        Setting options = Setting.getInstance(false);
        int height = options.height;

        float a = 2000f / ms;
        float step = (float) stepLen * a;
        if (step > 10) {
            step = 8f;
        }

        float stepSize = PedoUtils.calcStepCalorie(height, step);
        // 计算步行距离
        float meters = stepSize * step;
        // 计算速率（m/s）
        float speedMS = meters / 2;
        // 计算卡路里
        long hourPerMs = 1000L * 60 * 60;

        double cal = speedMS * 4.5;
        cal *= options.weight;
        cal *= 1.3;
        cal /= (hourPerMs / ms);
        return cal;
    }

    /**
     * Builds one StepCounter for the manager's whole lifetime; sensor registration waits for
     * start().
     */
    public SportsManager(Context context) {
        sensorManager = ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE));
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


        counter = new StepCounter();
        counter.setListener(beatListener);
    }

    /**
     * 是否正在运行
     *
     * @return true=正在运行；false=未运行
     */
    public boolean isRunning() {
        return running;
    }


    /**
     * 停止运算，将运动离线数据保存到数据库
     */
    public void stop() {
        // Ignored unless running. The log is written to the database only here.
        if (!running) {
            return;
        }

        running = false;
        sensorManager.unregisterListener(sensorListener);

        if (sportLog != null) {
            sportLog.save();
        }

        EventBus.getDefault().post(new SportStatusEvent(false));
    }

    /**
     * 启动计步器
     *
     * @param sport 项目的 ID 号
     */
    public void start(int sport) {
        // Ignored while running. Otherwise it starts a new SportLog stamped with the current time,
        // a date integer and the sport id, and samples every 40 ms.
        if (running) {
            return;
        }
        running = true;

        // 重置数据
        sportLog = new SportLog();
        sportLog.logTime = System.currentTimeMillis();
        sportLog.logDate = Integer.parseInt(DateUtils.format(new Date(), "yyy" + "MMdd"));
        sportLog.sport = sport;
        sensorManager.registerListener(sensorListener, stepSensor,
                40000);

        EventBus.getDefault().post(new SportStatusEvent(true));
    }
}
