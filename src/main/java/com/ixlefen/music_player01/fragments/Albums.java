/*
 * Shows every music album on external storage as a grid, with one cell per album, a typed filter,
 * and a tap that opens that album's songs. onCreate picks the shared album/artist layout.
 * onCreateView inflates it through BaseFragment and then calls initList, which wires the adapter,
 * the filter query, the loader and the click handler. Unfiltered rows come from the grouped query
 * in getCursorLoader, and filtered rows come from getNames through the adapter's
 * FilterQueryProvider.
 */
package com.ixlefen.music_player01.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.GridView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.widget.SquareImageView;

public class Albums extends SqlFragment {

    protected static final String sort =  MediaStore.Audio.Media.ALBUM;
    protected static int NEXT_NUMBER;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // This must be set before onCreateView, because BaseFragment.onCreateView inflates
        // mLayout.
        mLayout = R.layout.fragment_album_artist;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View rootView = super.onCreateView(inflater, container, savedInstanceState);
		 grid = (AbsListView) rootView.findViewById(R.id.grid);
	     initList();
		 return rootView;
	}
	
	/**
	 * Runs the filter query straight on the content resolver. A constraint of "bea" becomes the
	 * argument "%bea%", so any album whose title contains "bea" matches, and SQLite LIKE ignores
	 * ASCII case. Results are sorted by artist descending, unlike the loader's album order.
	 */
	Cursor getNames(String constraint) {
	    String partialItemName2 = "%"+constraint+"%";
	    String[] selArg={partialItemName2};
	    String sort="artist DESC";
	    // _ID is needed because CursorAdapter requires an _id column. The other three are the
	    // columns that the adapter binds and the click handler reads.
	    final String[] PROJECTION = new String[] {
		        MediaStore.Audio.Media._ID,
		        MediaStore.Audio.Albums.ALBUM_ID,		        
		        MediaStore.Audio.Media.ARTIST,
		        MediaStore.Audio.Media.ALBUM,
		    };
	    // the closing bracket lets GROUP BY slip into the WHERE clause
	    String search="album LIKE ? ) GROUP BY (album";
	      return(getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, search, selArg, sort));
	    }

	private void initList() {
		String[] uiBindFrom = { MediaStore.Audio.Media.ALBUM,MediaStore.Audio.Media.ARTIST };
       	int[] uiBindTo = new int[] { R.id.albumId, R.id.artistId };
	        // The adapter starts with no cursor, so the grid stays empty until a cursor is
	        // supplied.
	        adapter = new CustomCursorAdapter(getActivity(), R.layout.row_albums, null, uiBindFrom, uiBindTo, 0,5);
	        adapter.setFilterQueryProvider(new FilterQueryProvider() {                  
	        	public Cursor runQuery(CharSequence constraint) {
	                String partialItemName = null;
	                if (constraint != null) {
	                	partialItemName = constraint.toString();                
	                }                    
	                return getNames(partialItemName);
	        }           
	    });
		((GridView)grid).setAdapter(adapter);
		grid.setTextFilterEnabled(true);	
		// The incremented LOADER_ID is stored in mLoaderId so that BaseFragment.onDestroyView
		// destroys this exact loader. This fragment is the loader's callback.
		getActivity().getSupportLoaderManager().initLoader(mLoaderId = ++LOADER_ID, null, this);
		grid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			currentPosition = position;
			Cursor c = (Cursor) parent.getItemAtPosition(position);
			// These columns belong to the tapped album's row. Note that currentAlbumId holds the
			// album title.
			String ids = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));	
			String currentAlbumId = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			String currentArtistId = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack("DownloadedMediaArtistCurrent");
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            // Using add rather than replace keeps the grid beneath the song list, and the
            // back-stack entry lets Back remove the song list again.
            transaction.add(R.id.fragmentConteinerMedia,  SongsByAlbum.newInstance(ids, currentAlbumId, currentArtistId)).commit();
           	}
		  });
	}
	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		// Uses the same bracket trick as getNames. With a null projection, each album appears once
		// with all its columns, ordered by album title.
		String select =  "is_music != 0) GROUP BY (album";
		CursorLoader cursorLoader = new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI , null, select, null,
                MediaStore.Audio.Media.ALBUM);  
		return cursorLoader;
	} 

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    /**
     * Inflates the given row layout. Beyond the standard text binding, it loads each cell's
     * SquareImageView from the row's artist and album id.
     */
    protected class CustomCursorAdapter extends SimpleCursorAdapter {
        private int row;
        private Context ctx;
        protected LayoutInflater mInflater;

        public CustomCursorAdapter(Context context, int row, Cursor c, String[] from, int[] to, int flags, int bannerPos) {
            super(context, row, c, from, to, flags);
            this.row = row;
            this.ctx=context;
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The row is inflated without a parent, so its root layout parameters are not resolved
            // against the grid.
            return mInflater.inflate(row, null);
        } 
        
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        	// super binds the album and artist text first, and the image is then set from the same
        	// cursor row.
        	super.bindView(view, context, cursor);
            String ids =  cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            String currentArtistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			SquareImageView iv = ((SquareImageView) view.findViewById(R.id.image));
			iv.setImage(mContext, currentArtistId, ids);
        }
	  }
    
}
