/*
 * Service that fills the cover cache for music tracks in MediaStore, newest first. For each track
 * it builds an artist_albumId key and skips the track when the cached file already exists.
 * Otherwise it tries device album art, then a Last.fm artist image, scales the result to 250 by
 * 250 and saves it. A broadcast tells listeners to refresh after every fifth saved cover and again
 * when the scan ends. A static flag makes a new intent return at once while a scan runs.
 */
package com.ixlefen.music_player01.loader;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ixlefen.music_player01.media.lastfm.LastFMApi;
import com.ixlefen.music_player01.util.cache.CachUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class SetupService extends IntentService {
	
	private static final String TAG = "SetupService";
	
	/**
	 * Static, so it is shared across service instances; cleared at the end of onHandleIntent and
	 * in onDestroy.
	 */
	static private AtomicBoolean sIsRunning = new AtomicBoolean();
	
	public SetupService() {
		super("SetupService");
	}
	
	public SetupService(String name) {
		super("SetupService");
	}
	
	@Override
	public void onDestroy() {
		sIsRunning.set(false);
		super.onDestroy();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {

		if (sIsRunning.get())
			return;
		
		sIsRunning.set(true);
		
		try {
			String sortMode = MediaStore.Audio.Media.DATE_ADDED + " DESC"; 
			Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
							MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST },

					MediaStore.Audio.Media.IS_MUSIC + " != 0", null, sortMode);
			
			if (cursor != null && cursor.moveToFirst()) {
				int c = 0;
				do {
					String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					
					// For example artist Foo and album id 12 give Foo_12; a null artist becomes
					// null_12 through string concatenation.
					String key = artist + "_" + albumId;
					
					String filename = CachUtil.convertUrlToFileName(key);
					
					String pathDir = CachUtil.getDirectory();
					
					String pathFileName = pathDir + File.separator + filename;
					
					Log.i(TAG, "" + pathFileName);

					File file = new File(pathFileName);
					
					if(file.exists()) { /** Already exists. */
						// continue in a do-while jumps to the moveToNext condition, so only this
						// track is skipped.
						continue;
					}
					
					try {
						Bitmap bmp = null;
						
						try {

							int sizeArt1 = 250;
							bmp = CachUtil.getArtworkQuick(this, albumId, sizeArt1, sizeArt1);

						} catch (Exception e) {
							e.printStackTrace();
							bmp = null;
						}
						
						InputStream str = null;
						
						try {
							// The network is tried only when no local artwork was found and the
							// artist name is non-empty and does not contain unknown.
							if (bmp == null && !TextUtils.isEmpty(artist)
									&& !artist.contains("unknown")) { /** Trying select a image from the network. */
								
								String mTaskUrl = LastFMApi.getSmallCoverUrlArtist(artist);
								
								// Without a URL this track is skipped and nothing is cached, so a
								// later run tries it again.
								if (mTaskUrl == null)
									continue;
								
								URL url = new URL(mTaskUrl);
								
								try {
									str = url.openStream();
									bmp = BitmapFactory.decodeStream(str);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									try {
										if(str != null) {
											str.close();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
							}
			
						} catch (Exception e) {
							e.printStackTrace();
						}

						if(bmp != null) {

							try {
								// Unfiltered scaling to exactly 250 by 250, whatever the source
								// aspect ratio.
								bmp = Bitmap.createScaledBitmap(bmp, 250, 250, false);

								CachUtil.saveBmpToSd(bmp, key);
								
								// c counts saves since the last broadcast, so listeners refresh
								// every five covers rather than after each one.
								if(++c >= 5) {
									c = 0;
									sendBroadcast(new Intent("com.tricode.com.emoji.music_player01.media.player.ACTION_UPDATE_PLAYING_ROW"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			
			// Sent even when nothing was saved, so listeners always refresh once the scan
			// finishes.
			sendBroadcast(new Intent("com.tricode.com.emoji.music_player01.media.player.ACTION_UPDATE_PLAYING_ROW"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sIsRunning.set(false);
	}
	
	public static boolean isRunning() {
		return sIsRunning.get();
	}

}
