/*
 * Handles each Baidu location fix. The fix goes to PedoUtils.saveLocation, and the GpsLocation it
 * returns, possibly null, is handed to the app singleton. An EventBus LocationEvent then announces
 * the record id.
 */
package mobi.ixvaren.app.pedometer.map;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import org.greenrobot.eventbus.EventBus;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.events.LocationEvent;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

/**
 * GPS位置变化监听器
 */
public class LocationReceiver extends BDAbstractLocationListener {

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (null == bdLocation) {
            return;
        }

        GpsLocation gpsLocation = PedoUtils.saveLocation(bdLocation);

        PedoApp.getInstance().updateLocation(gpsLocation);

        if (gpsLocation != null) {
            EventBus.getDefault().post(new LocationEvent(gpsLocation.getId()));
        } else {
            // A null result from saveLocation is still announced, with -1 as the id, so
            // subscribers hear of every non-null fix.
            EventBus.getDefault().post(new LocationEvent(-1L));
        }
    }
}
