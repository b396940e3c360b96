// Replacement for Fast Android Networking (not served by any registry): only the members this app calls; hands
// every request on to OkHttp.
package com.androidnetworking.common;

/**
 * Order in which waiting asynchronous requests get a thread: higher first.
 */
public enum Priority {
    /**
     * The library also has LOW and IMMEDIATE.
     */
    MEDIUM,
    HIGH
}
