/*
 * Drives the SDK's background work inside the host app and checks what comes out. Each test starts
 * the app through EsdkStartTest.start with a server config, optionally extended with an ad
 * waterfall and a billing item. It then triggers a call, a network change, a purchase or a direct
 * loader call. await alternates short sleeps with Host.settle so that started services and the
 * main looper run. The results are read back from the events SdkServer received, the stats
 * database, the broadcast intents and the log.
 */
package com.dalvevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.dalvevo.android.ESDKJobSchedulerService;
import com.dalvevo.android.actionreceiver.ESDKESDKidReceiver;
import com.dalvevo.android.ad.AdLoadingService;
import com.dalvevo.android.ad.adaptor.FlurryLoader;
import com.dalvevo.android.ad.adaptor.SmaatoLoader;
import com.dalvevo.android.ui.CallerIdActivity;
import com.ixlefen.music_player01.Host;

import c.IInAppBillingService;
import com.flurry.android.ads.FlurryAdNative;
import core.AdLoader;
import core.AdProfile;
import core.ConfigProvider;
import core.StatsDatabase;
import core.StatsEvent;
import core.StringResources;
import standin.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The SDK's background jobs from the app's start: stats reports, the after-call ad, the scheduled job, Google sync. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * Root of the app's data for one test; start passes it to EsdkStartTest.start, so each test
     * begins with an empty store.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Server config: the ad waterfall and the purchasable item that turns the ads off. */
    static final String ADS = ",\"adProfiles\":[{\"network\":\"dfp\",\"adUnitId\":\"/1/a\",\"adSize\":\"BANNER\"},"
            + "{\"network\":\"facebook\",\"adUnitId\":\"f1\",\"adSize\":\"IMAGE\"},{\"network\":\"flurry\",\"adUnitId\":\"l1\","
            + "\"apiKey\":\"k\"},{\"network\":\"mopub\",\"adUnitId\":\"m1\"},{\"network\":\"smaato\",\"adUnitId\":\"2\","
            + "\"publisherId\":\"3\"}],\"billingInfo\":{\"id\":\"1\",\"urls\":[\"no_ads\"]}}";

    /**
     * Host.start starts the server again, so each test talks to a freshly started one.
     */
    @Before
    public void newProcess() {
        SdkServer.stop();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
        // Host.start reads this property at each start, so clearing it keeps a later test from
        // serving this test's folder.
        System.clearProperty("esdk.data");
        // Owned items would otherwise make the next test's start find a purchase and turn its ads
        // off.
        IInAppBillingService.Stub.TEST_OWNED_ITEMS.clear();
    }

    Activity start(String more) throws Exception {
        // String.replace swaps every "}" of the config text for more.
        return EsdkStartTest.start(tmp.getRoot(), EsdkStartTest.config(0).replace("}", more));
    }

    /** Runs the app's pending work until done holds, for at most the given rounds. */
    static void await(int rounds, BooleanSupplier done) throws Exception {
        // Stops early once done holds but never fails on its own, so callers assert afterwards;
        // await(30, () -> false) always runs all 30 rounds.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Host.settle();
        }
    }

    /** The events the stats server received, in order. */
    static List<String> sent() {
        // Each body is parsed as a query string by prefixing "?", so "event=x&a=b" gives "x"; a
        // body without an event key gives null.
        return SdkServer.received().stream().map(b -> Uri.parse("?" + b).getQueryParameter("event")).collect(Collectors.toList());
    }

    static boolean allSent(Context c) {
        // True once the stats database holds no unfinished rows, that is, every queued event was
        // posted.
        return StatsDatabase.getInstance(c).getUnfinishedIds().length == 0;
    }

    /** A call from the number rings and ends; returns the after-call screen the SDK opened. */
    static CallerIdActivity call() {
        // Ringing must come before idle; idling the looper after each broadcast lets the receiver
        // see the two states in that order.
        for (String state : new String[] {TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+4930555"));
            ShadowLooper.idleMainLooper();
        }
        Intent i = null;
        // Drains every started activity and keeps the last one aimed at CallerIdActivity, so an
        // earlier unrelated start does not hide it.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            i = CallerIdActivity.class.getName().equals(next.getComponent().getClassName()) ? next : i;
        }
        assertNotNull(i);
        return Robolectric.buildActivity(CallerIdActivity.class, i).setup().get();
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void statsReachTheServerAndAFailedPostGoesWithTheNext() throws Exception {
        Activity main = start("}");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the SDK keeps the opt-in event queued instead of posting it.
        shadowOf(cm).setActiveNetworkInfo(null);
        EsdkStartTest.answerOptIn(main, StringResources.getInstance().optInAcceptButton);
        // Runs the full 30 rounds so that any post attempt has had its chance before the asserts.
        await(30, () -> false);
        assertFalse(sent().contains(StatsEvent.OPTIN_ACCEPTED));
        assertFalse(allSent(main));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The call produces new events; the assert below checks that the queued opt-in event
        // reaches the server along with them.
        call();
        await(300, () -> allSent(main));
        assertTrue(allSent(main));
        assertTrue(sent().containsAll(Arrays.asList("ps_ringing_call", StatsEvent.OPTIN_ACCEPTED, "ActivityShown")));
    }

    @Test
    public void afterCallAdTriesTheServersNetworksInOrderWithTheHostsTargeting() throws Exception {
        Activity main = start(ADS);
        HashMap<ESDK.TargetingOption, String> targeting = new HashMap<>();
        targeting.put(ESDK.TargetingOption.Gender, "female");
        ESDK.setTargetingOptions(main, targeting);
        call();
        // The waterfall ends with adservice_nofill once every network has failed, so that event
        // marks the end of the run.
        await(300, () -> sent().contains("adservice_nofill"));
        // distinct keeps each event's first occurrence, so the list shows the order in which the
        // five networks were tried, as listed in ADS.
        assertEquals(Arrays.asList("adservice_start", "dfp_ad_failed", "facebook_ad_event_failed", "flurry_ad_event_failed",
                "mopub_ad_failed", "smaato_ad_failed", "adservice_nofill"),
                sent().stream().filter(e -> e.startsWith("adservice") || e.contains("_ad_")).distinct().collect(Collectors.toList()));
        assertNull(AdLoadingService.getLoadedAd());
        // The targeting set before the call shows up in the first loader's log.
        assertTrue(logged("DFPLoader", "Gender, val: female"));
    }

    /** How often the app broadcast the given stats event. */
    static long broadcasts(String event) {
        // Counts the events the SDK broadcast for its stats receiver, whether or not they were
        // posted.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> event.equals(i.getStringExtra("com.dalvevo.stats.receiver.extra.event_string"))).count();
    }

    /** The loader's answers as its listener heard them: "loaded" or the error. */
    static List<String> heard(AdLoader loader) {
        // Returned live: the list fills as the loader calls back later, so callers read it after
        // driving the loader.
        List<String> heard = new ArrayList<>();
        loader.setListener(new AdLoader.Listener() {
            @Override public void onAdLoaded() { heard.add("loaded"); }
            @Override public void onAdFailed(String error) { heard.add(error); }
        });
        return heard;
    }

    @Test
    public void aFlurryFetchErrorIsCountedOnce() throws Exception {
        start("}");
        FlurryLoader loader = new FlurryLoader(RuntimeEnvironment.getApplication(),
                AdProfile.fromJson(new JSONObject("{\"adUnitId\":\"l1\",\"apiKey\":\"k\"}")));
        heard(loader);
        loader.initAdView();
        // With no reachable ad network the fetch fails; idling the looper delivers that failure
        // before the count.
        loader.loadAd(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        // Exactly one broadcast, even if the error reaches the loader by more than one path.
        assertEquals(1, broadcasts("flurry_ad_event_failed"));
    }

    @Test
    public void anExpiredFlurryAdIsAFailure() throws Exception {
        start("}");
        FlurryLoader loader = new FlurryLoader(RuntimeEnvironment.getApplication(),
                AdProfile.fromJson(new JSONObject("{\"adUnitId\":\"l1\",\"apiKey\":\"k\"}")));
        List<String> heard = heard(loader);
        // A freshly made native ad handed to onFetched must produce exactly one answer, and not a
        // success.
        loader.onFetched(new FlurryAdNative(RuntimeEnvironment.getApplication(), "l1"));
        assertEquals(1, heard.size());
        assertNotEquals("loaded", heard.get(0));
    }

    @Test
    public void aSecondSmaatoRequestMovesTheBannerToItsNewContainer() throws Exception {
        start("}");
        SmaatoLoader loader = new SmaatoLoader(RuntimeEnvironment.getApplication(),
                AdProfile.fromJson(new JSONObject("{\"adUnitId\":\"2\",\"publisherId\":\"3\"}")));
        List<String> heard = heard(loader);
        loader.initAdView();
        loader.loadAd(RuntimeEnvironment.getApplication());
        // The second request must not report anything by itself, and it must leave one banner in
        // the loader's view, not two.
        loader.loadAd(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(), heard);
        assertEquals(1, loader.getAdView().getChildCount());
    }

    @Test
    public void sdkStartRunsItsScheduledJob() throws Exception {
        start("}");
        // Both the job's start log and the registered ID receiver come from the SDK's start alone,
        // with no call or settle in between.
        assertTrue(logged(ESDKJobSchedulerService.TAG, "OnStartJob called"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ESDKESDKidReceiver && w.intentFilter.hasAction("WHITELABEL_ID")));
    }

    @Test
    public void aPurchaseFoundAtTheNextStartTurnsTheAdsOff() throws Exception {
        Activity main = start(ADS);
        assertTrue(ConfigProvider.getInstance(main).getConfig().isShowAds());

        // The billing stub reports the item as owned from now on, so only the next start sees the
        // purchase.
        IInAppBillingService.Stub.TEST_OWNED_ITEMS.add("no_ads");
        main = start(ADS);
        assertFalse(ConfigProvider.getInstance(main).getConfig().isShowAds());
        call();
        Activity m = main;
        // Waits for both the after-call screen's event and an empty queue, so the state update has
        // been posted before the checks.
        await(300, () -> allSent(m) && sent().contains("ActivityShown"));
        assertTrue(sent().stream().anyMatch(e -> e.startsWith("state_update;from=GoogleSyncService") && e.contains("ads=false")));
        // With the ads off, the after-call screen never starts the ad service.
        assertFalse(sent().contains("adservice_start"));
    }
}
