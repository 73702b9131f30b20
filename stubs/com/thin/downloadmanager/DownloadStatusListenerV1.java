package com.thin.downloadmanager;

/**
 * Stand-in for ThinDownloadManager's DownloadStatusListenerV1 (the library is not served here):
 * told on the main thread when a request finishes, fails or makes progress.
 */
public interface DownloadStatusListenerV1 {

    void onDownloadComplete(DownloadRequest downloadRequest);

    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
