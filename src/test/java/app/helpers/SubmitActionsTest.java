package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.R;
import com.cybenex.app.StartScreens;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.upload.ApiService;
import backend.StubBackend;

/** G1-55, G1-56: a "post" action is gated by the stored hub and the user's stored permissions. */
@RunWith(RobolectricTestRunner.class)
public class SubmitActionsTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StartScreens.signIn("bob@demo.test", "bob-pass", 2, "Bob");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Bob's permissions, as the sign-in stores them, don't let him post a recognition: he is told so. */
    @Test
    public void aPostActionWithoutThePermissionSaysSo() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewPreferenceHelper.saveHub(screen, ApiService.getInstance().getAppHub("demohub").blockingFirst().getData());
        NewPreferenceHelper.putString(screen, "app_dynamic_options",
                new Gson().toJson(ApiService.getInstance().getAppPermissions().blockingFirst().getData()));

        AppHelper.handleSubmitAction(screen, "K-SUBMIT");
        assertEquals(screen.getString(R.string.error_recognition_post_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
