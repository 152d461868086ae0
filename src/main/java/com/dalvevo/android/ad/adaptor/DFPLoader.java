/*
 * Adapts a Google publisher ad view to the SDK's AdLoader contract. The constructor copies the
 * unit id and size string from an AdProfile. initAdView then builds the PublisherAdView, sets its
 * sizes and attaches a listener that records stats events and forwards results to the inherited
 * listener. loadAd builds a request from the user profile, the last known location and custom
 * key/value targeting, and starts the load. initAdView must run before loadAd and getAdView,
 * because both use the view it creates. The adFailed flag, reset in initAdView, lets a failure
 * reach the listener once per view, whether it comes from the ad listener or from an exception in
 * loadAd.
 */
package com.dalvevo.android.ad.adaptor;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import core.UserProfile;
import core.UserInfoUtils;
import core.AdLoader;
import core.AdProfile;
import core.RemoteLogger;
import core.SdkManager;
import core.StatsEvent;
import core.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class handles all DFP integration work.
 */
public class DFPLoader extends AdLoader {

    private final String tag = DFPLoader.class.getSimpleName();
    /**
     * Holds either "BANNER" or a comma-separated list parsed by applyAdSizes; it must be non-null
     * because initAdView calls equals on it.
     */
    private final String adSize;

    /**
     * Readable names for ad error codes 0 to 3, passed to the listener; the no-fill name is also
     * compared against to skip remote logging.
     */
    private final String errorCodeInternal = "ERROR_CODE_INTERNAL_ERROR";
    private final String errorCodeInvalidRequest = "ERROR_CODE_INVALID_REQUEST";
    private final String errorCodeNetwork = "ERROR_CODE_NETWORK_ERROR";
    private final String errorCodeNoFill = "ERROR_CODE_NO_FILL";

    /**
     * True once a failure has been reported for the current view, so later failures are not
     * reported again; initAdView resets it for each new view.
     */
    private boolean adFailed = false;
    private final Context appContext;
    private PublisherAdView adView;

    public DFPLoader(Context context, AdProfile adProfileModel) {
        appContext = context;
        adUnitId = adProfileModel.getAdUnitId();
        adSize = adProfileModel.getAdSize();
        networkName = "dfp";
        Logger.debug(tag, toString());
    }

    public String toString() {
        return "DFPLoader{" +
                "adSize='" + adSize + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                '}';
    }

    @Override
    public void initAdView() {
        adView = new PublisherAdView(appContext);
        // A missing unit id becomes an empty string rather than null.
        adView.setAdUnitId(adUnitId != null ? adUnitId : "");
        adFailed = false;

        // Only an exact "BANNER" takes this path; any list, even one that contains BANNER, goes
        // through applyAdSizes.
        if (adSize.equals("BANNER")) {
            adView.setAdSizes(AdSize.BANNER);
        } else {
            applyAdSizes(adSize);
        }

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                RemoteLogger.logInfo(appContext, "DFPLoader", "onAdLoaded()", "Ad succes");
                Logger.info(tag, "onReceiveAd  " + Thread.currentThread());

                reportEvent(appContext, StatsEvent.AD_LOADED, "dfp");
                adLoaded = true;
                // The inherited listener is called directly here, so it must be set before a load
                // can complete.
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String errorDescription;
                // Codes 0 to 3 map to the named constants; any other code becomes the generic "DFP
                // error".
                switch (errorCode) {
                    case 0:
                        errorDescription = errorCodeInternal;
                        break;
                    case 1:
                        errorDescription = errorCodeInvalidRequest;
                        break;
                    case 2:
                        errorDescription = errorCodeNetwork;
                        break;
                    case 3:
                        errorDescription = errorCodeNoFill;
                        break;
                    default:
                        errorDescription = "DFP error";
                        break;
                }
                // No-fill failures are logged locally only; every other code is also sent to the
                // remote log.
                if (!errorDescription.equals(errorCodeNoFill)) {
                    RemoteLogger.logInfo(appContext, "DFPLoader", "onAdFailedToLoad()", "Ad errorcode=" + errorDescription);
                }
                Logger.error(tag, "onFailedToReceiveAd: " + errorDescription);

                // A view can report several failures, but stats and the listener see only the
                // first one.
                if (!adFailed) {
                    reportEvent(appContext, StatsEvent.AD_FAILED, "dfp");
                    listener.onAdFailed(errorDescription);
                    adFailed = true;
                }
            }

            @Override
            public void onAdLeftApplication() {
                Logger.debug(tag, "onLeaveApplication  " + Thread.currentThread());

                reportEvent(appContext, StatsEvent.AD_LEFT_APPLICATION, "dfp");

            }

            @Override
            public void onAdOpened() {
                RemoteLogger.logInfo(appContext, "DFPLoader", "onAdOpened()", "clicked on ad");
                Logger.debug(tag, "onPresentScreen  " + Thread.currentThread());
                // Opening the ad is counted as a click, reported with the view's own context
                // instead of appContext.
                reportClick(adView.getContext(), "dfp");

            }

