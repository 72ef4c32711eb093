/*
 * Feeds messages and tokens straight into MyFirebaseInstanceIDService and follows what the app
 * does next. A campaign message must post one notification with the campaign text, whose tap
 * intent opens NotificationHandlerActivity. Running that activity marks campaign 501 read, clears
 * the notification and finally finishes it. A campaign whose action type is m-100001 leads through
 * the handler to AppContentActivity and then to the birthday wish screen carrying the item's user.
 * A new token from a signed-in user is registered as a device on the backend and stored in
 * preferences. started() drains the application's recorded intents until one matches.
 */
package com.cybenex.pushnotification;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.notifications.NotificationHandlerActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.upload.ApiService;
import backend.ChatLogin;
import backend.SignedIn;
import backend.StubLists;

/** The push service: G5-4, G4-64 a campaign push is shown and its tap reported; G3-30 a milestone push's tap opens its item; G5-5 a new token is kept and registered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushServiceTest {

    /**
     * SignedIn(1) supplies the signed-in session and the backend whose notifications and devices
     * list are read back.
     */
    @Rule
    public final SignedIn session = new SignedIn(1);
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void campaignPushIsShownAndItsTapIsTracked() throws Exception {
        // The service is built by Robolectric, so onMessageReceived runs with a real context
        // without any Firebase delivery.
        MyFirebaseInstanceIDService push = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // The campaign arrives as a JSON string under the message key; campaignTrackID 501 is the
        // id read() looks for afterwards.
        push.onMessageReceived(new RemoteMessage.Builder("hub@fcm.test").addData("type", "campaign")
                .addData("message", "{\"campaignTriggered\":true,\"campaign\":{\"campaignTrackID\":501,\"message\":\"Winter party\",\"actionExists\":false,\"collapseGroupId\":-1}}").build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Winter party", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent reads the intent wrapped in the PendingIntent, so the tap is replayed
        // without the system.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationHandlerActivity.class.getName(), tap.getComponent().getClassName());
        NotificationHandlerActivity handler = Robolectric.buildActivity(NotificationHandlerActivity.class, tap).setup().get();
        until("the notification read", () -> read(501));
        assertTrue(read(501));
        // The handler also cancels the shown notification.
        assertEquals(0, shadowOf(manager).size());
        // the handler closes when the tracking answer is back, which can come after the server marked it read
        until("the handler closed", handler::isFinishing);
    }

    /** G3-30: a tapped milestone push ("m-<id>", here Ann's birthday) opens the content screen, which loads that item by id and shows it as a wish. */
    @Test
    public void milestonePushOpensThatItem() {
        // actionExists true with actionType m-100001 is what sends the tap to the content screen.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onMessageReceived(new RemoteMessage.Builder("hub@fcm.test").addData("type", "campaign")
                .addData("message", "{\"campaignTriggered\":true,\"campaign\":{\"campaignTrackID\":501,\"message\":\"Ann's birthday\",\"actionExists\":true,\"collapseGroupId\":-1,\"action\":{\"actionType\":\"m-100001\"}}}").build());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // Only setup is needed here; the handler's start of the content screen is picked up by
        // started().
        Robolectric.buildActivity(NotificationHandlerActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        // started() consumes and skips any other intents recorded before the one for
        // AppContentActivity.
        Intent content = started(AppContentActivity.class.getName());
        AppContentActivity host = Robolectric.buildActivity(AppContentActivity.class, content).setup().get();
        // The wish screen is matched by its class name string; started() returns null until that
        // intent is recorded, which is the probe found is given.
        Intent wish = found("the wish screen", () -> started("com.cybenex.content.wish.ActivityBirthdayWish"));
        // The first wished item's first user must carry the first name the backend holds for that
        // item.
        assertEquals("Ann", ((Content) wish.getParcelableArrayListExtra("extra_wishes").get(0)).getUsers().get(0).getFirstName());
        // The host finishes after handing off to the wish screen.
        until("the host closed", host::isFinishing);
    }

    private Intent started(String activity) {
        // Each getNextStartedActivity call removes one intent from the application's queue, so
        // skipped intents are gone for later calls; the loop returns null once the queue is empty.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(activity)) return next;
        }
        return null;
    }

    /** G5-5: a new token of a signed-in user is kept and registers this device with it. */
    @Test
    public void aNewTokenIsKeptAndRegistersTheDevice() throws Exception {
        NewPreferenceHelper.reload(app); // as the app's start does: the device id comes with the preferences
        // ChatLogin.token gives user 1's token for this backend, so the registration request is
        // authorized.
        NewPreferenceHelper.accessToken = ChatLogin.token(session.backend, 1);
        UserData ann = new UserData();
        ann.setUserId(1);
        // The stored user id 1 is what the device record's userId must show.
        NewPreferenceHelper.saveUserData(app, ann);
        // Registration is a side effect of onNewToken; the wait below polls the backend's devices
        // list until it is non-empty.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("token-2");

        until("the device registered", () -> StubLists.list(session.backend, "devices").size() != 0);
        JsonObject device = StubLists.list(session.backend, "devices").get(0).getAsJsonObject();
        assertEquals("token-2", device.get("token").getAsString());
        assertEquals(1, device.get("userId").getAsInt());
        // Reloaded from storage so the check proves the token was saved, not only held in the
        // static field.
        NewPreferenceHelper.reload(app);
        assertEquals("token-2", NewPreferenceHelper.fcmToken);
    }

    /**
     * Same lookup as the dismissal test: first page, fetched by blocking, throwing for an unknown
     * id.
     */
    private boolean read(int id) {
        for (com.cybenex.dashboard.newmodels.notificationmodels.Notification n : ApiService.getInstance().getNotifications(0).blockingFirst().getData()) {
            if (n.getId() == id) return n.isRead();
        }
        throw new AssertionError("no notification " + id);
    }
}
