/*
 * Adds upload progress in bytes to the string response callback.
 */
package com.pelrimex.sdk.common.http.callback;

/**
 * 上传回调
 */
public interface HttpUploadCallback extends HttpStringCallback {

    void onProgress(long bytesUploaded, long totalBytes);
}
