/*
 * Callback reporting a progress ratio for a given city id.
 */
package mobi.ixvaren.app.pedometer.map;

public interface ProgressListener {
    void onProgress(int cityId, int ratio);
}
