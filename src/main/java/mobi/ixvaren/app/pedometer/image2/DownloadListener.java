/*
 * Receives download progress percentages and a final success flag with the URL.
 */
package mobi.ixvaren.app.pedometer.image2;

public interface DownloadListener {
    void onProgress(int percentage, String result);

    void onComplete(boolean success, String result);
}
