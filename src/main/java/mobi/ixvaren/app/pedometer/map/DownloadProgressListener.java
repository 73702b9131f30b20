/*
 * Callback that receives an offline map city id and its download percentage.
 */
package mobi.ixvaren.app.pedometer.map;

public interface DownloadProgressListener {
    void onDownloadProgress(int cityId, int perc);
}
