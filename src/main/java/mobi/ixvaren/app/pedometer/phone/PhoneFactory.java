/*
 * Chooses a PhoneAdapter for the running device. It starts from CommonPhone and replaces it when a
 * known manufacturer or model matches.
 */
package mobi.ixvaren.app.pedometer.phone;

import android.content.Context;
import android.os.Build;

public class PhoneFactory {

    public static PhoneAdapter createPhone(Context context) {
        PhoneAdapter adapter = new CommonPhone(context);
        // MANUFACTURER is compared to fixed names, ignoring case. MODEL is searched by substring
        // only when MANUFACTURER is null. So a non-null, unknown manufacturer keeps CommonPhone
        // even if the model would match, and VivoPhone and SamsungPhone are reachable only by
        // manufacturer.
        if (Build.MANUFACTURER != null) {
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                adapter = new MiPhone(context);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                adapter = new VivoPhone(context);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                adapter = new OppoPhone(context);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")
                    || Build.MANUFACTURER.equalsIgnoreCase("honor")) {
                adapter = new HwPhone(context);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                adapter = new SamsungPhone(context);
            }
        } else if (Build.MODEL != null) {
            // The short substring "mi" is tested first, so a model such as "Premium X" maps to
            // MiPhone before the huawei and oppo checks run.
            if (Build.MODEL.toLowerCase().indexOf("mi") >= 0) {
                adapter = new MiPhone(context);
            } else if (Build.MODEL.toLowerCase().indexOf("huawei") >= 0) {
                adapter = new HwPhone(context);
            } else if (Build.MODEL.toLowerCase().indexOf("oppo") >= 0) {
                adapter = new OppoPhone(context);
            }
        }


        return adapter;
    }
}
