/*
 * Opens the displays screen the way the app does, under the session the SignedIn rule sets up, and
 * checks that tapping a listed display's info icon opens a dialog titled with that display's name.
 * displaysScreen starts AppContentActivity through its launch helper from a bare caller activity,
 * builds the screen from the captured Intent and waits for the list to hold three items. The test
 * then lays the list out by hand so that row 0 exists before it is read and clicked.
 */
package com.cybenex.display;

import static backend.StubSession.until;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.dashboard.activities.AppContentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.SignedIn;
import display.dialog.AuthenticateDialogFragment;

/** The hub-display screens as the app opens them, against the stand-in backend, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class DisplayScreensTest {

    /**
     * JUnit applies this rule around each test, built with this account and password; the screen
     * below loads its data while it is in effect.
     */
    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");

    /** G4-21, G5-43: the displays screen lists the hub's displays; a row's info icon shows that display's details. */
    @Test
    public void displaysScreenListsTheHubDisplays() {
        AppContentActivity screen = displaysScreen();
        RecyclerView list = screen.findViewById(R.id.segmentRecycle);
        // A RecyclerView creates no row views until it is measured and laid out, and nothing draws
        // it here; an exact 1080 by 1920 pass makes findViewHolderForAdapterPosition(0) return a
        // holder instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) row.findViewById(R.id.tvSocialChannel)).getText().toString();
        row.findViewById(R.id.displayInfo).performClick();
        // Fragment transactions commit through the main looper, so idling it attaches the dialog
        // fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by a tag equal to AuthenticateDialogFragment's class name, so the
        // screen must add it under that tag.
        DialogFragment info = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(AuthenticateDialogFragment.class.getName());
        assertEquals(name, ((TextView) info.getDialog().findViewById(R.id.title)).getText().toString());
    }

    private AppContentActivity displaysScreen() {
        // launch needs an Activity to start from; this bare one exists only so its shadow can
        // capture the Intent it starts.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("extra_label", "Displays");
        AppContentActivity.launch(caller, AppContentActivity.ScreenType.AUTH_DISPLAY, args);
        Intent started = shadowOf(caller).getNextStartedActivity();
        AppContentActivity screen = Robolectric.buildActivity(AppContentActivity.class, started).setup().get();
        // Waits for the list, its adapter and exactly three items; the test expects the hub to
        // report three displays.
        until("the segments", () -> screen.findViewById(R.id.segmentRecycle) != null
                && ((RecyclerView) screen.findViewById(R.id.segmentRecycle)).getAdapter() != null
                && ((RecyclerView) screen.findViewById(R.id.segmentRecycle)).getAdapter().getItemCount() == 3);
        return screen;
    }
}
