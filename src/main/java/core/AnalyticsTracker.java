package core;

import android.content.Context;

/**
 * Reports a named user choice (opt-in and permission answers) to the analytics service. No
 * analytics library is part of the app, so the events go to the Android log.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public static void trackEvent(Context context, String event) {
        Logger.i(TAG, "event: " + event);
    }
}
