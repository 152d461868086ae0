package com.ixlefen.music_player01.media.lastfm;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import standin.WebServices;

@RunWith(RobolectricTestRunner.class)
public class WebLookupTest {

    /** Writes one track's lyrics and one artist into a data folder and serves it; returns the base address. */
    public static String serve() throws Exception {
        File dir = Files.createTempDirectory("web").toFile();
        FileUtils.write(new File(dir, "lyrics/Foo Fighters/Best of You.txt"), "I've got another\nconfession", "UTF-8");
        FileUtils.write(new File(dir, "artists/ff.properties"), "name=Foo Fighters\nurl=http://www.last.fm/music/Foo+Fighters\n"
                + "bio=A rock band.\nimage.extralarge=ff.png\nimage.mega=ff-big.png\n", "UTF-8");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        FileUtils.writeByteArrayToFile(new File(dir, "images/ff.png"), png.toByteArray());
        return WebServices.start(dir);
    }

    @Test
    public void lyricsOfAKnownTrackAndNoneForAnUnknownOne() throws Exception {
        serve();
        assertEquals("I've got another\nconfession", SongLyrics.getSongLyrics("Foo Fighters", "Best of You (Live)"));
        assertNull(SongLyrics.getSongLyrics("Foo Fighters", "No Such Song"));
    }

    @Test
    public void imagesAndBiographyOfAKnownArtistAndNoneForAnUnknownOne() throws Exception {
        String base = serve();
        String image = LastFMApi.getSmallCoverUrlArtist("Foo Fighters");
        assertEquals(base + "images/ff.png", image);
        assertNotNull(BitmapFactory.decodeStream(new URL(image).openStream()));
        assertEquals(base + "images/ff-big.png", LastFMApi.getBigCoverUrlArtist("foo fighters"));
        assertTrue(LastFMApi.getArtistBio("Foo Fighters")
                .startsWith("A rock band. <a href=\"http://www.last.fm/music/Foo+Fighters\">Read more"));
        assertNull(LastFMApi.getSmallCoverUrlArtist("Nobody"));
        assertNull(LastFMApi.getBigCoverUrlArtist("Nobody"));
        assertNull(LastFMApi.getArtistBio("Nobody"));
    }
}
