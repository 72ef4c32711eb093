/*
 * Checks the swipe-away path of a campaign notification in two halves. First the receiver is
 * called directly with the notification id 7 and the campaign track id 501. It must cancel the
 * shown notification and must not yet mark 501 read on the backend. Then the service's work method
 * is run by hand with the extras the receiver passes on, after which the backend reports 501 read.
 * The tracking JSON built for a dismissal must carry opened false.
 */
package com.cybenex.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.upload.ApiService;
import backend.SignedIn;

/** G5-6: swiping a campaign notification away cancels it and reports it viewed, not opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CampaignDismissTest {

    /**
     * read() needs the signed-in backend's notification list to contain id 501, or it throws.
     */
    @Rule
    public final SignedIn session = new SignedIn(1);
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void swipeCancelsTheNotificationAndSendsItsTracking() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel must exist for the builder's channel id before notify on API 26 and later.
        manager.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(7, new Notification.Builder(app, "c").setContentTitle("Winter party").build());
        // ID names the notification to cancel and matches the 7 passed to notify.
        Intent swipe = new Intent().putExtra("ID", 7).putExtra("extra_campaign_track_id", 501);

        new SwipeActionHandlerReceiver().onReceive(app, swipe);

        assertEquals(0, shadowOf(manager).size());
        // Read before the job runs: the receiver alone must not report the view.
        assertFalse(read(501));
        // The job the receiver queued, with the extras it hands on.
        Intent work = new Intent(app, ActionHandlerService.class).putExtra("extra_campaign_track_id", 501).putExtra("extra_is_open", false);
        // The service is created and its work method called directly with the rebuilt intent, so
        // the tracking request runs synchronously here.
        Robolectric.buildService(ActionHandlerService.class).create().get().onHandleWork(work);
        assertTrue(read(501));
        assertTrue(ActionHandlerService.buildTrackingJson(501, false).contains("\"opened\":false"));
    }

    /**
     * Looks the id up in the first page of notifications, fetched by blocking; an absent id
     * throws, so a missing notification fails the test instead of reading as unread.
     */
    private boolean read(int id) {
        for (com.cybenex.dashboard.newmodels.notificationmodels.Notification n : ApiService.getInstance().getNotifications(0).blockingFirst().getData()) {
            if (n.getId() == id) return n.isRead();
        }
        throw new AssertionError("no notification " + id);
    }
}
