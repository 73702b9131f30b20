package com.thin.downloadmanager;

import android.net.Uri;

/**
 * Stand-in for ThinDownloadManager's DownloadRequest (the library is not served here): the source
 * URL, the destination file, the retry policy and the listener of one download. The id is given by
 * {@link ThinDownloadManager#add}.
 */
public class DownloadRequest {

    /** Only HIGH is used by the app, so all requests share one priority (first in, first out). */
    public enum Priority {
        HIGH
    }

    final Uri uri;
    Uri destinationUri;
    Priority priority;
    DefaultRetryPolicy retryPolicy;
    DownloadStatusListenerV1 statusListener;
    volatile int downloadId = -1;
    volatile int status = ThinDownloadManager.STATUS_PENDING;
    volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public int getDownloadId() {
        return downloadId;
    }
}
