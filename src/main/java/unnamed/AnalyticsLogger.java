package unnamed;

import android.content.Context;
import android.util.Log;

/** Records analytics events and exceptions in Android's log; no analytics service is part of this code. */
public class AnalyticsLogger {
    public static final String TAG = "HouseAdsAnalytics";

    public static void logEvent(Context context, String event, String label) {
        Log.i(TAG, event + ": " + label);
    }

    public static void logException(Context context, Exception e) {
        Log.e(TAG, "exception", e);
    }
}
