/*
 * Tests the SDK's start in the host app and the screens it leads to. The helpers here are shared
 * with EsdkExample: config and notYetDue build the server's answer, start writes it and waits for
 * the SDK's init, and next, answerOptIn, find, count and check pick up started screens and their
 * views. The tests cover the opt-in on a first and second start, the app-name fallback,
 * full-screen decline, forced presentation types, the settings screen, the opt-in callback, and
 * permission requests and their reported results. Tests that need a start without screens use
 * notYetDue.
 */
package com.dalvevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevo.android.ClientConfig;
import com.dalvevo.android.XMLAttributes;
import com.dalvevo.android.ui.SettingsActivity;
import com.dalvevo.android.ui.views.checkbox.CheckBoxMaterial;
import com.dalvevo.data.Setting;
import com.dalvevo.permissions.OptInActivity;
import com.dalvevo.permissions.PermissionCheckActivity;
import com.ixlefen.music_player01.Host;
import com.ixlefen.music_player01.activity.MainActivity;

import core.ConfigProvider;
import core.FullScreenOptInDialog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.SdkServer;

/**
 * No GraphicsMode on the class, so only the settings test, which compares drawn pixels, asks for
 * native graphics.
 */
@RunWith(RobolectricTestRunner.class)
public class EsdkStartTest {
    /**
     * One folder per test; the presentation test also takes a fresh subfolder for each of its
     * starts.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The SDK's server answer: active at once, the opt-in to be shown in the given presentation. */
    static String config(int odType) {
        // odType 0 leads to a dialog opt-in and 1 to the full-screen one in these tests; for
        // example, config(1) gives {"delay":0,"showOptInDialog":true,"odType":1,"guid":"g-1"},
        // whose guid the first test reads back.
        return "{\"delay\":0,\"showOptInDialog\":true,\"odType\":" + odType + ",\"guid\":\"g-1\"}";
    }

    /** The same answer with the SDK not yet due, so the start opens nothing by itself. */
    static String notYetDue() {
        // The delay becomes 9223372036854775807, so the SDK is initialised but nothing it
        // schedules comes due during a test.
        return config(0).replace("\"delay\":0", "\"delay\":" + Long.MAX_VALUE);
    }

    /** Starts the app as the host does, with the SDK's server answering config, and awaits the SDK's init. */
    static Activity start(File data, String config) throws Exception {
        FileUtils.write(new File(data, "config.json"), config, "UTF-8");
        // The property points the SDK side at this folder's data; the tearDown methods clear it.
        System.setProperty("esdk.data", data.getPath());
        SdkServer.start(data);
        Activity main = Host.start(null).get();
        // Waits up to 500 rounds of 10 ms for the "sdkIsInitialized" flag in the "esdk"
        // preferences, letting the host settle each round; after the last round it returns anyway
        // and the caller's asserts decide.
        for (int i = 0; i < 500 && !main.getSharedPreferences("esdk", 0).getBoolean("sdkIsInitialized", false); i++) {
            Thread.sleep(10);
            Host.settle();
        }
        return main;
    }

