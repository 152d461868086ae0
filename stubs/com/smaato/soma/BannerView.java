// Local stand-in for the Smaato SOMA SDK, not vendor code: written from the project's callers.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.internal.requests.settings.UserSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner view that never shows an ad: each load is answered with an ERROR banner ("No ad"), posted
 * to the main looper and sent to every listener added by then.
 */
public class BannerView extends BaseView implements AdDownloaderInterface {

    private static final ReceivedBannerInterface NO_AD = new ReceivedBannerInterface() {
        @Override
        public BannerStatus getStatus() {
            return BannerStatus.ERROR;
        }

        @Override
        public String getErrorMessage() {
            return "No ad";
        }
    };

    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final List<AdListenerInterface> adListeners = new ArrayList<AdListenerInterface>();
    private BannerStateListener bannerStateListener;
    private boolean scalingEnabled = true;
    /**
     * Stored only: the Smaato SDK reloads banners by itself while this is on, but nothing here
     * ever reloads.
     */
    private boolean autoReloadEnabled = true;
    private boolean locationUpdateEnabled;

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setScalingEnabled(boolean scalingEnabled) {
        this.scalingEnabled = scalingEnabled;
    }

    public void setAutoReloadEnabled(boolean autoReloadEnabled) {
        this.autoReloadEnabled = autoReloadEnabled;
    }

    public void setLocationUpdateEnabled(boolean locationUpdateEnabled) {
        this.locationUpdateEnabled = locationUpdateEnabled;
    }

    public void addAdListener(AdListenerInterface adListener) {
        adListeners.add(adListener);
    }

    public void setBannerStateListener(BannerStateListener bannerStateListener) {
        this.bannerStateListener = bannerStateListener;
    }

    /**
     * The ad and user settings are never read, unlike the Smaato SDK, which sends them with its
     * banner request.
     */
    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AdListenerInterface adListener : new ArrayList<AdListenerInterface>(adListeners)) {
                    adListener.onReceiveAd(BannerView.this, NO_AD);
                }
            }
        });
    }
}
