/*
 * Fetches one URL over HTTP GET and streams the body into memory or a file, reporting progress and
 * completion to an optional listener. Both public methods funnel through downloadTo, which calls
 * onComplete exactly once from its finally block, success or failure.
 */
package mobi.ixvaren.app.pedometer.image2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络下载.
 */

public class ImageDownloader {

    private String url;
    private DownloadListener listener;

    public ImageDownloader(DownloadListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    /**
     * An empty array, never null, signals failure, so callers test the length.
     */
    public byte[] downloadToBytes() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (downloadTo(url, output)) {
            return output.toByteArray();
        } else {
            return new byte[0];
        }
    }

    /**
     * The file is created or truncated up front, and on any failure it is deleted so no partial
     * image is left behind.
     */
    public boolean downloadToFile(String path) {
        FileOutputStream out = null;
        boolean success = false;
        try {
            out = new FileOutputStream(new File(path));
            success = downloadTo(url, out);
            return success;
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (!success)
                    (new File(path)).delete();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * The url parameter is what gets fetched, but onComplete reports the field set in the
     * constructor.
     */
    protected boolean downloadTo(String url, OutputStream output) {
        boolean success = false;
        HttpURLConnection conn = null;
        try {
            URL Url = new URL(url);
            conn = (HttpURLConnection) Url.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read each time out after eight seconds, which ends in the catch and a
            // false result.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            conn.connect();

            int length = conn.getContentLength();
            long current = 0;
            InputStream is = conn.getInputStream();
            byte[] data = new byte[1024];
            int len = 0;
            while ((len = is.read(data)) > 0) {
                output.write(data, 0, len);
                current += len;
                // E.g. with a 4096-byte body, after the first 1024 bytes this is 25; progress is
                // only sent when the server gave a positive length.
                long percentage = current * 100 / length;
                if (listener != null && length > 0) {
                    listener.onProgress((int) percentage, null);
                }
            }
            success = true;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
            if (listener != null) {
                listener.onComplete(success, this.url);
            }
        }
    }
}
