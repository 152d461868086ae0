package com.ixlefen.music_player01.loader;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.ixlefen.music_player01.media.lastfm.WebLookupTest;
import com.ixlefen.music_player01.util.cache.CachUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SetupServiceTest {

    @Test
    public void cachesTheArtistImageOfAKnownArtistAndNothingForAnUnknownOne() throws Exception {
        WebLookupTest.serve();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (String artist : new String[] {"Foo Fighters", "Nobody"}) {
            ContentValues track = new ContentValues();
            track.put(MediaStore.Audio.Media.DATA, "/music/" + artist + ".mp3");
            track.put(MediaStore.Audio.Media.ARTIST, artist);
            track.put(MediaStore.Audio.Media.ALBUM, artist + " album");
            track.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
        }
        Robolectric.buildIntentService(SetupService.class).create().get().onHandleIntent(new Intent());
        File cover = new File(CachUtil.getDirectory(), CachUtil.convertUrlToFileName("Foo Fighters_1"));
        assertNotNull(BitmapFactory.decodeFile(cover.getPath()));
        assertFalse(new File(CachUtil.getDirectory(), CachUtil.convertUrlToFileName("Nobody_2")).exists());
    }
}
