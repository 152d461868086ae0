/*
 * Writes ReEngagementClient rows to the re-engagement clients table and deletes them by name,
 * working only through the database given to the constructor.
 */
package core;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalvevo.android.db.dao.ReEngagementClient;

import java.util.Locale;

/**
 * The developer's re-engagement fields (ReEngagementClient), keyed by their lower-case name.
 * ReEngagementDao reads them to fill dynamic re-engagements.
 */
public class ReEngagementClientDao {

    private final SQLiteDatabase db;

    public ReEngagementClientDao(SQLiteDatabase db) {
        this.db = db;
    }

    public long insert(ReEngagementClient client) {
        ContentValues values = new ContentValues();
        values.put("name", client.getName());
        values.put("prefix_path", client.getPrefixPath());
        values.put("message", client.getMessage());
        values.put("bitmap", client.getBitmapAsByteArray());
        values.put("image_id", client.getImageId());
        // Dates are stored as epoch milliseconds; a null start or end date makes getTime throw a
        // NullPointerException.
        values.put("start_date", client.getStartDate().getTime());
        values.put("end_date", client.getEndDate().getTime());
        return db.insertOrThrow(DatabaseHelper.TABLE_RE_ENGAGEMENT_CLIENTS, null, values);
    }

    public int deleteWithName(String name) {
        // The name is lower-cased with Locale.ENGLISH, the form ReEngagementDao.fillFromClient
        // queries with, so the match doesn't depend on the device locale.
        return db.delete(DatabaseHelper.TABLE_RE_ENGAGEMENT_CLIENTS, "name = ?", new String[] {name.toLowerCase(Locale.ENGLISH)});
    }
}
