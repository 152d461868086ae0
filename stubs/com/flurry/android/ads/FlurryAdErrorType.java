// Local stand-in for Flurry, not vendor code: written from the project's callers.
package com.flurry.android.ads;

/**
 * The step at which an ad failed.
 */
public enum FlurryAdErrorType {
    FETCH
}
