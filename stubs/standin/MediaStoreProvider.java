/*
 * Local stand-in for the device's media store (the host part behind content://media), not Android's
 * code: written from the player's callers so that Robolectric runs have audio, albums, artists,
 * genres and playlists to list. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media") and fill it with scan().
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves the media store paths from an SQLite database built in onCreate. The UriMatcher gives
 * each path in TARGETS its row index, and query, insert, update and delete each use that row to
 * pick four things: the table or view to read, the table to write, the column an id in the path
 * must match, and the default sort. Queries read views that join or group the audio table, while
 * writes go to the base tables. An audio insert or update first looks up ids for its artist, album
 * and genre names in the key tables, adding any name not yet there. Update, delete and each insert
 * that adds a row notify observers of the URI, and query cursors watch it; paths outside TARGETS,
 * internal ones among them, throw UnsupportedOperationException.
 */
public class MediaStoreProvider extends ContentProvider {

    // path, table read, table written, column matched by the id in the path, default sort
    private static final String[][] TARGETS = {
            {"external/audio/media", "audio", "audio", null, null},
            {"external/audio/media/#", "audio", "audio", "_id", null},
            {"external/audio/media/#/genres", "audio_genres", null, "audio_id", null},
            {"external/audio/genres", "genres", null, null, null},
            {"external/audio/genres/#", "genres", null, "_id", null},
            {"external/audio/genres/#/members", "audio", null, "genre_id", null},
            {"external/audio/albums", "album_info", null, null, null},
            {"external/audio/artists", "artist_info", null, null, null},
            {"external/audio/playlists", "playlists", "playlists", null, null},
            {"external/audio/playlists/#", "playlists", "playlists", "_id", null},
            {"external/audio/playlists/#/members", "playlist_members", "audio_playlists_map", "playlist_id",
                    "play_order"},
    };

    // a name column of the media table, the key table and its name column, the id column filled from it
    private static final String[][] KEYS = {{"artist", "artists", "artist", "artist_id"},
            {"album", "albums", "album", "album_id"}, {"genre", "genres", "name", "genre_id"}};

    private static final String AUDIO_COLUMNS =
            "_data, title, artist, artist_id, album, album_id, genre, genre_id, duration, track, year, is_music, date_added";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TARGETS.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, TARGETS[i][0], i);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database has no name, so SQLiteOpenHelper keeps it in memory and it is lost with the
        // provider instance, whereas the device's media store keeps its data on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, genre TEXT, genre_id INTEGER,"
                        + " duration INTEGER, track INTEGER, year INTEGER, is_music INTEGER DEFAULT 1,"
                        + " date_added INTEGER DEFAULT (strftime('%s','now')))");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " date_added INTEGER DEFAULT (strftime('%s','now')))");
                db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " audio_id INTEGER REFERENCES audio ON DELETE CASCADE,"
                        + " playlist_id INTEGER REFERENCES playlists ON DELETE CASCADE, play_order INTEGER)");
                db.execSQL("CREATE VIEW playlist_members AS SELECT m._id AS _id, audio_id, playlist_id, play_order, "
                        + AUDIO_COLUMNS + " FROM audio_playlists_map m JOIN audio ON audio._id = m.audio_id");
                db.execSQL("CREATE VIEW audio_genres AS SELECT genre_id AS _id, genre AS name, _id AS audio_id"
                        + " FROM audio WHERE genre_id IS NOT NULL");
                // album_art is always NULL here, whereas Android's album view can give the path of
                // a cached cover image.
                db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album_id, album, artist, artist_id,"
                        + " COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear, NULL AS album_art"
                        + " FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio GROUP BY artist_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String[] target(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new UnsupportedOperationException("Unknown URI " + uri);
        }
        return TARGETS[match];
    }

    // "<id column> = ? AND (<selection>)" as the platform builds it, the id from the path bound first
    private static String where(Uri uri, String[] target, String selection, String[] selectionArgs,
            List<String> args) {
        String where = selection == null ? null : "(" + selection + ")";
        if (target[3] != null) {
            args.add(uri.getPathSegments().get(3));
            where = target[3] + " = ?" + (where == null ? "" : " AND " + where);
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return where;
    }

    // fills artist_id, album_id and genre_id from the names, adding new names to their key tables
    private static void fillKeys(SQLiteDatabase db, ContentValues values) {
        for (String[] key : KEYS) {
            String name = values.getAsString(key[0]);
            if (name == null || name.length() == 0) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put(key[2], name);
            db.insertWithOnConflict(key[1], null, row, SQLiteDatabase.CONFLICT_IGNORE);
            values.put(key[3], DatabaseUtils.longForQuery(db,
                    "SELECT _id FROM " + key[1] + " WHERE " + key[2] + " = ?", new String[]{name}));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] target = target(uri);
        List<String> args = new ArrayList<>();
        String where = where(uri, target, selection, selectionArgs, args);
        String sql = SQLiteQueryBuilder.buildQueryString(false, target[1], projection, where, null, null,
                sortOrder != null ? sortOrder : target[4], uri.getQueryParameter("limit"));
        Cursor c = helper.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        if (target[2].equals("audio")) {
            fillKeys(db, values);
        }
        if (target[3] != null) {
            values.put(target[3], uri.getPathSegments().get(3));
        }
        long id = db.insert(target[2], null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        if (target[2].equals("audio")) {
            fillKeys(db, values);
        }
        List<String> args = new ArrayList<>();
        int rows = db.update(target[2], values, where(uri, target, selection, selectionArgs, args),
                args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        List<String> args = new ArrayList<>();
        int rows = helper.getWritableDatabase().delete(target[2],
                where(uri, target, selection, selectionArgs, args), args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Every path gets a null MIME type here, unlike Android's media provider, which returns a
        // type for its audio paths.
        return null;
    }

    /**
     * Adds one media row per audio file under folder (sub-folders included), from the file's tags:
     * an empty title becomes the file name without extension, an empty artist or album "<unknown>".
     * Files jaudiotagger cannot read are skipped.
     */
    public static void scan(Context ctx, File folder) throws Exception {
        ContentResolver resolver = ctx.getContentResolver();
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(ctx, file);
                continue;
            }
            AudioFile audio;
            try {
                audio = AudioFileIO.read(file);
            } catch (CannotReadException e) {
                continue;
            }
            Tag tag = audio.getTag();
            String name = file.getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.TITLE, first(tag, FieldKey.TITLE,
                    name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name));
            values.put(MediaStore.Audio.Media.ARTIST, first(tag, FieldKey.ARTIST, MediaStore.UNKNOWN_STRING));
            values.put(MediaStore.Audio.Media.ALBUM, first(tag, FieldKey.ALBUM, MediaStore.UNKNOWN_STRING));
            values.put(MediaStore.Audio.Media.GENRE, first(tag, FieldKey.GENRE, null));
            values.put(MediaStore.Audio.Media.TRACK, first(tag, FieldKey.TRACK, null));
            values.put(MediaStore.Audio.Media.YEAR, first(tag, FieldKey.YEAR, null));
            values.put(MediaStore.Audio.Media.DURATION,
                    Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    private static String first(Tag tag, FieldKey key, String fallback) {
        String value = tag == null ? "" : tag.getFirst(key).trim();
        return value.length() > 0 ? value : fallback;
    }
}
