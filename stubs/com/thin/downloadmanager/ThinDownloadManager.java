package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for ThinDownloadManager (the library is not served here): a queue served by a few
 * worker threads. Each request is fetched with HttpURLConnection into its destination file;
 * progress, completion and failure go to the request's listener on the main looper. A request
 * can be queried while it is queued or running; afterwards, or after cancel, it is unknown
 * ({@link #STATUS_NOT_FOUND}). Cancelling deletes the partial file and calls no listener.
 */
public class ThinDownloadManager {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_STARTED = 1 << 1;
    public static final int STATUS_CONNECTING = 1 << 2;
    public static final int STATUS_RUNNING = 1 << 3;
    public static final int STATUS_NOT_FOUND = 1 << 6;

    static final int ERROR_FILE_ERROR = 1001;
    static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    static final int ERROR_HTTP_DATA_ERROR = 1004;

    private static final int WORKER_THREADS = 3;

    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService workers;

    public ThinDownloadManager() {
        final AtomicInteger threadNumber = new AtomicInteger(1);
        workers = Executors.newFixedThreadPool(WORKER_THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ThinDownload-" + threadNumber.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Queues the request and returns its id. */
    public int add(final DownloadRequest request) {
        if (request.destinationUri == null || request.destinationUri.getPath() == null) {
            throw new IllegalArgumentException("DownloadRequest has no destination");
        }
        int id = nextId.getAndIncrement();
        request.downloadId = id;
        request.status = STATUS_PENDING;
        request.cancelled = false;
        requests.put(id, request);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                process(request);
            }
        });
        return id;
    }

    /** Cancels a queued or running request; returns 1 if it was found, else 0. */
    public int cancel(int downloadId) {
        DownloadRequest request = requests.remove(downloadId);
        if (request == null) {
            return 0;
        }
        request.cancelled = true;
        return 1;
    }

    public void cancelAll() {
        for (Integer id : new ArrayList<>(requests.keySet())) {
            cancel(id);
        }
    }

    /** The status of a queued or running request, or STATUS_NOT_FOUND. */
    public int query(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request == null ? STATUS_NOT_FOUND : request.status;
    }

    /** Cancels everything and stops the worker threads; the manager cannot be used afterwards. */
    public void release() {
        cancelAll();
        workers.shutdownNow();
    }

    private void process(DownloadRequest request) {
        if (request.cancelled) {
            return;
        }
        request.status = STATUS_STARTED;
        DefaultRetryPolicy policy = request.retryPolicy != null ? request.retryPolicy : new DefaultRetryPolicy();
        File destination = new File(request.destinationUri.getPath());
        while (true) {
            try {
                fetch(request, destination, policy.getCurrentTimeout());
                if (request.cancelled) {
                    destination.delete();
                    return;
                }
                requests.remove(request.downloadId, request);
                postComplete(request);
                return;
            } catch (DownloadError e) {
                requests.remove(request.downloadId, request);
                postFailed(request, e.code, e.getMessage());
                return;
            } catch (IOException e) {
                if (request.cancelled) {
                    destination.delete();
                    return;
                }
                if (!policy.retry()) {
                    requests.remove(request.downloadId, request);
                    postFailed(request, ERROR_HTTP_DATA_ERROR, String.valueOf(e));
                    return;
                }
                request.status = STATUS_STARTED;
            }
        }
    }

    private void fetch(DownloadRequest request, File destination, int timeoutMs) throws IOException, DownloadError {
        request.status = STATUS_CONNECTING;
        HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        // Redirects are left to HttpURLConnection here, which does not follow a redirect that
        // switches between http and https. ThinDownloadManager handles redirects itself and fails
        // with a too-many-redirects error after several hops. Here, a redirect that is not
        // followed ends as ERROR_UNHANDLED_HTTP_CODE.
        connection.setInstanceFollowRedirects(true);
        InputStream in = null;
        OutputStream out = null;
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new DownloadError(ERROR_UNHANDLED_HTTP_CODE,
                        "Unhandled HTTP response: " + responseCode + " " + connection.getResponseMessage());
            }
            // An unknown length (-1) is accepted in this stub: the file is still written and every
            // progress report gives 0. ThinDownloadManager instead fails such a response with a
            // size-unknown error unless the response is sent chunked.
            long totalBytes = connection.getContentLengthLong();
            in = connection.getInputStream();
            File parent = destination.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try {
                out = new FileOutputStream(destination);
            } catch (FileNotFoundException e) {
                throw new DownloadError(ERROR_FILE_ERROR, "Cannot write " + destination + ": " + e.getMessage());
            }
            request.status = STATUS_RUNNING;
            byte[] buffer = new byte[8192];
            long downloadedBytes = 0;
            int lastPercent = -1;
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (request.cancelled) {
                    return;
                }
                out.write(buffer, 0, count);
                downloadedBytes += count;
                int percent = totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    postProgress(request, totalBytes, downloadedBytes, percent);
                }
            }
            if (totalBytes > 0 && downloadedBytes != totalBytes) {
                throw new IOException("Connection closed after " + downloadedBytes + " of " + totalBytes + " bytes");
            }
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            connection.disconnect();
        }
    }

    private void postProgress(final DownloadRequest request, final long totalBytes, final long downloadedBytes,
                              final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled && request.statusListener != null) {
                    request.statusListener.onProgress(request, totalBytes, downloadedBytes, percent);
                }
            }
        });
    }

    private void postComplete(final DownloadRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled && request.statusListener != null) {
                    request.statusListener.onDownloadComplete(request);
                }
            }
        });
    }

    private void postFailed(final DownloadRequest request, final int errorCode, final String errorMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled && request.statusListener != null) {
                    request.statusListener.onDownloadFailed(request, errorCode, errorMessage);
                }
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A failure that is not retried (bad HTTP status, unwritable file). */
    private static class DownloadError extends Exception {
        final int code;

        DownloadError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
