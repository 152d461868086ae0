/*
 * Shows genres from the app-wide genre map as a sorted list and opens a genre's songs when one is
 * tapped. If the map is empty when the view is built, a please-wait toast appears. The list is
 * then filled when the ACTION_UPDATE_MAIN_GENRES broadcast arrives and the map is read again. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ixlefen.music_player01.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.adapter.GenreAdapter;
import com.ixlefen.music_player01.model.GenreModel;
import com.ixlefen.music_player01.settings.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

@SuppressWarnings("unused")
public class Genres extends BaseFragment {
	public static final String ACTION_UPDATE_MAIN_GENRES = "ACTION_UPDATE_MAIN_GENRES";
	private GenreAdapter mAdapter;
	private ListView mListView;
	private HashMap<String, GenreModel> mGenresMap;
	private IntentFilter mBroadcastFilterUpdate = new IntentFilter(
	ACTION_UPDATE_MAIN_GENRES);
	private BroadcastReceiver mOnResponceRequestUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Activity ctx = getActivity();
			if (ctx != null) {
				
				// The map is read again on each broadcast, and a null or empty map only produces a
				// toast.
				mGenresMap = App.getInstance().getGenreMap();
				if (mGenresMap==null || mGenresMap.isEmpty()) {
					Toast.makeText(ctx, R.string.msg_nothing_found,
							Toast.LENGTH_SHORT).show();
				} else {
					initGenres();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mOnResponceRequestUpdate);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);

		mLayout = R.layout.fragment_genres;
		getActivity().registerReceiver(mOnResponceRequestUpdate, mBroadcastFilterUpdate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set again before super, which inflates mLayout.
		mLayout = R.layout.fragment_genres;
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		mGenresMap = App.getInstance().getGenreMap();
        mListView = (ListView) rootView.findViewById(R.id.grid);
        // The adapter starts empty, and initGenres adds the sorted genres to it.
        mAdapter = new GenreAdapter(getActivity());
        mListView.setAdapter(mAdapter); 

		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GenreModel item = (GenreModel) parent.getItemAtPosition(position);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		            FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.addToBackStack("GenreCurrent"+item);
		            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		            // Passes the genre name as text. The song list is added above this one with a
		            // back-stack entry.
		            transaction.add(R.id.fragmentConteinerGenres,  SongsByGenre.createInstance(""+item.getName())).commit();
				}
			});
		if (mGenresMap!=null && !mGenresMap.isEmpty()) {
			initGenres();
		} else {
			Toast.makeText(getActivity(),
					R.string.msg_please_wait_genres,
					Toast.LENGTH_LONG).show();
		}

		return rootView;
	}

	private void initGenres() {
		 // Copies the map's values so they can be sorted. The keys are not used.
		 ArrayList<GenreModel> values = new ArrayList<GenreModel>(mGenresMap.values());
		    Collections.sort(values, new Comparator<GenreModel>(){
			
			@Override
			public int compare(GenreModel genre1, GenreModel genre2) {
				
				// String.compareTo is case-sensitive. For example, Blues, pop and Rock sort as
				// Blues, Rock, pop, because capitals come before lowercase letters.
				return genre1.getName().compareTo(genre2.getName());
			}});
		 for (int i = 0; i < values.size(); i++) {
			 GenreModel item = values.get(i);
			 // Appends each item to the adapter in sorted order.
			 mAdapter.add(item);
			
		}		
	}

}