    static String next(Activity a) {
        // Consumes the next started intent, so each call moves on; it reads the component's class
        // name, so it suits screens started by class.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Opens the opt-in the app started and taps the button with the given text. */
    static void answerOptIn(Activity main, String button) {
        // setup runs the activity up to resumed, which shows the opt-in dialog read just below.
        Robolectric.buildActivity(OptInActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        // The button is matched against the upper-cased label, the form its text takes on the
        // dialog.
        find(d.getWindow().getDecorView(), button.toUpperCase()).performClick();
    }

    /** The first view that is a button with this text, or of this class. */
    static View find(View v, Object what) {
        // what is either a Class, matched by exact class so subclasses do not count, or a String
        // compared with a Button's text; the search is depth-first and returns the first hit in
        // child order, or null.
        if (v.getClass() == what || v instanceof Button && ((Button) v).getText().toString().equals(what)) {
            return v;
        }
        // The instanceof test in the condition makes the loop skip views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int count(View v, Class<?> cls) {
        // Counts exact-class matches in the whole tree, this view included.
        int n = v.getClass() == cls ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += count(((ViewGroup) v).getChildAt(i), cls);
        }
        return n;
    }

    @After
    public void tearDown() {
        System.clearProperty("esdk.data");
    }

    @Test
    public void firstStartShowsOptInAcceptLeadsToPermissionCheckSecondStartShowsNeither() throws Exception {
        Activity main = start(tmp.getRoot(), config(0));
        // Peeked, not taken, so answerOptIn can consume the same intent.
        Intent optIn = shadowOf(main).peekNextStartedActivity();
        assertEquals(OptInActivity.class.getName(), optIn.getComponent().getClassName());
        answerOptIn(main, StringResources.getInstance().optInAcceptButton);
        // The app's name is the manifest's label, which the SDK reads from the package manager.
        assertTrue(CallerIdTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Music Player"));
        assertEquals(PermissionCheckActivity.class.getName(), next(main));
        assertTrue(ESDK.getUserSettings(main).isWic());
        assertEquals("g-1", ConfigProvider.getInstance(main).getConfig().getGuid());

        // With the permissions the check asks for granted and overlays allowed, a second start
        // over the same data has nothing left to open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        Activity second = start(tmp.getRoot(), config(0));
        assertNull(next(second));
    }

    @Test
    public void aHostWithoutALabelOrALauncherActivityKeepsItsPackagesName() throws Exception {
        start(tmp.getRoot(), config(0));
        Application app = RuntimeEnvironment.getApplication();
        // Clears the label and class name in the package manager's own copy, and below removes
        // MainActivity's launcher filter, so no source for a name is left.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.labelRes = 0;
        info.name = null;
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName(app, MainActivity.class));
        // XMLAttributes caches a single instance; clearing it forces a fresh read of the changed
        // info, and the finally clears it again so other tests don't get this stripped one.
        ReflectionHelpers.setStaticField(XMLAttributes.class, "instance", null);
        try {
            assertEquals(app.getPackageName(), XMLAttributes.getInstance(app).getAppName());
        } finally {
            ReflectionHelpers.setStaticField(XMLAttributes.class, "instance", null);
        }
    }

    @Test
    public void serverPicksFullScreenAndDecliningOptsOut() throws Exception {
        Activity main = start(tmp.getRoot(), config(1));
        // Declining the full-screen opt-in starts no permission check, stores the opt-in as not
        // accepted and turns every user setting off.
        answerOptIn(main, StringResources.getInstance().optInDeclineButton);
        assertNull(next(main));
        assertFalse(ConfigProvider.getInstance(main).getConfig().isOptInAccepted());
        assertTrue(ESDK.getUserSettings(main).isAllDisabled());
    }

    @Test
    public void showOptInPresentationShowsTheRequestedKindWhateverTheServerPicks() throws Exception {
        for (ESDK.OptInPresentationType type : new ESDK.OptInPresentationType[] {
                ESDK.OptInPresentationType.FullScreen, ESDK.OptInPresentationType.Dialog}) {
            boolean full = type == ESDK.OptInPresentationType.FullScreen;
            // The server asks for the other kind than the one requested (odType 0 when FullScreen
            // is wanted, 1 for Dialog) and disables the start's opt-in, so only a permission check
            // opens at first.
            Activity main = start(tmp.newFolder(), config(full ? 0 : 1).replace("\"showOptInDialog\":true", "\"showOptInDialog\":false"));
            assertEquals("no opt-in at the start", PermissionCheckActivity.class.getName(), next(main));
            ESDK.showOptInPresentation(main, type);
            Robolectric.buildActivity(OptInActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            // The dialog class alone tells the two kinds apart: FullScreenOptInDialog for
            // FullScreen, something else for Dialog.
            assertEquals(full, ShadowDialog.getLatestDialog() instanceof FullScreenOptInDialog);
        }
    }

    /** The view drawn on the screen's default white, once its animations have ended. */
    static Bitmap drawn(View v) {
        // Idles 200 ms of fake time so the box is drawn after its check animation ends.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // White underneath lets a box that draws nothing be caught by comparing with a plain white
        // bitmap.
        b.eraseColor(Color.WHITE);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsScreenShowsTheHostsFeaturesAndKeepsTheUsersSwitches() throws Exception {
        Activity main = start(tmp.getRoot(), notYetDue());
        assertNull(next(main));
        // Only the first feature flag is on, so the screen should show exactly one switch.
        ESDK.setCustomSettingsFeatures(main, true, false, false, false, false, false, false, false, false, false);
        ESDK.createESDKSettingsActivity(main);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View root = settings.getWindow().getDecorView();
        assertEquals(1, count(root, CheckBoxMaterial.class));
        View box = find(root, CheckBoxMaterial.class);
        Bitmap on = drawn(box);
        box.performClick();
        Bitmap off = drawn(box);
        Bitmap white = Bitmap.createBitmap(on.getWidth(), on.getHeight(), Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // Fails if the checked box draws nothing on white, or looks the same after the click
        // unchecks it.
        assertFalse("a checked box shows on white, and differs from an unchecked one", on.sameAs(white) || on.sameAs(off));
        // The Save label is looked up by its view id 8000.
        TextView save = root.findViewById(8000);
        assertTrue("Save is centred in the header, not at its top", save.getTotalPaddingTop() > 0);
        save.performClick();
        Setting kept = new ClientConfig(main).getSettings();
        // Saving keeps the switch the user turned off, while redial, not shown on this screen,
        // stays on.
        assertFalse(kept.isWic());
        assertTrue(kept.isRedial());
    }

    @Test
    public void optInCallbackWithoutPermissionHandlingHearsTheAnswer() throws Exception {
        Activity main = start(tmp.getRoot(), config(0));
        // Takes the opt-in the start opened, so the next intent is the one this call opens.
        shadowOf(main).getNextStartedActivity();
        final Boolean[] heard = new Boolean[1];
        ESDK.startESDKNoPermissionHandling(main, new ESDK.ESDKOptinCallback() {
            @Override
            public void onInitDone(boolean optinAccepted) {
                heard[0] = optinAccepted;
            }
        });
        answerOptIn(main, StringResources.getInstance().optInAcceptButton);
        assertEquals(Boolean.TRUE, heard[0]);
        // Accepting here starts no permission check, since this start leaves permissions to the
        // host.
        assertNull(next(main));
    }

    @Test
    public void backOnTheOptInAnswersOnceSoAPermissionAskedThenWaitsForItsScreen() throws Exception {
        Activity main = start(tmp.getRoot(), config(0));
        shadowOf(main).getNextStartedActivity();
        final ArrayList<String> heard = new ArrayList<>();
        // The callback asks for a permission as soon as it hears the answer, which is what makes a
        // permission check appear.
        ESDK.startESDKNoPermissionHandling(main, accepted -> ESDK.requestPermission(main, Manifest.permission.READ_CONTACTS,
                (names, results) -> heard.add(Arrays.toString(names))));
        Robolectric.buildActivity(OptInActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        // Down and up together make one back press on the dialog.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(PermissionCheckActivity.class.getName(), next(main));
        // Empty because the permission screen has opened but not yet answered.
        assertEquals("[]", heard.toString());
    }

    @Test
    public void requestedPermissionIsCheckedAndAskedForAlone() throws Exception {
        Activity main = start(tmp.getRoot(), notYetDue());
        assertFalse(ESDK.hasPermission(main, Manifest.permission.READ_CONTACTS));
        ESDK.requestPermission(main, Manifest.permission.READ_CONTACTS, null);
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());
        // The check carries exactly the one permission asked for, under the "esdkPermissions"
        // extra.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), check.getSerializableExtra("esdkPermissions"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(ESDK.hasPermission(main, Manifest.permission.READ_CONTACTS));
    }

    /** Starts the app with the SDK not yet due, and asks for the permissions with a callback that writes what it hears. */
    static Activity request(File data, String[] heard, String... permissions) throws Exception {
        Activity main = start(data, notYetDue());
        ESDK.requestPermissions(main, new ArrayList<>(Arrays.asList(permissions)),
                (names, results) -> heard[0] = Arrays.toString(names) + Arrays.toString(results));
        return main;
    }

    /** The permission screen the app started. */
    static ActivityController<PermissionCheckActivity> check(Activity main) {
        // Consumes the started intent and runs the screen up to resumed.
        return Robolectric.buildActivity(PermissionCheckActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void belowAndroid6APermissionRequestIsAnsweredAtOnce() throws Exception {
        String[] heard = new String[1];
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on API 22, below runtime permissions; the finally restores the real
        // level so other tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertNull(next(request(tmp.getRoot(), heard, Manifest.permission.READ_CONTACTS)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Answered at once with two empty arrays and no screen started.
        assertEquals("[][]", heard[0]);
    }

    @Test
    public void aRowDeniedInTheListStaysMissingSoContinueStaysHidden() throws Exception {
        Activity main = start(tmp.getRoot(), notYetDue());
        // Builds the screen straight from an intent with its extras instead of going through a
        // request.
        PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, new Intent(main, PermissionCheckActivity.class)
                .putExtra("requestPermissionActivity", true).putExtra("esdkPermissions",
                        new ArrayList<>(Arrays.asList(Manifest.permission.READ_CONTACTS)))).setup().get();
        ListView list = (ListView) find(check.getWindow().getDecorView(), ListView.class);
        // Clicking the first list row asks for its permission, which the denial that follows
        // answers.
        list.getAdapter().getView(0, null, list).performClick();
        check.onRequestPermissionsResult(shadowOf(check).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_DENIED});
        // The row stays missing after the denial, so the Continue button is hidden.
        assertEquals(View.GONE, find(check.getWindow().getDecorView(), StringResources.getInstance().continueLabel).getVisibility());
    }

    @Test
    public void theOverlayResultForAScreenWithNothingMissingEndsIt() throws Exception {
        String[] heard = new String[1];
        // Both permissions are granted and only the overlay is refused, so the screen asks just
        // for that through an alert.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(false);
        Activity main = request(tmp.getRoot(), heard, Manifest.permission.READ_CONTACTS);
        PermissionCheckActivity check = check(main).get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling the overlay settings screen that the alert opened ends the check, and the
        // callback hears two empty arrays.
        shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(check.isFinishing());
        assertEquals("[][]", heard[0]);
    }

    @Test
    public void phoneStateDeniedWithoutTheOverlayKeepsEveryResult() throws Exception {
        String[] heard = new String[1];
        Activity main = request(tmp.getRoot(), heard, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionCheckActivity check = check(main).get();
        // Grants are set to match the results given below, so what the SDK checks agrees with what
        // it is told.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        check.onRequestPermissionsResult(shadowOf(check).getLastRequestedPermission().requestCode,
                shadowOf(check).getLastRequestedPermission().requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The callback gets every permission asked for, in order, with 2 where the screen was
        // given PERMISSION_DENIED and 0 where it was given PERMISSION_GRANTED.
        assertEquals("[" + Manifest.permission.READ_PHONE_STATE + ", " + Manifest.permission.WRITE_CONTACTS + ", "
                + Manifest.permission.ACCESS_COARSE_LOCATION + "][2, 0, 0]", heard[0]);
    }

    @Test
    public void smsGrantedBesideADeniedPermissionReportsBoth() throws Exception {
        String[] heard = new String[1];
        // Overlays are allowed, so only the two permissions decide the result.
        ShadowSettings.setCanDrawOverlays(true);
        Activity main = request(tmp.getRoot(), heard, Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
        ActivityController<PermissionCheckActivity> check = check(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        check.get().onRequestPermissionsResult(shadowOf(check.get()).getLastRequestedPermission().requestCode,
                shadowOf(check.get()).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The report is asserted only after the screen is taken through pause, stop and destroy.
        check.pause().stop().destroy();
        assertEquals("[" + Manifest.permission.SEND_SMS + ", " + Manifest.permission.READ_CONTACTS + "][0, 2]", heard[0]);
    }
}
