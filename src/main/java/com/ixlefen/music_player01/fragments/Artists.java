/*
 * Shows every music artist on external storage as a grid, with one cell per artist, a typed
 * filter, and a tap that opens that artist's songs. onCreateView inflates the shared layout
 * through BaseFragment and calls initList, which sets up the adapter, the filter query, the loader
 * and the click handler. The grouped loader query in getCursorLoader feeds the unfiltered rows,
 * and getNames feeds the filtered ones.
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

public class Artists extends SqlFragment {

    protected static final String sort = MediaStore.Audio.Media.ARTIST;
    protected static int NEXT_NUMBER;

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // BaseFragment.onCreateView reads this value, so it must be set here first.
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
	 * The filter query: a constraint of "ad" becomes "%ad%" and matches any artist name containing
	 * it. It returns one row per artist, sorted by artist name.
	 */
	Cursor getNames(String constraint) {
	    String partialItemName2 = "%"+constraint+"%";
	    String[] selArg={partialItemName2};
	    // the closing bracket lets GROUP BY slip into the WHERE clause
	    String search="artist LIKE ? ) GROUP BY (artist";
	    // ARTIST_ID feeds the click handler and ALBUM_ID feeds the cell image. _ID satisfies
	    // CursorAdapter's requirement for an _id column.
	    final String[] PROJECTION = new String[] {
		        MediaStore.Audio.Media._ID,
		        MediaStore.Audio.Media.ARTIST,
		        MediaStore.Audio.Media.ARTIST_ID,
		        MediaStore.Audio.Media.ALBUM_ID,
		        MediaStore.Audio.Media.ALBUM
		    };

	      return(getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, search, selArg, MediaStore.Audio.Media.ARTIST));
	    }

	
	private void initList() {		
		String[] uiBindFrom = { MediaStore.Audio.Media.ARTIST };
        int[] uiBindTo = new int[] { R.id.artistId };
        // Only the artist name is bound as text. The image is set in bindView.
        adapter = new CustomCursorAdapter(getActivity(), R.layout.row_artists, null, uiBindFrom, uiBindTo, 0,5);  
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
		// The new id goes into mLoaderId so that onDestroyView tears down this loader. This
		// fragment acts as the loader's callback.
		getActivity().getSupportLoaderManager().initLoader(mLoaderId = ++LOADER_ID, null, this);
		grid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			currentPosition = position;
			Cursor c = (Cursor) parent.getItemAtPosition(position);
			// Reads the tapped row's artist id and name, then adds SongsByArtist above the grid
			// with a back-stack entry, so Back returns here.
			String ids = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
			String name = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack("DownloadedMediaArtistCurrent");
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.add(R.id.fragmentConteinerMedia,  SongsByArtist.newInstance(ids, name)).commit();
           	}
		  });
	}

	

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		// Grouping by artist leaves one row per artist. The ALBUM_ID in each grouped row comes
		// from one of that artist's tracks, so each cell shows one of that artist's albums.
		String select =   "is_music != 0) GROUP BY (artist";
		CursorLoader cursorLoader = new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI , null, select, null, MediaStore.Audio.Media.ARTIST);
		return cursorLoader; 
	} 

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }  
    
    /**
     * Same shape as the album adapter, but the text binding is limited to the artist name.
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
        	super.bindView(view, context, cursor);
            String currentArtistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            // The album id from the grouped row is passed along with the artist name to choose the
            // cell's artwork.
            String ids =  cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			SquareImageView iv = ((SquareImageView) view.findViewById(R.id.image));
			iv.setImage(mContext, currentArtistId, ids);
        }
	  }
}
