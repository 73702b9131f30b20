/*
 * Broadcast receiver with an empty onReceive, so each broadcast it receives returns at once with
 * no effect.
 */
package mobi.ixvaren.app.pedometer.recvs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SwitchReceiver extends BroadcastReceiver {
    public SwitchReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
