package com.ixlefen.music_player01.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.media.lastfm.LastFMApi;
import com.ixlefen.music_player01.media.lastfm.SongLyrics;
import com.ixlefen.music_player01.media.lastfm.WebLookupTest;
import com.ixlefen.music_player01.settings.Settings;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LyricsAndBioTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dialogShowsLookedUpLyricsAndSavesThemIntoANewFolder() throws Exception {
        WebLookupTest.serve();
        String lyrics = SongLyrics.getSongLyrics("Foo Fighters", "Best of You");
        Settings.currentLyricsFolder = new File(tmp.getRoot(), "Lyrics").getPath();
        DialogActivity a = Robolectric.buildActivity(DialogActivity.class, new Intent()
                .putExtra(DialogActivity.EXTRA_TEXT, lyrics).putExtra(DialogActivity.EXTRA_TRACK_NAME, "Best of You")
                .putExtra(DialogActivity.EXTRA_ARTIST_NAME, "Foo Fighters")).setup().get();
        assertEquals(lyrics, ((TextView) a.findViewById(R.id.descApp)).getText().toString());
        a.findViewById(R.id.save).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        File saved = new File(Settings.currentLyricsFolder, "Foo Fighters_Best of You.txt");
        assertEquals(lyrics, FileUtils.readFileToString(saved, "UTF-16"));

        DialogActivity miss = Robolectric.buildActivity(DialogActivity.class, new Intent()
                .putExtra(DialogActivity.EXTRA_TEXT, SongLyrics.getSongLyrics("Foo Fighters", "Nope"))).setup().get();
        assertTrue(miss.isFinishing());
        assertEquals(miss.getString(R.string.msg_nothing_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bioShowsTheBiographyAndReadMoreOpensTheArtistPage() throws Exception {
        WebLookupTest.serve();
        BioActivity a = Robolectric.buildActivity(BioActivity.class, new Intent()
                .putExtra(BioActivity.EXTRA_TEXT, LastFMApi.getArtistBio("Foo Fighters"))
                .putExtra(BioActivity.EXTRA_TRACK_NAME, "Foo Fighters")).setup().get();
        assertEquals("A rock band.", ((TextView) a.findViewById(R.id.descApp)).getText().toString().trim());
        a.findViewById(R.id.linkButton).performClick();
        LastFmActivity page = Robolectric.buildActivity(LastFmActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("http://www.last.fm/music/Foo+Fighters",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        BioActivity miss = Robolectric.buildActivity(BioActivity.class, new Intent()
                .putExtra(BioActivity.EXTRA_TEXT, LastFMApi.getArtistBio("Nobody"))).setup().get();
        assertTrue(miss.isFinishing());
    }
}
