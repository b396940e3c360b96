/*
 * Callback for a download: progress in bytes, then completion or an error.
 */
package com.pelrimex.sdk.common.http.callback;

/**
 * 下载回调
 */
public interface HttpDownloadCallback {

    void onProgress(long currentBytes, long totalBytes);

    void onDownloadComplete();

    void onError(Throwable e);
}
