package app.usergroups;

import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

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

/** G2-48 list user groups: a search, and one that finds none (an empty list is an error for the view). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserGroupsViewModelTest {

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
    public void searchesTheGroupsAndReportsAnEmptyResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserGroupsViewModel model = new UserGroupsViewModelFactory(RuntimeEnvironment.getApplication(), activity, new Bundle()).create(UserGroupsViewModel.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("offset", 0);
        params.put("search", "ment");
        model.loadUserGroups(params);
        assertEquals("Mentors", await(model.getUserGroups()).get(0).getName());
        assertEquals(1, model.getUserGroups().getValue().size());
        assertNull(model.getErrorLiveData().getValue());

        params.put("search", "nobody");
        model.loadUserGroups(params);
        assertNotNull(await(model.getErrorLiveData()));
    }
}
