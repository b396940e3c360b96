/*
 * Wraps android.util.Log.d with one method per value type, and every method is gated by the isLog
 * switch.
 */
package com.altator.development.artcblesdk.helper;

import android.util.Log;

/**
 * The class is used for easy debugging during development
 */
public class ArtcLog {

    /**
     * Public and mutable; setting it to false silences every method here.
     */
    public static boolean isLog = true;

    public static void logB(boolean parameter) {
        if (isLog) {
            // Logs the text true or false under the tag boolean:.
            if (parameter == true) {
                Log.d("boolean:", "true");
            } else {
                Log.d("boolean:", "false");
            }
        }
    }

    public static void logI(int parameter) {
        if (isLog) {
            Log.d("<<log int>>:", Integer.toString(parameter));
        }
    }

    public static void logL(long parameter) {
        if (isLog) {
            // Logged as hex with no prefix, so 255 appears as ff.
            Log.d("<<log long>>:", Long.toHexString(parameter));
        }
    }

    public static void logF(float parameter) {
        if (isLog) {
            Log.d("<<log float>>:", Float.toString(parameter));
        }
    }

    public static void logS(String parameter) {
        if (isLog) {
            Log.d("<<log String>>:", parameter);
        }
    }
}
