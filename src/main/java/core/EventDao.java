/*
 * Maps EventModel objects to rows of the events table and back, storing the enums by name and the
 * three flags as SQLite integers. All three methods work only through the database given to the
 * constructor, which the class never opens or closes.
 */
package core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvevo.android.db.dao.EventModel;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Client events (EventModel) in the events table. Rating and review are kept for REVIEW events.
 */
public class EventDao {

    private final SQLiteDatabase db;

    public EventDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns the new row id; insertOrThrow raises an SQLException instead of returning -1 when
     * the row can't be written.
     */
    public long insert(EventModel event) {
        ContentValues values = new ContentValues();
        values.put("screen", event.getScreen().name());
        values.put("action", event.getAction().name());
        values.put("business", event.isBusiness());
        values.put("incoming", event.isIncoming());
        values.put("phonebook", event.isPhonebook());
        values.put("date", event.getDate());
        values.put("datasource_id", event.getDatasourceId());
        values.put("phone", event.getPhone());
        values.put("rating", event.getRating());
        values.put("review", event.getReview());
        return db.insertOrThrow(DatabaseHelper.TABLE_EVENTS, null, values);
    }

    public int deleteAll() {
        // The "1" where clause matches every row, so the count of removed rows is returned.
        return db.delete(DatabaseHelper.TABLE_EVENTS, "1", null);
    }

    public Collection<EventModel> getAll() {
        Collection<EventModel> events = new ArrayList<EventModel>();
        // The order of this projection fixes the column indices read below; rows come back sorted
        // by _id.
        Cursor c = db.query(DatabaseHelper.TABLE_EVENTS, new String[] {"screen", "action", "business",
                "incoming", "phonebook", "date", "datasource_id", "phone", "rating", "review"},
                null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // valueOf throws IllegalArgumentException for a stored name the enum lacks, which
                // ends the whole read; the finally block still closes the cursor.
                EventModel.Screen screen = EventModel.Screen.valueOf(c.getString(0));
                EventModel.Action action = EventModel.Action.valueOf(c.getString(1));
                // Flags were stored as integers, so any non-zero value reads as true.
                boolean business = c.getInt(2) != 0;
                boolean incoming = c.getInt(3) != 0;
                boolean phonebook = c.getInt(4) != 0;
                if (action == EventModel.Action.REVIEW) {
                    events.add(new EventModel(screen, business, incoming, phonebook, action, c.getString(5),
                            c.getString(6), c.getString(7), c.getInt(8), c.getString(9)));
                } else {
                    events.add(new EventModel(screen, business, incoming, phonebook, action, c.getString(5),
                            c.getString(6), c.getString(7)));
                }
            }
        } finally {
            c.close();
        }
        return events;
    }
}
