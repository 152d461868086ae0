// Local stand-in for Flurry, not vendor code: written from the project's callers.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
