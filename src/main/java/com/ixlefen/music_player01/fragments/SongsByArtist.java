/*
 * Lists the device's songs by one artist, newest additions first, as a subclass of Songs that
 * replaces its loader query, list setup and search query. onCreate reads the artist id and name
 * from the arguments that newInstance packs. onCreateView fills the header and calls initList,
 * which starts a loader whose query filters on that artist id, so the id must be set before the
 * view is built. Typing in the list filters through getNames, which adds a title match to the same
 * artist filter.
 */
package com.ixlefen.music_player01.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.music_player01.R;

public class SongsByArtist extends Songs {

    //String ID to fetch the list of Songs
    protected String arg_id;
    //String name of the Artist
    protected String arg_name;

    //LoaderId for this Fragment.
    private static int LOADER_IDS = 24334;

    //Creates a new instance of this fragment.
    public static SongsByArtist newInstance(String arg_id, String arg_name) {

        //Returning SongsByArtist instance
        Bundle args = new Bundle();
        // The keys written here are the ones onCreate reads back, so both places must change
        // together.
        args.putString("Songs_id", arg_id);
        args.putString("Songs_name", arg_name);
        SongsByArtist fragment = new SongsByArtist();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getIntent();

        Bundle bundle = getArguments();
        arg_id = bundle.getString("Songs_id");
        arg_name = bundle.getString("Songs_name");

        // Set in onCreate, which runs before onCreateView builds the view.
        mLayout = R.layout.fragment_current;

        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        rootView.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView headerBack = (ImageView) rootView.findViewById(R.id.headerBack);
        headerBack.setImageResource(R.drawable.r_menu_artist);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The grid must be looked up before initList, which casts it to ListView and attaches the
        // adapter to it.
        grid = (AbsListView) rootView.findViewById(R.id.grid);

        // An empty or null name leaves the header title as the layout has it.
        if (!TextUtils.isEmpty(arg_name)) {
            TextView title = (TextView) rootView.findViewById(R.id.headerTitle);
            title.setText(arg_name);
        }

        initList();

        return rootView;
    }

    //Method to get Cursor to fo the Query on URI
    @Override
    protected Loader<Cursor> getCursorLoader(final int id, final Bundle args) {
        // The artist id is bound as a selection argument rather than spliced into the text. A null
        // projection returns every column, with rows sorted newest first by DATE_ADDED.
        String selection = MediaStore.Audio.Media.ARTIST_ID + " = ?";
        String selArg[] = new String[]{arg_id};
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selArg,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    // Inititalising the adapter to show the details of Songs.
    @Override
    protected void initList() {
        // Each column in uiBindFrom fills the view at the same index in uiBindTo: TITLE goes to
        // title, ALBUM to desc and ARTIST to album.
        String uiBindFrom[] = new String[]{
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST};
        int uiBindTo[] = new int[]{
                R.id.title,
                R.id.desc,
                R.id.album
        };

        // The adapter starts with a null cursor, so the list stays empty until a cursor is given
        // to it.
        adapter = new SqlFragment.CustomCursorAdapter(getActivity(),
                R.layout.row_music,
                null,
                uiBindFrom,
                uiBindTo, 0, 5);

        // Filtering replaces the cursor with the result of getNames for the typed text; a null
        // constraint stays null when it is passed on.
        adapter
                .setFilterQueryProvider(new FilterQueryProvider() {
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
        grid.setTextFilterEnabled(true);

        // LOADER_IDS is static and pre-incremented, so the first call uses 24335, the next 24336,
        // and so on. Each built view starts a loader under a new id, which is kept in mLoaderId.
        getActivity().getSupportLoaderManager().initLoader(mLoaderId = ++LOADER_IDS, null, this);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is stored and handed to loadTracks together with the
                // adapter's cursor for that row.
                currentPosition = position;
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                loadTracks(currentPosition, cursor);
            }
        });
    }

    //Method to get the cursor for search query.
    @Override
    Cursor getNames(String matchingString) {
        // Argument order follows the placeholders: first the wrapped text for TITLE LIKE, then the
        // artist id. Typing "love" gives "%love%", which matches any title that contains it.
        String selArg[] = new String[]{"%" + matchingString + "%", arg_id};
        final String PROJECTION[] = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };

        // Unlike the loader, this query returns only the eight projected columns; rows are still
        // sorted newest first.
        return getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                MediaStore.Audio.Media.TITLE + " LIKE ? AND " + MediaStore.Audio.Media.ARTIST_ID + " = ?",
                selArg,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }
}
