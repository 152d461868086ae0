/*
 * Adapts a MoPub banner to the shared AdLoader contract and reports its lifecycle to the stats
 * layer and the inherited listener. The constructor keeps the ad unit id, createAdView builds the
 * banner and wires its callbacks, requestAd attaches location and demographic keywords and starts
 * a load, and getAdView hands the banner out. createAdView must run before requestAd, because
 * bannerView is only assigned there and requestAd dereferences it. Autorefresh is turned off, so
 * each ad comes from an explicit requestAd call.
 */
package com.dalvevo.android.ad.adaptor;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.ViewGroup;

import core.SdkManager;
import core.StatsEvent;
import core.AdLoader;
import core.AdProfile;
import core.Logger;
import core.UserInfoUtils;
import core.UserProfile;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MopubLoader extends AdLoader {

    private final Context context;
    private MoPubView bannerView;

    private final String tag = MopubLoader.class.getSimpleName();

    /**
     * Only the ad unit id is read from the profile; the network name is fixed.
     */
    public MopubLoader(Context context, AdProfile adProfileData) {
        this.context = context;
        adUnitId = adProfileData.getAdUnitId();
        networkName = "mopub";
    }

    @Override
    public void createAdView() {
        // MoPub
        bannerView = new MoPubView(context);
        bannerView.setAdUnitId(adUnitId);
        bannerView.setAutorefreshEnabled(false);

        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                Logger.debug(tag, "onReceiveAd  " + Thread.currentThread());
                reportEvent(context, StatsEvent.AD_LOADED, "mopub");
                // The inherited listener must already be set when MoPub fires this callback, or
                // the call fails.
                listener.onAdLoaded();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Logger.log(tag, "onFailedToReceiveAd  " + Thread.currentThread());
                Logger.debug(tag, "onFailedToReceiveAd errorCode = "
                        + (errorCode != null ? errorCode.name() : null));
                reportEvent(context, StatsEvent.AD_FAILED, "mopub");

                // A null error code still yields a failure callback with a fixed message, so the
                // listener hears about every failed load.
                if (errorCode != null) {
                    listener.onAdFailed(errorCode.toString());
                } else {
                    listener.onAdFailed("MoPubErrorCode is null");
                }
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                Logger.log(tag, "onPresentScreen  " + Thread.currentThread());
                // Clicks are reported with the banner's own context, while the other events use
                // the loader's stored context.
                reportClick(banner.getContext(), "mopub");
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                Logger.debug(tag, "onBannerExpanded");
                reportEvent(context, StatsEvent.AD_EXPANDED, "mopub");
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                Logger.debug(tag, "onBannerCollapsed");
                reportEvent(context, StatsEvent.AD_COLLAPSED, "mopub");
            }
        });
    }

    @Override
    public void requestAd(Context context) {
        Logger.log(tag, "requestAd  " + Thread.currentThread());
        /*
         * Location, gender, age and marital status are passed to MoPub as targeting keywords.
         */

        Location currentLocation = UserInfoUtils.getLastKnownLocation(context);
        if (null != currentLocation) {
            bannerView.setLocation(currentLocation);
        }

        // Keywords build up as comma-separated key:value pairs; a male profile aged 30 with
        // marital status "single" gives "m_gender:m,m_age:30,m_marital:single".
        String keywords = "";

        SdkManager adCache = SdkManager.getInstance(context);
        UserProfile profile = adCache.getConfig().getUserProfile("allInOne");
        String gender = "";
        if (profile != null) {
            gender = profile.gender;
        }
        if (!TextUtils.isEmpty(gender)) {
            String key = "";
            // Only the exact strings "male" and "female" map to a code; any other value leaves key
            // empty and adds no gender pair.
            if (gender.equals("male")) {
                key = "m";
            } else if (gender.equals("female")) {
                key = "f";
            }
            if (!key.isEmpty()) {
                keywords = "m_gender:" + key;
            }
        }
        profile = SdkManager.getInstance(context).getConfig().getUserProfile("allInOne");
        // The profile is fetched again under the same key; a null profile passes null to getAge,
        // and a result of -1 is treated as an unknown age.
        int age = UserInfoUtils.getAge(profile != null ? UserInfoUtils.parseBirthday(profile.birthday) : null);
        if (age != -1) {
            if (!keywords.isEmpty()) {
                keywords = keywords + "," + "m_age:" + String.valueOf(age);
            } else {
                keywords = "m_age:" + String.valueOf(age);
            }
        }
        String marital = UserInfoUtils.getMaritalStatus(context);
        if (!TextUtils.isEmpty(marital)) {
            if (!keywords.isEmpty()) {
                keywords = keywords + "," + "m_marital:" + marital;
            } else {
                keywords = "m_marital:" + marital;
            }
        }

        // Keywords are set only when at least one pair was built, so an empty string is never sent
        // to MoPub.
        if (!keywords.isEmpty()) {
            bannerView.setKeywords(keywords);
        }

        bannerView.loadAd();
    }

    @Override
    public ViewGroup getAdView() {
        Logger.log(tag, "getAdView  " + Thread.currentThread());
        // Returns null if createAdView has not run yet.
        return bannerView;
    }

}
