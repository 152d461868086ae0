/*
 * End-to-end Robolectric tests that drive the SDK the way a device would: through ESDK calls,
 * call-state broadcasts and clicks on real views. Results are checked through listener callbacks,
 * Robolectric's queue of started activities, the visible texts and stored state. next and build
 * consume that queue in order, so each check sees only activities started since the previous one.
 * Static Contacts.rows and the ConfigProvider and XMLAttributes singletons outlive a test, which
 * is why start resets what it relies on. Asynchronous results are polled up to 100 times 50 ms
 * while idling the main looper.
 */
package com.dalvevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevo.android.XMLAttributes;
import com.dalvevo.android.contact.ContactApi;
import com.dalvevo.android.ui.Dialogs;
import com.dalvevo.android.ui.HeaderView;
import com.dalvevo.android.ui.views.SvgFontView;
import com.dalvevo.android.ui.views.reengagement.ReEngagementView;
import com.dalvevo.android.ui.wic.DialogLayout;
import com.dalvevo.data.ReEngagement;
import com.dalvevo.android.ui.CallerIdActivity;
import com.dalvevo.android.ui.QuickActionView;
import com.dalvevo.android.ui.TabBarView;
import com.dalvevo.android.ui.wic.WICLayout;
import com.dalvevo.manual_search.ESDKPhoneNumber;
import com.dalvevo.manual_search.ESDKSearchProcessListener;
import com.dalvevo.manual_search.ErrorCodes;
import com.dalvevo.manual_search.LoadingActivity;
import com.dalvevo.data.Item;
import com.dalvevo.data.Setting;
import com.ixlefen.music_player01.Host;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Proxy;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import core.BlockList;
import core.ConfigProvider;
import core.MenuItem2;
import core.StatsEvent;
import core.ViewUtils;
import standin.SdkServer;

