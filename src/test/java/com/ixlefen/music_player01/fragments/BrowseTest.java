/*
 * Checks each browse tab of MainActivity against a library made of Music.folder plus one extra
 * song written into the same folder. start() launches the app and keeps the activity in main.
 * click and search act on its views. list waits until a fragment's list holds the expected number
 * of rows, and rows reads those rows back in sorted order. The open helper taps a named row, after
 * which the test reads the child fragment placed in a second container. One test also reads
 * private state of the Adjust library through reflection, and it restarts the activity to check
 * that the chosen tab is kept.
 */
package com.ixlefen.music_player01.fragments;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.AdView;
import com.ixlefen.music_player01.Host;
import com.ixlefen.music_player01.Music;
import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The browse jobs from the start, on Music.folder plus Solo, the one song of genre Blues. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by start(), so every helper except rows and open needs start() to have run first.
     */
    private MainActivity main;

    private ActivityController<MainActivity> start() throws Exception {
        File music = tmp.newFolder("music");
        // Adds a fifth song, the only one tagged Blues and the only one by Cat on album Fourth,
        // next to the songs of Music.folder.
        Music.song(music, "solo.wav", 500, "Solo", "Cat", "Fourth", "Blues");
        ActivityController<MainActivity> controller = Host.start(Music.folder(music));
        main = controller.get();
        return controller;
    }

    /**
     * Host.settle lets fragment transactions and loaders started by the click run before the test
     * looks at the screen.
     */
    private void click(int id) throws Exception {
        main.findViewById(id).performClick();
        Host.settle();
    }

    /** The list of the fragment on top of a container, once its loader or filter has delivered n rows. */
    private AbsListView list(int container, int n) throws Exception {
        // The fragment currently on top of the container holds the list; after an item is opened,
        // this is the new fragment, not the tab below it.
        Fragment top = main.getSupportFragmentManager().findFragmentById(container);
        AbsListView grid = (AbsListView) top.getView().findViewById(R.id.grid);
        // Polls at most 250 times, 20 ms apart, which is about five seconds. If the count never
        // matches, the grid is still returned and the following assertion fails with the rows
        // actually shown.
        for (int i = 0; i < 250 && (grid.getAdapter() == null || grid.getAdapter().getCount() != n); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return grid;
    }

    /** The texts a list's rows show in view textId, sorted, with the row number cut off. */
    private static List<String> rows(AbsListView grid, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            // Strips a leading "N. " number, so "3. Delta" becomes "Delta"; rows without a number
            // are kept unchanged.
            out.add(((TextView) row.findViewById(textId)).getText().toString().replaceFirst("^\\d+\\. ", ""));
        }
        // The sort makes the checks independent of the order in which the loader returns rows.
        Collections.sort(out);
        return out;
    }

    private static void open(AbsListView grid, int textId, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            // The name is compared with the full row text and no number is cut off. It only
            // matches lists whose rows show the bare name, such as albums, artists, genres and
            // folders.
            if (((TextView) row.findViewById(textId)).getText().toString().equals(name)) {
                grid.performItemClick(row, i, grid.getItemIdAtPosition(i));
                return;
            }
        }
        // Reached only when no row matched, so a missing name fails the test right away instead of
        // leaving a later list empty.
        fail(name + " not listed");
    }

    private void search(int container, String text) {
        View page = main.getSupportFragmentManager().findFragmentById(container).getView();
        // The search button is pressed before the SearchView is used. A query set with submit
        // false filters as text changes, without any submit.
        page.findViewById(R.id.searchButton).performClick();
        ((SearchView) page.findViewById(R.id.searchView)).setQuery(text, false);
    }

    private static boolean adjustResumed() throws Exception {
        // The private static field resumed of the Adjust class is read through reflection, which
        // shows whether the activity passed its resume and pause on to the library.
        Field f = Adjust.class.getDeclaredField("resumed");
        f.setAccessible(true);
        return f.getBoolean(null);
    }

    @Test
    public void homeShowsTabsAdsAndRestoresLastTab() throws Exception {
        ActivityController<MainActivity> first = start();
        assertFalse(main.isFinishing());
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.topMenu);
        // The top menu bar is expected to hold exactly nine children.
        assertEquals(9, menu.getChildCount());
        assertTrue(main.findViewById(R.id.menuFolder).isShown());
        // Banner asked for an ad; every tab click passes the interstitial check, no ad was shown or closed.
        assertTrue(((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
        assertTrue(adjustResumed());

        click(R.id.menuArtist);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerMain) instanceof Artists);
        // No last_ads_time preference was written, so switching tabs did not record an
        // interstitial as shown.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("last_ads_time"));
        first.pause();
        // After pause the flag is false again, so pausing also reaches Adjust.
        assertFalse(adjustResumed());

        // A new MainActivity with no intent extras still opens on Artists, because the last tab
        // chosen survives in stored state, not in the old activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerMain) instanceof Artists);
    }

    @Test
    public void songsListsEveryTrackAndSearchesByTitle() throws Exception {
        start();
        // All five titles are listed: the four from Music.folder plus Solo.
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma", "Solo"), rows(list(R.id.containerMain, 5), R.id.title));
        search(R.id.containerMain, "ta");
        // "ta" matches titles that contain it anywhere: Beta and Delta match, while Alpha, Gamma
        // and Solo do not.
        assertEquals(Arrays.asList("Beta", "Delta"), rows(list(R.id.containerMain, 2), R.id.title));
    }

    @Test
    public void albumOpensItsSongs() throws Exception {
        start();
        click(R.id.menuAlbum);
        AbsListView albums = list(R.id.containerMain, 4);
        assertEquals(Arrays.asList("First", "Fourth", "Second", "Third"), rows(albums, R.id.albumId));
        open(albums, R.id.albumId, "First");
        Host.settle();
        // The album's songs appear in the media container placed over the tab, not in
        // containerMain.
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(list(R.id.fragmentConteinerMedia, 2), R.id.title));
    }

    @Test
    public void artistOpensItsSongs() throws Exception {
        start();
        click(R.id.menuArtist);
        AbsListView artists = list(R.id.containerMain, 3);
        assertEquals(Arrays.asList("Ann", "Bob", "Cat"), rows(artists, R.id.artistId));
        open(artists, R.id.artistId, "Bob");
        Host.settle();
        assertEquals(Arrays.asList("Delta", "Gamma"), rows(list(R.id.fragmentConteinerMedia, 2), R.id.title));
    }

    @Test
    public void genreWithOneSongOpensIt() throws Exception {
        start();
        click(R.id.menuGenre);
        AbsListView genres = list(R.id.containerMain, 3);
        assertEquals(Arrays.asList("Blues", "Jazz", "Rock"), rows(genres, R.id.title));
        open(genres, R.id.title, "Blues");
        Host.settle();
        // Solo is the only Blues song, so its genre opens a list of exactly one row.
        assertEquals(Arrays.asList("Solo"), rows(list(R.id.fragmentConteinerGenres, 1), R.id.title));
    }

    @Test
    public void folderOpensItsSongsAndSearchStaysInside() throws Exception {
        start();
        click(R.id.menuFolder);
        AbsListView folders = list(R.id.containerMain, 2);
        // The folders are listed by name: live, plus the music folder created in start().
        assertEquals(Arrays.asList("live", "music"), rows(folders, R.id.title));
        open(folders, R.id.title, "live");
        Host.settle();
        assertEquals(Arrays.asList("Delta", "Gamma"), rows(list(R.id.fragmentConteinerGenres, 2), R.id.title));
        search(R.id.fragmentConteinerGenres, "ta");
        // With the same query "ta" that found Beta and Delta in all songs, only Delta is left
        // here, because Beta is not in live.
        assertEquals(Arrays.asList("Delta"), rows(list(R.id.fragmentConteinerGenres, 1), R.id.title));
    }
}
