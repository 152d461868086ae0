/*
 * Loader whose background work returns the album id strings from SqlRequest.getAlbumIds, using the
 * context passed at construction.
 */
package com.ixlefen.music_player01.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

public class MusicImagePickerLoader extends AsyncTaskLoader<List<String>> {

	private Context ctx;

	public MusicImagePickerLoader(Context context) {
		super(context);
		ctx = context;
	}

	@Override
	public List<String> loadInBackground() {
		return SqlRequest.getAlbumIds(ctx);
	}
}
