// Local stand-in for Google Mobile Ads, not vendor code: written from the project's callers.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Banner view of one size.
 */
public class AdView extends BaseAdView {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        requestAd();
    }
}
