/*
 * Loads one native ad from Flurry and wraps it in a FlurryNativeAd view. The constructor starts a
 * FlurryAgent only when the profile supplies an API key. requestAd then builds a FlurryAdNative
 * with location, gender and age targeting and registers this object as its listener, and loadAd
 * starts the fetch. Flurry calls back into the same object: onFetched builds the view that
 * getAdView returns, onError handles fetch failures, and the remaining callbacks only forward
 * events to reportEvent. The inherited completed flag keeps the failure paths from notifying the
 * listener twice.
 */
package com.dalvevo.android.ad.adaptor;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.UserProfile;
import core.AdLoader;
import core.AdProfile;
import core.UserInfoUtils;
import core.SdkManager;
import core.Logger;
import core.StatsEvent;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.flurry.android.ads.FlurryGender;

import java.util.Calendar;

public class FlurryLoader extends AdLoader implements FlurryAdNativeListener {

	private final String tag = FlurryLoader.class.getSimpleName();
	private final Context context;
	/**
	 * May be null; the constructor, requestAd and loadAd each check it, so a missing key ends in
	 * the "API key is null" failure.
	 */
	private final String apiKey;

	private final Object lock = new Object();
	private RelativeLayout adContainer;
	private FlurryAdNative nativeAd = null;

	public FlurryLoader(Context context,AdProfile adProfileModel) {
		this.context = context;
		apiKey = adProfileModel.getApiKey();
		adUnitId = adProfileModel.getAdUnitId();
		networkName = "flurry";
		
		Logger.d(tag, "API key: " + apiKey);
		Logger.d(tag, "AdUnitId: " + adUnitId);

		// Without a key no agent is built, and requestAd will not create an ad.
		if (apiKey != null) {
			new FlurryAgent.Builder().withLogEnabled(true).withListener(new FlurryAgentListener() {

				@Override
				public void onSessionStarted() {

				}
			}).build(context, apiKey);
		}

	}

	@Override
	public void requestAd() {
		synchronized (lock) {
			// With an empty ad unit id or a null key, nativeAd keeps its previous value, which is
			// null on a first call, so loadAd then reports "loader is null".
			if (!TextUtils.isEmpty(adUnitId) && apiKey != null) {

				nativeAd = new FlurryAdNative(context, adUnitId);
				FlurryAdTargeting targeting = new FlurryAdTargeting();
				// build the request
				Location location = UserInfoUtils.getLastKnownLocation(context);
				if (location != null) {
					// Flurry takes the coordinates as floats, so the doubles from Location are
					// narrowed.
					targeting.setLocation((float) location.getLatitude(), (float) location.getLongitude());
				}

				String gender = null;
				// Gender is the gender of the "allInOne" user profile. A missing profile or empty value
				// sends no gender, and any string other than "male" or "female" sends UNKNOWN.
				UserProfile configItem = SdkManager.getInstance(context).getConfig().getUserProfile("allInOne");
				if (configItem != null) {
					gender = configItem.gender;
				}
				 
				if (!TextUtils.isEmpty(gender)) {
					FlurryGender flurryGender = FlurryGender.UNKNOWN;
					// The comparison is case-sensitive: a stored "Male" sends UNKNOWN.
					if (gender.equals("male")) {
						flurryGender = FlurryGender.MALE;
					} else if (gender.equals("female")) {
						flurryGender = FlurryGender.FEMALE;
					}

					targeting.setGender(flurryGender);
				}

				Calendar birthday = null;

				UserProfile item = SdkManager.getInstance(context).getConfig().getUserProfile("allInOne");
				if (item != null) {
					birthday = UserInfoUtils.parseBirthday(item.birthday);
				}

				// A result of -1 means no age is added to the targeting.
				int age = UserInfoUtils.getAge(birthday);
				if (age != -1) {
					targeting.setAge(age);
				}

				nativeAd.setTargeting(targeting);
				nativeAd.setListener(this);

				  // The session starts only after the targeting and the listener are set; the
				  // fetch itself waits for loadAd.
				  FlurryAgent.onStartSession(context);
			}
		}
	}

