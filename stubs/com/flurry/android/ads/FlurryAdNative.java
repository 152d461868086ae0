// Local stand-in for Flurry, not vendor code: written from the project's callers.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A native ad that is never filled: each fetch is answered with onError(FETCH, no fill), posted to
 * the main looper and sent to the listener set at that time. With no ad fetched there are no
 * assets, and there is nothing current to show.
 */
public class FlurryAdNative {

    /** Error code passed with FETCH when no ad is available. */
    static final int ERROR_CODE_NO_FILL = 1;

    private final Context context;
    private final String adSpace;
    private FlurryAdTargeting targeting;
    private FlurryAdNativeListener listener;
    private View trackingView;

    public FlurryAdNative(Context context, String adSpace) {
        this.context = context;
        this.adSpace = adSpace;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Without a fetched ad there is nothing current to show. */
    public boolean isExpired() {
        return true;
    }

    public void setTrackingView(View trackingView) {
        this.trackingView = trackingView;
    }

    /** Without a fetched ad there are no assets. */
    public FlurryAdNativeAsset getAsset(String name) {
        return null;
    }
}
