/*
 * Checks two Room DAOs of AppDatabase. The cache-tabs DAO reads back one row whose columns can be
 * updated one at a time, while columns never written stay null, and deleteAllCacheTabs empties it.
 * The group added-on DAO stores a room's added-on string and finds it by room id, returning null
 * for a room it does not hold.
 */
package com.cybenex.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cybenex.app.model.CacheTabsModel;
import com.cybenex.hechat.models.ChatListGroupAddOnDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dao.CacheTabsDao;

/** The tabs' cached JSON and the group added-on dates outlive the screens in the local database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cachedTabsAreKeptColumnByColumnUntilCleared() {
        CacheTabsDao dao = AppDatabase.getInstance(context).cacheTabsDao();
        // Starts empty: getCacheTabs returns null rather than an empty model when no row exists.
        assertNull(dao.getCacheTabs());

        CacheTabsModel tabs = new CacheTabsModel();
        tabs.setHomeUnifiedFeeds("[\"feed\"]");
        dao.insertCacheTabs(tabs);
        // The update methods take only the new value, so they change the stored row without being
        // given the model.
        dao.updateNotificationList("[\"note\"]");
        dao.updateHomeUnifiedFeeds("[\"feed2\"]");

        CacheTabsModel stored = dao.getCacheTabs();
        // The later update replaced the value the row was inserted with.
        assertEquals("[\"feed2\"]", stored.getHomeUnifiedFeeds());
        assertEquals("[\"note\"]", stored.getNotificationList());
        // A column never written stays null after the other columns' updates.
        assertNull(stored.getSociaFeedList());

        dao.deleteAllCacheTabs();
        assertNull(dao.getCacheTabs());
    }

    @Test
    public void groupAddedOnDateIsFoundByRoom() {
        ChatListGroupAddOnDate date = new ChatListGroupAddOnDate();
        date.setRoomId("room-1");
        date.setCurrentUserAddedOn("2026-01-01T00:00:00Z");
        AppDatabase.getInstance(context).groupAddOnDateDao().insertAddedOnDate(date);

        assertEquals("2026-01-01T00:00:00Z", AppDatabase.getInstance(context).groupAddOnDateDao().getCurrentUserAddedOn("room-1"));
        // A room that was never inserted gives null rather than an empty string.
        assertNull(AppDatabase.getInstance(context).groupAddOnDateDao().getCurrentUserAddedOn("room-2"));
    }
}
