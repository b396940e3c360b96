// Replacement for Fast Android Networking (not served by any registry): only the members this app calls; hands
// every request on to OkHttp.
package com.androidnetworking.error;

/**
 * A failed request: error code 0 when no answer came (connection failure, cancel), else the HTTP status code.
 */
public class ANError extends Exception {

    public static final String CONNECTION_ERROR = "connectionError";
    public static final String REQUEST_CANCELLED_ERROR = "requestCancelledError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";

    private final int errorCode;

    public ANError(Throwable cause) {
        super(CONNECTION_ERROR, cause);
        errorCode = 0;
    }

    public ANError(String errorDetail, int errorCode) {
        super(errorDetail);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
