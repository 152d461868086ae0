/*
 * Shows the tracks of one album, reusing the list, loader and filtering of Songs but with its own
 * query, header and bindings. newInstance packs the album id, album name and artist name into the
 * arguments. onCreate reads them back, and the album id then drives both the loader query and the
 * filter query. The header shows the album name and a back icon that triggers the activity's back
 * handling. The item click set in its initList only loads tracks and does not show ads.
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

public class SongsByAlbum extends Songs {

	/**
	 * Loader id counter kept apart from the one Songs uses.
	 */
	private static int LOADER_IDS = 4334;

	private static final String ARTIST_NAME = "ARTIST_NAME";

	protected String arg_id;
	protected String arg_name;
	protected String artist_name;

	public static SongsByAlbum newInstance(String id, String name, String artistName) {
		Bundle bundle = new Bundle();
		bundle.putString(ID, id);
		bundle.putString(NAME, name);
		bundle.putString(ARTIST_NAME, artistName);
		SongsByAlbum fragment = new SongsByAlbum();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getIntent();
		final Bundle bundle = getArguments();

		// Requires arguments, as newInstance sets them; with no arguments getArguments returns
		// null and this line throws.
		arg_id = bundle.getString(ID);
		arg_name = bundle.getString(NAME);
		artist_name = bundle.getString(ARTIST_NAME);
		// Replaces the layout that Songs.onCreate just set, because super runs first.
		mLayout = R.layout.fragment_current;
		setRetainInstance(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Makes the header clickable with no action, so touches on it are consumed there.
		rootView.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {}
		});

		final ImageView headerBack = (ImageView) rootView.findViewById(R.id.headerBack);
		headerBack.setImageResource(R.drawable.r_menu_albums);
		headerBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		grid = (AbsListView) rootView.findViewById(R.id.grid);

		// A null or empty album name leaves the layout's own title text.
		if (!TextUtils.isEmpty(arg_name)) {
			TextView title = (TextView) rootView.findViewById(R.id.headerTitle);
			title.setText(arg_name);
		}

		initList();
		return rootView;
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		String selection = MediaStore.Audio.Media.ALBUM_ID + " = ?";
		// The album id comes from the arguments; rows are newest added first, as in Songs, but no
		// IS_MUSIC condition applies here.
		String[] selArg = new String[] { arg_id };
		return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selArg, MediaStore.Audio.Media.DATE_ADDED + " DESC");
	}

	@Override
	protected void initList() {
		// The bindings differ from Songs: the album goes to R.id.desc and the artist to
		// R.id.album.
		String[] uiBindFrom = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST };
		int[] uiBindTo = { R.id.title, R.id.desc, R.id.album };
		adapter = new CustomCursorAdapter(getActivity(), R.layout.row_music, null, uiBindFrom, uiBindTo, 0, 5);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				String partialItemName = null;
				if (constraint != null) {
					partialItemName = constraint.toString();
				}
				return getNames(partialItemName);
			}
		});
		((ListView) grid).setAdapter(adapter);
		grid.setTextFilterEnabled(true);
		// Takes the next id from its own counter, and mLoaderId records it for this view.
		getActivity().getSupportLoaderManager().initLoader(mLoaderId = ++LOADER_IDS, null, this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentPosition = position;
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				loadTracks(currentPosition, cursor);
			}
		});
	}

	@Override
	Cursor getNames(String partialName) {
		// The placeholder order must match the selection: the LIKE pattern first, then the album
		// id.
		String[] selArg = { "%" + partialName + "%", arg_id };

		String sort = MediaStore.Audio.Media.DATE_ADDED + " DESC";

		final String[] PROJECTION = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION };

		// Keeps filtering inside this album; typing "love" matches only this album's titles that
		// contain it.
		return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, MediaStore.Audio.Media.TITLE + " LIKE ? AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?", selArg,
				sort);
	}

}
