// Local stand-in for Google Mobile Ads, not vendor code: written from the project's callers.
package com.google.android.gms.ads;

/**
 * A plain ad request; it carries no targeting.
 */
public class AdRequest {

    /** Failure code passed to onAdFailedToLoad when no ad is available. */
    static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
