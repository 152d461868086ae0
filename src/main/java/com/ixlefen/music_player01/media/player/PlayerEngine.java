package com.ixlefen.music_player01.media.player;

/**
 * Playback controls shared by the service's concrete engine and the application's proxy that
 * forwards to it. Times are in milliseconds, volume runs from 0 to 100.
 */
public interface PlayerEngine {

    Playlist getPlaylist();

    boolean isPlaying();

    /**
     * @param isButton true when the user asked for it, so a repeated track is left as well
     */
    void next(boolean isButton);

    void prev(boolean isButton);

    void openPlaylist(Playlist aPlaylist);

    void openPlaylistAndPlay(Playlist aPlaylist);

    void pause();

    void play();

    void stop();

    void prevList();

    void forward(int aTime);

    void rewind(int aTime);

    void seekTo(int aPosition);

    void setListener(PlayerEngineListener aListener);

    void setPlaybackMode(Playlist.PlaylistPlaybackMode aMode);

    Playlist.PlaylistPlaybackMode getPlaybackMode();

    void setVolume(int aVolume);

    /**
     * Selects the track at aIndex and plays it; false when there is no playlist.
     */
    boolean skipTo(int aIndex);

    /**
     * Selects the track at aIndex without starting it; false when there is no playlist.
     */
    boolean skipToAndNotPlay(int aIndex);
}
