// Local stand-in for Facebook Audience Network, not vendor code: written from the project's callers.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
