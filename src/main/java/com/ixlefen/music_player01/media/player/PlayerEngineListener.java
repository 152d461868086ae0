/*
 * Callbacks through which the player engine reports playback events; onTrackStart's boolean lets
 * the receiver allow or refuse a start, and progress arrives in whole seconds.
 */
package com.ixlefen.music_player01.media.player;

import com.ixlefen.music_player01.model.Track;

public interface PlayerEngineListener {

    public void onTrackStop();

    public void onTrackPause();

    public void onTrackBuffering(int aPercent);

    public boolean onTrackStart();

    public void onTrackChanged(Track track);

    public void onTrackStreamError();

    public void onTrackProgress(int aSecondsProgressed);

}
