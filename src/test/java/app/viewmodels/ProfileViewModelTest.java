package app.viewmodels;

import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import backend.ChatLogin;
import backend.StubBackend;

/** G2-49 / G3-60: a user's profile loads, flagging the user marks them flagged, and a second flag is refused as an alert. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileViewModelTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        app.upload.ApiService.reset();
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        NewPreferenceHelper.accessToken = ChatLogin.token(backend, 1);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void loadsBobThenFlagsHimOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileViewModel model = new ProfileViewModel(RuntimeEnvironment.getApplication(), activity);
        model.loadProfile(0, "2", new HashMap<>());
        assertEquals("Bob", await(model.getProfileLiveData()).getFirstName());

        model.flagContent(2, "Spam messages", 3);
        assertTrue(await(model.getUserDataObservable()).isFlagged());

        model.flagContent(2, "Again", 3);
        assertNotNull(await(model.getAlertLiveData()));
    }
}