            @Override
            public void onAdClosed() {
                Logger.debug(tag, "onDismissScreen  " + Thread.currentThread());

                reportEvent(appContext, StatsEvent.AD_CLOSED, "dfp");
            }
        });

    }

    /**
     * Each comma-separated token is SMART_BANNER, MEDIUM_RECTANGLE, a "width:height" pair, or else
     * falls back to BANNER; for example "MEDIUM_RECTANGLE,320:50" gives [MEDIUM_RECTANGLE,
     * 320x50]. Tokens are not trimmed, so " SMART_BANNER" with a leading space becomes BANNER. A
     * pair that is not numeric or has no height throws out of initAdView.
     */
    private void applyAdSizes(String adSize) {
        String[] sizes = adSize.split(",");
        AdSize[] adSizes = new AdSize[sizes.length];
        int index = 0;
        for (String s : sizes) {
            Logger.debug(tag, s);
            AdSize size;
            if (!s.contains(":")) {
                if (s.equals("MEDIUM_RECTANGLE")) {
                    size = AdSize.MEDIUM_RECTANGLE;
                } else if (s.equals("SMART_BANNER")) {
                    size = AdSize.SMART_BANNER;
                } else {
                    size = AdSize.BANNER;
                }
            } else {
                // Custom size given as "width:height"
                String[] vals = s.split(":");
                // For "320:50" this gives width 320 and height 50; any further ":"-separated parts
                // are ignored.
                int width = Integer.parseInt(vals[0]);
                int height = Integer.parseInt(vals[1]);
                size = new AdSize(width, height);
            }

            adSizes[index] = size;
            index++;
        }
        adView.setAdSizes(adSizes);
    }


    /**
     * Adds location, gender, birthday and keyword targeting, plus custom extras from buildExtras,
     * to one request and loads it into the view created by initAdView.
     */
    @Override
    public void loadAd(Context context) {
        Logger.debug(tag, "requestAd  " + Thread.currentThread());

        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

        // Add targeting extras to ad request
        //Type:LOCATION
        Location location = UserInfoUtils.getLastKnownLocation(context);
        if (location != null) {
            adRequestBuilder.setLocation(location);
        }
        //Type:GENDER.
        UserProfile userProfile = SdkManager.getInstance(context).getConfig().getUserProfile("allInOne");
        String gender = userProfile != null ? userProfile.gender : null;
        if (!TextUtils.isEmpty(gender)) {
            // "male" maps to 1 and "female" to 2; any other non-empty value maps to 0.
            adRequestBuilder.setGender(gender.equals("male") ? 1 :
                    gender.equals("female") ? 2 : 0);
        }
        //Type:BIRTHDAY
        userProfile = SdkManager.getInstance(context).getConfig().getUserProfile("allInOne");
        Calendar birthday = userProfile != null ? UserInfoUtils.parseBirthday(userProfile.birthday) : null;
        if (birthday != null) {
            adRequestBuilder.setBirthday(birthday.getTime());
        }
        //Type:KEYWORDS
        userProfile = SdkManager.getInstance(context).getConfig().getUserProfile("allInOne");
        String keywords = userProfile != null ? userProfile.keywords : null;
        if (!TextUtils.isEmpty(keywords)) {
            // Keywords are split on commas without trimming, so "news, sport" adds "news" and "
            // sport".
            String[] add = keywords.split(",");
            for (String addizzle : add) {
                adRequestBuilder.addKeyword(addizzle);
            }
        }

        // Initiate a generic request to load it with an ad
        AdMobExtras extras = new AdMobExtras(buildExtras());
        adRequestBuilder.addNetworkExtras(extras);
        // The logged values are the URL-encoded strings that buildExtras stored.
        Set<String> keySet = extras.getExtras().keySet();
        for (String key :
                keySet) {
            Logger.debug(tag, "Request extras bundle key: " + key + ", " +
                    "val: " + extras.getExtras().getString(key));
        }
        PublisherAdRequest adRequest = adRequestBuilder.build();
        // If loadAd throws, the exception message goes through the same once-only failure report
        // as the listener; this path, unlike the callbacks, checks that a listener is set.
        try {
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                if (!adFailed) {
                    reportEvent(context, StatsEvent.AD_FAILED, "dfp");
                    listener.onAdFailed(e.getMessage());
                    adFailed = true;
                }
            }
        }
    }

    /**
     * Stores the SDK's targeting data in the inherited field, then puts each custom targeting pair
     * into a Bundle with its value URL-encoded as UTF-8, so "a b" is sent as "a+b".
     */
    private Bundle buildExtras() {
        targetingData = SdkManager.getInstance(appContext.getApplicationContext()).getTargetingData();
        Bundle extras = new Bundle();
        // Put here custom targeting data (disassembled key <--> value) which will be received as String variable.
        Hashtable<String, String> targetingHashtable = getCustomTargeting2();
        String valueEncoded;
        for (String key : targetingHashtable.keySet()) {
            try {
                valueEncoded = URLEncoder.encode(targetingHashtable.get(key), "UTF-8");
                extras.putString(key, valueEncoded);
                Logger.debug(tag, key + "=" + valueEncoded);
            } catch (UnsupportedEncodingException e) {
                RemoteLogger.logError(appContext, "DFPLoader", "setTargetingInfo()", e.toString());
                e.printStackTrace();
            }

        }
        return extras;
    }

    /**
     * Reads the config list as alternating key, value entries: ["age","30","tier","gold"] becomes
     * {age=30, tier=gold}, and a repeated key keeps its last value. With an odd count, the final
     * second next() throws, which is caught and logged, so the unpaired key is dropped. A null key
     * or value makes Hashtable.put throw, and that whole pair is skipped.
     */
    private Hashtable<String, String> getCustomTargeting2() {
        Hashtable<String, String> result = new Hashtable<String, String>();
        List<String> customTargeting = SdkManager.getInstance(appContext).getConfig().getCustomTargeting();

        if (customTargeting != null) {
            // The list holds alternating key and value entries
            Iterator<String> it = customTargeting.iterator();
            while (it.hasNext()) {
                try {
                    result.put(it.next(), it.next());
                } catch (Exception e) {
                    RemoteLogger.logError(appContext, "DFPLoader", "getCustomTargeting()", e.toString());
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public ViewGroup getAdView() {
        Logger.debug(tag, "getAdView  " + Thread.currentThread());
        return adView;
    }
}
