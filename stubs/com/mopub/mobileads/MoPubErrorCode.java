// Local stand-in for the MoPub SDK, not vendor code: written from the project's callers.
package com.mopub.mobileads;

/**
 * Why a banner failed to load.
 */
public enum MoPubErrorCode {
    NO_FILL
}
