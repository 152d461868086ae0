/*
 * Tests playback through MainActivity, PlayerService and the shared engine held by App. Each test
 * starts the app on five songs, Music.folder plus Long, and usually taps a row to play. Then it
 * acts through buttons, touches, seek bars, the queue, notifications, widgets, the equalizer,
 * broadcasts and a simulated restart. The engine, the playlist and the last MediaPlayer created
 * live in statics that outlive a test. The @After method therefore stops the service and clears
 * App.sPlaylist. Helpers read the engine's selected track by name, and they move the main looper
 * clock so that timed behaviour happens within the test.
 */
package com.ixlefen.music_player01.media.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlefen.music_player01.Host;
import com.ixlefen.music_player01.Music;
import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.CustomEqualizerActivity;
import com.ixlefen.music_player01.activity.EqualizerActivity;
import com.ixlefen.music_player01.activity.ListTracksActivity;
import com.ixlefen.music_player01.activity.MainActivity;
import com.ixlefen.music_player01.settings.App;
import com.ixlefen.music_player01.settings.Settings;
import com.ixlefen.music_player01.widget.OneWidget;
import com.ixlefen.music_player01.widget.TwoWidget;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private MainActivity a;
    /**
     * Set by the ShadowMediaPlayer create listener to each new player, so it always holds the most
     * recently created MediaPlayer. Volume checks read it.
     */
    private static MediaPlayer current;

    /** Starts the app on the four songs plus a long one, and taps the given row of all songs. */
    private void startAndTap(int row) throws Exception {
        File dir = Music.folder(tmp.getRoot());
        // Long is added next to the Music.folder songs, giving five tracks, and it is long enough
        // to test seeking.
        Music.song(dir, "long.wav", 60000, "Long", "Cid", "Fourth", "Pop");
        ShadowMediaPlayer.setCreateListener((player, shadow) -> current = player);
        controller = Host.start(dir);
        a = controller.get();
        // A negative row starts the app without playing, for the tests about state before any
        // song.
        if (row >= 0) {
            ((ListView) a.findViewById(R.id.grid)).performItemClick(null, row, 0);
            Host.settle();
        }
    }

    private static PlayerEngine engine() {
        return App.getInstance().getPlayerEngineInterface();
    }

    private static String playing() {
        return engine().getPlaylist().getSelectedTrack().getName();
    }

    private String track(int index) {
        // Reads by position in the engine's playlist, the order that next and previous follow, not
        // the sorted order of the screen.
        return engine().getPlaylist().getTrack(index).getName();
    }

    private String text(Object in, int id) {
        // Takes either an activity or a view, so the same lookup works on screens, notification
        // layouts and widget views.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void idle(long millis) throws Exception {
        // Moves the main looper clock ahead, so timers and delayed posts within that span run,
        // then settles the host.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        Host.settle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /** A finger on the view for the given time. */
    private void press(int id, long millis) throws Exception {
        View v = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the same down time and are millis apart, with the clock moved between
        // them. A 50 ms press acts as a tap and 1100 ms as a hold.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle();
    }

    /** The user drags a seek bar to the given place and lets go. */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not report a released finger, so the listener's
        // onStopTrackingTouch is called as the end of a drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @After
    public void stopAndForget() throws Exception {
        // Statics outlive a Robolectric test: end the run.
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(),
                PlayerService.class).setAction(PlayerService.ACTION_STOP));
        Host.settle();
        // Clearing the static playlist makes the next test start from an empty state, as a new
        // process would.
        ReflectionHelpers.setStaticField(App.class, "sPlaylist", null);
    }

    @Test
    public void tappedSongPlaysShowsTheBarAndOpensTheFullPlayer() throws Exception {
        startAndTap(1);
        String tapped = playing();
        // The tapped row 1 shows a "2. " prefix before the title that is now playing.
        assertEquals("2. " + tapped, text(((ListView) a.findViewById(R.id.grid)).getChildAt(1), R.id.title));
        assertTrue(engine().isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.playerBar).getVisibility());
        assertEquals(tapped, text(a, R.id.titleSong));
        assertEquals(engine().getPlaylist().getSelectedTrack().getArtistName(), text(a, R.id.titleArtist));

        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) a.findViewById(R.id.sliding_panel);
        int[] at = new int[2];
        a.findViewById(R.id.playerBar).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        View window = a.getWindow().getDecorView();
        // The touch goes through the decor view at a point 5 pixels inside the player bar, so it
        // reaches the bar the way a finger would.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Thirty frames of 16 ms, about half a second, are drawn so the panel's slide animation
        // runs to the end.
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.draw(new Canvas(screen));
        }
        assertTrue(panel.isExpanded());
        int seconds = engine().getPlaylist().getSelectedTrack().getDuration();
        assertEquals(seconds, ((SeekBar) a.findViewById(R.id.seekBar)).getMax());
        // The end time is minutes and zero-padded seconds; a duration of 75 seconds shows "1:15".
        assertEquals(seconds / 60 + ":" + String.format("%02d", seconds % 60), text(a, R.id.secondTime));
    }

    @Test
    public void playPauseSkipSeekAndTheNextTrackAfterTheEnd() throws Exception {
        startAndTap(0);
        String first = playing();
        click(R.id.play_pause);
        assertFalse(engine().isPlaying());
        click(R.id.play_pause);
        assertTrue(engine().isPlaying());

        // Short presses step the playlist: next goes to index 1, then previous returns to the
        // first track.
        press(R.id.next, 50);
        assertEquals(track(1), playing());
        press(R.id.previous, 50);
        assertEquals(first, playing());

        // Finds Long by name among the five tracks and jumps to it.
        for (int i = 0; i < 5; i++) if (track(i).equals("Long")) engine().skipTo(i);
        Host.settle();
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekBar);
        // Holding next for 1100 ms keeps Long playing instead of skipping, and after another
        // second the bar has moved at least 9.
        press(R.id.next, 1100);
        assertEquals("Long", playing());
        idle(1000);
        assertTrue("held next seeks forward", bar.getProgress() >= 9);
        drag(bar, 40);
        idle(1000);
        // After a drag to 40 and one second of playback, the bar reads 40 or 41.
        assertTrue(bar.getProgress() >= 40 && bar.getProgress() <= 41);

        engine().skipTo(0);
        Host.settle();
        // Moves the clock the track's duration in milliseconds plus 500 ms, so the track ends and
        // the next one must have started.
        idle(engine().getPlaylist().getSelectedTrack().getDuration() * 1000 + 500);
        assertEquals(track(1), playing());
        assertTrue(engine().isPlaying());
    }

    @Test
    public void shuffleRepeatVolumeAndMute() throws Exception {
        startAndTap(0);
        click(R.id.shuffle);
        assertEquals(Playlist.PlaylistPlaybackMode.SHUFFLE, engine().getPlaybackMode());
        // Turning shuffle on keeps the current track at index 0.
        assertEquals(0, engine().getPlaylist().getSelectedIndex());
        click(R.id.repeat);
        assertEquals(Playlist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT, engine().getPlaybackMode());
        String repeated = playing();
        idle(engine().getPlaylist().getSelectedTrack().getDuration() * 1000 + 500);
        // With repeat on, the end of the track starts the same track again.
        assertEquals("repeat plays the track again", repeated, playing());
        assertTrue(engine().isPlaying());

        click(R.id.sound);
        SeekBar volume = (SeekBar) a.findViewById(R.id.soundSeekBar);
        drag(volume, 30);
        assertEquals(30, Settings.getPlayerVolum());
        // A volume of 30 becomes a player volume of 0.3.
        assertEquals(0.3f, shadowOf(current).getLeftVolume(), 0.001);
        click(R.id.soundImage);
        // The sound image mutes, giving the player volume 0.
        assertEquals(0f, shadowOf(current).getLeftVolume(), 0.001);
    }

    @Test
    public void volumeBeforeAnySongIsKeptForThePlayer() throws Exception {
        startAndTap(-1);
        click(R.id.sound);
        SeekBar volume = (SeekBar) a.findViewById(R.id.soundSeekBar);
        drag(volume, 20);
        ((ListView) a.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        Host.settle();
        // The volume set with no player was kept and applied to the player created by the later
        // tap.
        assertEquals(0.2f, shadowOf(current).getLeftVolume(), 0.001);
    }

    @Test
    public void queueListsThePlaylistAndJumpsToATappedTrack() throws Exception {
        startAndTap(0);
        click(R.id.listTracks);
        // The queue is started for a result, so the intent is taken from the for-result list.
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        ListTracksActivity queue = Robolectric.buildActivity(ListTracksActivity.class, open)
                .setup().get();
        ListView rows = (ListView) queue.findViewById(R.id.list);
        assertEquals(5, rows.getCount());
        rows.performItemClick(null, 3, 3);
        assertTrue(queue.isFinishing());
        // The chosen row is passed back to MainActivity as onActivityResult would, and track 3
        // then plays.
        shadowOf(a).receiveResult(open, shadowOf(queue).getResultCode(), shadowOf(queue).getResultIntent());
        Host.settle();
        assertEquals(track(3), playing());
        assertTrue(engine().isPlaying());
    }

    /** The button of a notification: an action by its label, or a view of its own layout. */
    private void pressInNotification(Notification n, boolean ownLayout, int id, int label) throws Exception {
        if (ownLayout) {
            Context app = RuntimeEnvironment.getApplication();
            // Own layouts are RemoteViews: applying them builds real views whose buttons can be
            // clicked. The other layouts are handled by sending the action's PendingIntent.
            View v = n.contentView.apply(app, new FrameLayout(app));
            v.findViewById(id).performClick();
        } else {
            for (Notification.Action action : n.actions) {
                // Actions are matched by label text, not by position, so the order of the buttons
                // does not matter.
                if (action.title.toString().equals(a.getString(label))) {
                    action.actionIntent.send();
                }
            }
        }
        Host.settle();
    }

    @Test
    public void notificationOfEachLayoutShowsTheTrackAndGoesBackEvenOnRepeat() throws Exception {
        startAndTap(0);
        click(R.id.repeat);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int layout = 1; layout <= 4; layout++) {
            Settings.instance.setThemeNotificationMiniBar(a, layout);
            press(R.id.next, 50);
            Notification n = shadowOf(nm).getNotification(PlayerService.PLAYING_NOTIFY_ID);
            // Layouts 2 and 3 use the notification's own content view; layouts 1 and 4 show the
            // title in the standard extras.
            boolean own = layout == 2 || layout == 3;
            String shown = own ? text(n.contentView.apply(a, new FrameLayout(a)), R.id.title)
                    : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            // The shown title must start with the playing track's name, so extra text after it is
            // allowed.
            assertTrue(layout + ": " + shown, shown.startsWith(playing()));
            int at = engine().getPlaylist().getSelectedIndex();
            pressInNotification(n, own, R.id.prev, R.string.notification_prev);
            // Previous wraps around the five tracks even with repeat on: index 0 goes to 4 and
            // index 2 to 1.
            assertEquals(track((at + 4) % 5), playing());
        }
    }

    /** Taps a button of a widget; the service's widget broadcasts reach the widgets through their manifest receivers. */
    private static void tapWidget(int id, int button) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        // Clicks the button on the view Robolectric keeps for that widget id, then settles so the
        // resulting broadcasts reach the service.
        shadowOf(awm).getViewFor(id).findViewById(button).performClick();
        Host.settle();
    }

    @Test
    public void widgetsShowTheTrackAndTheirButtonsControlTheServiceAndACallPauses() throws Exception {
        startAndTap(0);
        click(R.id.repeat);
        AppWidgetManager awm = AppWidgetManager.getInstance(a);
        int one = shadowOf(awm).createWidget(OneWidget.class, R.layout.one_widget);
        int two = shadowOf(awm).createWidget(TwoWidget.class, R.layout.two_widget);
        // Both widget classes must show the track and move the playlist the same way, so each runs
        // the same steps.
        for (int id : new int[] {one, two}) {
            assertEquals(playing(), text(shadowOf(awm).getViewFor(id), R.id.trackName));
            tapWidget(id, R.id.next);
            assertEquals(track(1), playing());
            assertEquals(playing(), text(shadowOf(awm).getViewFor(id), R.id.trackName));
            tapWidget(id, R.id.previous);
            assertEquals(track(0), playing());
            tapWidget(id, R.id.play_pause);
            assertFalse(engine().isPlaying());
            tapWidget(id, R.id.play_pause);
            assertTrue(engine().isPlaying());
        }

        TelephonyManager phone = (TelephonyManager) PlayerService.get(a).getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call is reported to the service's TelephonyManager, and playback must pause.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.settle();
        assertFalse(engine().isPlaying());
    }

    @Test
    public void widgetPlacedBeforeAnySongLeavesTheSongsListWorking() throws Exception {
        startAndTap(-1);
        AppWidgetManager awm = AppWidgetManager.getInstance(a);
        int one = shadowOf(awm).createWidget(OneWidget.class, R.layout.one_widget);
        // A widget placed before anything plays shows its noSongs view.
        assertEquals(View.VISIBLE, shadowOf(awm).getViewFor(one).findViewById(R.id.noSongs).getVisibility());
        click(R.id.menuArtist);
        click(R.id.menuSongs);
        Host.settle();
        ListView songs = (ListView) a.findViewById(R.id.grid);
        for (int i = 0; i < songs.getAdapter().getCount(); i++) {
            // Every row's view is built before the tap, so the rows bind without failing while the
            // widget exists.
            songs.getAdapter().getView(i, null, songs);
        }
        songs.performItemClick(null, 0, 0);
        Host.settle();
        assertTrue(engine().isPlaying());
    }

    @Test
    public void lastPlaylistAndTrackComeBackAfterARestart() throws Exception {
        startAndTap(0);
        press(R.id.next, 50);
        String last = playing();
        controller.pause();
        Host.settle();
        // The engine moves on while the activity is paused, and the paused screen keeps showing
        // the older title.
        engine().next(true);
        assertEquals("a paused screen is left alone", last, text(a, R.id.titleSong));
        controller.stop().destroy();
        Host.settle();
        // A restart: the service and the process memory are gone.
        engine().stop();
        Host.settle();
        ReflectionHelpers.setStaticField(App.class, "sPlaylist", null);

        // A null folder starts on the library already in place from the earlier start.
        controller = Host.start(null);
        AppWidgetManager awm = AppWidgetManager.getInstance(a);
        int one = shadowOf(awm).createWidget(OneWidget.class, R.layout.one_widget);
        // A new widget shows the last track before anything plays, so the track was restored from
        // stored state.
        assertEquals(last, text(shadowOf(awm).getViewFor(one), R.id.trackName));
        shadowOf(awm).getViewFor(one).findViewById(R.id.play_pause).performClick();
        Host.settle();
        assertTrue(engine().isPlaying());
        assertEquals(last, playing());
    }

    private static int level(SeekBar bar) {
        // The level of the progress layer is what the drawable fills by, so two bars with
        // different levels draw different fills.
        return ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getLevel();
    }

    @Test
    public void equalizerPresetAndCustomBandsReachThePlayingSessionAndStay() throws Exception {
        startAndTap(0);
        click(R.id.menuEqualizer);
        EqualizerActivity eq = Robolectric.buildActivity(EqualizerActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView presets = (ListView) eq.findViewById(R.id.equalizerPreset);
        // One header row plus three presets.
        assertEquals(1 + 3, presets.getCount());
        // Row 2 is the second preset after the header, counted from the last preset.
        int rock = 1 + 1; // header, then presets from the last: Jazz, Rock, Normal
        presets.performItemClick(null, rock, 0);
        // The stored preset number is 1 while the row tapped is 2, because the header takes row 0
        // and the list starts from the last preset.
        assertEquals(1, Settings.getEqPreset());
        assertEquals(500, App.getInstance().getMyEqualizer().getBandLevel((short) 0));

        press(R.id.next, 50);
        // The next track keeps the preset, and band 1 gets the expected level.
        assertEquals("the next track keeps it", 300, App.getInstance().getMyEqualizer().getBandLevel((short) 1));

        click(R.id.menuEqualizer);
        eq = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((ListView) eq.findViewById(R.id.equalizerPreset)).getChildAt(0).performClick();
        CustomEqualizerActivity custom = Robolectric.buildActivity(CustomEqualizerActivity.class,
                shadowOf(eq).getNextStartedActivityForResult().intent).setup().get();
        SeekBar band0 = (SeekBar) ((ViewGroup) custom.findViewById(R.id.containerRows)).getChildAt(0)
                .findViewById(R.id.seekBar);
        // Band seek bars are offset by 1500, so progress 2200 sets level 700 and 900 sets level
        // -600.
        band0.setProgress(1500 + 700);
        ViewGroup rows = (ViewGroup) custom.findViewById(R.id.containerRows);
        SeekBar last = (SeekBar) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.seekBar);
        last.setProgress(1500 - 600);
        assertNotEquals("each band shows its own level", level(band0), level(last));
        // Custom bands set the stored preset to -1.
        assertEquals(-1, Settings.getEqPreset());
        assertEquals(700, App.getInstance().getMyEqualizer().getBandLevel((short) 0));
        // The custom levels are also saved in the "equalizer" preference, so they persist.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(a)
                .getString("equalizer", "").contains("700"));

        Equalizer paused = App.getInstance().getMyEqualizer();
        // Pause then play creates a new equalizer, which must carry the custom level.
        click(R.id.play_pause);
        click(R.id.play_pause);
        assertEquals("a resume keeps it", 700, App.getInstance().getMyEqualizer().getBandLevel((short) 0));
        try {
            // The equalizer from before the pause must be released, so any call on it throws
            // IllegalStateException.
            paused.getEnabled();
            fail("the equalizer of the start before the pause is still held");
        } catch (IllegalStateException released) {
        }
    }

    @Test
    public void sharedStorageStopsPlayback() throws Exception {
        startAndTap(0);
        // A media-shared broadcast for the storage stops playback and takes down the playing
        // notification.
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SHARED, Uri.parse("file:///sdcard")));
        Host.settle();
        assertFalse(engine().isPlaying());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(PlayerService.PLAYING_NOTIFY_ID));
    }
}
