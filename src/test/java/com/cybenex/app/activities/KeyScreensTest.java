/*
 * Drives the access-key screen and the key-request screen it opens, under Robolectric, against a
 * backend started fresh for each test. Setup points the app at that backend, resets the API client
 * and gives the preference helper the application context before any screen is built. Teardown
 * stops the backend. One test changes the language spinner and expects the stored code plus a
 * relaunch with the same intent. The others reach the request screen through the support link and
 * check the toast and whether that screen finishes.
 */
package com.cybenex.app.activities;

import static com.cybenex.app.StartScreens.settle;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;

import com.cybenex.R;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.views.CustomProfileEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.upload.ApiService;
import backend.StubBackend;
import languages.Language2;

/** The access-key screen before sign-in: its language picker and its request for a key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyScreensTest {

    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        // This is a static field, so it is set before the first screen is built and later reads
        // stored preferences through it.
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** G2-5: a picked language is stored and the screen opens again with the same intent. */
    @Test
    public void pickingALanguageStoresItAndReopensTheScreen() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), EnterKeyScreenActivity.class);
        // setup() takes the activity through create, start and resume; settle() follows before the
        // spinner is touched.
        EnterKeyScreenActivity screen = Robolectric.buildActivity(EnterKeyScreenActivity.class, launch).setup().get();
        settle();
        ((Spinner) screen.findViewById(R.id.spinner_language)).setSelection(Language2.FRENCH.ordinal());
        until("the screen restarts", screen::isFinishing);
        assertEquals("fr", NewPreferenceHelper.getSelectedLanguage(screen));
        // Intent does not override equals, so this passes only if the restart reuses the very
        // launch intent object.
        assertEquals(launch, shadowOf(screen).getNextStartedActivity());
    }

    /** G2-6: the request for a key, from the key screen's support link, is sent and the screen closes. */
    @Test
    public void aCompleteKeyRequestIsSent() {
        RequestKeyActivity screen = openRequestKey();
        // All six fields are filled here. The next test fills only the name, which is enough to
        // keep the screen open.
        type(screen, R.id.etFullName, "Carl Doe");
        type(screen, R.id.etCompany, "Carl Inc");
        type(screen, R.id.etEmail, "carl@demo.test");
        type(screen, R.id.etPhone, "5551234567");
        type(screen, R.id.etTitle, "Manager");
        type(screen, R.id.etTellUsWhy, "To join the hub");
        screen.findViewById(R.id.btSubmit).performClick();
        until("the screen closes", screen::isFinishing);
        assertEquals(screen.getString(R.string.request_support_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIncompleteKeyRequestStays() {
        RequestKeyActivity screen = openRequestKey();
        type(screen, R.id.etFullName, "Carl Doe");
        screen.findViewById(R.id.btSubmit).performClick();
        // The refusal shows at once on the click, so the toast is read without waiting.
        assertEquals(screen.getString(R.string.access_code_invalid_message), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private static RequestKeyActivity openRequestKey() {
        // It is built without an explicit intent; the support link's started intent then opens the
        // request screen, so the real navigation path runs.
        EnterKeyScreenActivity keyScreen = Robolectric.buildActivity(EnterKeyScreenActivity.class).setup().get();
        settle();
        keyScreen.findViewById(R.id.tvRequestSupport).performClick();
        RequestKeyActivity screen = Robolectric.buildActivity(RequestKeyActivity.class,
                shadowOf(keyScreen).getNextStartedActivity()).setup().get();
        settle();
        return screen;
    }

    /**
     * The fields are custom views, so the text goes into the inner EditText that getEditText()
     * returns.
     */
    private static void type(RequestKeyActivity screen, int id, String text) {
        ((CustomProfileEditText) screen.findViewById(id)).getEditText().setText(text);
    }
}
