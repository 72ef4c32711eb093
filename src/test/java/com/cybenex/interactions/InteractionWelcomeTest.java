package com.cybenex.interactions;

import static backend.StubSession.signIn;
import static com.cybenex.interactions.SurveyScreensTest.poll;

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
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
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
import backend.StubBackend;

/** The survey welcome screen's own actions, against the stand-in backend, signed in as Bob. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class InteractionWelcomeTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.appContext = app;
        NewPreferenceHelper.accessToken = signIn(backend, "bob@demo.test", "bob-pass");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** G4-56: the bookmark item bookmarks the survey on the backend and tells the lists by local broadcast. */
    @Test
    public void bookmarkItemBookmarksTheSurvey() {
        Intent open = new Intent(app, ActivityInteractionWelcome.class).putExtra("SELECTED_INTERACTION_ID", 304)
                .putExtra("SURVEY_DATA_RESULT", new Gson().fromJson("{\"id\":304}", InteractionDetailsModel.class));
        ActivityInteractionWelcome welcome = Robolectric.buildActivity(ActivityInteractionWelcome.class, open).setup().get();
        List<Intent> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("interaction_object_update_action"));
        poll(() -> welcome.bookmarkMenuItem != null && welcome.bookmarkMenuItem.isVisible());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(welcome).clickMenuItem(R.id.action_bookmark);
        poll(() -> !told.isEmpty());
        InteractionDetailsModel sent = told.get(0).getParcelableExtra("extra_interaction_bookmark");
        assertTrue(sent.isBookmarked());
        assertEquals(42, told.get(0).getIntExtra("extra_interaction_bookmark_action", 0));
        assertTrue(ApiService.getInstance().getInteractionsDetailsFilter(304, new HashMap<>()).blockingFirst().getData().isBookmarked());
    }
}
