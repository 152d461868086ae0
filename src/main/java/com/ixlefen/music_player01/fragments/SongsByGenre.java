/*
 * Lists the songs of one genre, found by name in the app-wide genre map, by replacing the loader
 * and search queries of Songs. onCreate looks the name up in App's genre map and takes the model's
 * item string as an id list. Both queries splice that list into an _ID IN (...) clause. Neither
 * query sets a sort order, so rows come in the provider's default order. The name also fills the
 * header title.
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
import com.ixlefen.music_player01.model.GenreModel;
import com.ixlefen.music_player01.settings.App;

import java.util.HashMap;

public class SongsByGenre extends Songs {
    private static final String EXTRA_NAME = "EXTRA_NAME";

    private String mGenreName;
    private String mIds;
    private HashMap<String, GenreModel> genreMap;

    public static SongsByGenre createInstance(String name) {
        SongsByGenre frag = new SongsByGenre();
        Bundle b = new Bundle();
        b.putString(EXTRA_NAME, name);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            mGenreName = arg.getString(EXTRA_NAME);
        }
        // The map is keyed by genre name. The lookup result is used without a null check, so the
        // name passed to createInstance must be a key of the map.
        genreMap = App.getInstance().getGenreMap();
        GenreModel genreModel = genreMap.get(mGenreName);
        mIds = genreModel.getItems();
        // Cut the last character off the id list
        if (mIds.length() > 0) {
            mIds = mIds.substring(0, mIds.length() - 1);
        }
        mLayout = R.layout.fragment_current;
        setRetainInstance(false);
    }

    @Override
    Cursor getNames(String matchingString) {
        // This is the same id filter as the loader, with the title match bound as a selection
        // argument.
        String selection = MediaStore.Audio.Media.TITLE + " LIKE ? AND " + MediaStore.Audio.Media._ID + " IN (" + mIds + ")";
        String selArg[] = new String[]{
                "%" + matchingString + "%"};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, selArg, null);
        return cursor;
    }

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        // For example, an id list of "4,9" selects only the rows with _id 4 or 9.
        String whereSearch = MediaStore.Audio.Media._ID + " IN (" + mIds + ")";
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, whereSearch, null, null);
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
        headerBack.setImageResource(R.drawable.r_menu_genre);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The header shows the genre name only when it is non-empty.
        if (!TextUtils.isEmpty(mGenreName)) {
            TextView title = (TextView) rootView.findViewById(R.id.headerTitle);
            title.setText(mGenreName);
        }
        return rootView;
    }
}
