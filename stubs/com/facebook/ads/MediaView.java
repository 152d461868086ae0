// Local stand-in for Facebook Audience Network, not vendor code: written from the project's callers.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Shows the media of a native ad.
 */
public class MediaView extends FrameLayout {

    private NativeAd nativeAd;

    public MediaView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
