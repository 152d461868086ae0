/*
 * Lists the songs whose MediaStore ids are given as one string, with the folder name shown in the
 * header, by replacing the loader and search queries of Songs. createInstance packs the name and
 * the id list into the arguments, and onCreate reads them back. Both queries splice the id list
 * into an _ID IN (...) clause, so it must be a comma-separated list of ids. Results come back
 * newest first by DATE_ADDED.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.music_player01.R;

public class SongsByFolders extends Songs {
    private static final String EXTRA_INDEX = "EXTRA_INDEX";
    private static final String EXTRA_NAME = "EXTRA_NAME";

    private String mIds;
    private String mName;

    /**
     * Mind the parameter order: the name comes first here and is stored under EXTRA_NAME, while
     * the ids are stored under EXTRA_INDEX.
     */
    public static SongsByFolders createInstance(String name, String ids) {
        SongsByFolders frag = new SongsByFolders();
        Bundle b = new Bundle();
        b.putString(EXTRA_INDEX, ids);
        b.putString(EXTRA_NAME, name);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        // Without arguments, both fields stay null.
        if (arg != null) {
            mIds = arg.getString(EXTRA_INDEX);
            mName = arg.getString(EXTRA_NAME);
        }

        mLayout = R.layout.fragment_current;
        setRetainInstance(false);
    }

    @Override
    Cursor getNames(String matchingString) {
        // Search stays inside the folder: the title is bound, the ids are spliced as in the loader.
        String selection = MediaStore.Audio.Media.TITLE + " LIKE ? AND " + MediaStore.Audio.Media._ID + " IN (" + mIds + ")";
        // A null projection returns every column. The typed text is wrapped in % so that any title
        // containing it matches.
        return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, new String[]{"%" + matchingString + "%"}, MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        // For ids "3,7,12" the clause reads _id IN (3,7,12), so only those three rows load.
        String whereSearch = MediaStore.Audio.Media._ID + " IN (" + mIds + ")";
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                whereSearch,
                null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        rootView.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView headerBack = (ImageView) rootView.findViewById(R.id.headerBack);
        // The back arrow uses the folder icon and pops back through the activity.
        headerBack.setImageResource(R.drawable.r_menu_folder);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The header shows the folder name only when one was passed in.
        if (!TextUtils.isEmpty(mName)) {
            TextView title = (TextView) rootView.findViewById(R.id.headerTitle);
            title.setText(mName);
        }
        return rootView;
    }
}
