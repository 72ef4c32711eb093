/*
 * Tests the multiple-choice attribute picker. ChoiceSelectorActivity is launched from a blank
 * ComponentActivity, built from the captured intent, and its option list is laid out. Two row taps
 * and a click on menu item 1 must finish it with RESULT_OK and 307 in the request-code extra. Only
 * the tapped options may come back selected.
 */
package com.cybenex.settings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.users.newmodels.UserProfileAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** G5-14 multiple-choice picker: taps add to the selection, Done returns the attribute with 307. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChoiceSelectorActivityTest {

    /**
     * Sets only the id and label, so selection starts at the model's default. The assertions
     * expect the option that is never tapped to come back unselected.
     */
    private static UserProfileAttribute option(int id, String label) {
        UserProfileAttribute option = new UserProfileAttribute();
        option.setId(id);
        option.setLabel(label);
        return option;
    }

    @Test
    public void tapsAddUpAndDoneReturnsThem() {
        UserProfileAttribute hobbies = new UserProfileAttribute();
        hobbies.setKey("hobbies");
        // Three options let the test leave a gap between taps: rows 0 and 2 are tapped and row 1
        // is not, which shows that taps add up rather than replace each other.
        hobbies.setOptions(new ArrayList<>(List.of(option(1, "Chess"), option(2, "Hiking"), option(3, "Music"))));
        ComponentActivity caller = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        ActivityResultLauncher<Intent> launcher = caller.getActivityResultRegistry()
                .register("pick", new ActivityResultContracts.StartActivityForResult(), result -> { });
        ChoiceSelectorActivity.launch(caller, hobbies, "Hobbies", "Pick any", launcher);

        ChoiceSelectorActivity screen = Robolectric.buildActivity(ChoiceSelectorActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvDropDown);
        // Idles and lays the list out until rows exist, for at most 20 rounds. If no rows appear,
        // getChildAt returns null and the click below throws.
        for (int i = 0; i < 20 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
        }
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        // The taps only change the selection. Clicking menu item 1 is the step after which the
        // screen must be finishing with its result set.
        shadowOf(screen).clickMenuItem(1);

        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(307, shadow.getResultIntent().getIntExtra("activity_result_request_code", 0));
        UserProfileAttribute picked = shadow.getResultIntent().getParcelableExtra("extra_user_profile_attribute");
        // Selection is checked index by index: Chess and Music are on, and Hiking is off.
        assertTrue(picked.getOptions().get(0).isSelected());
        assertFalse(picked.getOptions().get(1).isSelected());
        assertTrue(picked.getOptions().get(2).isSelected());
    }
}
