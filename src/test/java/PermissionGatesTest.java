import static backend.StubSession.found;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.content.activities.HEPostRecognition;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.fragments.RecognitionFragment;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.notifications.NotificationHandlerActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.pushnotification.MyFirebaseInstanceIDService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.helpers.AppHelper;
import backend.StubBackend;

/** G1-56: the permission gates read what the real sign-in stores from the stand-in's user/apppermission, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGatesTest {

    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = StubBackend.start().pointApp();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private Activity signedInAs(String name) throws Exception {
        Activity dashboard = StartWalkthrough.walk(backend, name + "@demo.test", name + "-pass");
        // the posting, sharing and chat gates read the hub, which the dashboard fetches and keeps only after it opens
        until("the dashboard's hub", () -> NewPreferenceHelper.getAppHub(dashboard) != null);
        return dashboard;
    }

    /** Whether a screen of that class was started, skipping the others started since the last look. */
    private static boolean opened(String className) {
        return started(className) != null;
    }

    /** The screen of that class started since the last look, skipping the others; null when none. */
    private static Intent started(String className) {
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
             i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith("." + className)) return i;
        }
        return null;
    }

    /** The text a TextView of the screen shows. */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** G1-55: Ann's posting actions open the content, recognition and social composers. */
    @Test
    public void postingActionsOpenTheirComposers() throws Exception {
        Activity dashboard = signedInAs("ann");
        AppHelper.handleSubmitAction(dashboard, "c-submit");
        assertTrue(opened("HEPostStory"));
        AppHelper.handleSubmitAction(dashboard, "k-submit");
        assertTrue(opened("HEPostRecognition"));
        AppHelper.handleSubmitAction(dashboard, "s-submit");
        assertTrue(opened("PostFeedActivityNew"));
    }

    /** G3-51: the Recognition tab shows Ann its add button, which opens the recognition composer; its rows and labels read words (the labels marked required). */
    @Test
    public void recognitionTabAddButtonOpensTheComposer() throws Exception {
        ActivityController<HEPostRecognition> shown = composerFromTheRecognitionTab();
        Activity composer = shown.get();
        assertEquals(composer.getString(R.string.title_select_recognition), text(composer, R.id.tvSelectReco));
        assertEquals(composer.getString(R.string.pick_user), text(composer, R.id.ivPickUser));
        assertEquals(composer.getString(R.string.recognition) + "*", text(composer, R.id.tvRecognitiontypeLabel));
        assertEquals(composer.getString(R.string.People) + "*", text(composer, R.id.tvRecognizeLabel));
        assertEquals(composer.getString(R.string.describe_what_was_done) + "*", text(composer, R.id.tvDescriptionLabel));
        shown.pause().stop().destroy(); // the composer unregisters its local broadcast receivers, which would otherwise answer later tests' broadcasts
    }

    /** G3-51: the composer's image controls show a picture and a word at 1080 px wide, the private switch reads words, and the featured-image and attachment taps open their pickers. */
    @Test
    public void composerControlsShowAndTheirTapsOpenThePickers() throws Exception {
        ActivityController<HEPostRecognition> shown = composerFromTheRecognitionTab();
        HEPostRecognition composer = shown.get();
        View root = (View) composer.findViewById(R.id.btnAdd).getParent(); // the layout, inside the base screen's drawer
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        for (int id : new int[] {R.id.ivFeatured, R.id.ivAttachment, R.id.ivMore, R.id.photoIcon, R.id.videoIcon, R.id.close, R.id.ivEdit,
                R.id.ivImageCross, R.id.ivTakePic, R.id.ivTakeVideo, R.id.ivVideoCross}) {
            ImageView control = composer.findViewById(id);
            assertTrue(control.getMeasuredWidth() > 0 && control.getMeasuredHeight() > 0 && control.getDrawable() != null && control.getContentDescription().length() > 0);
        }
        assertEquals(composer.getString(R.string.make_private), text(composer, R.id.swMakePrivate));
        assertEquals(composer.getString(R.string.private_recognition), text(composer, R.id.tvMakePrivateTitle));
        assertEquals(composer.getString(R.string.make_private_description), text(composer, R.id.tvMakePrivateDescription));
        composer.findViewById(R.id.ivFeatured).performClick();
        assertEquals(1, started("AlbumActivity").getIntExtra("KEY_INPUT_LIMIT_COUNT", 0)); // the featured slot takes one picture or video
        composer.findViewById(R.id.ivAttachment).performClick();
        assertTrue(opened("AttachmentSelectionHandlerListActivity"));
        composer.findViewById(R.id.photoIcon).performClick(); // the layout hands these taps to the screen's onClick
        assertTrue(opened("AlbumActivity"));
        composer.findViewById(R.id.videoIcon).performClick();
        assertTrue(opened("AlbumActivity"));
        shown.pause().stop().destroy();
    }

    /** Signed in as Ann, the Recognition tab's add button starts the composer, which is then shown. */
    private ActivityController<HEPostRecognition> composerFromTheRecognitionTab() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) signedInAs("ann");
        until("the tabs", () -> dashboard.getBottomNavigation().getChildCount() == 5);
        // the dashboard selects its first tab once it has settled: tap Recognition until it shows
        RecognitionFragment tab = found("the recognition tab", () -> {
            if (dashboard.getBottomNavigation().getCurrentItem() != 3) ((ViewGroup) dashboard.getBottomNavigation().getChildAt(3)).getChildAt(0).performClick();
            return (RecognitionFragment) dashboard.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof RecognitionFragment && f.isVisible()).findFirst().orElse(null);
        });
        until("the add button", () -> tab.addButton.isShown() && !tab.swipeRefreshLayout.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.addButton.performClick();
        Intent intent = found("the recognition composer", () -> started("HEPostRecognition"));
        return Robolectric.buildActivity(HEPostRecognition.class, intent).setup();
    }

    /** G5-4 / G4-64: Bob's chat message pushed to Ann is shown, and its tap opens the chat. */
    @Test
    public void chatPushIsShownAndItsTapOpensTheChat() throws Exception {
        signedInAs("ann");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onMessageReceived(new RemoteMessage.Builder("hub@fcm.test")
                .addData("type", "chat").addData("title", "Bob").addData("message", "{\"roomId\":\"room-1\",\"roomType\":\"individual\","
                        + "\"threadId\":\"room-1\",\"message\":\"Lunch at noon?\",\"canSend\":true,\"from\":{\"id\":2,\"firstName\":\"Bob\",\"lastName\":\"Stone\"}}").build());
        Robolectric.buildActivity(NotificationHandlerActivity.class, tapOf("Lunch at noon?")).setup();
        // the 1:1 room has no name: the window is titled with the sender's
        ChatNewActivity window = Robolectric.buildActivity(ChatNewActivity.class, started("ChatNewActivity")).setup().get();
        assertEquals("Bob Stone", ((androidx.appcompat.widget.Toolbar) window.findViewById(R.id.app_bar)).getTitle().toString());
    }

    /** A campaign push carrying the submit action "k-submit", tapped, opens the recognition composer. */
    @Test
    public void campaignPushWithASubmitActionOpensItsComposer() throws Exception {
        signedInAs("ann");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onMessageReceived(new RemoteMessage.Builder("hub@fcm.test").addData("type", "campaign")
                .addData("message", "{\"campaignTriggered\":true,\"campaign\":{\"campaignTrackID\":501,\"message\":\"Thank a colleague\",\"actionExists\":true,\"collapseGroupId\":-1,\"action\":{\"actionType\":\"k-submit\"}}}").build());
        Robolectric.buildActivity(NotificationHandlerActivity.class, tapOf("Thank a colleague")).setup();
        assertTrue(opened("HEPostRecognition"));
    }

    /** The tap of the shown notification (not a group summary) with that text. */
    private static Intent tapOf(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().stream().filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0
                && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).findFirst().get();
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    /** G3-59 / G1-7: Bob's profile, he being a manager and chat allowed, offers Ann "Message"; it opens the chat with him. */
    @Test
    public void messageOnAProfileOpensTheChatWithTheUser() throws Exception {
        signedInAs("ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.USER_DETAILS).putExtra("extra_user_id", 2);
        AppContentActivity profile = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        View message = profile.findViewById(R.id.btnMessage);
        until("the message button", message::isShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        message.performClick();
        Intent chat = found("the chat", () -> started("ChatNewActivity"));
        Message room = chat.getParcelableExtra("extra_para_message");
        assertEquals("room-1", room.getRoomId());
        assertEquals(2, room.getUserId());
        // the window is titled with the name the profile hands on
        ChatNewActivity window = Robolectric.buildActivity(ChatNewActivity.class, chat).setup().get();
        assertEquals("Bob Stone", ((androidx.appcompat.widget.Toolbar) window.findViewById(R.id.app_bar)).getTitle().toString());
    }

    /** G1-8: sharing a content item into chats opens the chat picker. */
    @Test
    public void sharingIntoChatsOpensTheChatPicker() throws Exception {
        Activity dashboard = signedInAs("ann");
        Content item = new Content();
        item.setTitle("Welcome to the hub");
        AppHelper.shareItem(dashboard, item);
        assertTrue(opened("InternalShareActivity"));
    }

    /** G1-56: Bob, whom the seed denies posting recognitions, is told so and gets no composer. */
    @Test
    public void aDeniedPermissionGetsTheRefusal() throws Exception {
        Activity dashboard = signedInAs("bob");
        AppHelper.handleSubmitAction(dashboard, "k-submit");
        assertEquals(dashboard.getString(R.string.error_recognition_post_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(opened("HEPostRecognition"));
    }
}
