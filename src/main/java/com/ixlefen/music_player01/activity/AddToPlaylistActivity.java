/*
 * Lists the device's playlists from the media store and adds the track named in the starting
 * intent to the one the user taps, then closes. A loader queries the external playlists URI and
 * swaps its cursor into a SimpleCursorAdapter that binds each playlist name to the title view. A
 * tap reads that row's _ID and runs SqlRequest.addToPlaylist on a worker thread, then posts back
 * through the shared Handler to show the result and finish. The new button opens
 * CreatePlaylistActivity for a result, and an OK result sends the returned name to
 * SqlRequest.createPlaylist on another worker thread.
 */
package com.ixlefen.music_player01.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.loader.SqlRequest;
import com.ixlefen.music_player01.settings.Settings;

public class AddToPlaylistActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Intent extra keys set by the caller; the name extra is what gets added to the playlist and
	 * shown in the result toast.
	 */
	public static final String TRACK_NAME = "track_names";
	public static final String TRACK_PATH = "track_paths";

	private ImageView mNew;
	private TextView mClose;
	private ListView list;

	/**
	 * Built on the main thread with the activity, so worker threads post their toasts and finish()
	 * back to the UI thread through it.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before any content view is set, which is why it precedes setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		trackName = getIntent().getStringExtra(TRACK_NAME);
		trackPath = getIntent().getStringExtra(TRACK_PATH);

		setContentView(R.layout.activity_add_to_playlist);
		list = (ListView) findViewById(R.id.grid);

		mNew = (ImageView) findViewById(R.id.newButton);
		mNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddToPlaylistActivity.this,
						CreatePlaylistActivity.class);
				// The created playlist's name comes back in onActivityResult under
				// REQUEST_CREATE_PLAYLIST.
				startActivityForResult(intent, REQUEST_CREATE_PLAYLIST);
			}
		});

		mClose = (TextView) findViewById(R.id.closeButton);
		mClose.setBackgroundColor(Settings.currentColorThemeInt);
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initList();
	}

	private String trackName, trackPath;

	private void initList() {
		// Only the playlist NAME column is shown; it maps by position to R.id.title.
		String[] uiBindFrom = { MediaStore.Audio.PlaylistsColumns.NAME };
		int[] uiBindTo = { R.id.title };

		// Starts with no cursor; onLoadFinished supplies one once the query completes.
		adapter = new CustomCursorAdapter(this, R.layout.row_add_to_playlist,
				null, uiBindFrom, uiBindTo, 0);

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For a cursor adapter the item is the shared cursor moved to the tapped row, so
				// the getString below reads that row's id.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				if (cursor != null) {
					final String playlistId = cursor.getString(cursor
							.getColumnIndex(BaseColumns._ID));
					new Thread(new Runnable() {

						@Override
						public void run() {

							// The media-store write runs off the UI thread; the returned int is a
							// string resource id appended after the track name in the toast.
							final int msg = SqlRequest.addToPlaylist(
									getApplicationContext(), trackName,
									Long.valueOf(playlistId));
							handler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											AddToPlaylistActivity.this,
											trackName
													+ " "
													+ getResources().getString(
															msg),
											Toast.LENGTH_SHORT).show();
									// Closes after every outcome, since the message already
									// reports success or failure.
									finish();
								}
							});

						}
					}).start();
				}

			}
		});

		// Id 12345 identifies this loader; initLoader reuses an existing loader with that id
		// instead of querying again.
		getSupportLoaderManager().initLoader(12345, null, this);
	}

	protected CustomCursorAdapter adapter;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection returns all columns, which includes both the _ID read on click and the
		// NAME bound to each row.
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

		return new CursorLoader(this, uri, null, null, null, null);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves the old cursor open because the loader owns and closes it.
		if (adapter != null && cursor != null) {
			adapter.swapCursor(cursor);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursor) {
		if (adapter != null) {
			// Drops the adapter's reference before the loader closes the cursor it handed over.
			adapter.swapCursor(null);
		}

	}

	/**
	 * Adds nothing to SimpleCursorAdapter's binding: bindView defers straight to the superclass.
	 */
	protected class CustomCursorAdapter extends SimpleCursorAdapter {

		public CustomCursorAdapter(Context context, int row, Cursor c,
				String[] uiBindFrom, int[] uiBindTo, int flags) {
			super(context, row, c, uiBindFrom, uiBindTo, flags);

			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(row, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);

		}
	}

	protected static final int REQUEST_CREATE_PLAYLIST = 340;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, so backing out of the create screen changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CREATE_PLAYLIST: {
				final String name = data
						.getStringExtra(CreatePlaylistActivity.ALBUM_TITLE);
				new Thread(new Runnable() {

					@Override
					public void run() {

						// Runs on a worker thread; the boolean only selects which toast is posted
						// back to the UI thread.
						final boolean result = SqlRequest.createPlaylist(
								getApplicationContext(), name);

						handler.post(new Runnable() {

							@Override
							public void run() {
								if (result) {
									Toast.makeText(
											AddToPlaylistActivity.this,
											R.string.msg_was_create_playlist,
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(
											AddToPlaylistActivity.this,
											R.string.msg_cannot_create_playlist,
											Toast.LENGTH_LONG).show();
								}
							}
						});

					}
				}).start();

			}
				break;

			default:
				break;
			}
		}
	}
}
