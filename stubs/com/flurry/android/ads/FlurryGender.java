// Local stand-in for Flurry, not vendor code: written from the project's callers.
package com.flurry.android.ads;

public enum FlurryGender {
    UNKNOWN, MALE, FEMALE
}
