/*
 * Runs the SDK's public calls one after another against a host app started by EsdkStartTest.start.
 * The server side reads config.json and numbers.json from a temporary folder. Each call goes
 * through step, which runs it and then drains every activity the host started, driving each known
 * screen: it accepts opt-ins, waits out the loading screen, opens the after-call and settings
 * screens, and backs out of permission checks. The one test shares the host field across all
 * steps, so later steps see what earlier ones left, such as an answered opt-in or a switch turned
 * off. call fakes phone-state broadcasts, and picture writes PNGs under target.
 */
package com.dalvevo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvevo.android.ui.CallerIdActivity;
import com.dalvevo.android.ui.HeaderView;
import com.dalvevo.android.ui.SettingsActivity;
import com.dalvevo.android.ui.views.checkbox.CheckBoxMaterial;
import com.dalvevo.android.ui.TabBarView;
import com.dalvevo.android.ui.wic.WICLayout;
import com.dalvevo.manual_search.LoadingActivity;
import com.dalvevo.android.ui.views.SvgFontView;
import com.dalvevo.manual_search.ESDKPhoneNumber;
import com.dalvevo.permissions.OptInActivity;
import com.dalvevo.permissions.PermissionCheckActivity;

import core.ConfigProvider;
import core.DatabaseHelper;
import core.SdkManager;
import core.StringResources;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's public calls, made by the app's activity after the app's own start (MainActivity calls
 * ESDK.startESDK(this)), the SDK's server answering from a temporary folder. Each call prints what
 * it led to: the screens it started (an opt-in is accepted, so the flow goes on), the callbacks and
 * the stored values. Run: mvn -q test -Dtest=EsdkExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EsdkExample {
    /**
     * A fresh folder for each test, deleted afterwards; it holds the config and lookup answers
     * that the server reads.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set once by publicCalls before its first step; step, call and picture all read it.
     */
    Activity host;

    @After
    public void tearDown() {
        // start sets this property to the temporary folder's path, so it is cleared before the
        // folder is gone and a later test would otherwise be pointed at it.
        System.clearProperty("esdk.data");
    }

    @Test
    public void publicCalls() throws Exception {
        // The lookup answers are keyed by number; +15550100 is also the number the fake calls
        // below use. The config that follows has exactly one closing brace, so the replace swaps
        // it for the reEngagements field plus a new brace.
        FileUtils.write(new File(tmp.getRoot(), "numbers.json"), "{\"+15550100\": {\"ret\": 0, \"items\": [{\"name\": "
                + "\"Ann Example\", \"phones\": [{\"number\": \"+15550100\", \"type\": \"business\"}]}]}}", "UTF-8");
        // The server's re-engagements: a dynamic one for the host's field "promo", and a static one.
        host = EsdkStartTest.start(tmp.getRoot(), EsdkStartTest.config(0).replace("}", ",\"reEngagements\": {\"id\": \"1\", "
                + "\"list\": [{\"id\": \"1\", \"name\": \"promo\", \"type\": \"dynamic-text\"}, {\"id\": \"2\", "
                + "\"name\": \"music\", \"type\": \"static-text\", \"text\": \"Back to the music\"}]}}"));
        // The host's start already made this call, so the step runs nothing and only handles what
        // that start opened, which is the opt-in it then accepts.
        step("startESDK(activity), the app's own call", () -> { });
        // One list shared by every overload below that takes permissions.
        final ArrayList<String> contacts = new ArrayList<>(Arrays.asList(Manifest.permission.READ_CONTACTS));
        step("startESDK(activity, permissions only once)", () -> ESDK.startESDK(host, true));
        step("startESDK(activity, false, FullScreen)", () -> ESDK.startESDK(host, false, ESDK.OptInPresentationType.FullScreen));
        step("startESDK(activity, false, [READ_CONTACTS], Dialog)",
                () -> ESDK.startESDK(host, false, contacts, ESDK.OptInPresentationType.Dialog));
        // The casts name which callback interface each lambda implements, so the intended overload
        // is chosen.
        step("startESDK(activity, [READ_CONTACTS], full callback)", () -> ESDK.startESDK(host, contacts,
                (ESDK.ESDKFullCallback) (accepted, names, results) -> out("full callback: " + accepted + " " + Arrays.toString(names))));
        step("startESDK(activity, [READ_CONTACTS], permission callback)", () -> ESDK.startESDK(host, contacts,
                (ESDK.ESDKPermissionCallback) (names, results) -> out("permission callback: " + Arrays.toString(names))));
        step("startESDK(activity, base callback)", () -> ESDK.startESDK(host, () -> out("base callback")));
        step("startESDKNoPermissionHandling(activity, callback)",
                () -> ESDK.startESDKNoPermissionHandling(host, accepted -> out("opt-in callback: accepted " + accepted)));
        // Shows the opt-in again as a dialog although it was already answered; step accepts it
        // once more.
        step("showOptInPresentation(activity, Dialog), after the opt-in was answered",
                () -> ESDK.showOptInPresentation(host, ESDK.OptInPresentationType.Dialog));
        step("getUserSettings", () -> out("wic " + ESDK.getUserSettings(host).isWic()));
        step("setTargetingOptions", () -> {
            HashMap<ESDK.TargetingOption, String> targeting = new HashMap<>();
            targeting.put(ESDK.TargetingOption.Gender, "female");
            ESDK.setTargetingOptions(host, targeting);
            // Reads the stored profile back through SdkManager's config under the "allInOne" key,
            // to show where the targeting value ends up.
            out("the ad adaptors read gender " + SdkManager.getInstance(host).getConfig().getUserProfile("allInOne").gender);
        });
        step("setCustomSettingsFeatures", () -> {
            // Ten feature flags alternating true and false; the settings step later renders the
            // screen these flags shape.
            ESDK.setCustomSettingsFeatures(host, true, false, true, false, true, false, true, false, true, false);
            out("the settings screen shows redial " + ConfigProvider.getInstance(host).getConfig().getScreenSettings().isRedial());
        });
        step("setupDynamicReEngagementField", () -> {
            // The field's name "promo" matches the dynamic-text entry in the server's
            // reEngagements list; the count printed is the rows in the re_engagement_clients
            // table.
            ESDK.setupDynamicReEngagementField(host, new ESDK.ReEngagementField("promo", "app://home", "Come back"));
            out("stored rows " + DatabaseUtils.queryNumEntries(new DatabaseHelper(host).getReadableDatabase(), "re_engagement_clients"));
        });
        step("hasPermission(READ_CONTACTS)", () -> out("" + ESDK.hasPermission(host, Manifest.permission.READ_CONTACTS)));
        step("requestPermission(activity, READ_CONTACTS, null)",
                () -> ESDK.requestPermission(host, Manifest.permission.READ_CONTACTS, null));
        step("requestPermissions(activity, [READ_CONTACTS], null)", () -> ESDK.requestPermissions(host, contacts, null));
        step("createESDKSettingsActivity(activity)", () -> ESDK.createESDKSettingsActivity(host));
        // A bare HeaderView with a plain ImageView; find returns its first SvgFontView, and the
        // click starts whatever screen step then handles.
        step("HeaderView's settings icon", () -> EsdkStartTest.find(new HeaderView(host, null, false, false, false, false,
                new ImageView(host), false, null), SvgFontView.class).performClick());
        step("search(activity, a number the server knows)", () -> ESDK.search(host, new ESDKPhoneNumber("+15550100")));
        step("search(activity, a number it does not know)", () -> ESDK.search(host, new ESDKPhoneNumber("+15550199")));
        // One number with letters and a '#', one with twenty digits; the listener prints whatever
        // code onSearchFailed receives.
        for (String malformed : new String[] {"12ab#", "12345678901234567890"}) {
            step("search(activity, \"" + malformed + "\", listener)", () -> ESDK.search(host, new ESDKPhoneNumber(malformed),
                    new CallerIdTest.Heard() {
                        @Override public void onSearchFailed(String errorCode) { out("listener: " + errorCode); }
                    }));
        }
        step("a call from +15550100 rings, then ends (the user has let the app draw over others)", () -> {
            // With overlays allowed, the ringing call can raise the in-call window that is checked
            // and drawn next.
            ShadowSettings.setCanDrawOverlays(true);
            call(TelephonyManager.EXTRA_STATE_RINGING);
            out("in-call window shows " + (WICLayout.getInstance() != null));
            picture(WICLayout.getInstance(), "esdk-call-window");
            call(TelephonyManager.EXTRA_STATE_IDLE);
        });
        step("a call to +15550100 is made, then ends", () -> {
            // The outgoing-call broadcast carries the number, followed by off-hook and idle, as a
            // real outgoing call would be reported.
            host.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+15550100"));
            call(TelephonyManager.EXTRA_STATE_OFFHOOK);
            call(TelephonyManager.EXTRA_STATE_IDLE);
        });
    }

    /** The phone's call state, broadcast as Android does. */
    void call(String state) {
        // Every state change carries +15550100 as the incoming number, including for the outgoing
        // call.
        host.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550100"));
        // Runs the receivers queued on the main looper, so the caller sees their effects right
        // after the broadcast.
        ShadowLooper.idleMainLooper();
    }

    /** Draws the view to target/NAME.png; the call window over the app's screen. */
    void picture(View v, String name) {
        // Idles the looper for 200 ms of fake time first, so the drawing shows end states rather
        // than frames mid-animation.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // animations end
        View app = host.getWindow().getDecorView();
        // The bitmap is sized to the app's whole screen, whichever view is drawn.
        Bitmap bitmap = Bitmap.createBitmap(app.getWidth(), app.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The call window is drawn over the app: the app's screen goes down first, then the window
        // is measured to the screen's exact width with an unbounded height and laid out at the
        // top-left, so it has a size to draw at.
        if (v instanceof WICLayout) {
            app.draw(canvas);
            v.measure(View.MeasureSpec.makeMeasureSpec(app.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        v.draw(canvas);
        // The path is relative to the working directory, so the file lands in the build's target
        // folder.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Rethrown unchecked because picture is called from inside Runnable lambdas, which
            // cannot throw checked exceptions.
            throw new UncheckedIOException(e);
        }
        out("picture: target/" + name + ".png");
    }

    static void out(String text) {
        // The two-space indent sets each result under the step label printed before it.
        System.out.println("  " + text);
    }

    /** Makes the call and prints what it led to; an opt-in it opened is accepted, a permission check left with back. */
    void step(String call, Runnable calls) throws Exception {
        System.out.println(call);
        calls.run();
        // peek does not remove the intent, so every branch must consume it (answerOptIn does so
        // itself); if one did not, the loop would see the same intent forever.
        for (Intent i = shadowOf(host).peekNextStartedActivity(); i != null; i = shadowOf(host).peekNextStartedActivity()) {
            // An intent without a component is listed by its action instead.
            String started = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
            out("started " + started);
            if (started.equals(OptInActivity.class.getName())) {
                EsdkStartTest.answerOptIn(host, StringResources.getInstance().optInAcceptButton);
                // The text is read from the dialog the acceptance led to, which is the latest
                // dialog after the click.
                out("the opt-in showed " + CallerIdTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            } else if (started.equals(LoadingActivity.class.getName())) {
                Activity loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
                // Polls at most 100 times at 50 ms, about 5 s of real time, so that work off the
                // main thread can finish the loading screen; idling the looper runs what that work
                // posts back.
                for (int wait = 0; wait < 100 && !loading.isFinishing(); wait++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
            } else if (started.equals(CallerIdActivity.class.getName())) {
                Activity screen = Robolectric.buildActivity(CallerIdActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
                out("after-call screen shows " + CallerIdTest.texts(screen));
                picture(screen.getWindow().getDecorView(), "esdk-after-call");
                // Only the after-call form of the screen has the tab bar; index 1 is its second
                // tab.
                if (screen.getIntent().getBooleanExtra("isAftercall", false)) {
                    ((ViewGroup) EsdkStartTest.find(screen.getWindow().getDecorView(), TabBarView.class)).getChildAt(1).performClick();
                    out("its second tab shows " + CallerIdTest.texts(screen));
                }
            } else if (started.equals(SettingsActivity.class.getName())) {
                Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
                // Clicks the first CheckBoxMaterial in view order.
                EsdkStartTest.find(settings.getWindow().getDecorView(), CheckBoxMaterial.class).performClick();
                out("the first switch turned off");
                picture(settings.getWindow().getDecorView(), "esdk-settings");
            } else if (started.equals(PermissionCheckActivity.class.getName())) {
                // Backing out leaves the permission check unanswered, so the flow goes on without
                // new grants.
                Robolectric.buildActivity(PermissionCheckActivity.class, shadowOf(host).getNextStartedActivity()).setup()
                        .get().onBackPressed();
            } else {
                // Any other screen is consumed unopened, so the loop can reach the next one.
                shadowOf(host).getNextStartedActivity();
            }
        }
    }
}
