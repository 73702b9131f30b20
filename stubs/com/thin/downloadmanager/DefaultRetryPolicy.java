package com.thin.downloadmanager;

/**
 * Stand-in for ThinDownloadManager's DefaultRetryPolicy (the library is not served here):
 * a 5 s connect/read timeout and one retry, after which the timeout is doubled.
 */
public class DefaultRetryPolicy {

    private int currentTimeoutMs = 5000;
    private int retryCount;
    private final int maxRetries = 1;

    public DefaultRetryPolicy() {
    }

    int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /** Counts one more attempt; false when no attempts are left. */
    boolean retry() {
        retryCount++;
        currentTimeoutMs *= 2;
        return retryCount <= maxRetries;
    }
}
