// Local stand-in for Facebook Audience Network, not vendor code: written from the project's callers.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The "ad choices" marker for a native ad.
 */
public class AdChoicesView extends FrameLayout {

    private final NativeAd nativeAd;
    private final boolean expandable;

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        this.nativeAd = nativeAd;
        this.expandable = expandable;
    }
}
