package com.cybenex.display;

import static backend.StubSession.signIn;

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
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import app.upload.ApiService;
import backend.StubBackend;
import display.dialog.AuthenticateDialogFragment;

/** The hub-display screens as the app opens them, against the stand-in backend, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class DisplayScreensTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
        NewPreferenceHelper.accessToken = signIn(backend, "ann@demo.test", "ann-pass");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** G4-21, G5-43: the displays screen lists the hub's displays; a row's info icon shows that display's details. */
    @Test
    public void displaysScreenListsTheHubDisplays() {
        AppContentActivity screen = displaysScreen();
        RecyclerView list = screen.findViewById(R.id.segmentRecycle);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) row.findViewById(R.id.tvSocialChannel)).getText().toString();
        row.findViewById(R.id.displayInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(AuthenticateDialogFragment.class.getName());
        assertEquals(name, ((TextView) info.getDialog().findViewById(R.id.title)).getText().toString());
    }

    private AppContentActivity displaysScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("extra_label", "Displays");
        AppContentActivity.launch(caller, AppContentActivity.ScreenType.AUTH_DISPLAY, args);
        Intent started = shadowOf(caller).getNextStartedActivity();
        AppContentActivity screen = Robolectric.buildActivity(AppContentActivity.class, started).setup().get();
        poll(() -> screen.findViewById(R.id.segmentRecycle) != null
                && ((RecyclerView) screen.findViewById(R.id.segmentRecycle)).getAdapter() != null
                && ((RecyclerView) screen.findViewById(R.id.segmentRecycle)).getAdapter().getItemCount() == 3);
        return screen;
    }

    static void poll(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) throw new AssertionError("not done in 20 s");
    }
}
