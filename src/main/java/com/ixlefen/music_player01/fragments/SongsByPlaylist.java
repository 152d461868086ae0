/*
 * Shows the members of one MediaStore playlist in play order and starts playback or a per-song
 * menu from them. onCreateView reads the playlist id and name from the arguments, fills the header
 * and calls initList, which builds the adapter and starts a loader. The loader callbacks in this
 * class build the members query from playlistId and swap each result into the adapter. A row click
 * turns the whole cursor into a Track list for the player, the row's menu button opens
 * MenuActivity with that song's details, and typing filters the list through getNames.
 */
package com.ixlefen.music_player01.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.MenuActivity;
import com.ixlefen.music_player01.media.player.Playlist;
import com.ixlefen.music_player01.model.Track;
import com.ixlefen.music_player01.settings.App;
import com.ixlefen.music_player01.settings.Settings;
import com.ixlefen.music_player01.util.Helper;
import com.ixlefen.music_player01.util.cache.CachUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SongsByPlaylist extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String PLAYLIST_ID = "playlist_id";
    private static final String PLAYLIST_NAME = "playlist_name";

    /**
     * Request code sent with the menu intent from CustomCursorAdapter.
     */
    protected static final int REQUEST_SONG_MENU = 0;

    /**
     * Members display in their play order, the order they were added to the playlist in.
     */
    protected static final String sort = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC";
    /**
     * Static and post-incremented in initList, so the first list uses loader id 100 and the next
     * 101; each view creation gets a fresh id.
     */
    private static int loaderId = 100;

    /**
     * Set in onCreateView before initList casts it to ListView.
     */
    protected AbsListView grid;

    private String playlistId;
    private String playlistName;

    public static SongsByPlaylist createInstance(String playlistId, String playlistName) {
        SongsByPlaylist frag = new SongsByPlaylist();
        Bundle b = new Bundle();
        b.putString(PLAYLIST_ID, playlistId);
        b.putString(PLAYLIST_NAME, playlistName);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_current;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // These are read here rather than in onCreate, and they must stay ahead of initList,
        // because its loader query parses playlistId.
        playlistId = getArguments().getString(PLAYLIST_ID);
        playlistName = getArguments().getString(PLAYLIST_NAME);

        // The header title is set only when a non-empty name was passed.
        if (!TextUtils.isEmpty(playlistName)) {
            TextView title = (TextView) rootView.findViewById(R.id.headerTitle);
            title.setText(playlistName);
        }
        ImageView headerBack = (ImageView) rootView.findViewById(R.id.headerBack);
        headerBack.setImageResource(R.drawable.r_menu_favorite);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        grid = (AbsListView) rootView.findViewById(R.id.grid);
        initList();

        return rootView;
    }

    private void initList() {
        // Columns map by index: TITLE goes to title, ALBUM to desc and ARTIST to album. bindView
        // later overwrites the title text.
        String uiBindFrom[] = new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};
        int uiBindTo[] = new int[]{R.id.title, R.id.desc, R.id.album};

        // The adapter starts without a cursor; onLoadFinished swaps the loaded one in.
        adapter = new CustomCursorAdapter(getActivity(),
                R.layout.row_music,
                null,
                uiBindFrom,
                uiBindTo, 0, 5);

        // Filtering swaps in the cursor that getNames returns for the typed text.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence partialItemName) {
                String pIN = null;
                if (partialItemName != null) {
                    pIN = partialItemName.toString();
                }

                Cursor cursor = getNames(pIN);
                return cursor;
            }
        });

        ((ListView) grid).setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at a position is the adapter's cursor moved to that row. It is passed
                // on whole so that loadPlaylistTracks can read every row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                loadPlaylistTracks(position, cursor);
            }
        });

        // The loader is started after the adapter and listeners are set, so a result delivered at
        // once still finds the adapter to fill.
        getActivity().getSupportLoaderManager().initLoader(mLoaderId = loaderId++, null, this);
    }

    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        // Long.valueOf throws NumberFormatException unless playlistId is a decimal number string.
        // With no selection and a null projection, the query returns every member and every
        // column, ordered by play order.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(playlistId));
        return new CursorLoader(getActivity(),
                uri,
                null,
                null,
                null,
                sort);
    }

    Cursor getNames(String matchingString) {
        String selArg[] = new String[]{"%" + matchingString + "%"};
        // The projection must hold every column that bindView, the menu listener and
        // loadPlaylistTracks read by name, because getColumnIndex returns -1 for a missing column.
        final String PROJECTION[] = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.TITLE,
                MediaStore.Audio.Playlists.Members.ALBUM,
                MediaStore.Audio.Playlists.Members.ALBUM_ID,
                MediaStore.Audio.Playlists.Members.ARTIST,
                MediaStore.Audio.Playlists.Members.ARTIST_ID,
                MediaStore.Audio.Playlists.Members.DATA,
                MediaStore.Audio.Playlists.Members.DURATION
        };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(playlistId));
        // Only the title filter is added here; the URI already limits rows to this playlist, and
        // sorting stays by play order.
        return getActivity().getContentResolver().query(uri, PROJECTION,
                MediaStore.Audio.Playlists.Members.TITLE + " LIKE ? ",
                selArg,
                sort);
    }

    /**
     * Builds one Track for every row of the cursor, starting from the first row no matter which
     * row was clicked, and passes the clicked index as the start position. For a five-song
     * playlist with the third row tapped, the list holds five tracks and the index is 2.
     */
    protected void loadPlaylistTracks(int currentPositionArg, Cursor cursor) {
        ArrayList<Track> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Track track = new Track();
                String trackName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE));
                String trackPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
                // The track id is AUDIO_ID, the song's id in the audio table, not the member row's
                // own _ID.
                String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM));
                String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID));
                String artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST_ID));
                String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST));
                // DURATION is in milliseconds, and integer division gives whole seconds, so 215900
                // becomes 215.
                int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION)) / 1000;

                track.setId(trackId);
                track.setAlbumId(albumId);
                track.setArtistId(artistId);
                track.setName(trackName);
                track.setAlbumName(albumName);
                track.setArtistName(artistName);
                track.setPath(trackPath);
                track.setDuration(duration);

                list.add(track);
            } while (cursor.moveToNext());
        }
        getPlayerActivity().launch(getActivity(), list, currentPositionArg, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every loader id this fragment starts maps to the same members query.
        return getCursorLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null result is ignored, which leaves the current rows in place. swapCursor, unlike
        // changeCursor, does not close the old cursor, because the loader owns it.
        if (adapter != null && cursor != null) {
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Drops the adapter's reference to the cursor before the loader's data is released.
            adapter.swapCursor(null);
        }
    }

    /**
     * Row adapter for playlist members. It binds the mapped text columns, then numbers each title,
     * shows its length and cover, marks the song the player has selected and wires up a menu
     * button on each row.
     */
    protected class CustomCursorAdapter extends SimpleCursorAdapter {
        protected LayoutInflater mInflater;
        private Context ctx;
        /**
         * Layout resource inflated for each new row.
         */
        private int row;

        private View.OnClickListener menuTrackListener;

        public CustomCursorAdapter(Context context, int row, Cursor c, String[] uiBindFrom,
                                   int[] uiBindTo, int flags, int bannerPos) {
            super(context, row, c, uiBindFrom, uiBindTo, flags);
            this.row = row;
            ctx = context;
            mInflater = LayoutInflater.from(context);

            // One listener serves every row. The button's tag holds the row position set in
            // bindView, and getItem moves the cursor to that row before its columns are read.
            menuTrackListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    Cursor cursor = (Cursor) CustomCursorAdapter.this.getItem(position);
                    if (cursor != null) {
                        String fullpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
                        String trackName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE));
                        String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM));
                        String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID));
                        String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST));
                        // AUDIO_ID is read as an int and sent as a string, while ALBUM_ID is read
                        // as a string.
                        int trackId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));

                        Intent intent = new Intent(getActivity(), MenuActivity.class);
                        intent.putExtra("track_path", fullpath);
                        intent.putExtra("track_name", trackName);
                        intent.putExtra("ALBUM_NAME", albumName);
                        intent.putExtra("ALBUM_ID", albumId);
                        intent.putExtra("ARTIST_NAME", artistName);
                        intent.putExtra("track_id", String.valueOf(trackId));
                        intent.putExtra("PLAYLIST_ID", playlistId);
                        // The call goes through the enclosing fragment, so the result comes back
                        // to that fragment under REQUEST_SONG_MENU.
                        startActivityForResult(intent, REQUEST_SONG_MENU);
                    }
                }
            };
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate((row), null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // super.bindView first fills the mapped columns; the lines below then overwrite the
            // title's text and color.
            super.bindView(view, context, cursor);

            ImageButton menuButton = (ImageButton) view.findViewById(R.id.menuButton);
            ImageView playImage = (ImageView) view.findViewById(R.id.playImage);

            TextView title = (TextView) view.findViewById(R.id.title);
            // The title takes the current theme color from Settings on every bind, because rows
            // are recycled.
            title.setTextColor(Settings.currentColorThemeInt);
            // The menu button is optional in the row layout. Its tag is refreshed on each bind
            // because a recycled view may now show another row.
            if (menuButton != null) {
                menuButton.setOnClickListener(menuTrackListener);
                menuButton.setTag(cursor.getPosition());
            }

            String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID));
            String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST));
            String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE));

            // Numbering is 1-based from the cursor position: the row at position 0 reads "1. "
            // followed by the title.
            String titleTxt = String.valueOf(cursor.getPosition() + 1) + ". " + songName;
            title.setText(titleTxt);

            int time = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION));
            TextView timeView = (TextView) view.findViewById(R.id.time);
            if (timeView != null) {
                // Milliseconds are converted to whole seconds before formatting.
                timeView.setText(Helper.secondsToString(time / 1000));
            }

            ImageView cover = (ImageView) view.findViewById(R.id.image);
            // The cover path is built from the artist name and album id, then loaded through
            // Picasso into the row image.
            String pathCover = CachUtil.getCoverPath(artistName, albumId);
            Picasso.with(mContext).load(pathCover).into(cover);

            String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
            Playlist pl = App.getInstance().getPlayerEngineInterface().getPlaylist();
            // The play marker shows only on the row whose AUDIO_ID equals the id of the selected
            // track in the player's playlist; when there is no playlist, the marker is hidden.
            if (pl != null && pl.getSelectedTrack().getId().equals(trackId)) {
                playImage.setVisibility(View.VISIBLE);
            } else {
                playImage.setVisibility(View.GONE);
            }
        }
    }
}
