/*
 * Base for list fragments that show MediaStore audio rows through a cursor loader. Subclasses
 * supply the loader through getCursorLoader, and each finished cursor is swapped into the
 * inherited adapter, such as CustomCursorAdapter. CustomCursorAdapter draws each row's number,
 * title, duration and cover, and marks the player's selected track. Tapping a row's menu button
 * starts MenuActivity for a result with that row's track fields. loadTracks turns a whole cursor
 * into Track objects and hands them, with a start index, to the player activity.
 */
package com.ixlefen.music_player01.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public abstract class SqlFragment extends BaseFragment implements 
	LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Static, so every subclass shares this one loader id unless it reassigns it.
	 */
	protected static int LOADER_ID = 3242;
	/**
	 * Built from the runtime class, so log lines carry the concrete subclass name rather than
	 * SqlFragment.
	 */
	protected final String TAG = this.getClass().getSimpleName();
	protected Class<?> clz = this.getClass();
	protected AbsListView grid;
	protected int currentPosition;
	protected String id;
	
	protected static final int REQUEST_SONG_MENU = 0;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The fragment is not kept across configuration changes; it is destroyed and recreated
		// along with its activity.
		setRetainInstance(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	protected boolean isFirstCall = true;
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Delegates to the subclass, which decides the query; the id and args are passed through
		// unchanged.
		return getCursorLoader(id, args);
	}

	protected abstract Loader<Cursor> getCursorLoader(int id, Bundle args);

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor is ignored, so the adapter keeps showing the previous rows; swapCursor
		// does not close the old cursor, which stays owned by the loader.
		if(adapter != null && cursor != null) {
			adapter.swapCursor(cursor);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes its cursor, so the list never
		// reads a closed cursor.
		if(adapter != null)
			adapter.swapCursor(null);
	}
	
	/**
	 * Reads every row from the first, whatever the cursor's current position, into Track objects,
	 * then launches the player with the whole list and currentPositionArg as the index to start
	 * at. An empty cursor still launches with an empty list. The cursor must project all eight
	 * columns read below.
	 */
	protected void loadTracks(int currentPositionArg, Cursor cursor) {
		ArrayList<Track> list = new ArrayList<Track>();
		if(cursor.moveToFirst()) {
			do {
				Track track = new Track();
				String trackName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				String trackPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));	
				String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				String artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
				String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				// MediaStore duration is in milliseconds; integer division truncates, e.g. 215999
				// ms becomes 215 seconds.
				int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media
						.DURATION));
				// milliseconds to seconds
				duration/=1000;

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

	/**
	 * Row adapter whose menu buttons all share one listener; the listener finds the row from the
	 * button's tag, which bindView sets to the cursor position.
	 */
	protected class CustomCursorAdapter extends SimpleCursorAdapter {
		protected LayoutInflater mInflater;
		private Context ctx;
		private int row;
		
		public CustomCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags, int position) {
			super(context, layout, c, from, to, flags);
			row = layout;
			ctx = context;
			mInflater = LayoutInflater.from(context);
			menuTrackListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getItem moves the adapter's cursor to the tagged row and returns it, so the
					// columns below belong to that row; a null result does nothing.
					int position = (Integer) v.getTag();
					Cursor cursor = (Cursor) getItem(position);
					if(cursor != null) {
						String fullpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						String trackName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
						String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));	
						String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));	
						String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						int trackId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
						Log.d(TAG, trackId + " " + trackName + " " + fullpath);
						
						Intent i = new Intent(getActivity(), MenuActivity.class);
						
						i.putExtra("track_path", fullpath);
						i.putExtra("track_name", trackName);
						i.putExtra("ALBUM_NAME", albumName);
						i.putExtra("ALBUM_ID", albumId);
						i.putExtra("ARTIST_NAME", artistName);
						i.putExtra("track_id", String.valueOf(trackId));
						
						// The result comes back to onActivityResult above, which does nothing with
						// it.
						startActivityForResult(i, REQUEST_SONG_MENU);
					}
				}
			};
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(row, null);
		}
		
		private View.OnClickListener menuTrackListener;

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			// The superclass fills the from/to column bindings first; any title text it set is
			// then overwritten below.
			super.bindView(view, context, cursor);
			ImageButton menuButton = (ImageButton) view.findViewById(R.id.menuButton);

			ImageView playImage = (ImageView) view.findViewById(R.id.playImage);
			
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setTextColor(Settings.currentColorThemeInt);
			String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

			// Numbers rows from 1, e.g. the cursor's third row (position 2) shows 3. followed by
			// the song title.
			String titleTxt = String.valueOf(cursor.getPosition() + 1) + ". " + songName;
			title.setText(titleTxt);
			
			if(menuButton != null) {
				menuButton.setOnClickListener(menuTrackListener);
				// Reset on every bind because row views are recycled, so the tag always matches
				// the row currently shown.
				menuButton.setTag(cursor.getPosition());
			}

			int time = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

			TextView timeView = (TextView) view.findViewById(R.id.time);

			if(timeView != null) {
				// Duration is converted from milliseconds to seconds before formatting.
				timeView.setText(Helper.secondsToString(time / 1000));
			}

			String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

			ImageView cover = (ImageView) view.findViewById(R.id.image);
			

			// The cover path is looked up from artist name and album id, and Picasso loads it
			// asynchronously into the recycled image view.
			String pathCover = CachUtil.getCoverPath(artistName, albumId);

			Picasso.with(mContext).load(pathCover).into(cover);

			String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

			Playlist pl = App.getInstance().getPlayerEngineInterface().getPlaylist();

			// Marks the row whose MediaStore id equals the playlist's selected track id; with no
			// playlist the marker is hidden. Both branches set visibility because recycled views
			// keep their last state.
			if (pl != null && pl.getSelectedTrack().getId().equals(trackId)) {
				playImage.setVisibility(View.VISIBLE);
			} else {
				playImage.setVisibility(View.GONE);
			}
		}
		
	}
}
