// Replacement for Fast Android Networking (not served by any registry): only the members this app calls; hands
// every request on to OkHttp.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Called on the main thread once the file is written, or on failure (no answer, an HTTP error code, cancel).
 */
public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError anError);
}
