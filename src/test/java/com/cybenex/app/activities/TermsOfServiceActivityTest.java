/*
 * Tests the terms gate as a signed-in user who has not yet accepted the terms, with a fresh
 * backend per test. open() launches the gate with request code 601, waits until the web view has
 * received data, then settles. Accepting must finish the gate with RESULT_OK, echo 601 in the
 * result, and hide the buttons on the next open. Declining must cancel the gate, mark the session
 * logged out, and start either the sign-in screen or the public content screen.
 */
package com.cybenex.app.activities;

import static com.cybenex.app.StartScreens.settle;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cybenex.R;
import com.cybenex.app.StartScreens;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.StubBackend;

/** G2-11: the dashboard's terms-of-service gate, signed in as Bob, who has not accepted the terms yet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TermsOfServiceActivityTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StartScreens.signIn("bob@demo.test", "bob-pass", 2, "Bob");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Opens the gate as the dashboard does and waits for the terms to show. */
    private static TermsOfServiceActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsOfServiceActivity.class);
        // The gate must return this code in its result intent, and the accept test checks 601
        // there.
        intent.putExtra("activity_result_request_code", 601);
        TermsOfServiceActivity screen = Robolectric.buildActivity(TermsOfServiceActivity.class, intent).setup().get();
        WebView page = screen.findViewById(R.id.wvTermsOfServices);
        // The terms arrive as loaded data rather than a URL, so the wait is on getLastLoadData.
        until("the terms", () -> shadowOf(page).getLastLoadData() != null);
        settle();
        return screen;
    }

    @Test
    public void agreeingPassesTheGateForGood() {
        TermsOfServiceActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llButtonContainer).getVisibility());
        screen.findViewById(R.id.btnAcceptTos).performClick();
        until("the gate closes", screen::isFinishing);
        // The gate must finish with OK and echo the request code that came in through the extras.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(601, shadowOf(screen).getResultIntent().getIntExtra("activity_result_request_code", 0));

        // A second gate opened after accepting hides its button row, which shows that the
        // acceptance outlived the first screen.
        assertEquals(View.GONE, open().findViewById(R.id.llButtonContainer).getVisibility());
    }

    @Test
    public void logoutEndsTheSession() {
        TermsOfServiceActivity screen = open();
        screen.findViewById(R.id.btnSkipTos).performClick();
        // Declining is read without waiting, so the cancel and the logout happen on the click
        // itself.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(NewPreferenceHelper.isLoggedOut(screen));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Either of the two screens passes as the next one.
        assertTrue(next.getComponent().getClassName().endsWith("LoginActivity")
                || next.getComponent().getClassName().endsWith("PublicContentActivity"));
    }
}
