/*
 * Creates the three SDK tables in esdk.db on first open and rebuilds them when the schema version
 * changes. Each table gets an autoincrement _id. The event flags business, incoming and phonebook
 * and the re-engagement start and end dates are INTEGER columns, while the event date is TEXT.
 */
package core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK database behind Bo: client events (EventModel), server re-engagements (ReEngagement) and
 * the developer's re-engagement fields (ReEngagementClient). Dates are stored as milliseconds.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "esdk.db";
    /**
     * Raising this number makes onUpgrade run on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Package-visible, so other classes in core can name the tables.
     */
    static final String TABLE_EVENTS = "events";
    static final String TABLE_RE_ENGAGEMENTS = "re_engagements";
    static final String TABLE_RE_ENGAGEMENT_CLIENTS = "re_engagement_clients";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "screen TEXT, action TEXT, business INTEGER, incoming INTEGER, phonebook INTEGER, "
                + "date TEXT, datasource_id TEXT, phone TEXT, rating INTEGER, review TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_RE_ENGAGEMENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "re_id TEXT, name TEXT, type TEXT, bitmap BLOB, prefix_path TEXT, message TEXT, "
                + "start_date INTEGER, end_date INTEGER, list_id TEXT, icon_number INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_RE_ENGAGEMENT_CLIENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, prefix_path TEXT, message TEXT, bitmap BLOB, image_id INTEGER, "
                + "start_date INTEGER, end_date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every table with its rows, then onCreate makes them again empty; no data
        // is carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RE_ENGAGEMENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RE_ENGAGEMENT_CLIENTS);
        onCreate(db);
    }
}
