/*
 * Opens the postal address form with a prefilled address that lacks only a street and checks the
 * save flow from end to end. The first Save must be refused with the street error shown and the
 * screen left open. After a street is typed, the second Save must finish the screen with RESULT_OK
 * and the completed address as the result extra. Each test signs in against a freshly started stub
 * backend, which is stopped afterwards, so no server state carries over between tests.
 */
package com.cybenex.dashboard.screens;

import static com.cybenex.dashboard.screens.Screens.open;
import static com.cybenex.dashboard.screens.Screens.shows;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.cybenex.R;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.AppContentActivity.ScreenType;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.StubBackend;

/** The postal address form (G3-39), opened in AppContentActivity as EDIT_ADDRESS from the profile editor, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
public class EditAddressScreenTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        // Starts the stub backend and signs in before each test; stop() shuts it down again.
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** G3-39: a missing street is refused; once filled, Save stores the address and returns it to the caller. */
    @Test
    public void savesACompleteAddressAndReturnsIt() {
        // Every field except the street is set, so the first Save can only be refused for the
        // missing street.
        AddressModel address = new AddressModel();
        address.setCity("Toronto");
        address.setZip("12345");
        address.setCountryId(1);
        address.setCountryName("Canada");
        address.setStateId(11);
        address.setStateName("Ontario");
        // The profile attribute that owns the address is passed next to the model, each under its
        // own extra key.
        UserProfileAttribute attribute = new UserProfileAttribute();
        attribute.setId(7);
        attribute.setKey("address");
        attribute.setType("ADDRESS");
        Bundle b = new Bundle();
        b.putParcelable("extra_user_address_attribute", attribute);
        b.putParcelable("extra_user_address_model", address);
        AppContentActivity screen = open(ScreenType.EDIT_ADDRESS, b);
        // Once the city text is shown, the address from the bundle has been bound into the form.
        until("the form", () -> shows(screen, "Toronto"));
        // Moves the main looper's clock on a second before the first tap, so a tap guard that
        // counts from start time lets the click through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        screen.findViewById(R.id.btnSave).performClick();
        until("the street error", () -> screen.findViewById(R.id.tvStreetErrorMessage).getVisibility() == android.view.View.VISIBLE);
        // A refused save must leave the screen open.
        assertEquals(false, screen.isFinishing());

        ((TextInputLayout) screen.findViewById(R.id.streetInputLayout)).getEditText().setText("1 Main St");
        // This second Save has the street filled in, so it must succeed.
        screen.findViewById(R.id.btnSave).performClick();
        until("the screen closing", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        AddressModel saved = shadowOf(screen).getResultIntent().getParcelableExtra("extra_user_address_model");
        // The four fields are joined into one string, so a failure shows which part differs.
        assertEquals("1 Main St, Toronto, Ontario, Canada", saved.getStreet() + ", " + saved.getCity() + ", " + saved.getStateName() + ", " + saved.getCountryName());
    }
}
