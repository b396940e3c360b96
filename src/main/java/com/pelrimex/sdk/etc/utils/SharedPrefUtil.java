/*
 * Static wrappers over one private preferences file named SP_NAME. The file is looked up from the
 * application context on each call, so no instance is kept. Writes use apply(), which updates the
 * in-memory values at once and saves to disk in the background, so a read straight after a put
 * sees the new value.
 */
package com.pelrimex.sdk.etc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrimex.sdk.etc.EtcApplication;

public class SharedPrefUtil {

    private static final String SP_NAME = "module_etc";

    private static SharedPreferences sp() {
        return EtcApplication.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
