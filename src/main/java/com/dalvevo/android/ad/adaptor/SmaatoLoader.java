/*
 * Adapts a Smaato BannerView to the shared AdLoader contract. The constructor keeps publisher id,
 * ad unit id and dimension name; createAdView parses the ids to numbers, picks a dimension and
 * registers load and landing-page listeners; requestAd fills user settings, starts an asynchronous
 * load and wraps the banner in a new FrameLayout sized from the banner's dimensions; getAdView
 * returns that container. Only the first successful banner is forwarded to the listener, governed
 * by awaitingFirstAd together with the inherited errorReported flag. Calls must go createAdView,
 * then requestAd, then getAdView, since each depends on state the previous one sets.
 */
package com.dalvevo.android.ad.adaptor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import core.SdkManager;
import core.StatsEvent;
import core.AdLoader;
import core.AdProfile;
import core.RemoteLogger;
import core.Logger;
import core.UserInfoUtils;
import core.UserProfile;

import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;
import com.smaato.soma.internal.requests.settings.UserSettings;

public class SmaatoLoader extends AdLoader {

    private final Context context;
    private BannerView bannerView;
    /**
     * Replaced by each requestAd call; the landing-page close handler empties and hides whichever
     * container is current.
     */
    private FrameLayout container;
    private final String tag = SmaatoLoader.class.getSimpleName();
    /**
     * Stays true until the first non-error banner arrives; an error does not clear it, so a later
     * success in this phase still reports a load.
     */
    private boolean awaitingFirstAd = true;
    /**
     * Not final because createAdView replaces a null or empty value with a single space.
     */
    private String adDimension;
    private final String publisherId;

    public SmaatoLoader(Context context, AdProfile adProfileData) {
        this.context = context;
        publisherId = adProfileData.getPublisherId();
        adUnitId = adProfileData.getAdUnitId();
        adDimension = adProfileData.getAdDimension();
        networkName = "smaato";
    }

