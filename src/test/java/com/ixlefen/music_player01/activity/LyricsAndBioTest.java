package com.ixlefen.music_player01.activity;

import static com.ixlefen.music_player01.fragments.PlaylistsTest.await;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.open;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.music_player01.Host;
import com.ixlefen.music_player01.Music;
import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.media.lastfm.WebLookupTest;
import com.ixlefen.music_player01.settings.Settings;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LyricsAndBioTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public WebLookupTest.Web web = new WebLookupTest.Web();

    /** The row of the list whose title ends with the given one. */
    public static int row(ListView list, String title) {
        int i = 0;
        while (!text(list, i, R.id.title).endsWith(title)) i++;
        return i;
    }

    /** Taps the song of the given title in the Songs list. */
    public static void tap(MainActivity main, String title) throws Exception {
        final ListView songs = main.findViewById(R.id.grid);
        await(() -> songs.getCount() == 4);
        songs.performItemClick(null, row(songs, title), 0);
        Host.settle();
    }

    private static void toast(Activity a, int msg) throws Exception {
        await(() -> a.getString(msg).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lyricsFromPlayerMenuAndQueueShowShareAndSave() throws Exception {
        final MainActivity main = Host.start(Music.folder(tmp.getRoot())).get();
        tap(main, "Alpha");
        Settings.currentLyricsFolder = new File(tmp.getRoot(), "Lyrics").getPath();
        main.findViewById(R.id.lyrics).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        DialogActivity dialog = open(main, DialogActivity.class);
        assertEquals("Hello\nworld", ((TextView) dialog.findViewById(R.id.descApp)).getText().toString());
        dialog.findViewById(R.id.share).performClick();
        Intent send = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello\nworld", send.getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.save).performClick();
        File saved = new File(Settings.currentLyricsFolder, "Ann_Alpha.txt");
        await(() -> saved.exists() && FileUtils.readFileToString(saved, "UTF-16").equals("Hello\nworld"));

        ListView songs = main.findViewById(R.id.grid);
        final MenuActivity menu = TrackMenuTest.menu(main, songs, row(songs, "Alpha"));
        menu.findViewById(R.id.lyricsSec).performClick();
        await(menu::isFinishing);
        assertEquals("Hello\nworld", shadowOf(menu).getNextStartedActivity().getStringExtra(DialogActivity.EXTRA_TEXT));

        main.findViewById(R.id.listTracks).performClick();
        ListTracksActivity queue = open(main, ListTracksActivity.class);
        ListView rows = queue.findViewById(R.id.list);
        View gamma = rows.getAdapter().getView(row(rows, "Gamma"), null, rows);
        gamma.findViewById(R.id.editButton).performClick();
        gamma.findViewById(R.id.lyrics).performClick();
        toast(queue, R.string.msg_lyrics_not_found);
    }

    @Test
    public void bioFromThePlayerOpensItsReadMorePageAndAMissSaysNothingFound() throws Exception {
        final MainActivity main = Host.start(Music.folder(tmp.getRoot())).get();
        tap(main, "Alpha");
        main.findViewById(R.id.bio).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        BioActivity bio = open(main, BioActivity.class);
        assertEquals("Ann sings.", ((TextView) bio.findViewById(R.id.descApp)).getText().toString().trim());
        bio.findViewById(R.id.linkButton).performClick();
        LastFmActivity page = open(bio, LastFmActivity.class);
        assertEquals("http://www.last.fm/music/Ann", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        tap(main, "Gamma");
        main.findViewById(R.id.bio).performClick();
        toast(main, R.string.msg_nothing_found);
    }
}
