package com.cybenex.dashboard.viewmodels;

import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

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

/** The notifications' view model as the notifications tab and the screen host call it, signed in as Ann (notifications 501, 502). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationsViewModelTest {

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
        request.setIds(Collections.singletonList(501));
        model.deleteNotification(request);
        await(model.getDeleteResult());
        model.loadNotifications(0);
        assertEquals(1, await(model.getNotifications()).size());
        assertEquals(502, model.getNotifications().getValue().get(0).getId());
    }

    /** G4-11: a notification opens its content item, typed; a campaign deep link its actions and items; a menu link its menu. */
    @Test
    public void detailsCampaignsAndMenusAreTyped() {
        model.loadNotificationDetailsById(502, "");
        NotificationCampaignItem item = await(model.getNotificationDetails()).getItems().get(0);
        assertEquals("Winter party", item.getContent().getTitle());

        NotificationsViewModel campaign = new NotificationsViewModel(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(Activity.class).setup().get());
        campaign.loadNotificationDetails("camp-1", new HashMap<>());
        NotificationDetails details = await(campaign.getNotificationDetails());
        assertEquals("Hub site", details.getActions().get(0).getWeblink().getTitle());
        assertEquals(2, details.getItems().size());

        model.loadAppMenu("menu-events");
        assertEquals("Events", await(model.getAppMenu()).getTitle());
    }
}
