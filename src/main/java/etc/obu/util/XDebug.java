/*
 * Forwards error and info messages to android.util.Log under the caller's tag.
 */
package etc.obu.util;

import android.util.Log;

/**
 * 日志输出
 */
public class XDebug {

    public static void log_e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log_i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
