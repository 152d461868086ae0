// Local stand-in for the Adjust SDK, not vendor code: written from the project's callers.
package com.adjust.sdk;

/**
 * Keeps the config and whether an activity is in the foreground. Nothing is sent anywhere.
 */
public class Adjust {

    private static AdjustConfig config;
    private static boolean resumed;

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }
}
