// Replacement for Fast Android Networking (not served by any registry): only the members this app calls; hands
// every request on to OkHttp.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.internal.ANRequestQueue;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Sets up the default client.
     */
    public static void initialize(Context context) {
        // Context goes unused in this stub, so no response cache is set up, unlike the library,
        // which builds its default client with a cache from the context.
        ANRequestQueue.setClient(new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build());
    }

    /**
     * A form-encoded POST.
     */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /**
     * A multipart/form-data POST.
     */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    /**
     * A GET whose body is written to dirPath/fileName.
     */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /**
     * Cancels the running requests with this tag; their listeners get onError with error code 0.
     */
    public static void forceCancel(Object tag) {
        if (tag != null) {
            ANRequestQueue.cancel(tag);
        }
    }

    public static void forceCancelAll() {
        ANRequestQueue.cancel(null);
    }
}
