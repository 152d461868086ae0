package core;

import android.content.Context;
import android.view.ViewGroup;

import com.dalvevo.analytics.ESDKStatsReceiver;

import java.util.HashMap;

/**
 * Common base of the ad-network adaptors. A caller sets the listener, then calls initAdView() and
 * loadAd(Context). The adaptors override different hooks for these two steps, so by default
 * initAdView() runs createAdView(), which runs requestAd(), and loadAd(Context) runs
 * requestAd(Context). Events and clicks are reported to the stats receiver under networkName.
 */
public abstract class AdLoader {

    /** Told once whether an ad was loaded or failed. */
    public interface Listener {
        void onAdLoaded();

        void onAdFailed(String error);
    }

    protected String adUnitId;
    protected String networkName;
    protected boolean adLoaded;
    protected boolean completed;
    protected boolean errorReported;
    protected Listener listener;
    protected HashMap<String, String> targetingData;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void initAdView() {
        createAdView();
    }

    public void createAdView() {
        requestAd();
    }

    /** Builds the network's request; adaptors that build it in another hook do not override it. */
    public void requestAd() {
    }

    public void loadAd(Context context) {
        requestAd(context);
    }

    /** Sends the network's request; adaptors that send it in loadAd do not override it. */
    public void requestAd(Context context) {
    }

    public abstract ViewGroup getAdView();

    /** Stored as network + "_" + event, e.g. "dfp_ad_loaded". */
    public void reportEvent(Context context, String event, String network) {
        ESDKStatsReceiver.broadcastAdCallback(context, network, event);
    }

    /** Stored as "ad_click_" + network. */
    public void reportClick(Context context, String network) {
        ESDKStatsReceiver.broadcastAdClick(context, network);
    }
}
