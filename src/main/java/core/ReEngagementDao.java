/*
 * Stores server re-engagements with dates as epoch milliseconds and picks the one to show.
 * getNextForDate scans one list's active rows in start-date order and returns the first fixed one.
 * A dynamic row is returned only after fillFromClient copies in content from the newest active
 * client field of the same name.
 */
package core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvevo.data.ReEngagement;

import java.util.Date;
import java.util.Locale;

/**
 * Server re-engagements (ReEngagement) in the re_engagements table. A dynamic re-engagement takes
 * its text, link, banner and icon from the developer's re-engagement field of the same name.
 */
public class ReEngagementDao {

    /**
     * This order matches the indices read in getNextForDate, so the two must change together.
     */
    private static final String[] COLUMNS = {"re_id", "name", "type", "bitmap", "prefix_path", "message",
            "start_date", "end_date", "list_id", "icon_number"};

    private final SQLiteDatabase db;

    public ReEngagementDao(SQLiteDatabase db) {
        this.db = db;
    }

    public long insert(ReEngagement reEngagement) {
        ContentValues values = new ContentValues();
        values.put("re_id", reEngagement.getId());
        values.put("name", reEngagement.getName());
        values.put("type", reEngagement.getType().name());
        values.put("bitmap", reEngagement.getBitmapBytes());
        values.put("prefix_path", reEngagement.getPrefixPath());
        values.put("message", reEngagement.getMessage());
        values.put("start_date", reEngagement.getStartDate().getTime());
        values.put("end_date", reEngagement.getEndDate().getTime());
        values.put("list_id", reEngagement.getListId());
        values.put("icon_number", reEngagement.getIconNumber());
        return db.insertOrThrow(DatabaseHelper.TABLE_RE_ENGAGEMENTS, null, values);
    }

    public int deleteAll() {
        return db.delete(DatabaseHelper.TABLE_RE_ENGAGEMENTS, "1", null);
    }

    /**
     * Deletes the re-engagements that ended before the given date.
     */
    public int deleteOlderThan(Date date) {
        // Strict less-than keeps a row whose end date equals the given date.
        return db.delete(DatabaseHelper.TABLE_RE_ENGAGEMENTS, "end_date < ?",
                new String[] {String.valueOf(date.getTime())});
    }

    /**
     * The list id of the last stored re-engagement, "0" when none is stored.
     */
    public String getListId() {
        // The row with the highest _id counts as the last stored one.
        Cursor c = db.query(DatabaseHelper.TABLE_RE_ENGAGEMENTS, new String[] {"list_id"},
                null, null, null, null, "_id DESC", "1");
        try {
            return c.moveToFirst() ? c.getString(0) : "0";
        } finally {
            c.close();
        }
    }

    /**
     * The first re-engagement of the list that is active at the given date, by start date. A
     * dynamic one is skipped while no active field of its name exists. Null when none fits.
     */
    public ReEngagement getNextForDate(Date date, String listId) {
        // One time string is bound to both ends, so a row is active when start_date <= time <=
        // end_date; start 100, end 200 and time 200 matches.
        String time = String.valueOf(date.getTime());
        Cursor c = db.query(DatabaseHelper.TABLE_RE_ENGAGEMENTS, COLUMNS,
                "list_id = ? AND start_date <= ? AND end_date >= ?", new String[] {listId, time, time},
                null, null, "start_date, _id");
        try {
            while (c.moveToNext()) {
                // valueOf throws IllegalArgumentException for an unknown type name; the finally
                // block still closes the cursor.
                ReEngagement reEngagement = new ReEngagement(c.getString(0), c.getString(1),
                        ReEngagement.EngagementType.valueOf(c.getString(2)), c.getBlob(3), c.getString(4),
                        c.getString(5), new Date(c.getLong(6)), new Date(c.getLong(7)), c.getString(8),
                        c.getInt(9));
                // Only the two dynamic types depend on a client field, so every other type is
                // returned as stored.
                if (reEngagement.getType() != ReEngagement.EngagementType.DYNAMIC_TEXT
                        && reEngagement.getType() != ReEngagement.EngagementType.DYNAMIC_BANNER) {
                    return reEngagement;
                }
                // Without an active field, the loop goes on to the next row of the list.
                if (fillFromClient(reEngagement, time)) {
                    return reEngagement;
                }
            }
            return null;
        } finally {
            c.close();
        }
    }

    private boolean fillFromClient(ReEngagement reEngagement, String time) {
        // A null name is looked up as the empty string instead of being bound as null.
        String name = reEngagement.getName() == null ? "" : reEngagement.getName().toLowerCase(Locale.ENGLISH);
        Cursor c = db.query(DatabaseHelper.TABLE_RE_ENGAGEMENT_CLIENTS,
                new String[] {"prefix_path", "message", "bitmap", "image_id"},
                "name = ? AND start_date <= ? AND end_date >= ?", new String[] {name, time, time},
                null, null, "_id DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return false;
            }
            // Only the returned object changes; the stored re-engagement row keeps its own values.
            reEngagement.setPrefixPath(c.getString(0));
            reEngagement.setMessage(c.getString(1));
            reEngagement.setBitmapBytes(c.getBlob(2));
            reEngagement.setIconNumber(c.getInt(3));
            return true;
        } finally {
            c.close();
        }
    }
}
