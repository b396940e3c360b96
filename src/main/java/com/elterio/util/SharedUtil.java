/*
 * Stores one address under a fixed key in a private preferences file and reads it back.
 */
package com.elterio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the address of the bonded device.
 */
public class SharedUtil {
    private static final String PREFS_NAME = "elterio_obu";
    private static final String KEY_ADDRESS = "address";

    public static void saveAddress(Context context, String address) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk in the background; each save replaces the previous address.
        prefs.edit().putString(KEY_ADDRESS, address).apply();
    }

    /**
     * The saved address, or null when none was saved.
     */
    public static String getSaveAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_ADDRESS, null);
    }
}
