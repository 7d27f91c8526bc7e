/*
 * Robolectric tests for the notification table and the bridge methods that hand it to the page.
 * The first test stores rows through the DAO, lets the activity call window.checkNewContent(), and
 * then reads rows and marks them read through the bridge. The second test checks how the DAO keys
 * rows by seq and replaces them.
 */
package com.eltetor.dsono;

import static com.eltetor.dsono.MainActivityTest.bridge;
import static com.eltetor.dsono.MainActivityTest.idle;
import static com.eltetor.dsono.MainActivityTest.lastScript;
import static com.eltetor.dsono.MainActivityTest.launcher;
import static com.eltetor.dsono.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltetor.dsono.database.DsonoDatabase;
import com.eltetor.dsono.database.notification.NotificationDao;
import com.eltetor.dsono.database.notification.NotificationEntity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NotificationStoreTest {

    /** Each test has a new application; the process-wide database of an earlier test is dropped. */
    @Before
    public void dropEarlierDatabase() throws Exception {
        // The cached instance would still hold the previous test's context, so it is cleared and
        // getAppDatabase builds a new database.
        Field instance = DsonoDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static NotificationEntity notification(String cardIdx, String labelTitle) {
        // Only cardIdx and labelTitle vary between the rows a test creates.
        return new NotificationEntity(cardIdx, "title", "message", "L1", labelTitle, "kim", "2026-12-18");
    }

    @Test
    public void storedNotificationsReachThePageAndAreMarkedRead() throws Exception {
        MainActivity activity = start(launcher());
        NotificationDao dao = DsonoDatabase.getAppDatabase(activity).notificationDao();
        // With no rows, the bridge returns an empty string rather than an empty JSON array.
        assertEquals("", bridge(activity, "getNativeNotifications"));

        dao.insertNotification(notification(null, "event"));
        dao.insertNotification(notification("c9", "point"));
        dao.insertNotification(notification(null, "event"));
        assertTrue(activity.getDatabasePath("dsono.db").exists());
        activity.sendNotificationToWeb();
        idle();
        assertEquals("window.checkNewContent();", lastScript(activity));

        NotificationEntity[] unread = new Gson().fromJson(
                (String) bridge(activity, "getNativeNotifications"), NotificationEntity[].class);
        assertEquals(3, unread.length);
        // Unread rows come newest first, seqs 3, 2, 1, with the card row in the middle.
        assertEquals(3, unread[0].seq);
        assertEquals(1, unread[2].seq);
        assertEquals("c9", unread[1].cardIdx);

        // Marking by label title returns the number of rows changed, here the two event rows.
        assertEquals(2, bridge(activity, "setNativeNotificationRead", "event"));
        assertEquals("window.checkNewContent();", lastScript(activity));
        unread = new Gson().fromJson((String) bridge(activity, "getNativeNotifications"), NotificationEntity[].class);
        assertEquals(1, unread.length);
        assertEquals("point", unread[0].labelTitle);

        // Another script runs first, so the next check shows that setNativePointCardRead itself
        // sends checkNewContent.
        activity.executeJavascript("window.other();");
        idle();
        assertEquals(1, bridge(activity, "setNativePointCardRead", "c9"));
        assertEquals("window.checkNewContent();", lastScript(activity));
        assertEquals("", bridge(activity, "getNativeNotifications"));
    }

    @Test
    public void daoKeysAndReplacesBySeq() {
        MainActivity activity = start(launcher());
        NotificationDao dao = DsonoDatabase.getAppDatabase(activity).notificationDao();
        dao.insertNotification(notification(null, "first"));
        dao.insertNotification(notification(null, "second"));
        // The two new rows get keys 1 and 2 in insertion order.
        NotificationEntity second = dao.getNotification(2);
        assertEquals("second", second.labelTitle);

        second.labelTitle = "changed";
        // Inserting with an existing seq replaces that row, so the count stays at 2.
        dao.insertNotification(second);
        assertEquals("changed", dao.getNotification(2).labelTitle);
        assertEquals("first", dao.getNotification(1).labelTitle);
        assertEquals(2, dao.getAllNotifications().size());
        // A key with no row gives null rather than an exception.
        assertNull(dao.getNotification(99));
    }
}
