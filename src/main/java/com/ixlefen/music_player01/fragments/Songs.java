/*
 * Lists the device's music tracks, where IS_MUSIC is non-zero, newest added first, in a ListView
 * fed by a CursorLoader on the activity's LoaderManager, with type-to-filter backed by a title
 * LIKE query. Tapping a row passes the position and cursor to the inherited loadTracks. It may
 * also show an interstitial ad, but only once 15 minutes have passed since an ad was last closed.
 * That close time is kept in the default SharedPreferences under "last_ads_time". initList is
 * protected so subclasses can reuse the setup with their own bindings and queries.
 */
package com.ixlefen.music_player01.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.ixlefen.music_player01.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** List tracks **/
public class Songs extends SqlFragment {
	protected static final int REQUEST_SONG_MENU = 0;

	protected static int NEXT_NUMBER;

	private AdRequest adRequestFull;

	private InterstitialAd interstitialAd;

	private SharedPreferences sharedPreferences;

	private SharedPreferences.Editor editor;

	protected static final String NAME = "Songs_name";
	protected static final String ID = "Songs_id";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, before the inherited onCreateView runs; subclasses replace it after
		// calling super.onCreate.
		mLayout = R.layout.fragment_songs;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		 sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(getActivity());
		 // The editor is kept for the ad listener, which records the close time.
		 editor = sharedPreferences.edit();
		
		grid = (AbsListView) rootView.findViewById(R.id.grid);

		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// The first ad is requested when the view is built so one may be ready by the first tap;
		// the listener asks for a fresh one after each close, because an interstitial is shown
		// once.
		requestNewInterstitial();
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// commit writes synchronously; the stored time starts the 15-minute gap checked in
				// the item click.
				editor.putLong("last_ads_time", System.currentTimeMillis());
				editor.commit();
				super.onAdClosed();
				requestNewInterstitial();
			}
		});

		initList();

		return rootView;
	}

	private void requestNewInterstitial() {
		adRequestFull = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequestFull);
	}

	private void showFullAds() {
		// Does nothing when no ad has finished loading yet.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	Cursor getNames(String partialName) {
		// Wildcards on both sides make this a substring match; "love" matches "Lovely Day", as
		// SQLite LIKE ignores ASCII case.
		String[] selArg = { "%" + partialName + "%" };

		final String[] PROJECTION = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION };

		// Title substring match among the music, as getCursorLoader lists it, newest first.
		return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.TITLE + " LIKE ? ", selArg, MediaStore.Audio.Media.DATE_ADDED + " DESC");
	}

	protected void initList() {
		String[] uiBindFrom = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM };
		int[] uiBindTo = { R.id.title, R.id.album, R.id.desc };
		adapter = new CustomCursorAdapter(getActivity(), R.layout.row_music, null, uiBindFrom, uiBindTo, 0, 5);
		// Filtering bypasses the loader: the adapter runs getNames on its filter thread and swaps
		// in the resulting cursor.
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
		// LOADER_ID is bumped and then used, and mLoaderId keeps the id tied to this view.
		getActivity().getSupportLoaderManager().initLoader(mLoaderId = ++LOADER_ID, null, this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentPosition = position;
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				loadTracks(currentPosition, cursor);

				// With the last ad closed at time t, a tap at t+14 min shows nothing and a tap at
				// t+15 min or later shows a loaded ad; the default of 0 lets the first tap
				// qualify.
				if (System.currentTimeMillis() - sharedPreferences.getLong("last_ads_time", 0) >= 15L * 60L * 1000L) {
					showFullAds();
				}

			}
		});
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		// A null projection returns all columns, a superset of what getNames selects.
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
	}

}
