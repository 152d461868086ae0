/*
 * Covers playlist work at two levels: through the screens of the running app, and directly through
 * SqlRequest against a MediaStoreProvider. Shared static helpers also serve the other test
 * classes. await pumps the main looper until a condition holds. open builds whatever activity a
 * screen just started, and create and addToOnlyPlaylist drive the playlist screens and hand
 * results back to the caller. The UI tests create, fill, open, play, rename, reorder and delete
 * playlists. The direct tests check member order and the return values of SqlRequest for
 * duplicate, unknown and repeated input.
 */
package com.ixlefen.music_player01.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.music_player01.Host;
import com.ixlefen.music_player01.Music;
import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.AddToPlaylistActivity;
import com.ixlefen.music_player01.activity.CreatePlaylistActivity;
import com.ixlefen.music_player01.activity.ListTracksActivity;
import com.ixlefen.music_player01.activity.MainActivity;
import com.ixlefen.music_player01.activity.MenuActivity;
import com.ixlefen.music_player01.loader.SqlRequest;
import com.ixlefen.music_player01.settings.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Lets worker threads and loaders finish until the condition holds. */
    public static void await(Callable<Boolean> done) throws Exception {
        // Checks the condition, then sleeps 20 ms and settles the host, repeating until it holds
        // or ten seconds pass.
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            Host.settle();
        }
        // The final check runs the condition once more, so a timeout fails here instead of
        // returning quietly.
        assertTrue(done.call());
    }

    public static String text(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter instead of reading a child, so rows that are
        // not laid out yet still give their text.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Starts the activity the given one asked for, and hands its result back when it finishes. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // opened only once. The class-name check fails fast if the screen started something else.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The built activity only gets the intent; any result it sets must be passed back by the
        // caller, as create does.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Creates a playlist through CreatePlaylistActivity, started by from, which gets the result. */
    static void create(Activity from, String name) {
        // The intent is only peeked here, because open removes it next and receiveResult needs the
        // original request intent.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        CreatePlaylistActivity c = open(from, CreatePlaylistActivity.class);
        ((EditText) c.findViewById(R.id.titleEdit)).setText(name);
        c.findViewById(R.id.save).performClick();
        assertTrue(c.isFinishing());
        // Hands the save result back to the caller as onActivityResult would, so the caller's list
        // can pick up the new playlist.
        shadowOf(from).receiveResult(intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /**
     * Clicks the positive button of the most recently shown AlertDialog; it fails if no dialog was
     * shown.
     */
    public static void dialogOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void playlistIsCreatedFilledOpenedPlayedRenamedAndDeleted() throws Exception {
        final MainActivity main = Host.start(Music.folder(tmp.getRoot())).get();
        main.findViewById(R.id.menuFavorite).performClick();
        // Switching to the playlists tab replaces the fragment, so the grid is looked up again
        // after settling.
        Host.settle();
        final ListView lists = main.findViewById(R.id.grid);
        main.findViewById(R.id.addNew).performClick();
        create(main, "Road");
        await(() -> lists.getCount() == 1);
        // In playlist rows the name is shown in the view with id album.
        assertEquals("Road", text(lists, 0, R.id.album));

        // a song's menu adds it to the playlist
        main.findViewById(R.id.menuSongs).performClick();
        Host.settle();
        final ListView songs = main.findViewById(R.id.grid);
        await(() -> songs.getCount() == 4);
        // substring(3) drops a one-digit "N. " prefix, as in "2. Beta", leaving the bare title.
        String song = text(songs, 1, R.id.title).substring(3);
        songs.getAdapter().getView(1, null, songs).findViewById(R.id.menuButton).performClick();
        MenuActivity menu = open(main, MenuActivity.class);
        menu.findViewById(R.id.favoriteSec).performClick();
        // The favorite section of the menu starts AddToPlaylistActivity, which lists the existing
        // playlists as targets.
        final AddToPlaylistActivity add = open(menu, AddToPlaylistActivity.class);
        final ListView targets = add.findViewById(R.id.grid);
        await(() -> targets.getCount() == 1);
        // Row 0 is "Road", the only playlist; the view argument may be null, since only the
        // position and id reach the listener.
        targets.performItemClick(null, 0, 0);
        // Picking a target finishes the activity once the insert has been made.
        await(add::isFinishing);

        // open the playlist and play it
        main.findViewById(R.id.menuFavorite).performClick();
        Host.settle();
        final ListView lists2 = main.findViewById(R.id.grid);
        await(() -> lists2.getCount() == 1);
        lists2.performItemClick(null, 0, 0);
        Host.settle();
        // The opened playlist is placed in its own container, so its grid is found under that
        // container and not by the tab's id.
        final ListView members = main.findViewById(R.id.fragmentConteinerPlaylist).findViewById(R.id.grid);
        await(() -> members.getCount() == 1);
        assertEquals("1. " + song, text(members, 0, R.id.title));
        members.performItemClick(null, 0, 0);
        Host.settle();
        // Tapping a member plays it, and the engine's selected track is the added song.
        assertEquals(song, App.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedTrack().getName());
        // Going back closes the playlist view; lists2 still belongs to the playlists tab, which
        // the rename and delete steps below use.
        main.onBackPressed();
        Host.settle();

        // Each playlist row has its own edit and remove buttons; the rename dialog is the latest
        // AlertDialog.
        lists2.getAdapter().getView(0, null, lists2).findViewById(R.id.edit).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.titleEdit)).setText("Trip");
        dialogOk();
        await(() -> text(lists2, 0, R.id.album).equals("Trip"));

        lists2.getAdapter().getView(0, null, lists2).findViewById(R.id.remove).performClick();
        dialogOk();
        await(() -> lists2.getCount() == 0);
    }

    /** Adds to the only playlist from an AddToPlaylistActivity started by from. */
    static void addToOnlyPlaylist(Activity from, String newName) throws Exception {
        final AddToPlaylistActivity add = open(from, AddToPlaylistActivity.class);
        final ListView targets = add.findViewById(R.id.grid);
        // With a name, a new playlist is created from inside AddToPlaylistActivity first. With
        // null, the single existing playlist is used.
        if (newName != null) {
            add.findViewById(R.id.newButton).performClick();
            create(add, newName);
        }
        // Continues only once exactly one target is listed, which also covers the reload after a
        // create.
        await(() -> targets.getCount() == 1);
        targets.performItemClick(null, 0, 0);
        await(add::isFinishing);
    }

    @Test
    public void tracksAreAddedFromPlayerAndQueueAndRemovedFromThePlaylist() throws Exception {
        final MainActivity main = Host.start(Music.folder(tmp.getRoot())).get();
        final ListView songs = main.findViewById(R.id.grid);
        await(() -> songs.getCount() == 4);
        // Tapping the first song starts playback, so the player bar's buttons act on that track.
        songs.performItemClick(null, 0, 0);
        Host.settle();
        String first = App.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedTrack().getName();
        // The player's favorite button starts AddToPlaylistActivity for the track now playing.
        main.findViewById(R.id.favorite).performClick();
        addToOnlyPlaylist(main, "Mix");

        main.findViewById(R.id.listTracks).performClick();
        ListTracksActivity queue = open(main, ListTracksActivity.class);
        ListView rows = queue.findViewById(R.id.list);
        View row = rows.getAdapter().getView(1, null, rows);
        // The row's edit button comes before favorite is clicked on the same row view.
        row.findViewById(R.id.editButton).performClick();
        row.findViewById(R.id.favorite).performClick();
        addToOnlyPlaylist(queue, null);

        // the first one added is the newest in the library, yet stays first in the playlist
        ContentValues later = new ContentValues();
        // Sets the first track's DATE_ADDED above that of the others, making it the newest in the
        // library. Ordering by date would then move it.
        later.put(MediaStore.Audio.Media.DATE_ADDED, 4000000000L);
        main.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, later,
                MediaStore.Audio.Media.TITLE + "=?", new String[]{first});
        main.findViewById(R.id.menuFavorite).performClick();
        Host.settle();
        final ListView lists = main.findViewById(R.id.grid);
        await(() -> lists.getCount() == 1);
        lists.performItemClick(null, 0, 0);
        Host.settle();
        final ListView members = main.findViewById(R.id.fragmentConteinerPlaylist).findViewById(R.id.grid);
        await(() -> members.getCount() == 2);
        // The first track added still heads the list, so members follow play order and not the
        // date they were added to the library.
        assertEquals("1. " + first, text(members, 0, R.id.title));
        String second = text(members, 1, R.id.title).substring(3);
        members.getAdapter().getView(0, null, members).findViewById(R.id.menuButton).performClick();
        final MenuActivity menu = open(main, MenuActivity.class);
        // Removing from this menu finishes the menu and reloads the member list, leaving only the
        // second track.
        menu.findViewById(R.id.removeFavoriteSec).performClick();
        await(menu::isFinishing);
        await(() -> members.getCount() == 1);
        assertEquals("1. " + second, text(members, 0, R.id.title));

        // going back ends the playlist's loader with its view
        int loader = ((SongsByPlaylist) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentConteinerPlaylist)).mLoaderId;
        // The loader id is read before going back, because the fragment that holds it goes away
        // with the back press.
        main.onBackPressed();
        Host.settle();
        assertNull(main.getSupportLoaderManager().getLoader(loader));
    }

    @Test
    public void tracksKeepTheOrderTheyWereAddedIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The provider is registered for the "media" authority, so MediaStore queries from this
        // context reach it without a running app.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.scan(ctx, Music.folder(tmp.getRoot()));
        assertTrue(SqlRequest.createPlaylist(ctx, "Road"));
        long id = SqlRequest.getPlaylist(ctx.getContentResolver(), "Road");
        Cursor byId = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, MediaStore.Audio.Media._ID);
        // The query is sorted by _ID, so the last row is the track with the highest id and the
        // first row is the one with the lowest.
        byId.moveToLast();
        String newest = byId.getString(0);
        byId.moveToFirst();
        // The newest track is added first, the reverse of _ID order, so the check below can only
        // pass if play order follows insertion.
        SqlRequest.addToPlaylist(ctx, newest, id);
        SqlRequest.addToPlaylist(ctx, byId.getString(0), id);
        Cursor members = ctx.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        members.moveToFirst();
        // The first member by PLAY_ORDER is the one added first, not the one with the lowest id.
        assertEquals(newest, members.getString(0));
    }

    @Test
    public void aTrackIsAddedOnceAndCreatingAnExistingNameEmptiesThatPlaylist() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.scan(ctx, Music.folder(tmp.getRoot()));
        // An empty name is refused and gives false.
        assertFalse(SqlRequest.createPlaylist(ctx, ""));
        assertTrue(SqlRequest.createPlaylist(ctx, "Road"));
        long id = SqlRequest.getPlaylist(ctx.getContentResolver(), "Road");
        assertEquals(R.string.msg_insert_into_playlist, SqlRequest.addToPlaylist(ctx, "Alpha", id));
        // A second add of the same title returns the already-exist message instead of inserting a
        // duplicate.
        assertEquals(R.string.msg_cannot_insert_into_playlist_already_exist, SqlRequest.addToPlaylist(ctx, "Alpha", id));
        // Omega is not in the library, so there is no track to insert and the cannot-insert
        // message comes back.
        assertEquals(R.string.msg_cannot_insert_into_playlist, SqlRequest.addToPlaylist(ctx, "Omega", id));
        // Creating a name that already exists still returns true. The checks below show it empties
        // the old playlist instead of adding a second one.
        assertTrue(SqlRequest.createPlaylist(ctx, "Road"));
        Cursor members = ctx.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                null, null, null, null);
        // The same id is queried as before, so the playlist kept its id and lost its members.
        assertEquals(0, members.getCount());
        assertEquals(1, ctx.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null,
                null, null).getCount());
    }
}
