// Local stand-in for Facebook Audience Network, not vendor code: written from the project's callers.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad that is never filled: each load is answered with AdError.NO_FILL, posted to the
 * main looper and sent to the listener set at that time. With no ad loaded, the ad's title, cover
 * image and call to action are null.
 */
public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    public static class Image {

        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private boolean mediaViewAutoplay;
    private final List<View> interactionViews = new ArrayList<View>();

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setMediaViewAutoplay(boolean mediaViewAutoplay) {
        this.mediaViewAutoplay = mediaViewAutoplay;
    }

    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdTitle() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /** Clicks on the registered views would go to the ad. */
    public void registerViewForInteraction(View view) {
        interactionViews.add(view);
    }

    /** Nothing is downloaded here (no network); the view keeps what it shows. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }
}
