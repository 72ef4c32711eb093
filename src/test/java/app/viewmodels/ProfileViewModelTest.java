/*
 * Loads seed user 2's profile while signed in as seed user 1, then flags that user twice through
 * the same ProfileViewModel. Each LiveData is awaited in turn: the first flag sets isFlagged on
 * the user data, and the second comes back as an alert.
 */
package app.viewmodels;

import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import backend.SignedIn;

/** G2-49 / G3-60: a user's profile loads, flagging the user marks them flagged, and a second flag is refused as an alert. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileViewModelTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    @Test
    public void loadsBobThenFlagsHimOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view model takes an Activity as well as the Application, so a Robolectric activity
        // is built and set up first.
        ProfileViewModel model = new ProfileViewModel(RuntimeEnvironment.getApplication(), activity);
        model.loadProfile(0, "2", new HashMap<>());
        assertEquals("Bob", await(model.getProfileLiveData()).getFirstName());

        // The flag call takes the user id as the int 2, while loadProfile took it as the string
        // "2".
        model.flagContent(2, "Spam messages", 3);
        assertTrue(await(model.getUserDataObservable()).isFlagged());

        model.flagContent(2, "Again", 3);
        assertNotNull(await(model.getAlertLiveData()));
    }
}
