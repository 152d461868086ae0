/*
 * Shows the device's audio playlists from MediaStore in a list and lets the user open, create,
 * rename or delete them. onCreateView builds a cursor adapter with no cursor and starts a
 * CursorLoader on the activity's LoaderManager, and the loader callbacks swap each finished cursor
 * into that adapter. Tapping a row pushes a SongsByPlaylist fragment on top, while each row's
 * remove and edit buttons open dialogs. Creating, deleting and renaming each call SqlRequest on a
 * new background thread and post the outcome back through a Handler built on the fragment's own
 * thread.
 */
package com.ixlefen.music_player01.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.CreatePlaylistActivity;
import com.ixlefen.music_player01.loader.SqlRequest;
import com.ixlefen.music_player01.settings.Settings;

public class Playlist extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Next loader id to hand out; it is static and bumped each time a list is built, so each view
	 * gets its own id within the activity's shared LoaderManager.
	 */
	protected static int LOCALE_LOADER_ID = 543122;

	/**
	 * Request code sent with startActivityForResult in onClick and matched again in
	 * onActivityResult.
	 */
	protected static final int REQUEST_MAKE_PLAYLIST = 20;
	protected static final int REQUEST_SONG_MENU = 10;

	protected static int NEXT_NUMBER;

	private static final String IS_REMOVE_TOP_MARGIN = "IS_REMOVE_TOP_MARGIN";

	protected SimpleCursorAdapter adapterLocale;

	/**
	 * Both handlers are made when the fragment object is constructed, so they post to that
	 * thread's looper; background work posts its toasts through handler and the rename button
	 * reset through mHandler.
	 */
	private Handler handler = new Handler();

	private Handler mHandler = new Handler();

	private RotateAnimation rotateAnim;

	private ListView gridLocale;

	/**
	 * Factory that stores the flag in the arguments bundle under IS_REMOVE_TOP_MARGIN, so it
	 * survives fragment re-creation; this class does not read it back.
	 */
	public static Playlist createInstance(boolean isRemoveTopMargin) {
		Playlist frag = new Playlist();
		Bundle b = new Bundle();
		b.putBoolean(IS_REMOVE_TOP_MARGIN, isRemoveTopMargin);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		// Loaded once and shared by every edit button that starts a rename; the cast requires
		// R.anim.rotate to define a rotate animation, or it throws ClassCastException.
		rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with REQUEST_MAKE_PLAYLIST is acted on; the new name comes from the
		// ALBUM_TITLE extra returned by the creation screen.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_MAKE_PLAYLIST) {

				final String name = data.getStringExtra(CreatePlaylistActivity.ALBUM_TITLE);
				// The insert runs off the main thread; its boolean result is carried back through
				// handler so the Toast is made on the fragment's thread.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean res = SqlRequest.createPlaylist(getActivity().getApplicationContext(), name);
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (res) {
									Toast.makeText(getActivity(), R.string.msg_was_create_playlist, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(), R.string.msg_cannot_create_playlist, Toast.LENGTH_LONG).show();
								}

							}
						});
					}
				});
				t.start();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// onCreateView wires only the add button to this listener; any other id falls through the
		// switch and does nothing.
		case R.id.addNew:
			startActivityForResult(new Intent(getActivity(), CreatePlaylistActivity.class), Playlist.REQUEST_MAKE_PLAYLIST);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout id goes into the inherited mLayout before the base onCreateView call that
		// returns the root view.
		mLayout = R.layout.fragment_playlist;
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		rootView.findViewById(R.id.addNew).setOnClickListener(this);
		initLocaleList(inflater, rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds visible rows on return, so bindView reapplies Settings.currentColorThemeInt; it
		// does not re-query the provider.
		adapterLocale.notifyDataSetChanged();
	}

	@Override
	public void filter(String text) {
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursor = null;
		cursor = getCursorLoader(id, args);
		return cursor;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		// A null cursor is ignored and the previous one stays shown; swapCursor does not close the
		// old cursor, which the loader still owns.
		if (adapterLocale != null && cursor != null) {
			adapterLocale.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the adapter's reference before the loader closes its cursor, so rows are never
		// bound from a closed cursor.
		if (adapterLocale != null) {
			adapterLocale.swapCursor(null);
		}
	}

	/**
	 * Hook used by onCreateLoader; a null projection returns every playlist column, with no filter
	 * and no sort order, so row order is whatever the provider gives.
	 */
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
	}

	private void initLocaleList(LayoutInflater inflater, View rootView) {
		gridLocale = (ListView) rootView.findViewById(R.id.grid);
		// Only NAME is auto-bound, into R.id.album; the row buttons are set up in bindView.
		String[] uiBindFrom = { MediaStore.Audio.Playlists.NAME };
		int[] uiBindTo = { R.id.album };
		adapterLocale = new CustomCursorAdapter(getActivity(), R.layout.row_playlist, null, uiBindFrom, uiBindTo, 0);
		gridLocale.setAdapter(adapterLocale);
		gridLocale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is the adapter's cursor already moved to this row, so _ID and NAME are
				// read straight from it.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				if (cursor != null) {
					String playlistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
					String playlistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
					SongsByPlaylist playListCurrent = SongsByPlaylist.createInstance(playlistId, playlistName);
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					// The playlist fragment is added over the list rather than replacing it, with
					// a back-stack entry named after the id, so Back removes it and shows the list
					// again.
					transaction.addToBackStack("PlaylistCurrentLocale" + playlistId);
					transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
					transaction.add(R.id.fragmentConteinerPlaylist, playListCurrent).commit();
				}
			}
		});
		// Registered with the activity's LoaderManager; BaseFragment.onDestroyView destroys it
		// with this view. The post-increment uses the current id and then bumps it.
		getActivity().getSupportLoaderManager().initLoader(mLoaderId = LOCALE_LOADER_ID++, null, this);
	}

	/**
	 * Row adapter that, on top of the NAME binding, tags each row's remove and edit buttons with
	 * that row's playlist data; the two listeners are shared by all rows and read the data back
	 * from the tag.
	 */
	protected class CustomCursorAdapter extends SimpleCursorAdapter {
		private int row;
		private Context ctx;

		protected LayoutInflater mInflater;

		private View.OnClickListener menuTrackListener;

		public CustomCursorAdapter(Context context, int row, Cursor c, String[] uiBindFrom, int[] uiBindTo, int flags) {
			super(context, row, c, uiBindFrom, uiBindTo, flags);
			this.row = row;
			this.ctx = context;
			mInflater = LayoutInflater.from(context);

			menuTrackListener = new View.OnClickListener() {
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					Cursor cursor = (Cursor) getItem(position);

				}
			};
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(row, null);
		}

		private View.OnClickListener removeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the playlist name set in bindView, so deletion is requested by name
				// rather than by id.
				showDialogRemove((String) v.getTag());
			}
		};

		private View.OnClickListener editListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is Pair(name, id) from bindView; the raw cast is unchecked, so the tag
				// must keep exactly that shape.
				Pair<String, Integer> value = (Pair) v.getTag();
				editFavorite((ImageButton) v, value.first, value.second);
			}
		};

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Rows are recycled, so listeners and tags are set again on every bind; otherwise a
			// reused row would still carry the previous playlist's name and id.
			super.bindView(view, context, cursor);

			final ImageButton remove = (ImageButton) view.findViewById(R.id.remove);
			final ImageButton edit = (ImageButton) view.findViewById(R.id.edit);

			final TextView title = (TextView) view.findViewById(R.id.album);

			title.setTextColor(Settings.currentColorThemeInt);

			String playlistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));

			remove.setOnClickListener(removeListener);
			remove.setTag(playlistName);

			edit.setOnClickListener(editListener);
			edit.setTag(Pair.create(playlistName, id));

		}

	}

	/**
	 * Asks for confirmation, showing the resource text with the name appended directly, then
	 * deletes on a worker thread and posts the result toast back through handler.
	 */
	private void showDialogRemove(final String name) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

		String msg = getResources().getString(R.string.dialog_remove_message_playlist) + name;
		adb.setMessage(msg);
		adb.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Taken now: the screen may be gone by the time the thread runs.
				final Context context = getActivity().getApplicationContext();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean isSuccess = SqlRequest.deletePlaylist(context, name);
						// For a playlist named Road, success reads "Road " plus the deleted text,
						// failure reads the failure text plus " Road".
						final String s = isSuccess ? name + " " + context.getString(R.string.dialog_has_been_deleted) : context.getString(R.string.dialog_has_been_deleted_fail) + " " + name;
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, s, Toast.LENGTH_LONG).show();
							}
						});
					}
				});
				t.start();
			}
		});
		adb.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adb.show();
	}

	/**
	 * Rename dialog prefilled with the current name and the cursor at its end; a valid new title
	 * is written by SqlRequest.renamePlaylist on a worker thread while the pressed button spins.
	 */
	private void editFavorite(final ImageButton button, final String name, final Integer id) {

		final Context ctx = getActivity();
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_edit_album, null);
		final EditText inputTitle = (EditText) view.findViewById(R.id.titleEdit);
		inputTitle.setText(name);
		inputTitle.setSelection(name.length());

		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

		alert.setTitle(R.string.dialog_upload_edit_playlist);
		alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final String title = inputTitle.getText().toString().trim();
				// Check order matters: " Rock " trims to "Rock" and, when the name is Rock, is
				// treated as no change; an all-space entry trims to "" and reaches the empty
				// check.
				if (title.equals(name)) {
					Toast.makeText(ctx, R.string.msg_nothing_update, Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(title)) {
					Toast.makeText(ctx, R.string.msg_cannot_edit_empty_filed, Toast.LENGTH_LONG).show();
				} else {
					// The icon swap plus the shared rotation serve as a busy marker until the post
					// below restores the button.
					button.setBackgroundResource(R.drawable.ic_rest);
					button.startAnimation(rotateAnim);
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							SqlRequest.renamePlaylist(ctx, id, title);
							// Runs after renamePlaylist returns, whatever it did, and stops the
							// spin and restores the edit icon on the handler's thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									button.clearAnimation();
									button.setBackgroundResource(R.drawable.r_edit);
								}
							});

						}
					});
					t.start();
				}
			}
		});

		alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.setView(view);

		alert.show();
	}
}
