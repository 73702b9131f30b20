package mobi.ixvaren.app.pedometer.utils;

/**
 * Callback that receives a progress value along with the tag of the task reporting it.
 */
public interface ProgressListener {
    void onProgress(int progress, String tag);
}
