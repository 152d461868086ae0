// Local stand-in for Flurry, not vendor code: written from the project's callers.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Analytics agent. build() keeps the API key and listener; onStartSession() tells the listener,
 * posted to the main looper. Nothing is sent anywhere.
 */
public class FlurryAgent {

    private static String apiKey;
    private static FlurryAgentListener listener;

    public static class Builder {

        private boolean logEnabled;
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            synchronized (FlurryAgent.class) {
                FlurryAgent.apiKey = apiKey;
                FlurryAgent.listener = listener;
            }
        }
    }

    public static void onStartSession(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FlurryAgentListener current;
                synchronized (FlurryAgent.class) {
                    current = listener;
                }
                if (current != null) {
                    current.onSessionStarted();
                }
            }
        });
    }
}
