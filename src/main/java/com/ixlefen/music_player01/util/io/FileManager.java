package com.ixlefen.music_player01.util.io;

import android.os.Environment;

import java.io.File;

/**
 * Default places for the application's files on external storage.
 */
public class FileManager {

    /**
     * Absolute path of the default lyrics folder, used until the user chooses another one.
     */
    public static String lyricsFolder = new File(Environment.getExternalStorageDirectory(), "Lyrics")
            .getAbsolutePath();
}
