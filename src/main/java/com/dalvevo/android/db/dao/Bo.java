/*
 * Wraps one writable SQLite database, opened when the singleton is first built, together with the
 * event, re-engagement and client DAOs that share it. Each public method runs a single DAO call
 * inside its own transaction: it begins, calls the DAO, marks success and ends in a finally block.
 * A SQLException rolls the work back, and the method then returns a fallback value instead of
 * throwing. getAllEventsAsJSON builds on getAllEventsAsList to turn stored events into a JSON
 * array of time and info pairs.
 */
package com.dalvevo.android.db.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import core.DatabaseHelper;
import core.EventDao;
import core.Logger;
import core.ReEngagementClientDao;
import core.ReEngagementDao;

import com.dalvevo.data.ReEngagement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single point of access to the database, shared with the DAOs.
 */
public class Bo {
    
    private static final String TAG = Bo.class.getSimpleName();
    
    /**
     * Singleton
     */
    private static volatile Bo instance;
    
    /**
     * Opened once in the constructor; all three DAOs receive this same handle, so work they do
     * through it falls inside the transaction the calling method has begun.
     */
    private SQLiteDatabase database;
    
    private EventDao eventDao;
    private ReEngagementDao reEngagementDao;
    private ReEngagementClientDao reEngagementClientDao;
    
