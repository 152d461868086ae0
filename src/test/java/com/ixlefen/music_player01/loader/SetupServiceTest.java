/*
 * Checks cover images under native graphics, so real bitmaps are decoded and can be inspected. The
 * app starts on Music.folder with the Web rule in place. The test waits for album covers, then
 * plays songs and follows the same image into the player bar, the notification and the expanded
 * player. It ends with a song whose image lookup misses.
 */
package com.ixlefen.music_player01.loader;

import static com.ixlefen.music_player01.activity.LyricsAndBioTest.tap;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.ixlefen.music_player01.Host;
import com.ixlefen.music_player01.Music;
import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.LyricsAndBioTest;
import com.ixlefen.music_player01.activity.MainActivity;
import com.ixlefen.music_player01.media.player.PlayerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** In native graphics, as the start draws: the covers are decoded as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The same Web rule LyricsAndBioTest uses is active for this test.
     */
    @Rule public LyricsAndBioTest.Web web = new LyricsAndBioTest.Web();

    /**
     * A fresh view for the row is built, so its ImageView reflects what the adapter currently has
     * for that album.
     */
    private static ImageView cover(AbsListView albums, int row) {
        return albums.getAdapter().getView(row, null, albums).findViewById(R.id.image);
    }

    /**
     * A drawable alone is not enough: it must be a BitmapDrawable that really holds a bitmap.
     */
    private static boolean shows(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
    }

    @Test
    public void artistImageIsFetchedCachedAndShownInRowsAndPlayerAndAMissShowsNone() throws Exception {
        MainActivity main = Host.start(Music.folder(tmp.getRoot())).get();
        main.findViewById(R.id.menuAlbum).performClick();
        Host.settle();
        AbsListView albums = main.findViewById(R.id.grid);
        // Three albums, because this library has only the Music.folder songs.
        await(() -> albums.getCount() == 3);
        // Picasso delivers after a delay on its own looper: the clock must move.
        await(() -> {
            // Each poll moves the main looper clock 300 ms, so delayed image deliveries become
            // due.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return cover(albums, 0).getDrawable() != null; // First, by Ann
        });
        // Bob's album got no image, so its cover stays without a drawable.
        assertNull(cover(albums, 1).getDrawable()); // Second, by Bob

        main.findViewById(R.id.menuSongs).performClick();
        Host.settle();
        tap(main, "Alpha");
        assertTrue(shows(main.findViewById(R.id.imageBar)));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The playing notification carries a large icon once a track with an image plays.
        assertNotNull(shadowOf(nm).getNotification(PlayerService.PLAYING_NOTIFY_ID).getLargeIcon());
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_panel);
        panel.expandPane();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // computeScroll is called by hand after the clock moves a second, so the panel's slide
        // finishes and the player view is laid out.
        panel.computeScroll();
        ImageView cover = main.findViewById(R.id.rootPlayer).findViewById(R.id.image);
        await(() -> shows(cover));
        tap(main, "Gamma");
        // Gamma is one of Bob's songs, the artist whose lookup missed, so the bar shows no bitmap.
        assertFalse(shows(main.findViewById(R.id.imageBar)));
        // The player cover is checked only after the loading indicator is hidden; before that the
        // old image could still be shown.
        await(() -> main.findViewById(R.id.loaderBar).getVisibility() != View.VISIBLE);
        assertFalse(shows(cover));
    }
}
