/*
 * Loads one native ad from the Facebook Audience Network and wraps it in a view for the host.
 * requestAd must run first: it builds the NativeAd under the lock and attaches a listener, and
 * loadAd then starts the fetch; without a prior requestAd, loadAd does nothing. The listener's
 * onAdLoaded builds the container that getAdView returns and signals success. onError and the
 * exception paths of loadAd signal failure, gated by the inherited completed flag and the local
 * errorReported flag so the listener hears of at most one failure per request.
 */
package com.dalvevo.android.ad.adaptor;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.AdLoader;
import core.AdProfile;
import core.ConfigProvider;
import core.RemoteLogger;
import core.Logger;
import core.StatsEvent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FacebookNativeLoader extends AdLoader {

	private final Context context;
	private final String tag = FacebookNativeLoader.class.getSimpleName();

	private NativeAd nativeAd;

	/**
	 * Guards nativeAd and adContainer across requestAd, loadAd and getAdView.
	 */
	private final Object lock = new Object();
	private RelativeLayout adContainer = null;
	/**
	 * Set once a failure has been passed to the listener; requestAd clears it so each new request
	 * may report one failure.
	 */
	private boolean errorReported = false;
	private final String adType;

	public FacebookNativeLoader(Context context, AdProfile adProfileModel) {
		this.context = context;
		adUnitId = adProfileModel.getAdUnitId();
		adType = adProfileModel.getAdSize();
		networkName = "facebook";

	}

	@Override
	public void requestAd() {
		Logger.d(tag, "size = " + adType);
		errorReported = false;
		synchronized (lock) {
			nativeAd = new NativeAd(context, adUnitId);
			nativeAd.setAdListener(new AdListener() {

				@Override
				public void onError(Ad ad, AdError error) {
					final String errorMessage = error.getErrorMessage();
					// Errors whose message starts with "No fill" go only to the local log, not to
					// RemoteLogger.
					if (!error.getErrorMessage().startsWith("No fill")) {
						// its not a "No fill" error
						RemoteLogger.logInfo(context, "FacebookLoader", "onError()", "ad error=" + error.getErrorMessage());
					}

					Logger.i(tag, "onFailedToReceiveAd errorMessage = " + errorMessage + ", errorCode = " + error.getErrorCode());
					Logger.i(tag, "onFailedToReceiveAd ad getPlacementId = " + ad.getPlacementId());

					// Both flags must be clear, so a failure already sent from loadAd or from an
					// earlier callback is not sent again.
					if (!completed && !errorReported) {
						completed = true;
						errorReported = true;
						reportEvent(context, StatsEvent.FAILED, "facebook");
						listener.onAdFailed(errorMessage);
					}

				}

				@Override
				public void onAdLoaded(Ad ad) {

					RemoteLogger.logInfo(context, "FacebookLoader", "onAdLoaded()", "ad succes");

					Logger.i(tag, "onReceiveAd  " + Thread.currentThread());
					reportEvent(context, StatsEvent.LOADED, "facebook");

					// A load for a NativeAd that a later requestAd has replaced is dropped here,
					// although LOADED was already reported above.
					if (ad != nativeAd) {
						Logger.w(tag, "Ad not macthing request");
						return;
					}

					if (ad != null)
						Logger.i(tag, "ad=" + ad.toString() + ", native ad=" + nativeAd.toString());
					FacebookESDKNativeAd facebookESDKNativeAd;
					// The match is exact and case-sensitive: only "IMAGE" selects 0, and any other
					// value, such as "VIDEO" or "image", selects 1.
					if (adType.equals("IMAGE")) {
						Logger.d(tag, "IMAGE");
						facebookESDKNativeAd = new FacebookESDKNativeAd(context, 0);
					} else {
						Logger.d(tag, "VIDEO");
						facebookESDKNativeAd = new FacebookESDKNativeAd(context, 1);
					}

					facebookESDKNativeAd.setClickZone(ConfigProvider.getInstance(context).getConfig().getFbClickZone());

					facebookESDKNativeAd.initViews();
					facebookESDKNativeAd.populateAd(nativeAd);

					adContainer = facebookESDKNativeAd;
					AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
					adContainer.addView(adChoicesView);
					Logger.i(tag, "adHeight from face  " + adContainer.getHeight());

					// Setting completed before notifying means a later onError for this request
					// does not also report failure.
					completed = true;
					listener.onAdLoaded();

				}

				@Override
				public void onAdClicked(Ad ad) {
					RemoteLogger.logInfo(context, "FacebookLoader", "onAdClicked()", "clicked on ad");
					reportClick(context, "facebook");

				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}

			});
		}

	}

	@Override
	public void loadAd(Context context) {
		synchronized (lock) {
			if (nativeAd != null) {
				try {
				
					nativeAd.setMediaViewAutoplay(true);
					nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
				} catch (SecurityException e) {
					if (!completed) {
						completed = true;
						reportEvent(context, StatsEvent.FAILED, "facebook");
						listener.onAdFailed(e.getMessage());
					}

				} catch (Exception e) {

					e.printStackTrace();
					// Setting errorReported here also blocks onError from sending a second failure
					// for the same request.
					if (listener != null && !errorReported) {
						reportEvent(context, StatsEvent.FAILED, "facebook");
						listener.onAdFailed(e.getMessage());
						errorReported = true;
					}
				}
			}
		}
	}

	@Override
	public ViewGroup getAdView() {

		synchronized (lock) {
			// Null until the first onAdLoaded; requestAd does not clear it, so the previous view
			// is returned until the next load succeeds.
			return adContainer;
		}

	}

}
