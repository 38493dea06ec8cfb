/*
 * Static wrappers over android.util.Log under the tag AdLogger; info can also take the caller's
 * own tag.
 */
package utils;

import android.util.Log;

public class AdLogger {

    private static final String TAG = "AdLogger";

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        // String.valueOf writes a null message as the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
