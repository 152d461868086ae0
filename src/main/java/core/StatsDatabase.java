/*
 * Keeps stats events in one SQLite table whose rows carry an autoincrement id, the event string
 * and a completed flag of 0 or 1. A sender inserts an event, later reads it back by id and marks
 * it completed once it is sent; getUnfinishedIds returns the ids still at 0. One shared instance
 * is opened on the application context.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores one row per stats event string. A row stays unfinished until markCompleted is called for
 * it, so getUnfinishedIds lists every event that still has to be sent.
 */
public class StatsDatabase extends SQLiteOpenHelper {

    private static final String TAG = "StatsDatabase";
    private static final String DATABASE_NAME = "esdk_stats.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE = "stats_events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_EVENT = "event";
    private static final String COLUMN_COMPLETED = "completed";

    private static StatsDatabase instance;

    private StatsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized StatsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StatsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // completed defaults to 0 at the schema level, and insertEvent also sets it explicitly.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_EVENT + " TEXT NOT NULL, " + COLUMN_COMPLETED + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so events that were not yet sent are lost on
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 if the insert failed.
     */
    public long insertEvent(String event) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_EVENT, event);
        values.put(COLUMN_COMPLETED, 0);
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Returns the stored event string, or null when there is no such row.
     */
    public String getEventString(long rowId) {
        Cursor c = getReadableDatabase().query(TABLE, new String[] {COLUMN_EVENT},
                COLUMN_ID + " = ?", new String[] {String.valueOf(rowId)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void markCompleted(long rowId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_COMPLETED, 1);
        // Matches on the primary key, so rows is 1 for an existing id and 0 for an unknown one;
        // the count is only logged, and an unknown id raises no error.
        int rows = getWritableDatabase().update(TABLE, values, COLUMN_ID + " = ?",
                new String[] {String.valueOf(rowId)});
        Logger.d(TAG, "markCompleted rowId=" + rowId + ", rows=" + rows);
    }

    public long[] getUnfinishedIds() {
        Cursor c = getReadableDatabase().query(TABLE, new String[] {COLUMN_ID},
                COLUMN_COMPLETED + " = ?", new String[] {"0"}, null, null, COLUMN_ID);
        try {
            // The array is sized from the cursor count, and moveToNext fills it from the first row
            // to the last; with no unfinished rows the array is empty.
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        } finally {
            c.close();
        }
    }
}
