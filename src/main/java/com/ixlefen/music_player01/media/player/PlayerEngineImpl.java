/*
 * Plays the tracks of a Playlist through one MediaPlayer subclass at a time, rebuilt whenever the
 * selected track changes. play builds the player, which prepares asynchronously; a play call made
 * during preparation sets a flag, so onPrepared calls play again to start it. Starting also
 * attaches a fresh Equalizer to the audio session and schedules a once-a-second progress callback
 * on a Handler. The current player and equalizer are shared with the App singleton, and state
 * changes are reported to the PlayerEngineListener, which must be set before play is called.
 */
package com.ixlefen.music_player01.media.player;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.util.Log;

import com.ixlefen.music_player01.model.Track;
import com.ixlefen.music_player01.settings.App;
import com.ixlefen.music_player01.settings.Settings;

import java.io.IOException;

public class PlayerEngineImpl implements PlayerEngine {

    /**
     * Together with FAIL_TIME_FRAME in milliseconds, this lets two errors of code -1 within one
     * second pass and stops playback on the third.
     */
    private static final int ACCEPTABLE_FAIL_NUMBER = 2;
    private static final long FAIL_TIME_FRAME = 1000;
    private Playlist mPlaylist = null;
    private InternalMediaPlayer mCurrentMediaPlayer;
    private PlayerEngineListener mPlayerEngineListener;
    /**
     * Reports the position in whole seconds, for example 65400 ms gives 65, and reposts itself
     * every second only while a listener is set, so clearing the listener ends the loop.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mPlayerEngineListener != null) {
                if (mCurrentMediaPlayer != null) {
                    mPlayerEngineListener.onTrackProgress(mCurrentMediaPlayer.getCurrentPosition() / 1000);
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    };
    private long mLastFailTime = 0;
    private long mTimesFailed = 0;
    /**
     * Created with the engine, so the progress task runs on the constructing thread, which needs a
     * Looper.
     */
    private Handler mHandler = new Handler();

    @Override
    public void next(boolean isButton) {
        if (mPlaylist != null) {
            // Only moves the selection; play then sees that the selected track differs from the
            // current player's entry and rebuilds the player.
            mPlaylist.selectNext(isButton);
            play();
        }
    }

    @Override
    public void openPlaylist(Playlist aPlaylist) {
        // An empty playlist is stored as null, so next, prev and skipTo do nothing; the current
        // player is not touched.
        if (!aPlaylist.isEmpty()) {
            mPlaylist = aPlaylist;
        } else {
            mPlaylist = null;
        }
    }

    @Override
    public void pause() {
        if (mCurrentMediaPlayer != null) {
            // During preparation there is nothing to pause yet, so only the pending auto-start is
            // cancelled.
            if (mCurrentMediaPlayer.preparing) {
                mCurrentMediaPlayer.playAfterPrepare = false;
            } else if (mCurrentMediaPlayer.isPlaying()) {
                mCurrentMediaPlayer.pause();
                if (mPlayerEngineListener != null) {
                    mPlayerEngineListener.onTrackPause();
                }
            }
        }
    }

