/*
 * Builds a loader that groups external audio files by parent directory, one FolderModel per folder
 * holding the ids and paths of its files. loadInBackground queries MediaStore for id and path,
 * buckets rows in a map keyed by folder path, then copies each bucket into a list. Each folder
 * gets its full path as data and its last segment as name, and the list is sorted by name,
 * ignoring case.
 */
package com.ixlefen.music_player01.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.ixlefen.music_player01.model.FolderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FoldersLoader {

	protected static final String TAG = "FoldersLoader";

	private FoldersLoader() {
	}

	/**
	 * Returns a new loader on each call; the given context supplies the content resolver for the
	 * query.
	 */
	public static Loader<ArrayList<FolderModel>> init(final Context ctx) {

		return new AsyncTaskLoader<ArrayList<FolderModel>>(ctx) {

			@Override
			public ArrayList<FolderModel> loadInBackground() {

				ContentResolver cr = ctx.getContentResolver();

				String[] proj = { MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.DATA };

				Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						proj, null, null, null);

				HashMap<String, FolderModel> hs = new HashMap<String, FolderModel>();

				if (c != null && c.moveToFirst()) {
					do {
						try {
							String data = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
							String id = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));

							// Keeps everything before the last separator, e.g.
							// /sdcard/Music/Rock/a.mp3 gives /sdcard/Music/Rock. A null path or
							// one without a separator throws, and the catch below skips just that
							// row.
							String folder = data.substring(0, data.lastIndexOf(File.separator));

							if (hs.containsKey(folder)) {
								FolderModel f = hs.get(folder);
								f.addId(id, data);
							} else {
								FolderModel f = new FolderModel();
								f.addId(id, data);
								hs.put(folder, f);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} while (c.moveToNext());
				}
				if (c != null) {
					c.close();
				}

				ArrayList<FolderModel> list = new ArrayList<FolderModel>();

				for (Map.Entry<String, FolderModel> e : hs.entrySet()) {
					FolderModel mfolder = e.getValue();
					String data = e.getKey();
					mfolder.setData(data);
					// The name is the last path segment, e.g. Rock for /sdcard/Music/Rock; map
					// iteration order is unspecified, hence the sort below.
					String name = data.substring(data.lastIndexOf(File.separator) + 1,
							data.length());
					mfolder.setName(name);

					list.add(mfolder);
				}

				try {
					Collections.sort(list, new Comparator<FolderModel>() {

						@Override
						public int compare(FolderModel lhs, FolderModel rhs) {
							return lhs.getName().compareToIgnoreCase(
									rhs.getName());
						}

					});
				} catch (Exception e) {
					// A sorting failure is only logged; the list is still returned.
					e.printStackTrace();
				}

				return list;
			}

		};
	}
}
