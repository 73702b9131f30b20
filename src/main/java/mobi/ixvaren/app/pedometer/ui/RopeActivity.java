package mobi.ixvaren.app.pedometer.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.events.SportStatusEvent;
import mobi.ixvaren.app.pedometer.events.SportsCounterEvent;
import mobi.ixvaren.app.pedometer.services.PedoService;
import mobi.ixvaren.app.pedometer.sqlite.SportLog;

/**
 * Rope skipping. The button starts or pauses a sports session in the bound PedoService (its
 * SportsManager counts the jumps from the accelerometer and saves a SportLog when paused); the
 * count, calories and active time arrive as SportsCounterEvent, the running state as
 * SportStatusEvent.
 */
public class RopeActivity extends BaseModeActivity {

    private TextView countText;
    private TextView calorieText;
    private TextView timeText;
    private Button startButton;
    private PedoService.PedoBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (PedoService.PedoBinder) service;
            showRunning(binder.isRunning());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rope);
        countText = (TextView) findViewById(R.id.ropeCount);
        calorieText = (TextView) findViewById(R.id.ropeCalorie);
        timeText = (TextView) findViewById(R.id.ropeTime);
        startButton = (Button) findViewById(R.id.ropeStartBtn);
        showCounter(0, 0f, 0L);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binder == null) {
                    return;
                }
                if (binder.isRunning()) {
                    binder.pause();
                } else {
                    showCounter(0, 0f, 0L);
                    binder.start(SportLog.ROPE);
                }
            }
        });
        EventBus.getDefault().register(this);
        bindService(new Intent(this, PedoService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen ends the session, which saves it and gives the pedometer back.
        if (binder != null && binder.isRunning()) {
            binder.pause();
        }
        unbindService(connection);
        binder = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSportsCounter(SportsCounterEvent event) {
        showCounter(event.count, event.calorie, event.activeMs);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSportStatus(SportStatusEvent event) {
        showRunning(event.started);
    }

    private void showCounter(int count, float calorie, long activeMs) {
        long seconds = activeMs / 1000;
        countText.setText(getString(R.string.rope_count_format, count));
        calorieText.setText(getString(R.string.rope_calorie_format, calorie));
        timeText.setText(getString(R.string.rope_time_format, seconds / 60, seconds % 60));
    }

    private void showRunning(boolean running) {
        startButton.setText(running ? R.string.rope_pause : R.string.rope_start);
    }
}
