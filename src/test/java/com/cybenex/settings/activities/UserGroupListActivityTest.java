package com.cybenex.settings.activities;

import static backend.StubSession.found;
import static com.cybenex.content.activities.PostPickersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.users.newmodels.UserProfileAttribute;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import backend.SignedIn;

/** G5-15 user-group picker: the hub's groups, a tap picks one, Submit returns it inside the attribute with 307. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class UserGroupListActivityTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    @Before
    public void signIn() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pickedGroupComesBackInTheAttribute() throws Exception {
        UserProfileAttribute groups = new UserProfileAttribute();
        groups.setKey("usergroup");
        ComponentActivity caller = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        ActivityResultLauncher<Intent> launcher = caller.getActivityResultRegistry()
                .register("pick", new ActivityResultContracts.StartActivityForResult(), result -> { });
        UserGroupListActivity.launchForResult(caller, groups, "Groups", "Pick your groups", launcher);
        UserGroupListActivity screen = Robolectric.buildActivity(UserGroupListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvUserGroups);
        found("Mentors", () -> row(list, "Mentors")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btnSubmit).performClick();

        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(307, shadow.getResultIntent().getIntExtra("activity_result_request_code", 0));
        UserProfileAttribute picked = shadow.getResultIntent().getParcelableExtra("extra_user_profile_attribute");
        assertEquals(1, picked.getUserGroups().size());
        assertEquals("Mentors", picked.getUserGroups().get(0).getName());
    }
}
