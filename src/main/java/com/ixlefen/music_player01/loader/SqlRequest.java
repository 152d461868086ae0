/*
 * Static helpers over Android's MediaStore audio provider: deleting tracks and playlists,
 * creating, renaming and clearing playlists, adding tracks to a playlist, reading album ids,
 * grouping tracks by genre, and formatting durations. Each method gets a ContentResolver from the
 * given Context, or takes one directly, and runs one or more queries, inserts, updates or deletes
 * against the external audio URIs. Adding to a playlist is two steps: the public addToPlaylist
 * turns a title into an audio id and checks for a duplicate, then the private overload appends it
 * at the end. Genre results come from one genre query per music row, and the two loader factories
 * run that scan inside an AsyncTaskLoader.
 */
package com.ixlefen.music_player01.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.model.GenreModel;
import com.ixlefen.music_player01.model.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static and keep no state between calls apart from the constant log tag.
 */
public class SqlRequest {

  private static final String TAG = "SqlRequest";

  /**
   * Removes the external audio row whose _ID equals id, passed as a bound selection argument.
   * Returns true when the provider reports at least one deleted row and false for zero, for
   * example when the id is not present.
   */
  public static boolean deleteMediaTrack(Context ctx, String id) {

    int rows = ctx.getContentResolver().delete(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Media._ID + "=?",
            new String[]{id});
    Log.d(TAG, "media delete track " + rows);

    if (rows > 0) {
      return true;

    } else return false;
  }

  /**
   * Matches on exact NAME rather than id, so every playlist sharing that name is removed in one
   * call. The result is true when at least one row was deleted.
   */
  public static boolean deletePlaylist(Context ctx, String name) {

    int rows = ctx.getContentResolver().delete(
            MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Playlists.NAME + "=?",
            new String[]{name});
    Log.d(TAG, "media delete plylist " + rows);

    if (rows > 0) {
      return true;

    } else return false;
  }

  /**
   * The selection is on AUDIO_ID inside this playlist's members table, so id is the track's media
   * id, not the member row id; a track listed twice in the playlist loses both entries.
   */
  public static boolean deleteTrackFromPlaylist(Context ctx, String id, Long playlistId) {
    Log.i("deleteTrackFromPlaylist", "id " + id + " pl id " + playlistId);
    Uri mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

    int rows = ctx.getContentResolver()
            .delete(mUri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{id});

    Log.i(TAG, "media remove song from palylist " + rows);

    if (rows > 0) {
      return true;
    } else return false;
  }

  /**
   * Returns null in two cases: the context has no resolver, or the provider throws
   * UnsupportedOperationException, which is swallowed. Callers must check for null before reading.
   */
  public static Cursor query(Context context, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder, int limit) {
    Cursor c = null;
    try {
      final ContentResolver resolver = context.getContentResolver();
      if (resolver != null) {
        // A positive limit is passed as a "limit" query parameter on the URI; zero or a negative
        // value leaves the URI unchanged.
        if (limit > 0) {
          uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
        }
        c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
      }
    } catch (UnsupportedOperationException ex) {
    }
    return c;
  }

  public static Cursor query(Context context, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // Passes limit 0, so no limit parameter is added.
    return query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
  }

  /**
   * A delete with no selection removes every member of the playlist, while the playlist row itself
   * stays.
   */
  public static void clearPlaylist(Context context, int plid) {
    final Uri mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", plid);
    context.getContentResolver().delete(mUri, null, null);
  }

  /**
   * Despite the parameter name, the lookup is by exact TITLE, and when several tracks share a
   * title the first returned row is used. The result is a string resource id for a user message:
   * the cannot-insert message when no track matches, the already-exists message when the track is
   * already a member, otherwise whatever the private overload returns.
   */
  public static int addToPlaylist(Context context, String sonFile, long playlistId) {
    int msg;
    msg = R.string.msg_cannot_insert_into_playlist;
    Log.d("|||", "addToPlaylist " + sonFile);
    int audioId = -1;
    String[] cols = new String[]{
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.DATA
    };

    Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        cols, MediaStore.Audio.Media.TITLE + "=?", new String[]{sonFile}, null);

    if (cursor != null && cursor.moveToFirst()) {
      audioId = cursor
          .getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

      cursor.close();
      Log.d("|||", "addToPlaylist " + audioId);
    } else {
      Log.d("|||", "addToPlaylist cursor 1 null");
      if (cursor != null) {
        cursor.close();
      }
      // No matching title means nothing can be added, so the failure message set above is
      // returned.
      return msg;
    }