	@Override
	public void loadAd(Context context) {
		synchronized (lock) {
			// A null key fails without a FAILED stats event, unlike the null-loader case below.
			if (apiKey == null){
				listener.onAdFailed("API key is null");
				return;
			}
			
			if (nativeAd != null) {
				// The result arrives later through onFetched or onError on this object.
				nativeAd.fetchAd();
			} else {
				reportEvent(context, StatsEvent.FAILED, "flurry");
				listener.onAdFailed("loader is null");
			}
		}
	}

	@Override
	public ViewGroup getAdView() {
		synchronized (lock) {
			// Null until an onFetched with an unexpired ad; a new request does not clear it.
			return adContainer;
		}
	}

	@Override
	public void onFetched(FlurryAdNative flurryAdNative) {
		Logger.i(tag, "Flurry onFetched");
		Logger.i(tag, "onReceiveAd  " + Thread.currentThread());
		reportEvent(context, StatsEvent.LOADED, "flurry");

		// An expired ad is a failure, although LOADED has already been reported.
		if (!flurryAdNative.isExpired()) {
			FlurryNativeAd flurryNative = new FlurryNativeAd(context);
			flurryNative.populateAd(flurryAdNative, 0);
			adContainer = flurryNative;

			// Registers the populated container with the Flurry ad as its tracking view.
			flurryAdNative.setTrackingView(adContainer);

			// Setting completed here stops a later onError for this request from notifying the
			// listener.
			completed = true;
			listener.onAdLoaded();
		} else if (!completed) {
			completed = true;
			reportEvent(context, StatsEvent.FAILED, "flurry");
			listener.onAdFailed("ad expired");
		}
	}

	@Override
	public void onShowFullscreen(FlurryAdNative flurryAdNative) {
		Logger.i(tag, "Flurry onShowFullscreen");
		reportEvent(context, StatsEvent.FULLSCREEN_SHOWN, "flurry");
	}

	@Override
	public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
		Logger.i(tag, "Flurry onCloseFullscreen");
		reportEvent(context, StatsEvent.FULLSCREEN_CLOSED, "flurry");

	}

	@Override
	public void onAppExit(FlurryAdNative flurryAdNative) {
		Logger.i(tag, "Flurry onAppExit");
		reportEvent(context, StatsEvent.APP_EXIT, "flurry");

	}

	@Override
	public void onClicked(FlurryAdNative flurryAdNative) {
	 
		reportClick(context, "flurry");
		Logger.i(tag, "Flurry onClicked");
 

	}

	@Override
	public void onImpressionLogged(FlurryAdNative flurryAdNative) {
		Logger.i(tag, "Flurry onImpressionLogged");
		reportEvent(context, StatsEvent.IMPRESSION, "flurry");
	}

	@Override
	public void onExpanded(FlurryAdNative flurryAdNative) {
		Logger.i(tag, "Flurry onExpanded");
		reportEvent(context, StatsEvent.EXPANDED, "flurry");
	}

	@Override
	public void onCollapsed(FlurryAdNative flurryAdNative) {
		Logger.i(tag, "Flurry onCollapsed");
		reportEvent(context, StatsEvent.COLLAPSED, "flurry");
	}

	@Override
	public void onError(FlurryAdNative adNative, FlurryAdErrorType flurryAdErrorType, int errorCode) {

		// Fetch request failed
		if (flurryAdErrorType.equals(FlurryAdErrorType.FETCH)) {
			Logger.i(tag, "onFailedToReceiveAd errorCode = " + errorCode);
			// FAILED is recorded for every fetch error, but the listener is told only if nothing
			// has completed yet; errors of other types are ignored entirely.
			reportEvent(context, StatsEvent.FAILED, "flurry");

			if (!completed) {
				completed = true;
				if (flurryAdErrorType != null)
					listener.onAdFailed(flurryAdErrorType.toString());
				else
					listener.onAdFailed("FlurryAdErrorType is null");
			}

		}
	}

}
