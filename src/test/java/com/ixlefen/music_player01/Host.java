package com.ixlefen.music_player01;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevo.ESDKEventsManager;
import com.dalvevo.android.ESDKPhoneStateReceiver;
import com.dalvevo.android.ad.AdLoadingService;
import com.dalvevo.android.db.dao.Bo;
import com.dalvevo.permissions.ESDKPermissionHandler;
import com.ixlefen.music_player01.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.ConfigProvider;
import core.DispatchTracker;
import core.SdkManager;
import core.SearchManager;
import core.StatsDatabase;
import standin.MediaStoreProvider;
import standin.SdkServer;
import standin.WebServices;

/**
 * The host's part of the start, as Android would do it: the media store holds the given folder,
 * MainActivity is started and resumed, and services the app starts are run.
 */
public class Host {

    public static ActivityController<MainActivity> start(File music) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device's package manager knows each installed app's icon, the manifest's.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        // The lyrics site and Last.fm answer from this machine: the folder named by -Dweb, else nothing.
        String web = System.getProperty("web", "");
        WebServices.start(web.isEmpty() ? app.getCacheDir() : new File(web));
        // The SDK's server answers from this machine: the folder named by -Desdk.data, else nothing.
        String esdk = System.getProperty("esdk.data", "");
        SdkServer.start(esdk.isEmpty() ? app.getCacheDir() : new File(esdk));
        newProcess(app);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        if (music != null) {
            MediaStoreProvider.scan(app, music);
            // The host's MediaPlayer plays each file of the store for its duration.
            Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
            while (c.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
            }
            c.close();
            // On a device the store holds the files before the app's process starts; App was made first
            // here, so its start runs again now (it reads the genres then).
            app.onCreate();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /**
     * Each start is a new process for the app, as on a device: the SDK's process-wide objects begin
     * empty (Robolectric keeps static fields from one test to the next), and the device's store
     * answers the billing binding.
     */
    private static void newProcess(Application app) throws Exception {
        for (Class<?> c : new Class<?>[] {ConfigProvider.class, ESDKPermissionHandler.class, ESDKEventsManager.class,
                SdkManager.class, Bo.class, SearchManager.class, StatsDatabase.class, DispatchTracker.class,
                AdLoadingService.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == boolean.class || !f.getType().isPrimitive())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        ReflectionHelpers.setStaticField(ESDKPhoneStateReceiver.class, "lastState", TelephonyManager.EXTRA_STATE_IDLE);
        // At once, so that a service thread of an earlier test cannot make it for its own context.
        ConfigProvider.getInstance(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new Binder());
    }

    private static Application servicesApp;
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<Class<?>, Integer> lastStart = new HashMap<>();
    private static int startId;

    /** Whether a service stopped itself: stopSelf(), or stopSelf(id) with its latest start id. */
    private static boolean stopped(Service s, int lastId) {
        ShadowService shadow = shadowOf(s);
        int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
        return shadow.isStoppedBySelf() && (id == 0 || id == lastId);
    }

    /** Runs what is pending: started services, then the main looper, until nothing is left. */
    @SuppressWarnings("unchecked")
    public static void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                break;
            }
            if (intent.getComponent() == null) {
                continue; // a bindService intent to another app's service (billing): nothing runs here
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (servicesApp != app) {
                servicesApp = app;
                services.clear();
            }
            // As Android does: one running instance per service class gets each later intent,
            // until it stops itself.
            ServiceController<? extends Service> service = services.get(cls);
            if (service != null && stopped(service.get(), lastStart.get(cls))) {
                service.destroy();
                service = null;
            }
            if (service == null) {
                service = Robolectric.buildService(cls, intent).create();
                services.put(cls, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
            lastStart.put(cls, startId);
            if (stopped(service.get(), startId)) {
                services.remove(cls);
                service.destroy();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The visible views of a window, one line each, with their texts. */
    public static void print(View v, String indent, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            text = b == null ? " [image]" : " [image " + b.getWidth() + "x" + b.getHeight() + "]";
        }
        out.add(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
