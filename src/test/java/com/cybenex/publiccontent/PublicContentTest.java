/*
 * Exercises the signed-out public landing against a StubBackend, with the tenant subdomain set to
 * demohub. The first test waits for the public news item and lets pending work settle. It then
 * checks that the sign-in button starts a LoginActivity. The second test recreates the activity
 * and counts the fragments in the landing container, which must be exactly one. The third marks
 * every stored post non-public and checks that the content view model still reaches
 * LOADING_COMPLETED for page 0.
 */
package com.cybenex.publiccontent;

import static com.cybenex.app.StartScreens.settle;
import static com.cybenex.app.StartScreens.shows;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cybenex.R;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.publiccontent.activities.PublicContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.upload.ApiService;
import app.upload.LoadingState2;
import backend.StubBackend;
import backend.StubEdits;
import viewmodel.AppContentViewModel;

/** G5-1, G5-2, G5-3: the signed-out landing of the demo hub: its public news, and sign-in from there. */
@RunWith(RobolectricTestRunner.class)
public class PublicContentTest {

    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.tenantSubdomain = "demohub";
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void theLandingListsThePublicNewsAndLeadsToSignIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicContentActivity.class);
        // Both screen tests pass false, so they open the same landing.
        intent.putExtra("is_branded_app", false);
        PublicContentActivity screen = Robolectric.buildActivity(PublicContentActivity.class, intent).setup().get();
        until("the public news", () -> shows(screen, "Welcome to the hub"));
        // settle runs after the news shows, so the click is not made while loading work is still
        // pending.
        settle();
        screen.findViewById(R.id.btn_sign_in).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        // Only the class name's ending is checked, so the login screen's package does not matter.
        assertTrue(login.getComponent().getClassName().endsWith(".LoginActivity"));
    }

    /** G5-1: a turned screen shows one landing, not a new one over the old. */
    @Test
    public void aTurnedScreenShowsOneLanding() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicContentActivity.class);
        intent.putExtra("is_branded_app", false);
        // recreate() destroys and rebuilds the activity from its saved state; a fragment restored
        // from that state plus one added again on creation would make two in the container.
        PublicContentActivity screen = Robolectric.buildActivity(PublicContentActivity.class, intent).setup().recreate().get();
        settle();
        int landings = 0;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Fragments are counted by container id, so other fragments the manager holds are not
            // counted.
            if (fragment.getId() == R.id.framelayout_fragment_container) landings++;
        }
        assertEquals(1, landings);
    }

    /** G5-2: a hub without public news ends the landing's loading. */
    @Test
    public void aHubWithoutPublicNewsEndsItsLoading() {
        // Every post in the backend's content list is edited, so the fetch finds no public items.
        StubEdits.edit(backend, "content", posts -> posts.forEach(post -> post.getAsJsonObject().addProperty("isPublic", false)));
        // The model is built directly with a plain activity, so only its loading state is observed
        // and no screen is involved.
        AppContentViewModel model = new AppContentViewModel(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(Activity.class).setup().get());
        model.fetchContentPage(0);
        // An empty public result must still move the state to LOADING_COMPLETED; a state that
        // stays loading fails this wait.
        until("the loading ended", () -> model.getLoadingState().getValue() == LoadingState2.LOADING_COMPLETED);
    }
}
