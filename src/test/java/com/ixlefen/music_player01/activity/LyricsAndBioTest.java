/*
 * Tests the lyrics and artist-bio features end to end on the four-song library. The Web rule fills
 * a temporary folder with the lyrics of one song and one artist's bio page and image, and points
 * the "web" property at it for Host.start's web services. Tests tap songs, open the player's or
 * list's menus, and check the shown text, the started share or page intents, saved files and
 * toasts. A song without data is used to check the not-found messages.
 */
package com.ixlefen.music_player01.activity;

import static com.ixlefen.music_player01.activity.TrackMenuTest.shown;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.await;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.dialogOk;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.open;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import com.ixlefen.music_player01.Host;
import com.ixlefen.music_player01.Music;
import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.media.lastfm.SongLyrics;
import com.ixlefen.music_player01.settings.Settings;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

import standin.WebServices;

@RunWith(RobolectricTestRunner.class)
public class LyricsAndBioTest {
    /**
     * Holds the music library, or in the saved-lyrics test the lyrics folder itself.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Runs as a rule so the "web" property is set before Host.start reads it inside each test.
     */
    @Rule public Web web = new Web();
    /**
     * Two lines, to check that line breaks survive saving and showing.
     */
    public static final String LYRICS = "Hello\nworld";

    /** Data that Host.start serves (as -Dweb): lyrics of Ann's Alpha, her bio and image. */
    public static class Web extends TemporaryFolder {
        @Override protected void before() throws Throwable {
            super.before();
            // The lyrics path is artist/title, so only Alpha has lyrics here.
            FileUtils.write(new File(getRoot(), "lyrics/Ann/Alpha.txt"), LYRICS, "UTF-8");
            // Only Alpha's artist has a bio page; Gamma's artist has none, which the bio test uses
            // for its miss.
            FileUtils.write(new File(getRoot(), "artists/ann.properties"), "name=Ann\nurl=http://www.last.fm/music/Ann\n"
                    + "bio=Ann sings.\nimage.extralarge=ann.png\nimage.mega=ann.png\n", "UTF-8");
            try (OutputStream png = FileUtils.openOutputStream(new File(getRoot(), "images/ann.png"))) {
                // An 8 × 8 PNG is enough for the bio screen's image download.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.setProperty("web", getRoot().getPath());
        }

        @Override protected void after() {
            // Cleared so a later Host.start does not serve a deleted folder.
            System.clearProperty("web");
            super.after();
        }
    }

    /**
     * Has no upper bound, so the title must be in the list; endsWith also matches rows whose title
     * carries a prefix.
     */
    static int row(ListView list, String title) {
        int i = 0;
        while (!text(list, i, R.id.title).endsWith(title)) i++;
        return i;
    }

    /** Taps the song of the given title in the Songs list. */
    public static void tap(MainActivity main, String title) throws Exception {
        ListView songs = main.findViewById(R.id.grid);
        // Waits for all four songs of Music.folder to load before looking for a row.
        await(() -> songs.getCount() == 4);
        songs.performItemClick(null, row(songs, title), 0);
        Host.settle();
    }

