/*
 * Holds fixed configuration strings: the app name, and a log directory built under the external
 * storage root when the class loads.
 */
package com.pelrimex.sdk.etc.consts;

import android.os.Environment;

public class ConfigConsts {

    public final static String APP_NAME = "ESTATION";

    public final static String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String LOG_PATH = SDCARD+"/estation/log";

}