    @Override
    public void play() {
        // The listener can refuse the start by returning false; it is called without a null check,
        // so setListener must come first.
        if (mPlayerEngineListener.onTrackStart()) {

            final InternalMediaPlayer player;
            if (mPlaylist != null) {
                if (mCurrentMediaPlayer == null) {
                    mCurrentMediaPlayer = build(mPlaylist.getSelectedTrack());
                }

                if (mCurrentMediaPlayer != null) {
                    // Entries are compared by reference, so only a player built for the exact
                    // selected Track object is reused; otherwise the old player and its equalizer
                    // are released first.
                    if (mCurrentMediaPlayer.playlistEntry != mPlaylist.getSelectedTrack()) {
                        cleanUp();
                        mCurrentMediaPlayer = build(mPlaylist.getSelectedTrack());
                    }
                }

                // build returns null for an empty path or a failed data source, and then nothing
                // is played.
                if (mCurrentMediaPlayer == null) {
                    return;
                }
                player = mCurrentMediaPlayer;

                if (!player.preparing) {
                    if (!player.isPlaying()) {
                        App myApp = App.getInstance();
                        // Removing before posting keeps a single progress loop, however many times
                        // play runs.
                        mHandler.removeCallbacks(mUpdateTimeTask);
                        mHandler.postDelayed(mUpdateTimeTask, 1000);

                        // Each start gets its own Equalizer bound to the audio session; the one
                        // of an earlier start on this player is released here, cleanUp releases
                        // the last.
                        if (myApp.getMyEqualizer() != null) {
                            myApp.getMyEqualizer().release();
                        }
                        Equalizer eq = new Equalizer(0, mCurrentMediaPlayer.getAudioSessionId());
                        short presetProgress = myApp.getEqualizerPreset();

                        // -2 means no pending preset, so the saved settings are applied instead
                        if (presetProgress > -2) {
                            // A pending preset is applied once and then cleared, so later starts
                            // fall back to the saved band settings.
                            eq.usePreset(presetProgress);
                            myApp.setEqualizerPreset((short) -2);
                        } else {
                            Equalizer.Settings settings = myApp.getEqualizerSettigns();
                            if (settings != null) {
                                eq.setProperties(settings);
                            }
                        }
                        // Writing the resulting properties back keeps the saved settings current
                        // for the next player.
                        myApp.updateEqualizerSettings(eq.getProperties());
                        App.getInstance().setMyEqualizer(eq);
                        App.getInstance().getMyEqualizer().setEnabled(true);
                        // For example, a stored volume of 50 becomes a gain of 0.5 on both
                        // channels.
                        setVolume(Settings.getPlayerVolum());
                        player.start();
                    }
                } else {
                    // onPrepared sees this flag and calls play again once preparation finishes.
                    player.playAfterPrepare = true;
                    Log.d("|||", "play() playlist is null");
                }
            }
            // Runs even without a playlist, in which case the shared current media is whatever
            // player remains, possibly null.
            App.getInstance().setMyCurrentMedia(mCurrentMediaPlayer);
        }
    }

    @Override
    public void prev(boolean isButton) {
        if (mPlaylist != null) {
            mPlaylist.selectPrev(isButton);
            play();
        }
    }

    @Override
    public boolean skipTo(int aIndex) {
        if (mPlaylist != null) {
            mPlaylist.select(aIndex);
            play();
            return true;
        }
        return false;
    }

    @Override
    public boolean skipToAndNotPlay(int aIndex) {
        if (mPlaylist != null) {
            mPlaylist.select(aIndex);

            return true;
        }
        return false;
    }

    @Override
    public void stop() {
        cleanUp();
        if (mPlayerEngineListener != null) {
            mPlayerEngineListener.onTrackStop();
        }
    }

    /**
     * stop can throw IllegalStateException in states such as idle or error, so the exception is
     * ignored and release still runs in finally; the shared equalizer goes with the player because
     * it is bound to that audio session.
     */
    private void cleanUp() {
        if (mCurrentMediaPlayer != null) {
            try {
                mCurrentMediaPlayer.stop();
            } catch (IllegalStateException e) {
            } finally {
                mCurrentMediaPlayer.release();
                mCurrentMediaPlayer = null;
            }
            Equalizer myEq = App.getInstance().getMyEqualizer();
            if (myEq != null) {
                myEq.release();
                App.getInstance().setMyEqualizer(null);
            }
        }
    }

    /**
     * Configures a player for aEntry and starts asynchronous preparation. For an empty path it
     * reports a stream error and the track change, stops, and returns null; when setDataSource
     * fails it releases the player and returns null.
     */
    private InternalMediaPlayer build(Track aEntry) {

        InternalMediaPlayer player = new InternalMediaPlayer();
        final String path = aEntry.getPath();
        Log.d("|||", "current track path " + path);
        if (path == null || path.length() == 0) {
            if (mPlayerEngineListener != null) {
                mPlayerEngineListener.onTrackStreamError();
                mPlayerEngineListener.onTrackChanged(mPlaylist.getSelectedTrack());
            }
            stop();
            return null;
        } else {
            try {
                player.setDataSource(path);
                player.playlistEntry = aEntry;
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer aMP) {
                        // At the end of the last track, playback stops unless the mode is REPEAT
                        // or SHUFFLE_AND_REPEAT; otherwise next(false) advances as an automatic,
                        // not button-driven, step.
                        if (mPlaylist.isLastTrackOnList() && 
                        		mPlaylist.getPlaylistPlaybackMode() != Playlist.PlaylistPlaybackMode.REPEAT && 
                        			mPlaylist.getPlaylistPlaybackMode() != Playlist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT) {
                            stop();
                        } else {
                            next(false);
                        }
                    }
                });

