package com.ixlefen.music_player01.model;

import java.io.File;

/**
 * One saved lyrics file named "artist_title.txt". The first "_" separates artist and track name,
 * since underscores inside either part are turned into spaces when the file is written.
 */
public class Lyrics {
    private final File file;
    private final String artistName;
    private final String trackName;

    public Lyrics(File file) {
        this.file = file;
        String name = file.getName();
        if (name.endsWith(".txt")) {
            name = name.substring(0, name.length() - 4);
        }
        int sep = name.indexOf('_');
        // A name without "_" is taken as the track name alone.
        if (sep >= 0) {
            artistName = name.substring(0, sep);
            trackName = name.substring(sep + 1);
        } else {
            artistName = "";
            trackName = name;
        }
    }

    public File getFile() {
        return file;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }
}
