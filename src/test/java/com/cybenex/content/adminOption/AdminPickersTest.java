/*
 * Tests the post composer's admin options while the static NewPreferenceHelper.isAdmin flag is
 * set. setUp sets the flag and tearDown clears it, so later tests in the same JVM see it off. The
 * settings test walks the whole form: a submit rejected for lack of audience, a segment picked in
 * UserSegmentActivity and handed back, a submit rejected for lack of share text, then a push
 * reminder with a date. It then checks the result extras and passes them to the post. The other
 * tests cover the display-group picker and the publish-later choice.
 */
package com.cybenex.content.adminOption;

import static backend.StubSession.found;
import static com.cybenex.content.activities.PostPickersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.content.activities.HEPostStory;
import com.cybenex.content.new_models.ContentEmailPushNotification;
import com.cybenex.content.new_models.ContentPushNotification;
import com.cybenex.display.model.DisplayGroupModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import backend.SignedIn;

/**
 * The post composer's admin options, for Ann, who may manage posts (the sign-in keeps her token's isAdmin): G3-1 the post
 * settings, with G3-2/G3-3 the segment audience picker, G3-4 the display group picker and G3-5 publish now or later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class AdminPickersTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    @Before
    public void setUp() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A static flag, so it must be reset after each test.
        NewPreferenceHelper.isAdmin = true;
    }

    @After
    public void tearDown() {
        NewPreferenceHelper.isAdmin = false;
    }

    /**
     * Advances the main looper by one second so that posted work and animations settle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void settingsNeedAnAudienceAndShareTextThenGoBackToThePost() throws Exception {
        HEPostStory post = Robolectric.buildActivity(HEPostStory.class).setup().get();
        post.findViewById(R.id.tvPostSettings).performClick();
        Intent intent = shadowOf(post).getNextStartedActivity();
        SubmitContentByAdmin settings = Robolectric.buildActivity(SubmitContentByAdmin.class, intent).setup().get();
        idle();
        // no featured media picked: its remove button does not show
        assertFalse(settings.crossImage.isShown());
        // Submitting with no audience must fail with the targeting message.
        shadowOf(settings).clickMenuItem(R.id.action_submit);
        assertEquals(settings.getString(R.string.please_select_targeting), ShadowToast.getTextOfLatestToast());
        // the visibility row reads its title; a tap shows the audience pickers
        View targeting = settings.findViewById(R.id.rlTargetingOption);
        // The label must sit directly in the targeting row and start with the visibility string.
        assertTrue(settings.targetingLabel.getParent() == targeting && settings.targetingLabel.getText().toString().startsWith(settings.getString(R.string.visibility)));
        targeting.performClick();
        // A single tap must both set targetingExpanded and show the segment target view.
        assertTrue(settings.targetingExpanded && SubmitContentByAdmin.getUserSegmentTarget(settings).isShown());

        // Tapping the segment field starts UserSegmentActivity. Its intent is reused as the
        // request when the pick is handed back.
        SubmitContentByAdmin.getUserSegmentTarget(settings).getEdtTextView().performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        UserSegmentActivity segments = Robolectric.buildActivity(UserSegmentActivity.class, pick).setup().get();
        RecyclerView list = segments.findViewById(R.id.userSegmentRecycle);
        found("Sales team", () -> row(list, "Sales team")).performClick();
        idle();
        segments.findViewById(R.id.btnDone).performClick();
        assertTrue(segments.isFinishing());
        shadowOf(settings).receiveResult(pick, shadowOf(segments).getResultCode(), shadowOf(segments).getResultIntent());
        idle();

        // Switching external sharing on makes share text required, so the next submit fails with
        // enter_share_text.
        settings.shareExternalSettings.getSettingsSwitch().setChecked(true);
        shadowOf(settings).clickMenuItem(R.id.action_submit);
        assertEquals(settings.getString(R.string.enter_share_text), ShadowToast.getTextOfLatestToast());
        settings.canShareEditText.setText("Worth a read");

        // G3-7: the notification options open with every reminder off; the push reminder is switched on and given a date
        settings.findViewById(R.id.rlNotiOption).performClick();
        CustomViewForContentPushNotiReminderAdmin push = SubmitContentByAdmin.getPushNotiReminderView(settings);
        assertTrue(push.switchNotiPublish.isShown());
        assertFalse(push.etSendReminder.isShown());
        assertFalse(SubmitContentByAdmin.getEmailReminderView(settings).etSendReminder.isShown());
        // Turning the push reminder on lets its date field open the picker. The test then calls
        // the date and time listeners directly, as a user's choice would.
        push.switchNotiPublish.performClick();
        push.etSendReminder.performClick();
        idle();
        // Calendar months are zero-based, so 2 is March: 15 March 2031 at 08:00 local time.
        push.dateSetListener.onDateSet(null, 2031, 2, 15);
        push.timeSetListener.onTimeSet(null, 8, 0, 0);

        shadowOf(settings).clickMenuItem(R.id.action_submit);
        assertTrue(settings.isFinishing());
        Intent result = shadowOf(settings).getResultIntent();
        // Only the push reminder was switched on, so the email reminder must stay off.
        assertFalse(((ContentEmailPushNotification) result.getSerializableExtra("content_email_noti")).isSendReminder());
        ContentPushNotification reminder = (ContentPushNotification) result.getSerializableExtra("content_push_noti");
        assertTrue(reminder.isSendReminder());
        assertEquals(push.getSendReminderDate(), reminder.getReminderDate());
        // The date is stored in UTC, so the local 15th may shift by a day. The prefix "2031-03-1"
        // accepts any day from the 10th to the 19th.
        assertTrue(reminder.getReminderDate().startsWith("2031-03-1"));
        assertEquals("Worth a read", result.getStringExtra("external_share_text"));
        assertTrue(result.getBooleanExtra("data_fill_from_admin", false));
        ArrayList<UserSegment> audience = result.getParcelableArrayListExtra("usersegment_content_list");
        assertEquals("Sales team", audience.get(0).getName());
        // The post keeps the settings result in postSettings.
        shadowOf(post).receiveResult(intent, shadowOf(settings).getResultCode(), result);
        assertEquals("Worth a read", post.postSettings.getStringExtra("external_share_text"));
    }

    @Test
    public void displayGroupPickerTicksTheGivenGroupAndReturnsTheNewPick() throws Exception {
        HEPostStory post = Robolectric.buildActivity(HEPostStory.class).setup().get();
        // Group 21 is given before the picker opens, so it starts ticked.
        post.displayGroups.add(new Gson().fromJson("{\"id\":21,\"name\":\"Lobby screens\"}", DisplayGroupModel.class));
        post.findViewById(R.id.tvDisplayGroups).performClick();
        Intent intent = shadowOf(post).getNextStartedActivity();
        DisplayGroupActivity screen = Robolectric.buildActivity(DisplayGroupActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.userSegmentRecycle);
        // Tapping the row's rlParentSocialChannel area ticks Canteen screens.
        found("Canteen screens", () -> row(list, "Canteen screens")).findViewById(R.id.rlParentSocialChannel).performClick();
        idle();
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<DisplayGroupModel> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("display_group_list");
        // The given group stays first and the new pick follows it, with id 22.
        assertEquals(2, picked.size());
        assertEquals(22, picked.get(1).getId());
        shadowOf(post).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // The label joins the group names in list order.
        assertEquals("Lobby screens, Canteen screens", ((TextView) post.findViewById(R.id.tvDisplayGroups)).getText().toString());
    }

    @Test
    public void thePostAsksToPublishNowOrLater() {
        HEPostStory post = Robolectric.buildActivity(HEPostStory.class).setup().get();
        ((TextView) post.findViewById(R.id.etPostText)).setText("Town hall moves to Friday");
        idle();
        // With text entered, the post button opens the publish dialog instead of sending at once.
        post.findViewById(R.id.btnPost).performClick();
        PublishDialog dialog = (PublishDialog) ShadowDialog.getLatestDialog();
        idle();
        // Publish later must close the dialog and leave publishNow false.
        dialog.publishLaterButton.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(post.publishNow);
    }
}
