package core;

import android.content.Context;

/**
 * Diagnostics of the ad adaptors, keyed by class and method. No endpoint for sending them
 * off-device exists in the SDK, so they go to the Android log.
 */
public class RemoteLogger {

    private static final String TAG = "RemoteLogger";

    public static void logInfo(Context context, String className, String method, String message) {
        Logger.i(TAG, className + "." + method + ": " + message);
    }

    public static void logError(Context context, String className, String method, String message) {
        Logger.error(TAG, className + "." + method + ": " + message);
    }
}
