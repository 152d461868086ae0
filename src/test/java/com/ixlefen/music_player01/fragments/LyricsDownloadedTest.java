package com.ixlefen.music_player01.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.LyricsActivity;
import com.ixlefen.music_player01.settings.Settings;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LyricsDownloadedTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedLyricsAreListedSearchedOpenedAndDeleted() throws Exception {
        Settings.currentLyricsFolder = tmp.getRoot().getPath();
        File silver = new File(tmp.getRoot(), "Nirvana_Silver.txt");
        FileUtils.write(silver, "Grandma take me home", "UTF-16");
        FileUtils.write(new File(tmp.getRoot(), "Foo Fighters_Best of You.txt"), "x", "UTF-16");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        LyricsDownloaded f = new LyricsDownloaded();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ListView list = f.getView().findViewById(R.id.grid);
        assertEquals(2, list.getCount());

        f.onQueryTextChange("SILV");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());

        list.performItemClick(null, 0, 0);
        LyricsActivity open = Robolectric.buildActivity(LyricsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Silver", ((TextView) open.findViewById(R.id.title)).getText().toString());
        assertEquals("Grandma take me home\n", ((TextView) open.findViewById(R.id.descApp)).getText().toString());

        list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(silver.exists());
        assertEquals(0, list.getCount());
    }
}
