package com.ixlefen.music_player01.media.lastfm;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;

import standin.WebServices;

@RunWith(RobolectricTestRunner.class)
public class WebLookupTest {
    @Rule public Web web = new Web();

    /** Data for the web stand-in that Host.start serves, as -Dweb does: lyrics of Ann's Alpha, Ann's bio and image. */
    public static class Web extends TemporaryFolder {
        @Override protected void before() throws Throwable {
            super.before();
            FileUtils.write(new File(getRoot(), "lyrics/Ann/Alpha.txt"), "Hello\nworld", "UTF-8");
            FileUtils.write(new File(getRoot(), "artists/ann.properties"), "name=Ann\nurl=http://www.last.fm/music/Ann\n"
                    + "bio=Ann sings.\nimage.extralarge=ann.png\nimage.mega=ann.png\n", "UTF-8");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            FileUtils.writeByteArrayToFile(new File(getRoot(), "images/ann.png"), png.toByteArray());
            System.setProperty("web", getRoot().getPath());
        }

        @Override protected void after() {
            System.clearProperty("web");
            super.after();
        }
    }

    @Test
    public void lyricsLookupDropsBracketsAndFeaturedArtists() throws Exception {
        WebServices.start(web.getRoot());
        assertEquals("Hello\nworld", SongLyrics.getSongLyrics("Ann feat. Bob", "Alpha (Live)"));
    }
}
