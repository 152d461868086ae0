package com.ixlefen.music_player01.loader;

import static com.ixlefen.music_player01.activity.LyricsAndBioTest.row;
import static com.ixlefen.music_player01.activity.LyricsAndBioTest.tap;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.await;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixlefen.music_player01.Host;
import com.ixlefen.music_player01.Music;
import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.MainActivity;
import com.ixlefen.music_player01.media.lastfm.WebLookupTest;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SetupServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public WebLookupTest.Web web = new WebLookupTest.Web();

    private static boolean shows(MainActivity main, int id) {
        ImageView v = main.findViewById(id);
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
    }

    @Test
    public void artistImageIsFetchedCachedAndShownInRowsAndPlayerAndAMissShowsNone() throws Exception {
        final MainActivity main = Host.start(Music.folder(tmp.getRoot())).get();
        final ListView songs = main.findViewById(R.id.grid);
        await(() -> songs.getCount() == 4);
        final ImageView ann = songs.getChildAt(row(songs, "Alpha")).findViewById(R.id.image);
        await(() -> ann.getDrawable() != null);
        assertNull(((ImageView) songs.getChildAt(row(songs, "Gamma")).findViewById(R.id.image)).getDrawable());

        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_panel);
        panel.expandPane();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        panel.computeScroll();
        tap(main, "Alpha");
        assertTrue(shows(main, R.id.imageBar));
        await(() -> shows(main, R.id.image));
        tap(main, "Gamma");
        assertFalse(shows(main, R.id.imageBar));
        await(() -> main.findViewById(R.id.loaderBar).getVisibility() != android.view.View.VISIBLE);
        assertFalse(shows(main, R.id.image));
    }
}
