/*
 * Opens the survey welcome screen for survey 304 with a model that holds only its id, then taps
 * the bookmark menu item. A local broadcast receiver records what the screen announces. The
 * backend is queried through the API service to see that the bookmark was stored. Finally the
 * summary link is tapped to check which screen it starts.
 */
package com.cybenex.interactions;

import static backend.StubSession.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.upload.ApiService;
import backend.SignedIn;

/** The survey welcome screen's own actions, against the stand-in backend, signed in as Bob. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class InteractionWelcomeTest {

    /**
     * The rule signs in before each test, and JUnit applies it only because the field is public.
     */
    @Rule
    public final SignedIn session = new SignedIn("bob@demo.test", "bob-pass");
    private final Application app = RuntimeEnvironment.getApplication();

    /** G4-56: the bookmark item bookmarks the survey on the backend and tells the lists by local broadcast. */
    @Test
    public void bookmarkItemBookmarksTheSurvey() {
        Intent open = new Intent(app, ActivityInteractionWelcome.class).putExtra("SELECTED_INTERACTION_ID", 304)
                .putExtra("SURVEY_DATA_RESULT", new Gson().fromJson("{\"id\":304}", InteractionDetailsModel.class));
        ActivityInteractionWelcome welcome = Robolectric.buildActivity(ActivityInteractionWelcome.class, open).setup().get();
        List<Intent> told = new ArrayList<>();
        // The receiver is registered before the tap, so the broadcast sent after the click is not
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("interaction_object_update_action"));
        // The menu item is polled for because it may still be null or hidden when setup returns;
        // clicking earlier would find nothing.
        until("the bookmark item", () -> welcome.bookmarkMenuItem != null && welcome.bookmarkMenuItem.isVisible());

        // Idling the main looper for a second lets work posted during loading run before the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(welcome).clickMenuItem(R.id.action_bookmark);
        until("the bookmark told", () -> !told.isEmpty());
        InteractionDetailsModel sent = told.get(0).getParcelableExtra("extra_interaction_bookmark");
        assertTrue(sent.isBookmarked());
        // The broadcast carries the updated model and an action extra that must equal 42.
        assertEquals(42, told.get(0).getIntExtra("extra_interaction_bookmark_action", 0));
        // A fresh blocking fetch of survey 304 confirms that the bookmark reached the backend, not
        // only the broadcast.
        assertTrue(ApiService.getInstance().getInteractionsDetailsFilter(304, new HashMap<>()).blockingFirst().getData().isBookmarked());
        // the summary link (shown while the survey has no summary count) says what it opens, and opens it
        assertTrue(welcome.findViewById(R.id.llSummary).isShown());
        assertEquals(app.getString(R.string.summary), ((android.widget.TextView) welcome.findViewById(R.id.tvSummary)).getText().toString());
        welcome.findViewById(R.id.llSummary).performClick();
        assertEquals(com.cybenex.dashboard.activities.AppContentActivity.ScreenType.SURVEY_SUMMARY, shadowOf(welcome).getNextStartedActivity().getSerializableExtra("type_to_open_screen"));
    }
}
