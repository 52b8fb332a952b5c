/*
 * Writes messages to Android's log under one tag, at debug or info level.
 */
package unnamed;

import android.util.Log;

public class DebugLogger {
    private static final String TAG = "HouseAds";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