/** The SDK's number search, the in-call window and the after-call screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
    /**
     * newFolder fails if the folder already exists, so a test may call start, which creates "sdk",
     * at most once.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * KNOWN is the only entry in the numbers file start writes, so the server answers it with "Ann
     * Example"; UNKNOWN has no entry.
     */
    static final String KNOWN = "+4930123456";
    static final String UNKNOWN = "+4930999999";

    @Test
    public void searchShowsAKnownNumberAndReportsAnUnknownOne() throws Exception {
        Activity host = start();
        Heard heard = new Heard();
        ESDK.search(host, new ESDKPhoneNumber(KNOWN), heard);
        // Runs the LoadingActivity the search started; the listener then hears two events
        // asynchronously.
        build(LoadingActivity.class);
        await(heard, 2);
        // Heard records callbacks in order, so this checks sent came before success.
        assertEquals("[sent, success]", heard.toString());
        // A successful search starts the after-call screen, and build runs it from that intent.
        assertTrue(texts(build(CallerIdActivity.class)).contains("Ann Example"));

        heard.clear();
        ESDK.search(host, new ESDKPhoneNumber(UNKNOWN), heard);
        Activity loading = build(LoadingActivity.class);
        await(heard, 2);
        // The unknown number fails with the no-result code, finishes the loading screen and starts
        // no after-call screen.
        assertEquals("[sent, " + ErrorCodes.ERROR_SERVER_NO_RESULT + "]", heard.toString());
        assertTrue(loading.isFinishing());
        assertNull(next(CallerIdActivity.class));
    }

    @Test
    public void aRingingCallShowsTheCallerAndItsEndOpensTheAfterCallScreen() throws Exception {
        start();
        phone(TelephonyManager.EXTRA_STATE_RINGING, KNOWN);
        // The lookup answers asynchronously, so this waits up to 5 s for the call window to show
        // the name.
        for (int i = 0; i < 100 && !texts(WICLayout.getInstance()).contains("Ann Example"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(texts(WICLayout.getInstance()).contains("Ann Example"));
        // The window background must be a ColorDrawable with alpha 255; any other drawable makes
        // the cast throw.
        assertEquals("an opaque window", 255, Color.alpha(((ColorDrawable) WICLayout.getInstance().getBackground()).getColor()));
        assertNotSame("the icon font is the app's", Typeface.DEFAULT, ConfigProvider.getInstance(RuntimeEnvironment.getApplication()).getTypeface());
        // Going idle without off hook is a missed call: the window is removed and the after-call
        // screen starts.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(WICLayout.getInstance());
        assertTrue(texts(build(CallerIdActivity.class)).contains("Ann Example"));
    }

    @Test
    public void aQuickReplyTapInTheSmsDialogReportsThatReply() throws Exception {
        Activity host = start();
        // The SMS dialog is built directly with a callback that does nothing, so only the
        // quick-reply statistics are observed.
        ListView list = (ListView) find(new DialogLayout(host, new Dialogs.DialogHandler.SMSCallback() {
            @Override public void onSendSms(String message) { }
            @Override public void onCancel() { }
        }), ListView.class);
        // getView builds the first reply row outside the list's layout; performClick runs its
        // listener as a tap would.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(1, SdkJobsTest.broadcasts(StatsEvent.SMS_QUICK_REPLY_FIRST));
    }

    @Test
    public void afterCallActionsBlockTextSaveAndCall() throws Exception {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_CONTACTS");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // A missed call from KNOWN gives the after-call screen whose quick actions are tapped
        // below.
        phone(TelephonyManager.EXTRA_STATE_RINGING, KNOWN);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        CallerIdActivity screen = build(CallerIdActivity.class);

        action(screen, QuickActionView.MENU_BLOCK);
        // The first block tap asks for confirmation; the positive button adds KNOWN, and idling
        // lets posted work finish before BlockList is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new BlockList(RuntimeEnvironment.getApplication()).getNumbers().containsKey(KNOWN));
        // A second tap on an already blocked number removes it with no dialog, leaving the list
        // empty.
        action(screen, QuickActionView.MENU_BLOCK);
        assertTrue(new BlockList(RuntimeEnvironment.getApplication()).getNumbers().isEmpty());

        action(screen, QuickActionView.MENU_SMS);
        assertEquals(Uri.fromParts("sms", KNOWN, null), next(null).getData());
        action(screen, QuickActionView.MENU_SAVE);
        // The save writes through the Contacts provider registered above, so its row must carry
        // KNOWN as data1.
        assertTrue(Contacts.rows.toString().contains("data1=" + KNOWN));
        action(screen, QuickActionView.MENU_CALL);
        Intent dial = next(null);
        assertEquals(Intent.ACTION_DIAL + " " + Uri.fromParts("tel", KNOWN, null), dial.getAction() + " " + dial.getData());
        // The call action starts a dial intent for KNOWN and also finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theBlockButtonIsHandedOnWhereverItStandsInTheRow() throws Exception {
        Activity host = start();
        SvgFontView[] handed = new SvgFontView[1];
        // Block is placed first of two items; a dynamic proxy implements the listener so only
        // onBlock needs handling.
        QuickActionView row = new QuickActionView(host, new ArrayList<>(Arrays.asList(new MenuItem2(QuickActionView.MENU_BLOCK, "Block"),
                new MenuItem2(QuickActionView.MENU_CALL, "Call"))), (QuickActionView.QuickActionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {QuickActionView.QuickActionListener.class}, (p, m, a) -> {
                    // Records the view passed to onBlock and keeps the earlier value for every
                    // other callback.
                    handed[0] = m.getName().equals("onBlock") ? (SvgFontView) a[0] : handed[0];
                    return null;
                }), false, null);
        // Passes when onBlock receives the very view found by the MENU_BLOCK tag.
        row.findViewWithTag(QuickActionView.MENU_BLOCK).performClick();
        assertSame(row.findViewWithTag(QuickActionView.MENU_BLOCK), handed[0]);
    }

    @Test
    public void aHeadersCloseIconOnAContextThatIsNoActivityDoesNotCrash() throws Exception {
        start();
        // XMLAttributes is a singleton shared by later tests, so the flag is turned off again in
        // finally.
        XMLAttributes.getInstance(RuntimeEnvironment.getApplication()).setCloseIcon(true);
        try {
            HeaderView header = new HeaderView(RuntimeEnvironment.getApplication(), null, false, false, false, false,
                    new ImageView(RuntimeEnvironment.getApplication()), false, null);
            // With closeIcon on, the close icon is the header's last child; clicking it on an
            // Application context must not throw.
            header.getChildAt(header.getChildCount() - 1).performClick();
        } finally {
            XMLAttributes.getInstance(RuntimeEnvironment.getApplication()).setCloseIcon(false);
        }
    }

    @Test
    public void aCiaHeaderInAnAppWithoutMetaDataHasNoIcon() throws Exception {
        Activity host = start();
        // Removing the app's meta-data forces the header to build without it.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = null;
        HeaderView header = new HeaderView(host, null, false, true, false, false, new ImageView(host), false, null);
        assertFalse(header.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void thePhoneEditorOpensForAnItemWithAnUntypedUrl() throws Exception {
        Activity host = start();
        // Void matches no started activity, so this empties the queue and the next check sees only
        // the editor's intent.
        next(Void.class); // passes over the screens the start opened
        Item item = Item.fromJson(new JSONObject("{\"name\": \"Ann Example\", \"phones\": [{\"number\": \"" + KNOWN
                + "\"}], \"urls\": [{\"address\": \"https://example.org\"}]}"));
        assertTrue(ContactApi.getApi().saveWithPhoneEditor(host, item));
        assertEquals(ContactsContract.Intents.Insert.ACTION, next(null).getAction());
    }

    /** The user's switches as stored: all on but the named ones. */
    private static void switches(String... off) throws Exception {
        JSONArray all = new JSONArray();
        for (String name : new String[] {"wic", "wic-in-contact", "redial", "redial-in-contact", "missed-call",
                "missed-call-in-contact", "completed-call", "completed-call-in-contact", "unknown-caller"}) {
            // Every call lists all nine names, so a switch turned off by an earlier call is on
            // again unless named again.
            all.put(new JSONObject().put("name", name).put("active", !Arrays.asList(off).contains(name)));
        }
        ConfigProvider.getInstance(RuntimeEnvironment.getApplication()).getConfig().setSettings(Setting.createSetting(all));
    }

    /** An incoming call, answered or not: "window" if the call window showed, "after" if the after-call screen opened. */
    private static String call(String number, boolean answered) throws Exception {
        phone(TelephonyManager.EXTRA_STATE_RINGING, number);
        // Only KNOWN is looked up successfully, so only its call waits up to 5 s for the call info
        // to hold a search; UNKNOWN is checked at once.
        for (int i = 0; i < 100 && number.equals(KNOWN) && ConfigProvider.getInstance(RuntimeEnvironment.getApplication())
                .getCallInfo().getSearch() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Read before hanging up, because the idle state removes the window.
        String shown = WICLayout.getInstance() != null ? "window" : "";
        if (answered) {
            // Off hook between ringing and idle makes the call answered; without it the call is
            // missed.
            phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        }
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Gives "", "window", "after" or "windowafter", and consumes the queue up to the
        // after-call screen.
        return shown + (next(CallerIdActivity.class) != null ? "after" : "");
    }

    /** A call the user makes, as Android announces it: the number first, then off hook, then idle. */
    private static boolean afterOutgoingCall(String number) throws Exception {
        // No ringing state here; the outgoing-call broadcast carries the number that off hook and
        // idle then end.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        return next(CallerIdActivity.class) != null;
    }

    /** The number saved in the device's contacts. */
    private static void saveContact(String number) {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContentValues friend = new ContentValues();
        friend.put("data1", number);
        // Contacts.query finds this row for a phone lookup of number, which makes the number a
        // contact.
        Contacts.rows.add(friend);
    }

    @Test
    public void optInAndTheOverlayPermissionGateTheScreens() throws Exception {
        start();
        ConfigProvider.getInstance(RuntimeEnvironment.getApplication()).getConfig().setOptInAccepted(false);
        // Without opt-in, neither an incoming call nor an outgoing one shows anything.
        assertEquals("", call(KNOWN, false));
        assertFalse(afterOutgoingCall(KNOWN));
        ConfigProvider.getInstance(RuntimeEnvironment.getApplication()).getConfig().setOptInAccepted(true);
        ShadowSettings.setCanDrawOverlays(false);
        // With opt-in but no overlay permission, only the after-call screen opens.
        assertEquals("after", call(KNOWN, false));
    }

    @Test
    public void eachSwitchRemovesOnlyItsOwnScreenAndAContactFollowsTheTwins() throws Exception {
        start();
        switches("wic");
        // With wic off, only the window is lost; missed-call off removes the screen only for
        // unanswered calls, and completed-call off only for answered ones.
        assertEquals("after", call(KNOWN, false));
        switches("missed-call");
        assertEquals("window", call(KNOWN, false));
        assertEquals("windowafter", call(KNOWN, true));
        switches("completed-call");
        assertEquals("window", call(KNOWN, true));
        assertEquals("windowafter", call(KNOWN, false));
        switches("unknown-caller");
        // unknown-caller off removes the after-call screen for UNKNOWN, which the server does not
        // know, but not for KNOWN.
        assertEquals("window", call(UNKNOWN, false));
        assertEquals("windowafter", call(KNOWN, false));

        saveContact(UNKNOWN);
        switches("wic-in-contact", "missed-call-in-contact", "unknown-caller");
        // Once UNKNOWN is a contact, the in-contact switches decide. With wic-in-contact and
        // missed-call-in-contact off, a missed call shows nothing while an answered one still
        // opens the screen.
        assertEquals("", call(UNKNOWN, false));
        assertEquals("after", call(UNKNOWN, true));
        switches("wic", "missed-call", "completed-call-in-contact");
        // The plain switches no longer apply to the contact, while completed-call-in-contact off
        // removes only the answered call's screen.
        assertEquals("windowafter", call(UNKNOWN, false));
        assertEquals("window", call(UNKNOWN, true));
    }

    @Test
    public void anOutgoingCallOpensTheAfterCallScreenOnlyWithRedial() throws Exception {
        start();
        assertTrue(afterOutgoingCall(KNOWN));
        switches("redial");
        // Redial off removes the screen for a non-contact. After the save, redial-in-contact alone
        // decides, even though redial is back on at 633.
        assertFalse(afterOutgoingCall(KNOWN));
        saveContact(KNOWN);
        assertTrue(afterOutgoingCall(KNOWN));
        switches("redial-in-contact");
        assertFalse(afterOutgoingCall(KNOWN));
    }

    /** The text of the after-call screen's second tab after a call from KNOWN. */
    private static String secondTab() {
        // A missed call from KNOWN opens the after-call screen; the second child of its tab bar is
        // then clicked.
        phone(TelephonyManager.EXTRA_STATE_RINGING, KNOWN);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        CallerIdActivity screen = build(CallerIdActivity.class);
        ((ViewGroup) find(screen.getWindow().getDecorView(), TabBarView.class)).getChildAt(1).performClick();
        return texts(screen);
    }

    @Test
    public void theServersReEngagementsShowOnTheSecondTabAndADynamicOneTakesTheHostsField() throws Exception {
        DateFormat day = DateFormat.getDateInstance();
        long now = System.currentTimeMillis();
        // A dynamic entry "promo" with no text, and a static one valid from yesterday to two days
        // ahead in the default date format.
        String list = "{\"id\": \"7\", \"list\": [{\"id\": \"1\", \"name\": \"promo\", \"type\": \"dynamic-text\"}, "
                + "{\"id\": \"2\", \"name\": \"music\", \"type\": \"static-text\", \"text\": \"Back to the music\", "
                + "\"url\": \"music://home\", \"start\": \"" + day.format(new Date(now - 86400000L))
                + "\", \"end\": \"" + day.format(new Date(now + 2 * 86400000L)) + "\"}]}";
        // Starts through EsdkStartTest with the reEngagements list added to its config, so this
        // test must not call start as well.
        Activity host = EsdkStartTest.start(tmp.newFolder("sdk"), EsdkStartTest.config(0).replace("}", ",\"reEngagements\": " + list + "}"));
        assertTrue(secondTab().contains("Back to the music"));
        ESDK.setupDynamicReEngagementField(host, new ESDK.ReEngagementField("promo", "app://home", "Come back"));
        // The dynamic entry shows only after the host fills the field of the same name.
        assertTrue(secondTab().contains("Come back"));
    }

    @Test
    public void goToAppWithoutASearchStillOpensTheApp() throws Exception {
        Activity host = start();
        // Dates from 0 to Long.MAX_VALUE keep the entry valid, and the empty Intent carries no
        // search.
        ReEngagementView view = new ReEngagementView(host, new ReEngagement("2", "music", ReEngagement.EngagementType.STATIC_TEXT,
                null, "music://home", "Back to the music", new Date(0), new Date(Long.MAX_VALUE), "7", 0), new Intent());
        find(view, Button.class).performClick();
        assertEquals(Uri.parse("music://home"), next(null).getData());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theTabBarsHeightIsInDpAtAnyDensity() throws Exception {
        Activity host = start();
        XMLAttributes xml = XMLAttributes.getInstance(host);
        // xhdpi has density 2, so the conversion matters. For example, itemHeight 48 and
        // borderWidth 1 give 47 dp, which is 94 px.
        assertEquals(ViewUtils.dpToPx(xml.getItemHeight() - 2 + xml.getBorderWidth(), host), new TabBarView(host).getLayoutParams().height);
    }

    @Test
    public void aMalformedNumberOrAFifthSearchInAMinuteIsRefusedBeforeAnyRequest() throws Exception {
        Activity host = start();
        Heard heard = new Heard();
        ESDK.search(host, new ESDKPhoneNumber("12ab#"), heard);
        ESDK.search(host, new ESDKPhoneNumber("12345678901234567890"), heard);
        // Both numbers are refused synchronously: the first for its characters, the 20-digit one
        // for its length. Neither starts a LoadingActivity.
        assertEquals("[" + ErrorCodes.ERROR_PHONENUMBER_CONTAINS_ILLEGAL_CHARS + ", "
                + ErrorCodes.ERROR_PHONENUMBER_INCORRECT_LENGTH + "]", heard.toString());
        assertNull(next(LoadingActivity.class));
        heard.clear();
        ESDK.search(host, new ESDKPhoneNumber("+49 (30) 123-456"), heard);
        // Spaces, parentheses and dashes are accepted. Accepted searches report nothing here,
        // because no LoadingActivity is built.
        assertNotNull(next(LoadingActivity.class));
        for (int i = 0; i < 4; i++) {
            ESDK.search(host, new ESDKPhoneNumber(KNOWN), heard);
        }
        // The two refused numbers are not counted, so only the last of the four is refused, as the
        // fifth search in the minute.
        assertEquals("[" + ErrorCodes.ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED + "]", heard.toString());
    }

    /** The app started as the host does, with the SDK's server stand-in answering from a numbers file. */
    private Activity start() throws Exception {
        File data = tmp.newFolder("sdk");
        // KNOWN is mapped to ret 0 with a single item named Ann Example.
        FileUtils.writeStringToFile(new File(data, "numbers.json"), "{\"" + KNOWN + "\": {\"ret\": 0, \"items\": [{\"name\":"
                + " \"Ann Example\", \"phones\": [{\"number\": \"" + KNOWN + "\", \"type\": \"business\"}]}]}}", "UTF-8");
        // get waits for the host app's activity to be ready.
        Activity host = Host.start(tmp.newFolder("music")).get();
        SdkServer.start(data);
        // The user has let the app draw over others, and has no contacts yet.
        ShadowSettings.setCanDrawOverlays(true);
        // rows is static and survives earlier tests.
        Contacts.rows.clear();
        ConfigProvider.getInstance(host).getConfig().useDefaultServerAddresses();
        return host;
    }

    /** The phone's call state, delivered as Android does to the receivers the manifest declares for it. */
    private static void phone(String state, String number) {
        // Offhook and idle pass a null number. Idling the main looper lets the receivers run
        // before phone returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    private static void action(Activity screen, int menuId) {
        // Quick actions are found by tag; idling lets work the click posted finish before the
        // caller checks.
        find(screen.getWindow().getDecorView(), QuickActionView.class).findViewWithTag(menuId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The next started activity of the given class (null: any), skipping the others. */
    private static Intent next(Class<?> cls) {
        Intent intent;
        // Each intent read is removed from the queue, so skipped intents are lost. Returns null
        // once the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (cls == null || cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static <T extends Activity> T build(Class<T> cls) {
        // Runs create, start and resume on the activity from the next started intent of that
        // class.
        return Robolectric.buildActivity(cls, next(cls)).setup().get();
    }

    private static void await(Heard heard, int count) throws InterruptedException {
        // Polls up to 5 s in total, idling the main looper so posted callbacks can deliver events.
        for (int i = 0; i < 100 && heard.size() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Depth-first, parent before children; returns the first view of cls, or null.
     */
    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Joins every TextView's text depth-first, each followed by '|'. Buttons count as TextViews,
     * so contains checks match labels as well.
     */
    static String texts(Object o) {
        View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * The ArrayList's toString yields strings such as "[sent, success]" that the tests compare.
     */
    static class Heard extends ArrayList<String> implements ESDKSearchProcessListener {
        @Override public void onSearchSent() { add("sent"); }
        @Override public void onSearchSuccess() { add("success"); }
        @Override public void onSearchFailed(String errorCode) { add(errorCode); }
    }

    /** The device's contacts as far as a save writes them. */
    public static class Contacts extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /** A phone lookup finds the saved rows with that number. */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor found = new MatrixCursor(new String[] {"_id", "lookup", "display_name"});
            for (int i = 0; i < rows.size(); i++) {
                // Only phone_lookup URIs whose last segment equals a saved data1 match; ids are
                // 1-based and lookup keys are "k" plus the row index.
                if (u.getPath().startsWith("/phone_lookup/") && u.getLastPathSegment().equals(rows.get(i).getAsString("data1"))) {
                    found.addRow(new Object[] {i + 1, "k" + i, "Friend"});
                }
            }
            return found;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The returned URI's id is the new row count, matching query's 1-based ids.
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }
        /**
         * Delete and update change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
