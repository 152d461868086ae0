// Local stand-in for Flurry, not vendor code: written from the project's callers.
package com.flurry.android.ads;

import android.view.View;

/**
 * One part of a fetched native ad. No ad is ever fetched here, so FlurryAdNative.getAsset never
 * hands one out.
 */
public class FlurryAdNativeAsset {

    public void loadAssetIntoView(View view) {
    }
}
