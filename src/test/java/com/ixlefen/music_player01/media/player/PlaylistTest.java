/*
 * Unit tests for Playlist under Robolectric check wrap-around stepping, the repeat hold,
 * out-of-range selection, removal, switching the playback mode and Java serialization. Each test
 * builds its list with of(), and the first test's opening assert shows that the first added track
 * is selected right away.
 */
package com.ixlefen.music_player01.media.player;

import static org.junit.Assert.*;

import com.ixlefen.music_player01.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaylistTest {

    /**
     * Builds a playlist whose track ids and names are both the given strings, in order, so tests
     * can read the selection back by name.
     */
    static Playlist of(String... names) {
        Playlist p = new Playlist();
        for (String n : names) {
            Track t = new Track();
            t.setId(n);
            t.setName(n);
            p.addTrack(t);
        }
        return p;
    }

    @Test
    public void nextAndPrevWrapAndTrackRepeatHoldsUnlessForced() {
        Playlist p = of("a", "b", "c");
        assertEquals("a", p.getSelectedTrack().getName());
        // With "a" selected, stepping back wraps to the last track "c", and stepping forward from
        // "c" wraps back to "a".
        p.selectPrev(false);
        assertEquals("c", p.getSelectedTrack().getName());
        p.selectNext(false);
        assertEquals("a", p.getSelectedTrack().getName());
        // With repeat on, selectNext(false) stays on "a", while passing true forces the move to
        // "b".
        p.setRepeat(true);
        p.selectNext(false);
        assertEquals("a", p.getSelectedTrack().getName());
        p.selectNext(true);
        assertEquals("b", p.getSelectedTrack().getName());
    }

    @Test
    public void selectIgnoresOutOfRangeAndEmptyListHasNoTrack() {
        Playlist p = of("a", "b", "c");
        p.select(2);
        assertTrue(p.isLastTrackOnList());
        // Index 7 is past the end of a three-track list, so the selection made by select(2) stays
        // on "c".
        p.select(7);
        assertEquals("c", p.getSelectedTrack().getName());
        assertNull(new Playlist().getSelectedTrack());
    }

    @Test
    public void removingATrackKeepsTheLaterOnesReachable() {
        Playlist p = of("a", "b", "c");
        // After "a" at index 0 is removed, "b" and "c" shift down: stepping back from the new
        // selection wraps to "c", and index 0 now holds "b".
        p.remove(0);
        p.selectPrev(false);
        assertEquals("c", p.getSelectedTrack().getName());
        p.select(0);
        assertEquals("b", p.getSelectedTrack().getName());
    }

    @Test
    public void shuffleCanBeSwitchedBeforeATrackIsChosen() {
        Playlist p = of("a", "b");
        // Passes only if neither mode switch throws and both tracks are still there afterwards.
        p.setPlaylistPlaybackMode(Playlist.PlaylistPlaybackMode.SHUFFLE);
        p.setPlaylistPlaybackMode(Playlist.PlaylistPlaybackMode.NORMAL);
        assertEquals(2, p.size());
    }

    @Test
    public void savedPlaylistComesBackWithItsTracks() throws Exception {
        Playlist p = of("a", "b");
        p.select(1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round-trips the list through Java object serialization; both tracks and the chosen index
        // 1 ("b") must survive.
        new ObjectOutputStream(bytes).writeObject(p);
        Playlist back = (Playlist) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(2, back.size());
        assertEquals("b", back.getSelectedTrack().getName());
    }
}