    String[] cols2 = new String[]{
        MediaStore.Audio.Playlists.Members.AUDIO_ID
    };

    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
    cursor = context.getContentResolver().query(uri, cols2, null, null, null);
    Log.d("|||", "addToPlaylist " + (cursor == null));
    // Scans every member of the playlist and compares audio ids linearly; the first match returns
    // before any insert is attempted.
    if (cursor != null && cursor.moveToFirst()) {
      do {
        int value = cursor.getInt(cursor
            .getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));

        if (value == audioId) {
          msg = R.string.msg_cannot_insert_into_playlist_already_exist;
          cursor.close();
          return msg;
        }

      } while (cursor.moveToNext());

      cursor.close();

      // Reached only after the scan found no duplicate, so the insert goes ahead.
      msg = addToPlaylist(context, audioId, playlistId);

    } else {
      if (cursor != null) {
        cursor.close();
      }
      // An empty playlist or a null members cursor has no duplicate to find, so the insert is
      // still attempted.
      msg = addToPlaylist(context, audioId, playlistId);
      Log.d("|||", "addToPlaylist cursor 2 null");
    }

    return msg;
  }

  /**
   * Strips each of nine reserved characters, one replace pass per character. For example
   * "a:b?.mp3" becomes "ab.mp3".
   */
  private static String cleanFilename(String filename) {
    String[] reservedCharsRegExpr = {"<", ">", ":", "\"", "/", "\\", "|", "?", "*"};
    int i = 0;
    for (i = 0; i < reservedCharsRegExpr.length; i++) {
      filename = StringUtils.replace(filename, reservedCharsRegExpr[i], "");
    }
    return filename;
  }

  /**
   * Counts the current members with a "count(*)" projection, then inserts one member row. Returns
   * the success message only when the insert yields a URI, and the cannot-insert message if the
   * count query or the insert fails.
   */
  private static int addToPlaylist(Context context, int audioId, long playlistId) {
    int msg = R.string.msg_cannot_insert_into_playlist;
    String[] cols2 = new String[]{
        "count(*)"
    };

    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
    Cursor cur = context.getContentResolver().query(uri, cols2, null, null, null);
    if (cur != null && cur.moveToFirst()) {
      cur.moveToFirst();
      final int base = cur.getInt(0);
      cur.close();

      ContentValues values = new ContentValues();
      // Play order is the playlist's current member count, so the track goes at the end. For
      // example, 3 members give play order 3.
      values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base));
      values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
      Uri u = context.getContentResolver().insert(uri, values);
      if (u != null) {
        msg = R.string.msg_insert_into_playlist;
      }
    } else {
      msg = R.string.msg_cannot_insert_into_playlist;
    }
    return msg;
  }

  /**
   * Looks up the album id of the first track whose DATA column matches the argument with SQL LIKE.
   * No wildcards are added, so it behaves as an exact path match unless the argument itself
   * contains % or _.
   */
  public static Long getAlbumId(Context context, String mVKDataTrackUrl) {
    Uri mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    String[] projection = {
        MediaStore.Audio.Media.ALBUM_ID
    };
    String selection = MediaStore.Audio.Media.DATA + " LIKE ?";
    Cursor c = context.getContentResolver()
        .query(mUri, projection, selection, new String[]{mVKDataTrackUrl}, null);

    // No matching row, or no cursor, gives null.
    Long albumId = null;
    if (c != null && c.moveToFirst()) {
      int index = c.getColumnIndex(projection[0]);
      albumId = c.getLong(index);
    }
    if (c != null) {
      c.close();
    }
    return albumId;
  }

  /**
   * Returns the _ID of the first playlist with this exact name, using the name sort order, or -1
   * when none exists or the query returns null. The isAfterLast check covers an empty cursor,
   * where moveToFirst leaves the cursor past the end.
   */
  private static int idForplaylist(Context applicationContext, String name) {
    Cursor c = query(applicationContext, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
        new String[]{MediaStore.Audio.Playlists._ID},
        MediaStore.Audio.Playlists.NAME + "=?", new String[]{name},
        MediaStore.Audio.Playlists.NAME);

    int id = -1;
    if (c != null) {
      c.moveToFirst();
      if (!c.isAfterLast()) {
        id = c.getInt(0);
      }
      c.close();
    }
    return id;
  }

  /**
   * For a non-empty name, an existing playlist with that name has all its members removed and is
   * reused, and otherwise a new playlist row is inserted. The result is true for any non-empty
   * name whatever the insert returns, and false for null or empty.
   */
  public static boolean createPlaylist(Context applicationContext, String name) {
    boolean response = false;
    if (name != null && name.length() > 0) {
      final ContentResolver resolver = applicationContext.getContentResolver();
      final int id = idForplaylist(applicationContext, name);
      if (id >= 0) {
        // clear for reuse
        final Uri uri = ContentUris
            .withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id);
        clearPlaylist(applicationContext, id);
      } else {
        // new
        final ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
        resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
      }
      response = true;
    }
    return response;
  }

  /**
   * Updates the NAME of the playlist row addressed by id. The result is true for any non-empty
   * name, even when no row matched; null or empty names change nothing and give false.
   */
  public static boolean renamePlaylist(Context ctx, Integer idList, String newName) {
    boolean response = false;
    if (newName != null && newName.length() > 0) {
      Uri uri = ContentUris
          .withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
              idList);
      final ContentResolver resolver = ctx.getContentResolver();
      final ContentValues values = new ContentValues(1);
      values.put(MediaStore.Audio.PlaylistsColumns.NAME, newName);
      resolver.update(uri, values, null, null);

      response = true;
    }
    return response;
  }

  /**
   * On a fresh cursor moveToNext lands on the first row, so this returns the first matching
   * playlist id, or -1 when nothing matches or the cursor is null.
   */
  public static long getPlaylist(ContentResolver resolver, String name) {
    long id = -1;
    Cursor c = resolver
        .query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Playlists._ID},
            MediaStore.Audio.PlaylistsColumns.NAME + "=?", new String[]{name}, null);
    if (c != null) {
      if (c.moveToNext()) {
        id = c.getLong(0);
      }
      c.close();
    }
    return id;
  }

  /**
   * Deletes the playlist row addressed by its id through the item URI.
   */
  public static void deletePlaylist(ContentResolver resolver, long id) {
    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id);
    resolver.delete(uri, null, null);
  }

  /**
   * Collects the ALBUM_ID of every external audio row into a HashSet, so each album appears once;
   * the returned list has no defined order.
   */
  public static List<String> getAlbumIds(Context context) {
    Set<String> albumIds = new HashSet<>();

    Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    String projection[] = {
        MediaStore.Audio.Media.ALBUM_ID
    };
    Cursor cursor = context.getContentResolver()
        .query(musicUri, projection, null, null, null);

    if (cursor != null && cursor.moveToFirst()) {
      do {
        String albomId = cursor
            .getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        albumIds.add(albomId);
      } while (cursor.moveToNext());
    }
    if (cursor != null) {
      cursor.close();
    }
    return new ArrayList<>(albumIds);
  }

  /**
   * Overwrites the title and artist of the row at uri with the Track's values and sets the album
   * to the fixed string "vk_music".
   */
  public static void setDataMusic(Context ctx, Track track, Uri uri) {
    ContentValues values = new ContentValues(1);
    values.put(MediaStore.Audio.Media.TITLE, track.getName());
    values.put(MediaStore.Audio.Media.ARTIST, track.getArtistName());
    values.put(MediaStore.Audio.Media.ALBUM, "vk_music");

    ctx.getContentResolver().update(uri, values, null, null);
  }

  /**
   * Builds a map from trimmed genre name to a GenreModel holding the ids of its tracks, covering
   * only rows with IS_MUSIC non-zero. Any exception is caught and printed, and the map built so
   * far is returned, possibly empty.
   */
  public static HashMap<String, GenreModel> getGenresMap(Context ctx) {
    HashMap<String, GenreModel> genreMap = new HashMap<>();

    try {

      String[] projection = {
          MediaStore.Audio.Media._ID
      };
      final String where =
          MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";
      Cursor mediaCursor = ctx.getContentResolver()
          .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
              projection,
              where,
              null,
              null);

      if (mediaCursor != null && mediaCursor.moveToFirst()) {
        do {
          int mediaId = Integer.parseInt(
              mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
          // One extra genre query runs per music row, so the cost grows with the size of the
          // library.
          Uri uri = MediaStore.Audio.Genres
              .getContentUriForAudioId("external", mediaId
              );
          String[] uiBindFrom = {
              MediaStore.Audio.Genres._ID,
              MediaStore.Audio.Genres.NAME
          };
          Cursor genresCursor = ctx.getContentResolver().query(uri,
              uiBindFrom, null, null, null);

          String columnName = MediaStore.Audio.Genres.NAME;

          // Only the first genre row of each track is used; further genres of the same track are
          // ignored.
          if (genresCursor != null && genresCursor.moveToFirst()) {
            int genre_column_index = genresCursor.getColumnIndexOrThrow(columnName);
            String genre = genresCursor.getString(genre_column_index);
            // Null or empty names are skipped. Names are trimmed before use as keys, so tracks 5
            // and 9 tagged "Rock " and "Rock" both end up under "Rock" with ids "5" and "9".
            if (!TextUtils.isEmpty(genre)) {
              genre = genre.trim();
              if (genreMap.containsKey(genre)) {
                GenreModel model = genreMap.get(genre);
                if (model != null) {
                  model.addId(String.valueOf(mediaId));
                }
              } else {
                //new
                GenreModel newModel = new GenreModel();
                newModel.setName(genre);
                newModel.addId(String.valueOf(mediaId));
                genreMap.put(genre, newModel);
              }
            }
          }
          if (genresCursor != null) {
            genresCursor.close();
          }

        }

        while (mediaCursor.moveToNext());

        mediaCursor.close();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }


    return genreMap;
  }

  /**
   * The anonymous loader overrides only loadInBackground, so it produces the genre map only after
   * the caller starts it, for example with forceLoad.
   */
  public static Loader<HashMap<String, GenreModel>> initGenresMap(final Context ctx) {
    return new AsyncTaskLoader<HashMap<String, GenreModel>>(ctx) {
      @Override
      public HashMap<String, GenreModel> loadInBackground() {

        return getGenresMap(ctx);
      }
    };
  }

  /**
   * Repeats the per-track genre scan and collects a Track for each music row whose first genre
   * equals mGenre. mGenre must not be null, since it is trimmed for every candidate row.
   */
  public static Loader<ArrayList<Track>> initGenreTracks(final Context ctx,
      String mGenre) {
    return new AsyncTaskLoader<ArrayList<Track>>(ctx) {
      @Override
      public ArrayList<Track> loadInBackground() {

        Log.i("|||", "initGenreTracks()");
        ArrayList<Track> tracks = new ArrayList<>();

        final String where =
            MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";
        // A null projection returns every column, which initTrack needs to fill in the Track.
        Cursor mediaCursor = ctx.getContentResolver()
            .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                where,
                null,
                null);

        if (mediaCursor != null && mediaCursor.moveToFirst()) {

          do {
            int mediaId = Integer.parseInt(
                mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
            Uri uri = MediaStore.Audio.Genres
                .getContentUriForAudioId("external", mediaId
                );
            String[] uiBindFrom = {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME
            };
            Cursor genresCursor = ctx.getContentResolver().query(uri,
                uiBindFrom, null, null, null);

            String columnName = MediaStore.Audio.Genres.NAME;

            if (genresCursor != null && genresCursor.moveToFirst()) {
              int genre_column_index = genresCursor.getColumnIndexOrThrow(columnName);
              String genre = genresCursor.getString(genre_column_index);

              // Both sides are trimmed, so " Rock" matches "Rock". A track without a genre name
              // matches none.
              if (genre != null && mGenre.trim().equals(genre.trim())) {
                Log.i("initGenreTracks", mGenre + " - " + genre);

                tracks.add(initTrack(mediaCursor, genre));
              }
            }
            if (genresCursor != null) {
              genresCursor.close();
            }

          }
          while (mediaCursor.moveToNext());

          mediaCursor.close();
        }

        return tracks;
      }
    };
  }

  /**
   * Reads the current row of a media cursor that holds all columns, so the caller must have
   * positioned it. The Track's path comes from the DATA column.
   */
  private static Track initTrack(Cursor cursor, String genre) {
    final Track track = new Track();
    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
    String artistPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
    String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
    String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
    String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
    int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
    // DURATION is in milliseconds; integer division drops the remainder, so 215999 becomes 215
    // seconds.
    int d = duration / 1000;

    track.setId(trackId);
    track.setName(title);
    track.setArtistName(artistName);
    track.setAlbumName(albumName);
    track.setAlbumId(albumId);
    track.setPath(artistPath);
    track.setDuration(d);

    return track;
  }

  /**
   * Formats seconds as minutes, a colon and two-digit seconds. Minutes are not padded or wrapped
   * into hours: 215 gives "3:35", 65 gives "1:05" and 3725 gives "62:05".
   */
  public static String secondsToString(int seconds) {
    String itemDuration = "";
    itemDuration = seconds / 60 + ":";
    int k = seconds % 60;
    itemDuration += k < 10 ? "0" + k : k;
    return itemDuration;
  }
}
