/*
 * Tests the single-choice attribute picker. A blank ComponentActivity launches
 * DropDownSelectorActivity through a registered result launcher, and the test builds the started
 * screen from the captured intent. It lays out the option list, taps the first row and reads the
 * result the finishing screen set. The helpers build options and force the RecyclerView to produce
 * its rows.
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

/** G5-13 single-choice picker: a tap selects that option alone and returns the attribute with 306. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttributePickersTest {

    /**
     * Builds one option with its id, label and starting selected flag. The test seeds option 2 as
     * selected, so a tap on option 1 must also clear option 2.
     */
    private static UserProfileAttribute option(int id, String label, boolean selected) {
        UserProfileAttribute option = new UserProfileAttribute();
        option.setId(id);
        option.setLabel(label);
        option.setSelected(selected);
        return option;
    }

    /**
     * Pops the intent that the caller's launch queued on its shadow, so a second call would return
     * the next started activity, not this one.
     */
    private static Intent launched(Activity caller) {
        return shadowOf(caller).getNextStartedActivity();
    }

    /**
     * RecyclerView creates children only when it lays out after its adapter data has been posted.
     * The loop idles the main looper and lays the list out at 480 by 1600 until rows appear,
     * giving up after 20 rounds. An empty list then has zero children and the count assertion
     * fails.
     */
    private static void layOut(RecyclerView list) {
        for (int i = 0; i < 20 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
        }
    }

    @Test
    public void aTapSelectsThatOptionAloneAndReturnsIt() {
        UserProfileAttribute department = new UserProfileAttribute();
        department.setKey("department");
        department.setOptions(new ArrayList<>(java.util.List.of(option(1, "Sales", false), option(2, "Support", true))));
        ComponentActivity caller = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // The launcher's callback does nothing, because the result is read from the picker's
        // shadow. The launcher exists only so that launch can start the picker.
        ActivityResultLauncher<Intent> launcher = caller.getActivityResultRegistry()
                .register("pick", new ActivityResultContracts.StartActivityForResult(), result -> { });
        DropDownSelectorActivity.launch(caller, department, "Department", "Pick one", launcher);

        DropDownSelectorActivity screen = Robolectric.buildActivity(DropDownSelectorActivity.class, launched(caller)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvDropDown);
        layOut(list);
        assertEquals(2, list.getChildCount());
        // Child 0 is Sales. Tapping it must select it and deselect Support, which started
        // selected.
        list.getChildAt(0).performClick();

        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Besides RESULT_OK, the result intent must carry 306 in the request-code extra, and the
        // attribute with its options updated.
        assertEquals(306, shadow.getResultIntent().getIntExtra("activity_result_request_code", 0));
        UserProfileAttribute picked = shadow.getResultIntent().getParcelableExtra("extra_user_profile_attribute");
        assertTrue(picked.getOptions().get(0).isSelected());
        assertFalse(picked.getOptions().get(1).isSelected());
    }
}
