/*
 * Drives the per-track menu end to end on a running app whose library comes from Music.folder. The
 * menu helper opens a row's MenuActivity, and each section of the test reopens it for the next
 * action: details, share, edit and delete. Every step then checks the effect on the song list or
 * on the file. The last test builds DetailsActivity alone on an empty file, to check that it
 * closes and shows an error toast.
 */
package com.ixlefen.music_player01.activity;

import static com.ixlefen.music_player01.fragments.PlaylistsTest.await;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.dialogOk;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.open;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.music_player01.Host;
import com.ixlefen.music_player01.Music;
import com.ixlefen.music_player01.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Clicks the menu button on the row view the adapter builds for the given position. It then
     * builds the MenuActivity that the click asked MainActivity to start. Each call uses up one
     * started intent, so every action needs a fresh call.
     */
    static MenuActivity menu(MainActivity main, ListView songs, int row) {
        songs.getAdapter().getView(row, null, songs).findViewById(R.id.menuButton).performClick();
        return open(main, MenuActivity.class);
    }

    /**
     * Reads the text of a TextView in any activity; the cast fails if id names some other kind of
     * view.
     */
    static String shown(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void menuShowsDetailsSharesEditsAndDeletesTheTrack() throws Exception {
        MainActivity main = Host.start(Music.folder(tmp.getRoot())).get();
        final ListView songs = main.findViewById(R.id.grid);
        // The loader fills the list on a worker thread, so the test waits until all four songs
        // from Music.folder are shown.
        await(() -> songs.getCount() == 4);

        MenuActivity menu = menu(main, songs, 0);
        // The path is read from the menu's intent before any action, so the share and delete
        // checks can compare against the same file on disk.
        File file = new File(menu.getIntent().getStringExtra(MenuActivity.TRACK_PATH));
        menu.findViewById(R.id.detailsSec).performClick();
        DetailsActivity details = open(menu, DetailsActivity.class);
        assertEquals(menu.getIntent().getStringExtra(MenuActivity.ARTIST_NAME), shown(details, R.id.artist));
        // The size is shown in kilobytes with one decimal, such as "12.3 KB"; the actual text is
        // passed as the failure message.
        assertTrue(shown(details, R.id.fileSize), shown(details, R.id.fileSize).matches("\\d+\\.\\d KB"));
        assertTrue(shown(details, R.id.quality), shown(details, R.id.quality).startsWith("128 kbps, 8000 Hz"));

        menu = menu(main, songs, 0);
        menu.findViewById(R.id.shareSec).performClick();
        // The activity started here is a chooser whose EXTRA_INTENT holds the real ACTION_SEND
        // intent. The stream Uri of that intent must point at the track's own file.
        Intent send = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(file, new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));

        // OK on an unchanged edit saves nothing and crashes nothing
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A failure in a worker thread would not reach JUnit, so every uncaught exception is
        // recorded here and checked once both edits have run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        menu = menu(main, songs, 0);
        menu.findViewById(R.id.editSec).performClick();
        // The edit dialog opens with the track's current tags, so this OK click submits them
        // unchanged.
        dialogOk();

        menu = menu(main, songs, 0);
        menu.findViewById(R.id.editSec).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.titleEdit)).setText("Omega");
        ((EditText) d.findViewById(R.id.artistEdit)).setText("Cy");
        ((EditText) d.findViewById(R.id.albumEdit)).setText("Last");
        dialogOk();
        // The title row gets a "1. " prefix. The view with id album shows the artist and the view
        // with id desc shows the album, so those are the views checked for the new values.
        await(() -> text(songs, 0, R.id.title).equals("1. Omega") && text(songs, 0, R.id.album).equals("Cy")
                && text(songs, 0, R.id.desc).equals("Last"));
        // The earlier handler goes back before the assertion, so a recorded crash is reported only
        // after the global state is restored.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(crash.get());

        menu = menu(main, songs, 0);
        menu.findViewById(R.id.deleteSec).performClick();
        dialogOk();
        // The delete must both drop the row and remove the file itself.
        await(() -> songs.getCount() == 3 && !file.exists());
    }

    @Test
    public void detailsOfAFileThatCannotBeReadCloseWithAMessage() throws Exception {
        // The file is created empty, so it has no audio data for the details screen to read.
        Intent intent = new Intent().putExtra(DetailsActivity.TRACK_PATH, tmp.newFile("broken.mp3").getPath());
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertTrue(details.isFinishing());
        assertEquals(details.getString(R.string.msg_cannot_read_audio_file), ShadowToast.getTextOfLatestToast());
    }
}
