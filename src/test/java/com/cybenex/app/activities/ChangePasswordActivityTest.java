/*
 * Opens the change-password screen the way the drawer does. A plain activity calls
 * ChangePasswordActivity.start, and the intent it started builds the real screen, signed in as
 * seed user 1. submit types into the three fields and clicks confirm. Each test then checks the
 * toast and whether the screen finished, and signs in again against the backend to show which
 * password is in force, since StubSession.signIn fails the test when no token comes back.
 */
package com.cybenex.app.activities;

import static com.cybenex.app.StartScreens.settle;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.cybenex.R;
import com.cybenex.app.StartScreens;
import com.cybenex.settings.views.CustomProfileEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;
import backend.StubSession;

/** G2-8: change the password from the drawer's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangePasswordActivityTest {

    private StubBackend backend;
    private ChangePasswordActivity screen;

    @Before
    public void open() throws Exception {
        backend = StartScreens.signIn("ann@demo.test", "ann-pass", 1, "Ann");
        Activity drawer = Robolectric.buildActivity(Activity.class).setup().get();
        ChangePasswordActivity.start(drawer);
        screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(drawer).getNextStartedActivity()).setup().get();
        // settle lets the clock pass the window in which clicks are dropped; otherwise the click
        // in submit could go unhandled.
        settle();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private void submit(String old, String next, String confirm) {
        type(R.id.etOldPassword, old);
        type(R.id.etNewPassword, next);
        type(R.id.etConfirmPassword, confirm);
        screen.findViewById(R.id.btConfirm).performClick();
    }

    /**
     * Text is set on the EditText inside each CustomProfileEditText field.
     */
    private void type(int id, String text) {
        ((CustomProfileEditText) screen.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void theNewPasswordSignsIn() throws Exception {
        submit("ann-pass", "new-pass", "new-pass");
        // The screen closes only after the change has gone through, so waiting for it to finish
        // orders the later sign-in after the update.
        until("the screen closes", screen::isFinishing);
        assertEquals(screen.getString(R.string.password_update_success), ShadowToast.getTextOfLatestToast());
        // Signing in with the new password must return a token, which proves the backend stored
        // it.
        StubSession.signIn(backend, "ann@demo.test", "new-pass");
    }

    @Test
    public void aMismatchedConfirmationSendsNothing() throws Exception {
        submit("ann-pass", "new-pass", "other-pass");
        // The mismatch is caught on the screen itself: the toast appears and the screen stays
        // open.
        assertEquals(screen.getString(R.string.old_and_new_password_should_be_same), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The old password still signs in, so the stored password is unchanged.
        StubSession.signIn(backend, "ann@demo.test", "ann-pass");
    }
}