    private Bo(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        Logger.d(TAG, "SQLiteBO created, db open status: " + database.isOpen());
        
        eventDao = new EventDao(database);
        reEngagementDao = new ReEngagementDao(database);
        reEngagementClientDao = new ReEngagementClientDao(database);
    }
    
    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second null check inside the lock stops two threads from each opening a
     * database. Only the first caller's context is used, and later contexts are ignored.
     */
    public static Bo getInstance(Context context) {
        if (instance == null) {
            synchronized (Bo.class) {
                if (instance == null) {
                    instance = new Bo(context);
                }
            }
        }
        return instance;
    }
    
    
    /**
     * Events
     */
    public long insertEvent(EventModel event) {
        Logger.i(TAG, "INSERTING_EVENT:" +
                        event.toString());
        
        // The caller receives -1 when the insert throws and the transaction is rolled back;
        // otherwise it receives the DAO's result.
        long rowID = -1;
        try {
            database.beginTransaction();
            rowID = eventDao.insert(event);
            database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "Error inserting event (transaction rolled back)", e);
        }
        finally {
            // endTransaction commits only if setTransactionSuccessful was reached and rolls back
            // after an exception; it must run in every case to close the transaction.
            database.endTransaction();
        }
        return rowID;
    }
    
    public int removeAllEvents() {
        // Stays 0 if deletion throws, the same value that an empty table would give.
        int deletedRows = 0;
        try {
            database.beginTransaction();
            deletedRows = eventDao.deleteAll();
            database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "Error removing events (transaction rolled back)", e);
        }
        finally {
            database.endTransaction();
        }
        return deletedRows;
    }
    
    public List<EventModel> getAllEventsAsList() {
        // Always a non-null list, left empty when reading throws.
        List<EventModel> ret = new ArrayList<>();
        try {
            database.beginTransaction();
            ret.clear();
            ret.addAll(eventDao.getAll());
            database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "Error removing events (transaction rolled back)", e);
        }
        finally {
            database.endTransaction();
        }
        return ret;
    }
    
    public JSONArray getAllEventsAsJSON() {
        // Copies the list so the loop iterates over its own collection; each event becomes one
        // object holding a time and an info string.
        List<EventModel> clientEventsList = new ArrayList<>(getAllEventsAsList());
        JSONArray parameters = new JSONArray();
        for (EventModel model : clientEventsList) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("time", model.getDate());
                // Info is a string of semicolon-separated key=value pairs with lowercase enum
                // names. For example, a CALL from the MISSED screen, incoming, not business, in
                // the phonebook, with datasource 7 and phone 555, gives
                // action=call;incoming=true;business=false;phonebook=true;screen=missed;datasource_id=7;phone=555.
                String infoStr = "action=" + model.getAction().name().toLowerCase(Locale.US) +
                        ";incoming=" + model.isIncoming() +
                        ";business=" + model.isBusiness() +
                        ";phonebook=" + model.isPhonebook() +
                        ";screen=" + model.getScreen().name().toLowerCase(Locale.US) +
                        ";datasource_id=" + model.getDatasourceId() +
                        ";phone=" + model.getPhone();
                // Only review events carry a rating and a review; the review text is URL-encoded
                // as UTF-8, so semicolons or equals signs in it become %3B and %3D and cannot
                // break the key=value format.
                if (model.getAction() == EventModel.Action.REVIEW) {
                    infoStr += ";rating=" + model.getRating();
                    infoStr += ";review=" + URLEncoder.encode(model.getReview(), "UTF-8");
                }
                jsonObject.put("info", infoStr);
                // Added only after both puts succeed, so an event that throws here is left out of
                // the array while the rest are still returned.
                parameters.put(jsonObject);
                
            }
            catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.w(TAG, e.getMessage());
            }
        }
        return parameters;
    }
    
    /**
     * RE-ENGAGEMENTS
     */
    public long insertReEngagement(ReEngagement reEngagement) {
        Logger.i(TAG, "INSERTING_RE_ENGAGEMENT:" +
                        reEngagement.toString());
        long rowID = -1;
        try {
            database.beginTransaction();
            rowID = reEngagementDao.insert(reEngagement);
            database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "Error inserting re-engagement (transaction rolled back)", e);
        }
        finally {
            database.endTransaction();
        }
        return rowID;
    }
    
    public int removeAllReEngagements() {
        int deletedRows = 0;
        try {
            database.beginTransaction();
            deletedRows = reEngagementDao.deleteAll();
            database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "Error removing re-engagements (transaction rolled back)", e);
        }
        finally {
            database.endTransaction();
        }
        return deletedRows;
    }
    
    public int removeReEngagementsOlderThan(Date date) {
        // Unlike removeAllReEngagements, a failure here returns -1, which callers can tell apart
        // from zero rows deleted.
        int deletedRows = -1;
        try {
            database.beginTransaction();
            deletedRows = reEngagementDao.deleteOlderThan(date);
            database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Logger.i(TAG, "Error while removing re-engagements older then " + date);
        }
        finally {
            database.endTransaction();
        }
        return deletedRows;
    }
    
    public String getReEngagementListID() {
        // Returned as "0" if the lookup throws; otherwise the method returns whatever the DAO
        // gives.
        String listID = "0";
        try {
            database.beginTransaction();
            listID = reEngagementDao.getListId();
            database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Logger.i(TAG, "Error while retrieving re-engagements list id");
        }
        finally {
            database.endTransaction();
        }
        
        return listID;
    }
    
    
    /*
     * RE-ENGAGEMENT-CLIENT
    */
    
    public long insertReEngagementClient(ReEngagementClient reEngagement) {
        Logger.i(TAG, "INSERTING_RE_ENGAGEMENT_CLIENT:" +
                        reEngagement.toString());
        long rowID = -1;
        try {
            database.beginTransaction();
            rowID = reEngagementClientDao.insert(reEngagement);
            database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "Error inserting re-engagement from client (transaction rolled back)", e);
        }
        finally {
            database.endTransaction();
        }
        return rowID;
    }
    
    public int removeReEngagementClientWithName(String name) {
        // -1 marks a delete that threw; otherwise the method returns the DAO's result.
        int deletedRows = -1;
        try {
            database.beginTransaction();
            deletedRows = reEngagementClientDao.deleteWithName(name);
            database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Logger.i(TAG, "Error while removing re-engagement client with name " + name);
        }
        finally {
            database.endTransaction();
        }
        return deletedRows;
    }
    
    public ReEngagement getNextReEngagementForDate(Date date, String listID) {
        // Stays null if the query throws, so callers must handle a null result.
        ReEngagement nextReEngagement = null;
        try {
            database.beginTransaction();
            nextReEngagement = reEngagementDao.getNextForDate(date, listID);
            database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Logger.w(TAG, "Error retrieving the NEXT for date " + date);
        }
        finally {
            database.endTransaction();
        }
        return nextReEngagement;
    }
}
