// Local stand-in for Google Mobile Ads, not vendor code: written from the project's callers.
package com.google.android.gms.ads;

/**
 * Ad callbacks. Every method is a no-op here; callers override the ones they need.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
