/*
 * Sets up app-wide state when the process starts and holds what screens and the player service
 * share. onCreate loads the genre map on a background thread and broadcasts when it is ready,
 * initializes Settings, publishes the static instance, restores saved equalizer settings, prepares
 * the cache and starts Adjust tracking. The IntentPlayerEngine facade forwards commands to the
 * engine registered by the service, and without one starts PlayerService with an action string. A
 * static playlist is shared between them and can be saved to a private file and read back.
 */
package com.ixlefen.music_player01.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.ixlefen.music_player01.loader.SqlRequest;
import com.ixlefen.music_player01.media.player.PlayerEngine;
import com.ixlefen.music_player01.media.player.PlayerEngineListener;
import com.ixlefen.music_player01.media.player.PlayerService;
import com.ixlefen.music_player01.media.player.Playlist;
import com.ixlefen.music_player01.model.GenreModel;
import com.ixlefen.music_player01.util.cache.CachUtil;
import com.ixlefen.music_player01.util.http.RequestCache;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class App extends Application {

    public static String TAG = "App";

    /**
     * The tag is TAG followed by the runtime class name, for example "AppApp".
     */
    public void log(String str) {
        Log.d(TAG + getClass().getSimpleName(), str);
    }

    public static void logs(String str) {
        Log.d("||| " + TAG, str);
    }

    private Equalizer mEqualizer;
    private Equalizer.Settings mEqualizerSettings;
    private short mEqualizerPreset = -2;
    private PlayerClass playerClass;
    private RequestCache mRequestCache;
    private Tracker tracker;
    private GoogleAnalytics analytics;

    public enum PlayerClass {
        TRACK,
        RADIO,
    }

    /**
     * Returns null until initState has run during onCreate.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before any other code so that classes in the secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before Adjust is set up, so getInstance and the restored settings are ready first.
        initState();

        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(config);
        // Lets Adjust see each activity's resume and pause without code in every activity.
        this.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    private void initState() {
        log("INITSATTE");
        // The map is only loaded when missing or empty; until the thread finishes, getGenreMap
        // hands out an empty map.
        if (mGenreMap == null || mGenreMap.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mGenreMap = SqlRequest.getGenresMap(App.this);
                        // Sent after the map is assigned, so receivers that call getGenreMap then
                        // see the loaded genres; on an exception nothing is sent.
                        sendBroadcast(new Intent("ACTION_UPDATE_MAIN_GENRES"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        Settings.instance.init(this);

        instance = this;

        restoreEqualizerSettings();
        CachUtil.init(this);

    }

    private HashMap<String, GenreModel> mGenreMap;

    private MediaPlayer mCurrentMedia;

    public PlayerEngine mServicePlayerEngine;

    public void setConcretePlayerEngine(PlayerEngine aPlayer) {
        // Stops the old engine only when a different one replaces it; setting the same engine
        // again leaves it playing.
        if (mServicePlayerEngine != null && mServicePlayerEngine != aPlayer) {
            mServicePlayerEngine.stop();
        }
        mServicePlayerEngine = aPlayer;
    }

    public PlayerEngine getConcretePlayerEngine() {
        return mServicePlayerEngine;
    }

    public void setMyCurrentMedia(MediaPlayer aPlayer) {
        mCurrentMedia = aPlayer;
    }

    public void setMyEqualizer(Equalizer aEqulizer) {
        mEqualizer = aEqulizer;
    }

    public Equalizer getMyEqualizer() {
        return mEqualizer;
    }

    public Equalizer.Settings getEqualizerSettigns() {
        return mEqualizerSettings;
    }

    public void updateEqualizerSettings(Equalizer.Settings aSettings) {
        // The live equalizer changes only if it answers; an unsupported setting is ignored, but
        // the settings are still kept and stored.
        if (isEqualizerRunning()) {
            try {
                mEqualizer.setProperties(aSettings);
            } catch (java.lang.UnsupportedOperationException e) {
            }
        }
        mEqualizerSettings = aSettings;
        //store changes
        storeEqualizerSettings(mEqualizerSettings);
    }

    private void storeEqualizerSettings(Equalizer.Settings aSettings) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Settings.toString gives the string form that the Equalizer.Settings(String) constructor
        // in restoreEqualizerSettings parses back.
        preferences.edit().putString("equalizer", aSettings.toString())
                .apply();
    }

    private void restoreEqualizerSettings() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String settings = preferences.getString("equalizer", null);
        // A missing or empty value leaves mEqualizerSettings null.
        if (settings != null && settings.length() > 0) {
            mEqualizerSettings = new Equalizer.Settings(settings);
        }
    }

    public boolean isEqualizerRunning() {
        if (mEqualizer != null) {
            try {
                // The probe call is the test: any RuntimeException from it counts as not running.
                mEqualizer.getProperties();
                return true;
            } catch (java.lang.RuntimeException e) {
            }
        }
        return false;
    }

    public void setEqualizerPreset(short aPreset) {
        mEqualizerPreset = aPreset;

    }

    public short getEqualizerPreset() {
        return mEqualizerPreset;
    }

    private static App instance;

    public PlayerClass getPlayerClass() {
        return playerClass;
    }

    public void setPlayerClass(PlayerClass value) {
        playerClass = value;
    }

    /** Player engine interface */
    private class IntentPlayerEngine implements PlayerEngine {

        /**
         * Returns the shared static playlist, not the one the service engine holds.
         */
        @Override
        public Playlist getPlaylist() {
            return sPlaylist;
        }

        @Override
        public boolean isPlaying() {
            // With no engine registered, this reports false and logs an error.
            if (mServicePlayerEngine == null) {
                Log.e(TAG, "isPlaying() mServicePlayerEngine is null");
                return false;
            } else return mServicePlayerEngine.isPlaying();
        }

        @Override
        public void next(boolean force) {
            if (mServicePlayerEngine != null) {
                // Gives the engine the shared playlist first if it has none, then forwards the
                // command.
                playlistCheck();
                mServicePlayerEngine.next(force);
            } else {
                // With no engine yet, the command goes to PlayerService as an intent action.
                startAction("com.tricode.com.emoji.music_player01.next");
            }
        }

        @Override
        public void openPlaylist(Playlist aPlaylist) {
            // The new list is stored before the intent goes out, so it is in place when the
            // service handles the open action.
            sPlaylist = aPlaylist;
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.stop();
            }
            startAction("com.tricode.com.emoji.music_player01.open_playlist");
        }

        @Override
        public void pause() {
            // Without an engine this does nothing; the service is not started.
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.pause();
            }
        }

        @Override
        public void play() {
            if (mServicePlayerEngine != null) {
                playlistCheck();
                mServicePlayerEngine.play();
            } else {
                startAction("com.tricode.com.emoji.music_player01.play");
            }
        }

        @Override
        public void prev(boolean force) {
            if (mServicePlayerEngine != null) {
                playlistCheck();
                mServicePlayerEngine.prev(force);
            } else {
                startAction("com.tricode.com.emoji.music_player01.prev");
            }
        }

        @Override
        public void setListener(PlayerEngineListener aListener) {
            // A null listener is handed on too, so the service stops calling a paused screen.
            mPlayerEngineListener = aListener;
            startAction("com.tricode.com.emoji.music_player01.bind_listener");
        }

        @Override
        public boolean skipTo(int index) {
            // False without an engine, and otherwise whatever the engine returns.
            boolean result = false;
            if (mServicePlayerEngine != null) {
                result = mServicePlayerEngine.skipTo(index);
            }
            return result;
        }

        @Override
        public boolean skipToAndNotPlay(int index) {
            if (mServicePlayerEngine != null) {
                return mServicePlayerEngine.skipToAndNotPlay(index);
            }
            return false;
        }

        @Override
        public void stop() {
            // Always goes through the service intent, even when an engine is registered.
            startAction("com.tricode.com.emoji.music_player01.stop");
        }

        private void startAction(String action) {

            // Get Intent Service
            Intent intent = new Intent(App.this, PlayerService.class);
            // The explicit intent reaches PlayerService, which gets the action in onStartCommand.
            intent.setAction(action);

            // Start Service
            App.this.startService(intent);
        }

        /** Hands the current playlist to the service player engine if it has none yet */
        private void playlistCheck() {
            if (mServicePlayerEngine != null) {
                if (mServicePlayerEngine.getPlaylist() == null) {
                    if (sPlaylist != null) {
                        mServicePlayerEngine.openPlaylist(sPlaylist);
                    }
                }
            }
        }

        @Override
        public void setPlaybackMode(Playlist.PlaylistPlaybackMode aMode) {
            // Acts on the shared playlist directly, so one must have been opened or restored
            // first.
            sPlaylist.setPlaylistPlaybackMode(aMode);
        }

        @Override
        public Playlist.PlaylistPlaybackMode getPlaybackMode() {
            return sPlaylist.getPlaylistPlaybackMode();
        }

        @Override
        public void forward(int time) {
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.forward(time);
            }
        }

        @Override
        public void rewind(int time) {
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.rewind(time);
            }
        }

        @Override
        public void prevList() {
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.prevList();
            }
        }

        @Override
        public void seekTo(int position) {
            // Ignored unless the engine is playing.
            if (mServicePlayerEngine != null
                    && mServicePlayerEngine.isPlaying()) {
                mServicePlayerEngine.seekTo(position);
            }
        }

        @Override
        public void openPlaylistAndPlay(Playlist aPlaylist) {
            sPlaylist = aPlaylist;
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.stop();
            }
            // The same steps as openPlaylist, with an action that also asks the service to start
            // playback.
            startAction("com.tricode.com.emoji.music_player01.open_playlist_and_play");
        }

        @Override
        public void setVolume(int progress) {
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.setVolume(progress);
            }
        }

    }

    public String getVersion() {
        // Returned when the package lookup fails.
        String version = "0.0.0";
        PackageManager manager = getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Static, so it is shared by every holder of the app and lasts as long as the process.
     */
    private static Playlist sPlaylist;
    private PlayerEngine mPlayerEngine;
    private PlayerEngineListener mPlayerEngineListener;

    public PlayerEngine getPlayerEngineInterface() {
        // Created on first use and reused afterwards, so all callers share one facade.
        if (mPlayerEngine == null) {
            mPlayerEngine = new IntentPlayerEngine();
        }
        return mPlayerEngine;
    }

    public void setPlayerEngineListener(PlayerEngineListener aListener) {
        // Goes through the facade so the service is told through the bind_listener action as well.
        getPlayerEngineInterface().setListener(aListener);
    }

    public PlayerEngineListener fetchPlayerEngineListener() {
        return mPlayerEngineListener;
    }

    public Playlist fetchPlaylist() {
        return sPlaylist;
    }

    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            // Only resume and pause are passed on to Adjust; the other callbacks do nothing.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public void persistPlaylist() {
        Playlist pl = getPlayerEngineInterface().getPlaylist();
        if (pl != null) {
            // A null or empty playlist writes nothing, so any file from an earlier save stays.
            if (!pl.isEmpty()) {
                ObjectOutputStream oos = null;
                try {
                    // Private mode overwrites any earlier file, and readers in other apps are
                    // refused.
                    FileOutputStream fos = this.openFileOutput("playlist.data", Context.MODE_PRIVATE);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(pl);

                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(this);
                    // commit writes synchronously, so the index is on disk before this method
                    // returns.
                    preferences.edit().putInt("cur_track_Index", pl.getSelectedIndex()).commit();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (oos != null) {
                        try {
                            // Closing the object stream also closes the file stream under it.
                            oos.close();
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Any read failure, including a missing file, keeps the current sPlaylist, which stays null
     * if none exists: no empty playlist is made.
     */
    public static Playlist restorePlaylist(final Context ctx) {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            // Reads the file written by persistPlaylist; Playlist.readObject rebuilds the play
            // order if the stream has none.
            fis = ctx.openFileInput("playlist.data");
            ois = new ObjectInputStream(fis);

            Playlist pl = (Playlist) ois.readObject();

            // Defaults to 0 when no index was saved.
            int index = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("cur_track_Index", 0);

            // An index that is out of range for the loaded list leaves the selection as it came
            // from the file.
            pl.select(index);

            if (pl != null) {
                sPlaylist = pl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return sPlaylist;
    }

    public HashMap<String, GenreModel> getGenreMap() {
        // A fresh empty map each call until the background load finishes, so anything put into it
        // is not kept.
        if (mGenreMap == null)
            return new HashMap<>();
        else return mGenreMap;
    }

}
