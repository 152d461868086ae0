package com.ixlefen.music_player01.fragments;

import static com.ixlefen.music_player01.fragments.PlaylistsTest.await;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.dialogOk;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.open;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixlefen.music_player01.Host;
import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.LyricsActivity;
import com.ixlefen.music_player01.activity.MainActivity;
import com.ixlefen.music_player01.settings.Settings;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LyricsDownloadedTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedLyricsAreListedSearchedOpenedAndDeleted() throws Exception {
        MainActivity main = Host.start(null).get();
        Settings.currentLyricsFolder = tmp.getRoot().getPath();
        File alpha = new File(tmp.getRoot(), "Ann_Alpha.txt");
        FileUtils.write(alpha, "Hello\nworld", "UTF-16");
        FileUtils.write(new File(tmp.getRoot(), "Bob_Gamma.txt"), "x", "UTF-16");
        main.findViewById(R.id.menuLyrics).performClick();
        Host.settle();
        final ListView list = main.findViewById(R.id.grid);
        assertEquals(2, list.getCount());

        ((SearchView) main.findViewById(R.id.searchView)).setQuery("ALP", false);
        await(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        LyricsActivity lyrics = open(main, LyricsActivity.class);
        assertEquals("Alpha", ((TextView) lyrics.findViewById(R.id.title)).getText().toString());
        assertEquals("Hello\nworld\n", ((TextView) lyrics.findViewById(R.id.descApp)).getText().toString());

        list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
        dialogOk();
        await(() -> list.getCount() == 0);
        assertFalse(alpha.exists());
    }
}
