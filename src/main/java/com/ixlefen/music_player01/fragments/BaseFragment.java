/*
 * Common base for the media list fragments. It inflates the subclass's layout, wires an optional
 * search bar to a list filter, and redraws the list when a row-update broadcast arrives. onCreate
 * registers the receiver and records in shared preferences which tab class is showing. onDestroy
 * unregisters the receiver, and onDestroyView destroys the loader whose id is in mLoaderId.
 * Subclasses must set mLayout before onCreateView, and must assign adapter for filtering and
 * redraws to take effect. initAds can optionally add a banner.
 */
package com.ixlefen.music_player01.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.BaseActivity;
import com.ixlefen.music_player01.activity.Player;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class BaseFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Newest first by date added. Subclasses may hide this with their own sort.
     */
    protected final static String sort = MediaStore.Audio.Media.DATE_ADDED + " DESC";
    protected SimpleCursorAdapter adapter;
    protected int mLayout;
    /**
     * Matches only the row-update action. The receiver for it is registered in onCreate.
     */
    private IntentFilter mBroadcastFilter = new IntentFilter("com.tricode.com.emoji.music_player01.media.player.ACTION_UPDATE_PLAYING_ROW");
	@Override
	public void onCreate( Bundle savedInstanceState ) {
	  super.onCreate(savedInstanceState);
	  getActivity().registerReceiver( mOnResponceRequest,	mBroadcastFilter);
	  // Each known subclass maps to a page number from 1 to 7; for example, Albums stores 3. Any
	  // other class leaves 0, so the stored page stays unchanged.
	  int currentPage = 0;
	  Class<? extends BaseFragment> clz = getClass();
	  if(clz == Songs.class) currentPage = 1;
	  else if(clz == Artists.class) currentPage = 2;
	  else if(clz == Albums.class) currentPage = 3;
	  else if(clz == Genres.class) currentPage = 4;
	  else if(clz == Folders.class) currentPage = 5;
	  else if(clz == Playlist.class) currentPage = 6;
	  else if(clz == LyricsDownloaded.class) currentPage = 7;
    	// With no braces, this if guards the whole preference write below it.
    	if(currentPage > 0)
		
	  PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
	  	.putInt("currentPage", currentPage)
	 	.commit();
	 }
	private BroadcastReceiver mOnResponceRequest = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws rows from the current data. It does nothing until a subclass sets adapter.
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			
		}};
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  getActivity().unregisterReceiver( mOnResponceRequest );
	} 

	/**
	 * Id of the loader that the view started on the activity's LoaderManager. The loader ends with
	 * the view, so a rebuilt view's new loader does not join it.
	 */
	protected int mLoaderId;

	@Override
	public void onDestroyView() {
	  super.onDestroyView();
	  getActivity().getSupportLoaderManager().destroyLoader(mLoaderId);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout that the subclass chose in mLayout, so mLayout must already be set.
        final View rootView = inflater.inflate(mLayout, container, false);
        final ImageView searchButton = (ImageView) rootView.findViewById(R.id.searchButton);
        final ImageView searchClose = (ImageView) rootView.findViewById(R.id.searchClose);
        final RelativeLayout filterSec = (RelativeLayout) rootView.findViewById(R.id.filterSec);
        // Layouts without the filter section get no search wiring at all. When the section is
        // present, searchView, searchButton and searchClose must be present too.
        if(filterSec!=null){
        	// swallows clicks so they don't reach views below the search bar
        	filterSec.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					
				}
			});
        	
        final SearchView searchView = (SearchView) rootView.findViewById(R.id.searchView); 
        searchView.setOnQueryTextListener(this);
        // Opening the SearchView shows the filter bar and hides the search button. Closing it, or
        // tapping searchClose, reverses this.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterSec.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.GONE);				
			}});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
		    public boolean onClose() {
		         filterSec.setVisibility(View.GONE);
		         searchButton.setVisibility(View.VISIBLE);
		         // Returning false lets SearchView also run its default close behaviour.
		         return false;
		    }});
			searchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchView.onActionViewExpanded();
					}
			});
			searchClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchView.onActionViewCollapsed();
						filterSec.setVisibility(View.GONE);
						searchButton.setVisibility(View.VISIBLE);
					}
		    });
        }
        return rootView;
    }
        	
	public void filter(String s) {
		if(adapter != null){
	        adapter.getFilter().filter(s);
		}
    } 

	@Override
	public boolean onQueryTextChange(String newText) {
		// Hidden fragments skip the filter, so only the visible list follows the typed text.
		if(isVisible()) filter(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting does nothing more, because filtering already happened as the text changed.
		return true;
	}
	public int getCountItems(){
		return 0;
	}
	protected BaseActivity getBaseActivity() {
		// This cast throws ClassCastException if the host activity is not a BaseActivity.
		// getPlayerActivity behaves the same way for Player.
		return (BaseActivity)getActivity();
	}
	
	protected Player getPlayerActivity() {
		return (Player)getActivity();
	}
	/**
	 * Acts only if rootView has a banner frame. If it does, this either loads a smart banner for
	 * admobID and shows the frame, or hides the frame.
	 */
	protected void initAds(View rootView, String admobID, boolean isShowBanner) {
		FrameLayout adViewLayout = (FrameLayout) rootView.findViewById(R.id.banner);
		if(adViewLayout!=null){
			if(isShowBanner){
				AdView adView = new AdView(getActivity());
				adView.setAdUnitId(admobID);
				adView.setAdSize(AdSize.SMART_BANNER);

				AdRequest adRequest = new AdRequest.Builder().build();

				adView.loadAd(adRequest);
				adViewLayout.addView(adView);
				adViewLayout.setVisibility(View.VISIBLE);
			}else{
				adViewLayout.setVisibility(View.GONE);
			}
		}
	}
}
