/*
 * Tests the stats event store, the event filter, the Bo event DAO, the re-engagement DAOs and the
 * stats request body, each against Robolectric's application context and its SQLite storage. Bo
 * and StatsDatabase are reached through getInstance, so the Bo test clears its rows first to make
 * its counts exact.
 */
package core;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dalvevo.android.db.dao.Bo;
import com.dalvevo.android.db.dao.EventModel;
import com.dalvevo.android.db.dao.ReEngagementClient;
import com.dalvevo.data.ReEngagement;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatsAndDaoTest {

    @Test
    public void statsRowStaysUnfinishedUntilCompleted() {
        StatsDatabase db = StatsDatabase.getInstance(RuntimeEnvironment.getApplication());
        // insertEvent returns the row id. Both rows start unfinished, and markCompleted drops only
        // the first from getUnfinishedIds, which lists ids in insert order.
        long first = db.insertEvent("event=a");
        long second = db.insertEvent("event=b");
        assertEquals("event=a", db.getEventString(first));
        assertArrayEquals(new long[] {first, second}, db.getUnfinishedIds());
        db.markCompleted(first);
        assertArrayEquals(new long[] {second}, db.getUnfinishedIds());
        // An id that matches no row yields null.
        assertNull(db.getEventString(-1));
    }

    @Test
    public void eventFilterBlocksOnlyListedFamilies() {
        // Only a listed family is blocked; other families pass, and a null list blocks nothing.
        assertFalse(new EventFilter(java.util.Arrays.asList("phonestate")).isAllowed("phonestate"));
        assertTrue(new EventFilter(java.util.Arrays.asList("phonestate")).isAllowed("waterfall"));
        assertTrue(new EventFilter(null).isAllowed("adservice"));
    }

    @Test
    public void eventsRoundTripThroughBo() {
        Bo bo = Bo.getInstance(RuntimeEnvironment.getApplication());
        // Clears earlier rows so the list size and the removal count of 1 hold.
        bo.removeAllEvents();
        bo.insertEvent(new EventModel(EventModel.Screen.MISSED, true, false, true, EventModel.Action.REVIEW,
                "2024:01:02 03:04:05", "ds", "+100", 4, "a;b"));
        List<EventModel> events = bo.getAllEventsAsList();
        assertEquals(1, events.size());
        assertEquals(4, events.get(0).getRating());
        assertEquals("a;b", events.get(0).getReview());
        // The JSON form percent-encodes the review, so ';' appears as %3B.
        assertTrue(bo.getAllEventsAsJSON().toString().contains("review=a%3Bb"));
        assertEquals(1, bo.removeAllEvents());
    }

    @Test
    public void dynamicReEngagementTakesTheFieldOfItsName() {
        // Both DAOs share one connection from DatabaseHelper, which the test closes at the end.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ReEngagementDao dao = new ReEngagementDao(db);
        ReEngagementClientDao clients = new ReEngagementClientDao(db);
        Date now = new Date(1000000L);
        // With no rows, getListId gives "0"; after the insert it gives the row's list id "L1".
        assertEquals("0", dao.getListId());
        dao.insert(new ReEngagement("1", "Promo", ReEngagement.EngagementType.DYNAMIC_TEXT, null, "", "",
                new Date(0), new Date(2000000L), "L1", 0));
        assertEquals("L1", dao.getListId());
        // The DYNAMIC_TEXT row alone gives null at time 1000000. Once a client named "PROMO"
        // covers that time, the row takes the client's message, prefix path and icon number,
        // matched despite the different case of the name.
        assertNull(dao.getNextForDate(now, "L1"));
        clients.insert(new ReEngagementClient("PROMO", "app://x", "Hello", null, 3, new Date(0), new Date(3000000L)));
        ReEngagement next = dao.getNextForDate(now, "L1");
        assertEquals("Hello", next.getMessage());
        assertEquals("app://x", next.getPrefixPath());
        assertEquals(3, next.getIconNumber());
        // A different list id finds nothing.
        assertNull(dao.getNextForDate(now, "L2"));
        assertEquals(1, clients.deleteWithName("Promo"));
        // The entry ends at 2000000, before the cutoff of 2000001, so exactly one row is deleted.
        assertEquals(1, dao.deleteOlderThan(new Date(2000001L)));
        db.close();
    }

    @Test
    public void statsBodyIsFormEncodedWithTheClientIds() {
        // The event is percent-encoded ("a b&c" becomes "a%20b%26c"), followed by the timestamp
        // and guid. adunitid appears only for a non-null unit, encoded as "unit%2F1".
        String body = StatsEventFactory.create(RuntimeEnvironment.getApplication(), "a b&c", 42L, null);
        assertTrue(body, body.startsWith("event=a%20b%26c&timestamp=42&guid="));
        assertFalse(body, body.contains("adunitid"));
        assertTrue(body, StatsEventFactory.create(RuntimeEnvironment.getApplication(), "e", 1L, "unit/1").contains("&adunitid=unit%2F1&"));
    }
}