    @Override
    public void createAdView() {
        // Smaato
        bannerView = new BannerView(context);
        if (bannerView != null) {
            Logger.log(tag, "smaato loader not null");
            Logger.log(tag, "AdUnitId: " + adUnitId + ",      publisherId: " + publisherId);

            long smaatoPid, smaatoAdspaceId;
            // Both ids must be decimal longs; "12345" parses, while "abc" or null throws. On
            // failure the method returns before settings and listeners are attached, leaving a
            // banner with no callbacks.
            try {
                smaatoAdspaceId = Long.parseLong(adUnitId);
                smaatoPid = Long.parseLong(publisherId);
            } catch (Exception e) {
                RemoteLogger.logError(context, "SmaatoLoader", "setup()", e.toString());
                Logger.log(tag, "AdUnitId: " + adUnitId + ",      publisherId: " + publisherId);
                reportEvent(context, StatsEvent.AD_FAILED, "smaato");
                listener.onAdFailed(e.getMessage());
                return;
            }

            bannerView.getAdSettings().setAdspaceId(smaatoAdspaceId);
            bannerView.getAdSettings().setPublisherId(smaatoPid);


            // A switch on a null string throws NullPointerException, so null and empty become " ",
            // which matches no case and falls to the default.
            if (adDimension == null || adDimension.length() == 0)
                adDimension = " ";
            // Matching is exact and case-sensitive: "leaderboard" in lowercase falls through to
            // the medium rectangle default.
            switch (adDimension) {
                case "MEDIUMRECTANGLE":
                    bannerView.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
                    break;
                case "WIDESKYSCRAPER":
                    bannerView.getAdSettings().setAdDimension(AdDimension.WIDESKYSCRAPER);
                    break;
                case "INTERSTITIAL_PORTRAIT":
                    bannerView.getAdSettings().setAdDimension(AdDimension.INTERSTITIAL_PORTRAIT);
                    break;
                case "INTERSTITIAL_LANDSCAPE":
                    bannerView.getAdSettings()
                            .setAdDimension(AdDimension.INTERSTITIAL_LANDSCAPE);
                    break;
                case "LEADERBOARD":
                    bannerView.getAdSettings().setAdDimension(AdDimension.LEADERBOARD);
                    break;
                case "NOT_SET":
                    bannerView.getAdSettings().setAdDimension(AdDimension.NOT_SET);
                    break;
                case "SKYSCRAPER":
                    bannerView.getAdSettings().setAdDimension(AdDimension.SKYSCRAPER);
                    break;
                case "DEFAULT":
                    bannerView.getAdSettings().setAdDimension(AdDimension.DEFAULT);
                    break;
                default:
                    bannerView.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
                    break;
            }

            bannerView.setBackgroundColor(Color.TRANSPARENT);
            bannerView.setScalingEnabled(false);
            // With auto reload off, a new banner only loads through requestAd.
            bannerView.setAutoReloadEnabled(false);

            bannerView.addAdListener(new AdListenerInterface() {

                @Override
                public void onReceiveAd(AdDownloaderInterface adDownloader,
                        ReceivedBannerInterface banner) throws AdReceiveFailed {

                    if (awaitingFirstAd) {
                        if (banner.getStatus() == BannerStatus.ERROR) {
                            Logger.log(tag, "failed to load Smaato banner -  banner.getErrorCode() = " + banner.getErrorMessage());

                            // A failure reaches the listener only while errorReported is false;
                            // nothing here resets it, so later first-phase errors are only logged.
                            if (!errorReported) {
                                errorReported = true;

                                reportEvent(context, StatsEvent.AD_FAILED, "smaato");
                                listener.onAdFailed(banner.getErrorMessage());
                            }
                        } else {
                            Logger.log(tag, "onReceiveAd  " + Thread.currentThread());
                            reportEvent(context, StatsEvent.AD_LOADED, "smaato");

                            // Marks errorReported after a success so no failure is forwarded once
                            // a load has been reported.
                            if (!errorReported) {
                                errorReported = true;
                            }

                            awaitingFirstAd = false;
                            listener.onAdLoaded();
                        }
                    } else {
                        // Banners after the first, from later requestAd calls, are only logged;
                        // the listener is not told about them.
                        if (banner.getStatus() == BannerStatus.ERROR) {
                            Logger.log(tag, "failed to load Smaato banner, second run-  banner.getErrorCode() = " + banner.getErrorMessage());
                        } else {
                            Logger.log(tag, "onReceiveAd, loaded second ad" + Thread.currentThread());
                        }
                    }

                }
            });

            bannerView.setBannerStateListener(new BannerStateListener() {
                @Override
                public void onWillOpenLandingPage(BaseView mBaseView) {
                    Logger.log(tag, "onPresentScreen" + Thread.currentThread());

                    // The click is reported with the banner view's context rather than the stored
                    // one.
                    reportClick(bannerView.getContext(), "smaato");
                }

                @Override
                public void onWillCloseLandingPage(BaseView mBaseView) throws ClosingLandingPageFailed {
                    Logger.log(tag, "onDismissScreen" + Thread.currentThread());
                    reportEvent(context, StatsEvent.AD_CLOSED, "smaato");

                    // container is null if requestAd never reached its layout step, hence the
                    // check.
                    if (container != null) {
                        container.removeAllViews();
                        container.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            Logger.log(tag, "smaato loader is null");
            errorReported = false;

            reportEvent(context, StatsEvent.AD_FAILED, "smaato");
            listener.onAdFailed("loader is null");
        }
    }

    @Override
    public void requestAd(Context context) {
        Logger.log(tag, "requestAd  " + Thread.currentThread());
        /*
         * Location, gender, age and keywords are passed to Smaato through its user settings.
         */
        SdkManager.getInstance(context.getApplicationContext());

        Location currentLocation = UserInfoUtils.getLastKnownLocation(context);
        // With a last known location, latitude and longitude are set directly; without one,
        // Smaato's own location updates are enabled instead.
        if (currentLocation != null) {
            bannerView.getUserSettings().setLatitude(currentLocation.getLatitude());
            bannerView.getUserSettings().setLongitude(currentLocation.getLongitude());
        } else {
            bannerView.setLocationUpdateEnabled(true);
        }

        SdkManager adCache = SdkManager.getInstance(context);
        UserProfile profile = adCache.getConfig().getUserProfile("allInOne");
        String gender = null;
        if (profile != null) {
            gender = profile.gender;
        }
        // Any non-empty gender sets a value; strings other than "male" or "female" set UNSET
        // explicitly.
        if (!TextUtils.isEmpty(gender)) {
            UserSettings.Gender gen = UserSettings.Gender.UNSET;
            if (gender.equals("male")) {
                gen = UserSettings.Gender.MALE;
            } else if (gender.equals("female")) {
                gen = UserSettings.Gender.FEMALE;
            }
            bannerView.getUserSettings().setUserGender(gen);
        }

        profile = SdkManager.getInstance(context).getConfig().getUserProfile("allInOne");
        // A null profile passes null to getAge; -1 means the age is unknown and is not sent.
        int age = UserInfoUtils.getAge(profile != null ? UserInfoUtils.parseBirthday(profile.birthday) : null);
        if (age != -1) {
            bannerView.getUserSettings().setAge(age);
        }


        String keywords = null;
        profile = SdkManager.getInstance(context).getConfig().getUserProfile("allInOne");
        if (profile != null) {
            keywords = profile.keywords;
        }
        // The profile's keyword string is passed unchanged to Smaato.
        if (!TextUtils.isEmpty(keywords)) {
            bannerView.getUserSettings().setKeywordList(keywords);
        }

        try {
            // The load runs asynchronously; the width and height read next come from the ad
            // settings, not from the loaded banner.
            bannerView.asyncLoadNewBanner();

            int width = bannerView.getAdSettings().getBannerWidth();
            int height = bannerView.getAdSettings().getBannerHeight();

            Logger.log(tag, "bannerHeight = " + height + ",     bannerWidth = " + width);
            // Banner sizes are multiplied by display density to get pixels: a 300 by 250 banner at
            // density 2.0 gives a 600 by 500 container.
            FrameLayout.LayoutParams frameParams =
                    new FrameLayout.LayoutParams(
                            (int) (width * Resources.getSystem().getDisplayMetrics().density),
                            (int) (height * Resources.getSystem().getDisplayMetrics().density));
            // The banner leaves the container of an earlier request before it joins the new one.
            if (container != null) {
                container.removeView(bannerView);
            }
            // Each request builds a fresh container, so a view obtained from getAdView before this
            // call is no longer the one in use.
            container = new FrameLayout(context);
            container.setLayoutParams(frameParams);
            container.addView(bannerView);
        } catch (Exception e) {
            RemoteLogger.logError(context, "SmaatoLoader", "requestAd()", e.toString());
            e.printStackTrace();
            Logger.log(tag, "Exception thrown when loading Smaato banner    stacktrace: " + e.getMessage());

            reportEvent(context, StatsEvent.AD_FAILED, "smaato");
            listener.onAdFailed(e.getMessage());
        }
    }

    @Override
    public ViewGroup getAdView() {
        Logger.log(tag, "getAdView  " + Thread.currentThread());
        // Returns null if requestAd has not yet built a container.
        bannerView.setVisibility(View.VISIBLE);
        return container;
    }

}
