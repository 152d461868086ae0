/*
 * Keeps an ordered list of tracks together with a play order and a selected position, for a player
 * to step through. mPlayOrder maps each position to an index in the track list, and selected is a
 * position in that order, so getSelectedTrack reads the track through both. Adding appends to both
 * lists, and remove keeps the two in step. Switching between a shuffle mode and a non-shuffle mode
 * rebuilds the order through calculateOrder. The whole object is serializable, and readObject
 * rebuilds the order when the stream carries none.
 */
package com.ixlefen.music_player01.media.player;

import android.util.Log;

import com.ixlefen.music_player01.model.Album;
import com.ixlefen.music_player01.model.Track;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Playlist implements Serializable
{
    /**
     * Fixed so that a playlist written to a file by one run of the app can be read back by a later
     * run.
     */
    private static final long serialVersionUID = 1L;
    private final static String TAG  = "Playlist";
    /**
     * The tracks in the order they were added; shuffle reorders this list itself.
     */
    protected  ArrayList<Track> playlist = null;
    /**
     * A position in mPlayOrder, not a track index; -1 means nothing is selected yet.
     */
    protected int selected = -1;
    /**
     * Entry i holds the track index played at position i; calculateOrder builds it as 0, 1, 2 and
     * so on.
     */
    private ArrayList<Integer>  mPlayOrder         = new ArrayList<Integer>();
    private PlaylistPlaybackMode mPlaylistPlaybackMode = PlaylistPlaybackMode.NORMAL;
    /**
     * When set, an unforced next or prev keeps the same position so the track plays again.
     */
    private boolean isRepeatTrack;

    public enum PlaylistPlaybackMode
    {
        NORMAL,
        SHUFFLE,
        REPEAT,
        SHUFFLE_AND_REPEAT,
     };

    public Playlist()
    {
        if ( Log.isLoggable(TAG, Log.DEBUG) )
            Log.d( TAG, "Playlist constructor start" );

        playlist = new ArrayList<>();
        // The list is empty here, so this leaves the order empty too.
        calculateOrder( true );

        if ( Log.isLoggable(TAG, Log.DEBUG) )
            Log.d( TAG, "Playlist constructor stop" );
    }

    public PlaylistPlaybackMode getPlaylistPlaybackMode() { return mPlaylistPlaybackMode; }

    public void setPlaylistPlaybackMode( final PlaylistPlaybackMode aPlaylistPlaybackMode )
    {
        if ( Log.isLoggable(TAG, Log.DEBUG) )
            Log.d( TAG, "(Set mode) selected = " + selected );

        if ( Log.isLoggable(TAG, Log.DEBUG) )
            Log.d( TAG, "Plyback mode set on: " + aPlaylistPlaybackMode );

        // Only a move between the shuffle family and the plain family forces a rebuild: SHUFFLE to
        // REPEAT forces it, but NORMAL to REPEAT does not.
        boolean forceRecalculation = false;
        switch ( aPlaylistPlaybackMode )
        {
            case NORMAL:
            case REPEAT:
                if ( mPlaylistPlaybackMode == PlaylistPlaybackMode.SHUFFLE ||
                     mPlaylistPlaybackMode == PlaylistPlaybackMode.SHUFFLE_AND_REPEAT )
                    forceRecalculation = true;
                break;
            case SHUFFLE:
            case SHUFFLE_AND_REPEAT:
                if ( mPlaylistPlaybackMode == PlaylistPlaybackMode.NORMAL ||
                     mPlaylistPlaybackMode == PlaylistPlaybackMode.REPEAT )
                      forceRecalculation = true;
                break;
        }
        mPlaylistPlaybackMode = aPlaylistPlaybackMode;
        calculateOrder( forceRecalculation );
    }

    public void addTrack( final Track track )
    {
        playlist.add( track );
        // After the add, size() - 1 is the new track's index, so an empty list gets the order [0].
        mPlayOrder.add( size() - 1 );
    }

    public void addTracks( List<Track> tracks )
    {
        if ( tracks != null )
        {
            for( Track track : tracks )
            {
                addTrack( track );
            }
        }
    }

    public boolean isEmpty()
    {
        return ( playlist.size() == 0 );
    }

    public void selectNext( boolean forced )
    {
        if ( !isEmpty() )
        {
            if(forced) {
                selected++;
            }else{
                // A forced step always moves, which lets a user skip even while the track repeats.
                if(!isRepeatTrack) selected++;
            }
            // Wraps past the end: with 3 tracks, position 2 becomes 3 % 3 = 0.
            selected %= playlist.size();
            if ( Log.isLoggable(TAG,  Log.DEBUG) )
                Log.d( "TAG" , "Current (next) selected = " + selected );
        }
    }

    public void selectPrev( boolean forced )
    {
        if ( !isEmpty())
        {
            if(forced){
                selected--;
            }else{
                if(!isRepeatTrack) selected--;
            }
            // Wraps below the start: with 4 tracks, position 0 becomes -1 and then 3.
            if ( selected < 0 )
                selected = (playlist.size() - 1);
        }
        if ( Log.isLoggable(TAG,  Log.DEBUG) )
            Log.d( "TAG" , "Current (prev) selected = " + selected );
    }

    public void select( int index )
    {
        if ( !isEmpty() )
        {
            if ( index >= 0 && index < playlist.size() ) {
                // Turns a track index into its position in the play order; an empty list or an
                // index out of range leaves selected as it was.
                selected = mPlayOrder.indexOf(index);
            }
        }
        Log.d("|||", " " + index + " " + playlist.size() + " " + selected);

    }

    public void selectOrAdd( Track track, Album album)
    {
        for( int i = 0; i < playlist.size(); ++i )
        {
            final Track t = playlist.get( i );
            // The first track with a matching id wins, and its index is turned into a play order
            // position by select.
            if ( t.getId() == track.getId() )
            {
                select( i );
                return;
            }
        }
        //This new track is not yet in playlist. So, let's append it at the end.
        addTrack( track );
        select( playlist.size()-1 );
    }

    /**
     * Normalizes selected as a side effect: -1 whenever the list is empty, and 0 when nothing was
     * selected but tracks exist.
     */
    public int getSelectedIndex()
    {
        if ( isEmpty() )
            selected = -1;

        if ( selected == -1 && !isEmpty() )
            selected = 0;

        return selected;
    }

    public Track getSelectedTrack()
    {
        int index = getSelectedIndex() ;
        if ( index == -1 )
            return null;
        // Maps the selected position to the track index it stands for.
        index = mPlayOrder.get( index );
        return ( index == -1 ) ? null : playlist.get( index );
    }

    /**
     * Does the same as addTrack, but ignores a null track.
     */
    public void addPlaylistEntry( Track track )
    {
        if ( track != null )
        {
            playlist.add( track );
            mPlayOrder.add( size() - 1 );
        }
    }

    public int size()
    {
        // Also handles a null track list, which the methods that use playlist directly do not
        // check.
        return (playlist == null) ? 0 : playlist.size();
    }

    public Track getTrack( int index ){
        return playlist.get(index) ;
    }

    public Track[] getAllTracks()
    {
        final Track[] tracks = new Track[playlist.size()];
        playlist.toArray( tracks );
        return tracks;
    }

    public List<Track> getPlaylistCopy()
    {
        // A new list holding the same Track objects, so changing the copy does not change the
        // playlist.
        return  ( new ArrayList<>( playlist));
    }

    public void remove(int position)
    {
        if ( playlist != null )
        {
            if ( position < playlist.size() )
            {
                if ( position >= 0 )
                {
                    // Keeps the same track selected when an earlier one is removed: selected 2
                    // becomes 1 after removing 1. Removing the selected track moves to the one
                    // before it, and removing position 0 while it is selected gives -1, which
                    // getSelectedIndex later turns back into 0.
                    if ( selected >= position )
                        --selected;
                    playlist.remove(position);
                    // The later tracks move down one place, so their play order entries do too.
                    int removed = mPlayOrder.remove(position);
                    for ( int i = 0; i < mPlayOrder.size(); ++i )
                        if ( mPlayOrder.get(i) > removed )
                            mPlayOrder.set(i, mPlayOrder.get(i) - 1);
                 }
            }
        }
    }

    public void shuffle(){
        // Only the track list is reordered; mPlayOrder keeps its entries.
        Collections.shuffle(playlist);
    }

    private void calculateOrder( boolean shuffle )
    {
        // Runs on an empty order or when asked to rebuild; otherwise the existing order is kept.
        if ( mPlayOrder.isEmpty() || shuffle )
        {
            int currentTrackPlyOrder = 0;
            if ( !mPlayOrder.isEmpty() )
            {
                // getSelectedIndex may set selected to 0 here before the old order is cleared.
                currentTrackPlyOrder = mPlayOrder.get(getSelectedIndex());
                mPlayOrder.clear();
            }

            for ( int i = 0; i < size(); ++i )
                mPlayOrder.add( i, i );

            if ( mPlaylistPlaybackMode == null )
                mPlaylistPlaybackMode = PlaylistPlaybackMode.NORMAL;

            if ( Log.isLoggable(TAG, Log.DEBUG) )
                Log.d( TAG, "Playlist has been maped in " + mPlaylistPlaybackMode + " mode." );

            // Every mode takes the default branch, which only logs, so the order stays 0 to size -
            // 1.
            switch ( mPlaylistPlaybackMode )
            {
                default:
                    Log.d("|||", "calculateOrder " + mPlaylistPlaybackMode.name());
                    break;
            }
        }
    }

    public boolean isLastTrackOnList(){
        // Compares the raw selected position with the last index, so it is false while selected is
        // -1.
        return this.selected == size()-1;
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Field initializers do not run during deserialization, so a stream with no order leaves
        // this null and it is rebuilt here.
        if ( mPlayOrder == null )
        {
            if ( Log.isLoggable(TAG, Log.DEBUG) )
                Log.d( TAG, "mPlayOrder is NULL" );
            mPlayOrder = new ArrayList<>();
            calculateOrder( true );
        }
    }

    public void setRepeat(boolean b) {
        isRepeatTrack = b;
    }
}