    @Test
    public void lyricsFromPlayerMenuAndQueueShowShareAndSave() throws Exception {
        MainActivity main = Host.start(Music.folder(tmp.getRoot())).get();
        tap(main, "Alpha");
        // The saved lyrics go here; it is set after the start so the start does not replace it.
        Settings.currentLyricsFolder = new File(tmp.getRoot(), "Lyrics").getPath();
        main.findViewById(R.id.lyrics).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        DialogActivity dialog = open(main, DialogActivity.class);
        assertEquals(LYRICS, shown(dialog, R.id.descApp));
        dialog.findViewById(R.id.share).performClick();
        // The share button wraps its send intent in a chooser, so the text sits in the inner
        // intent.
        assertEquals(LYRICS, shadowOf(dialog).getNextStartedActivity()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.save).performClick();
        File saved = new File(Settings.currentLyricsFolder, "Ann_Alpha.txt");
        // Saving runs in the background as UTF-16 to artist_title.txt, so the test polls until the
        // file exists with the full text.
        await(() -> saved.exists() && FileUtils.readFileToString(saved, "UTF-16").equals(LYRICS));

        ListView songs = main.findViewById(R.id.grid);
        MenuActivity menu = TrackMenuTest.menu(main, songs, row(songs, "Alpha"));
        menu.findViewById(R.id.lyricsSec).performClick();
        // The track menu finishes itself after starting the lyrics screen, so finishing marks the
        // moment to read its started intent.
        await(menu::isFinishing);
        assertEquals(LYRICS, shadowOf(menu).getNextStartedActivity().getStringExtra("EXTRA_TEXT"));

        main.findViewById(R.id.listTracks).performClick();
        ListTracksActivity queue = open(main, ListTracksActivity.class);
        ListView rows = queue.findViewById(R.id.list);
        // Gamma has no lyrics on the web folder; its row's edit button reveals the lyrics action.
        View gamma = rows.getAdapter().getView(row(rows, "Gamma"), null, rows);
        gamma.findViewById(R.id.editButton).performClick();
        gamma.findViewById(R.id.lyrics).performClick();
        await(() -> queue.getString(R.string.msg_lyrics_not_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bioFromThePlayerOpensItsReadMorePageAndAMissSaysNothingFound() throws Exception {
        MainActivity main = Host.start(Music.folder(tmp.getRoot())).get();
        tap(main, "Alpha");
        main.findViewById(R.id.bio).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        BioActivity bio = open(main, BioActivity.class);
        assertEquals("Ann sings.", shown(bio, R.id.descApp).trim());
        bio.findViewById(R.id.linkButton).performClick();
        LastFmActivity page = open(bio, LastFmActivity.class);
        assertEquals("http://www.last.fm/music/Ann", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        tap(main, "Gamma");
        main.findViewById(R.id.bio).performClick();
        // A second song whose artist has no bio ends in the nothing-found toast instead of a bio
        // screen.
        await(() -> main.getString(R.string.msg_nothing_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void savedLyricsAreListedSearchedOpenedAndDeleted() throws Exception {
        // No music is needed; the lyrics list reads the files of the lyrics folder.
        MainActivity main = Host.start(null).get();
        Settings.currentLyricsFolder = tmp.getRoot().getPath();
        File alpha = new File(tmp.getRoot(), "Ann_Alpha.txt");
        // Files use the artist_title.txt naming and UTF-16, the same as the save above writes.
        FileUtils.write(alpha, LYRICS, "UTF-16");
        FileUtils.write(new File(tmp.getRoot(), "Bob_Gamma.txt"), "x", "UTF-16");
        main.findViewById(R.id.menuLyrics).performClick();
        Host.settle();
        ListView list = main.findViewById(R.id.grid);
        assertEquals(2, list.getCount());
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("ALP", false);
        await(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        LyricsActivity lyrics = open(main, LyricsActivity.class);
        assertEquals("Alpha", shown(lyrics, R.id.title));
        // The lyrics screen shows the text with a trailing line break.
        assertEquals(LYRICS + "\n", shown(lyrics, R.id.descApp));
        list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
        // Deleting asks for confirmation first; the file is removed only after OK.
        dialogOk();
        await(() -> list.getCount() == 0);
        assertFalse(alpha.exists());
    }

    @Test
    public void lyricsLookupDropsBracketsAndFeaturedArtists() throws Exception {
        // Started directly because this test does not run Host.start.
        WebServices.start(web.getRoot());
        // The lookup must strip " feat. …" from the artist and the bracketed part from the title
        // to reach the stored lyrics for the plain artist and title.
        assertEquals(LYRICS, SongLyrics.getSongLyrics("Ann feat. Bob", "Alpha (Live)"));
    }
}
