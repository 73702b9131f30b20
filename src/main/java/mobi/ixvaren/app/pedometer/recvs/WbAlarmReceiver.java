/*
 * Wakes the device when the daily walk-start alarm fires and starts PedoService with the "alarm"
 * extra, which makes the service reschedule its start and end alarms for their next occurrence.
 */
package mobi.ixvaren.app.pedometer.recvs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import mobi.ixvaren.app.pedometer.services.PedoService;

public class WbAlarmReceiver extends BroadcastReceiver {

    private void startService(Context context) {
        Intent i = new Intent();
        i.putExtra("alarm",true);
        i.setClass(context, PedoService.class);
        if(26<= Build.VERSION.SDK_INT){//8.0
            context.startForegroundService(i);
        }  else{
            context.startService(i);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The partial wake lock is held only across the start call, which returns as soon as the
        // request is handed to the system.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "mypedo:wbAlarm");
        wl.acquire();
        startService(context);
        wl.release();
    }
}
