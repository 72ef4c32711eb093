/*
 * Runs two searches through one UserGroupsViewModel built by its factory, reusing the same
 * parameter map. The first finds exactly one group by a partial name; the second, finding none,
 * must surface on the error LiveData.
 */
package app.usergroups;

import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import backend.SignedIn;

/** G2-48 list user groups: a search, and one that finds none (an empty list is an error for the view). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserGroupsViewModelTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    @Test
    public void searchesTheGroupsAndReportsAnEmptyResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserGroupsViewModel model = new UserGroupsViewModelFactory(RuntimeEnvironment.getApplication(), activity, new Bundle()).create(UserGroupsViewModel.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("offset", 0);
        // The search text is part of a name: "ment" matches the one group named Mentors.
        params.put("search", "ment");
        model.loadUserGroups(params);
        assertEquals("Mentors", await(model.getUserGroups()).get(0).getName());
        // getValue reads the list already delivered by await, which must hold exactly one group.
        assertEquals(1, model.getUserGroups().getValue().size());
        assertNull(model.getErrorLiveData().getValue());

        // The map is changed in place and passed again, so offset 0 carries over to the second
        // search.
        params.put("search", "nobody");
        model.loadUserGroups(params);
        // The error is checked only for presence, not for its type.
        assertNotNull(await(model.getErrorLiveData()));
    }
}
