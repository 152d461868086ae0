package com.ixlefen.music_player01.model;

import java.io.Serializable;

/**
 * One audio row of the media store. Ids are the store's ids as text, path is the file the player
 * opens and duration is in whole seconds. Serializable because the saved playlist holds Tracks.
 */
public class Track implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String artistName;
    private String albumName;
    private String albumId;
    private String artistId;
    private String path;
    private int duration;
    /**
     * Last.fm image URL of the artist, set when the cover is fetched remotely.
     */
    private String artistImage;
    /**
     * True while the track's row menu is open in ListTracksAdapter.
     */
    private boolean blocked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setArtistImage(String artistImage) {
        this.artistImage = artistImage;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
