package core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Send state per stats row id, held for the life of the process, so that a row already sent
 * successfully is not sent again before the receiver has marked it completed. A row with no
 * entry has the state null.
 */
public class DispatchTracker {

    private static DispatchTracker instance;

    private final Map<Long, DispatchState> states = new HashMap<Long, DispatchState>();

    private DispatchTracker() {
    }

    public static synchronized DispatchTracker getInstance(Context context) {
        if (instance == null) {
            instance = new DispatchTracker();
        }
        return instance;
    }

    public synchronized DispatchState getStatus(long rowId) {
        return states.get(rowId);
    }

    public synchronized void setStatus(long rowId, DispatchState state) {
        states.put(rowId, state);
    }

    public synchronized void updateStatus(long rowId, DispatchState state) {
        states.put(rowId, state);
    }

    public synchronized void removeEvent(long rowId) {
        states.remove(rowId);
    }
}
