// Replacement for Fast Android Networking (not served by any registry): only the members this app calls; hands
// every request on to OkHttp.
package com.androidnetworking.interfaces;

/**
 * Called on the main thread as the request body is written.
 */
public interface UploadProgressListener {

    /**
     * Nothing in this stub calls this, since the request drops upload listeners; the library does
     * call it.
     */
    void onProgress(long bytesUploaded, long totalBytes);
}