                final InternalMediaPlayer finalPlayer = player;
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        finalPlayer.preparing = false;
                        // Starts only if this player still belongs to the selected track and a
                        // play was requested, so a player that finishes preparing after the user
                        // moved on stays silent.
                        if ((mPlaylist.getSelectedTrack() == finalPlayer.playlistEntry) && finalPlayer.playAfterPrepare) {
                            finalPlayer.playAfterPrepare = false;
                            play();
                        }
                    }
                });

                player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    public void onBufferingUpdate(MediaPlayer aMP, int aPercent) {
                        if (mPlayerEngineListener != null) {
                            mPlayerEngineListener.onTrackBuffering(aPercent);
                        }
                    }
                });

                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer aMP, int aWhat, int aExtra) {
                        Log.w(App.TAG, "PlayerEngineImpl fail, what (" + aWhat + ") extra (" + aExtra + ")");

                        // MEDIA_ERROR_UNKNOWN stops at once; returning true marks the error as
                        // handled, so no completion callback follows.
                        if (aWhat == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                            if (mPlayerEngineListener != null) {
                                mPlayerEngineListener.onTrackStreamError();
                            }
                            stop();
                            return true;
                        } else if (aWhat == -1) {
                            // count repeated failures that occur close together
                            long now = System.currentTimeMillis();
                            // mLastFailTime moves only when the window restarts, so errors at 0,
                            // 400 and 900 ms count 1, 2 and 3 and the third stops playback, while
                            // an error at 1200 ms restarts the count at 1.
                            if ((now - mLastFailTime) > FAIL_TIME_FRAME) {
                                mTimesFailed = 1;
                                mLastFailTime = now;
                                Log.w(App.TAG, "PlayerEngineImpl " + mTimesFailed + " fail within FAIL_TIME_FRAME");
                            } else {
                                mTimesFailed++;
                                if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
                                    Log.w(App.TAG, "PlayerEngineImpl too many fails, aborting playback");
                                    if (mPlayerEngineListener != null) {
                                        mPlayerEngineListener.onTrackStreamError();
                                    }
                                    stop();
                                    return true;
                                }
                            }
                        }
                        // Returning false makes MediaPlayer call the completion listener, which
                        // moves to the next track or stops.
                        return false;
                    }
                });

                // Set before prepareAsync, so play and pause treat the player as not ready until
                // onPrepared clears the flag.
                player.preparing = true;
                player.prepareAsync();

                if (mPlayerEngineListener != null) {
                    mPlayerEngineListener.onTrackChanged(mPlaylist.getSelectedTrack());
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                player.release();
                player = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                player.release();
                player = null;
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                player = null;
            }

        }

        return player;
    }

    @Override
    public Playlist getPlaylist() {
        return mPlaylist;
    }

    @Override
    public boolean isPlaying() {
        // A player that is still preparing counts as not playing.
        return mCurrentMediaPlayer != null && !mCurrentMediaPlayer.preparing ? mCurrentMediaPlayer.isPlaying() : false;
    }

    @Override
    public void setListener(PlayerEngineListener aListener) {
        mPlayerEngineListener = aListener;
    }

    /**
     * Adds the Track the player was built for and two flags: preparing is true from prepareAsync
     * until onPrepared, and playAfterPrepare records a play request made in that span, which pause
     * clears.
     */
    private class InternalMediaPlayer extends MediaPlayer {
        public Track playlistEntry;
        public boolean preparing = false;
        public boolean playAfterPrepare = false;
    }

    @Override
    public void setPlaybackMode(Playlist.PlaylistPlaybackMode aMode) {
        // Needs an open playlist, since mPlaylist is used without a null check.
        mPlaylist.setPlaylistPlaybackMode(aMode);
    }

    @Override
    public Playlist.PlaylistPlaybackMode getPlaybackMode() {
        return mPlaylist.getPlaylistPlaybackMode();
    }

    @Override
    public void openPlaylistAndPlay(Playlist aPlaylist) {
    }

    @Override
    public void forward(int aTime) {
        if (mCurrentMediaPlayer == null) return;
        // aTime is in milliseconds, like getCurrentPosition; for example, at 30000 ms
        // forward(5000) seeks to 35000.
        mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition() + aTime);
    }

    @Override
    public void rewind(int aTime) {
        if (mCurrentMediaPlayer == null) return;
        mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition() - aTime);
    }

    @Override
    public void prevList() {

    }

    @Override
    public void seekTo(int i) {
        if (mCurrentMediaPlayer == null) return;
        mCurrentMediaPlayer.seekTo(i);

    }

    @Override
    public void setVolume(int volume) {
        if (mCurrentMediaPlayer == null) return;

        // Maps the 0 to 100 scale to MediaPlayer's gain, so 75 gives 0.75; without a player the
        // call does nothing, and play reapplies the stored volume on each start.
        float level = (float) (volume / 100.0);
        mCurrentMediaPlayer.setVolume(level, level);
    }

}
