/*
 * Drives the chat notification service under Robolectric. The first test starts the service with a
 * message parsed from JSON and finds the notification it posted. It checks that notification's
 * title and its text with the ** markers gone, then sends its tap intent and checks which activity
 * starts and what that activity is handed. The second test calls onStartCommand with a null intent
 * and checks that the service stopped itself.
 */
package com.cybenex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.notifications.NotificationHandlerActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** G5-7: a started chat notification service posts the message, and its tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatNotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void postsTheMessageAndItsTapOpensTheChat() throws Exception {
        // Gson fills the message from JSON, so no setters are needed. The roomId r7 set here is
        // what the chat opened by the tap must carry back at the end.
        MessageHistory message = new Gson().fromJson("{\"roomId\":\"r7\",\"roomName\":\"Site team\",\"message\":\"Exit is **clear**\","
                + "\"threadId\":\"r7\",\"from\":{\"id\":2,\"firstName\":\"Bob\"}}", MessageHistory.class);
        Intent start = new Intent(app, HEMessageNotificationService.class).putExtra("extra_para_message", message).putExtra("extra_label", "Site team");
        Robolectric.buildService(HEMessageNotificationService.class, start).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        // The manager can also hold a group summary and an ongoing foreground notice. Skipping
        // both flags leaves the message notification, and if several remain, the last one wins.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && (n.flags & Notification.FLAG_ONGOING_EVENT) == 0) posted = n;
        }
        assertEquals("Site team", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Exit is clear", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the PendingIntent only queues the activity start. Idling the main looper lets it
        // happen, so that getNextStartedActivity can see it.
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationHandlerActivity.class.getName(), opened.getComponent().getClassName());
        // The opened intent carries the message back under the same extra key, read here as
        // Message, and its roomId must still be r7.
        assertEquals("r7", ((com.cybenex.hechat.new_models.Message) opened.getParcelableExtra("extra_para_message")).getRoomId());
    }

    /** A sticky restart brings the service no intent: it posts nothing and stops, taking its foreground notice with it. */
    @Test
    public void aRestartWithoutAnIntentStops() {
        HEMessageNotificationService service = Robolectric.buildService(HEMessageNotificationService.class).create().get();
        // onStartCommand is called directly rather than through the controller, so the null intent
        // reaches the service unchanged.
        service.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
