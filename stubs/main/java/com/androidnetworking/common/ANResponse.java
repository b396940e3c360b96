// Replacement for Fast Android Networking (not served by any registry): only the members this app calls; hands
// every request on to OkHttp.
package com.androidnetworking.common;

import okhttp3.Response;

/**
 * Result of a synchronous request.
 */
public class ANResponse {

    private final Response okHttpResponse;

    public ANResponse(Response okHttpResponse) {
        this.okHttpResponse = okHttpResponse;
    }

    /**
     * The HTTP answer (any status code), or null when none came.
     */
    public Response getOkHttpResponse() {
        return okHttpResponse;
    }
}
