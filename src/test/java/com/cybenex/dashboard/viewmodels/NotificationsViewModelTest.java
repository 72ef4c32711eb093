/*
 * Tests NotificationsViewModel against a stub backend as user 1, with the SignedIn rule built from
 * Ann's credentials. setUp saves the user and builds one model on a fresh Activity for each test.
 * Tests delete then reload, load details by id, by campaign key and by menu key, and block on the
 * model's LiveData with await. The last test builds a model through its factory inside a
 * ViewModelStore, starts three loads and clears the store, then checks that no answer reaches the
 * model afterwards.
 */
package com.cybenex.dashboard.viewmodels;

import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteRequestModel;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;

import backend.SignedIn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The notifications' view model as the notifications tab and the screen host call it, signed in as Ann (notifications 501, 502). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationsViewModelTest {

    /**
     * A JUnit rule, so it wraps every test; setUp adds the saved user id 1.
     */
    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");
    private NotificationsViewModel model;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserData ann = new UserData();
        ann.setUserId(1);
        NewPreferenceHelper.saveUserData(app, ann);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        model = new NotificationsViewModel(app, activity);
    }

    /** G4-10: a deleted notification leaves the list. */
    @Test
    public void deletedNotificationLeavesTheList() throws Exception {
        NotificationDeleteRequestModel request = new NotificationDeleteRequestModel();
        // Deletes notification 501; of Ann's two, only 502 should remain after reloading.
        request.setIds(Collections.singletonList(501));
        model.deleteNotification(request);
        // Waiting for the delete result makes the reload request go out only after the delete has
        // been answered, so the reload cannot race it.
        await(model.getDeleteResult());
        // Reloads from offset 0 and expects one row, 502.
        model.loadNotifications(0);
        assertEquals(1, await(model.getNotifications()).size());
        assertEquals(502, model.getNotifications().getValue().get(0).getId());
    }

    /** G4-11: a notification opens its content item, typed; a campaign deep link its actions and items; a menu link its menu. */
    @Test
    public void detailsCampaignsAndMenusAreTyped() {
        // Loads id 502 with an empty string as the second argument.
        model.loadNotificationDetailsById(502, "");
        NotificationCampaignItem item = await(model.getNotificationDetails()).getItems().get(0);
        assertEquals("Winter party", item.getContent().getTitle());

        // A second model keeps the campaign details apart from the details LiveData the first
        // model already holds.
        NotificationsViewModel campaign = new NotificationsViewModel(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(Activity.class).setup().get());
        // Campaign "camp-1" with no extra parameters should give one weblink action titled "Hub
        // site" and two items.
        campaign.loadNotificationDetails("camp-1", new HashMap<>());
        NotificationDetails details = await(campaign.getNotificationDetails());
        assertEquals("Hub site", details.getActions().get(0).getWeblink().getTitle());
        assertEquals(2, details.getItems().size());

        model.loadAppMenu("menu-events");
        assertEquals("Events", await(model.getAppMenu()).getTitle());
    }

    /** G4-10, G4-11: a list, details and a menu that come back after the screen has closed its model reach nothing. */
    @Test
    public void aClosedModelTakesNoLateAnswers() {
        ViewModelStore store = new ViewModelStore();
        // Getting the model through a ViewModelProvider ties it to the store, so store.clear()
        // below clears it the way a closing screen would.
        NotificationsViewModel closed = new ViewModelProvider(store, new NotificationsViewModelFactory(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(Activity.class).setup().get())).get(NotificationsViewModel.class);
        // With the io scheduler replaced by trampoline, the three requests run on this thread
        // inside the try. Any answers posted to the main looper stay queued until the idle after
        // store.clear, so they arrive only after the model is closed.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        try {
            closed.loadNotifications(0);
            closed.loadNotificationDetailsById(502, "");
            closed.loadAppMenu("menu-events");
        } finally {
            // Restored in finally so later tests get the normal io scheduler even if a load
            // throws.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Clearing comes before idling, which is what makes the queued answers arrive late.
        store.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // All three LiveData must still be null, so none of the late answers was posted into the
        // closed model.
        assertNull(closed.notifications.getValue());
        assertNull(closed.getNotificationDetails().getValue());
        assertNull(closed.getAppMenu().getValue());
    }
}
