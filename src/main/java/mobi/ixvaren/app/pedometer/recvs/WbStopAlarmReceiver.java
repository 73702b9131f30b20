/*
 * Handles the walk-end alarm: under a brief partial wake lock it starts PedoService with the
 * "stop" extra, and the service then either postpones the stop by 30 minutes if motion was recent
 * or shuts itself down.
 */
package mobi.ixvaren.app.pedometer.recvs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import mobi.ixvaren.app.pedometer.services.PedoService;

public class WbStopAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "mypedo:wbAlarm2");
        wl.acquire();

        Intent service = new Intent();
        service.setClass(context, PedoService.class);
        service.putExtra("stop",true);
        // From API 26 a background start must go through startForegroundService; PedoService meets
        // this by posting its notification at the top of onStartCommand.
        if(26<= Build.VERSION.SDK_INT){//8.0
            context.startForegroundService(service);
        }else{
            context.startService(service);
        }
        wl.release();
    }
}
