package com.dalvevo.android.ad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import core.AdLoader;
import core.AdProfile;
import core.ConfigProvider;
import core.Logger;
import core.SdkManager;

import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.ad.adaptor.DFPLoader;
import com.dalvevo.android.ad.adaptor.FacebookNativeLoader;
import com.dalvevo.android.ad.adaptor.FlurryLoader;
import com.dalvevo.android.ad.adaptor.MopubLoader;
import com.dalvevo.android.ad.adaptor.SmaatoLoader;

import java.util.List;

/**
 * Loads one ad for the after-call screen. The ad profiles are tried in the stored order: a failure
 * or no-fill moves on to the next profile, the first loaded ad is kept for CallerIdActivity
 * (getLoadedAd) and ends the service; when no profile fills, or the ads are off, no ad is kept.
 */
public class AdLoadingService extends Service {

    private static final String TAG = "AdLoadingService";

    private static AdLoader loadedAd;

    private List<AdProfile> profiles;
    private int position;
    private AdLoader current;

    /** The loader whose ad is ready to be shown, or null. */
    public static AdLoader getLoadedAd() {
        return loadedAd;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loadedAd = null;
        // A purchase found by GoogleSyncService turns the ads off.
        if (!ConfigProvider.getInstance(this).getConfig().isShowAds()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        profiles = SdkManager.getInstance(this).getAdProfiles();
        position = 0;
        ESDKStatsReceiver.broadcastAdServiceEvent(this, "adservice_start");
        loadNext();
        return START_NOT_STICKY;
    }

    private void loadNext() {
        if (position >= profiles.size()) {
            Logger.d(TAG, "no ad filled");
            current = null;
            ESDKStatsReceiver.broadcastAdServiceEvent(this, "adservice_nofill");
            stopSelf();
            return;
        }
        AdProfile profile = profiles.get(position++);
        final AdLoader loader = createLoader(getApplicationContext(), profile);
        if (loader == null) {
            Logger.w(TAG, "unknown ad network " + profile.getNetwork());
            loadNext();
            return;
        }
        current = loader;
        loader.setListener(new AdLoader.Listener() {
            @Override
            public void onAdLoaded() {
                // Only the first outcome of the loader being tried counts.
                if (loader != current) {
                    return;
                }
                current = null;
                loadedAd = loader;
                ESDKStatsReceiver.broadcastAdLoadedFrom(AdLoadingService.this, loader.getNetworkName());
                stopSelf();
            }

            @Override
            public void onAdFailed(String error) {
                if (loader != current) {
                    return;
                }
                Logger.d(TAG, loader.getNetworkName() + " failed: " + error);
                loadNext();
            }
        });
        loader.initAdView();
        // A loader that already failed while building its view is not asked to load.
        if (loader == current) {
            loader.loadAd(getApplicationContext());
        }
    }

    private static AdLoader createLoader(Context context, AdProfile profile) {
        String network = profile.getNetwork();
        if ("dfp".equals(network)) {
            return new DFPLoader(context, profile);
        } else if ("facebook".equals(network)) {
            return new FacebookNativeLoader(context, profile);
        } else if ("flurry".equals(network)) {
            return new FlurryLoader(context, profile);
        } else if ("mopub".equals(network)) {
            return new MopubLoader(context, profile);
        } else if ("smaato".equals(network)) {
            return new SmaatoLoader(context, profile);
        }
        return null;
    }
}
