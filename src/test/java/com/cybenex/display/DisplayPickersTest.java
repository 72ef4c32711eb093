/*
 * Robolectric tests that launch SearchDisplayAuthListActivity in PICK mode with a one-item limit
 * and a request code, wait for its list to fill, tap rows by adapter position, press Done and read
 * the parcelable list under "extra_location_list" from the finished activity's result. The static
 * helpers row, search and result hold no state. DisplayActionsTest uses row and result too: its
 * pick helper builds this same picker from the form's intent and passes the result intent back to
 * the form. Each test builds its own activity under the SignedIn rule with Ann's credentials.
 */
package com.cybenex.display;

import static backend.StubSession.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.display.model.TimeZoneDisplay;
import com.cybenex.location.new_models.Location;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import backend.SignedIn;
import display.dialog.LocationInfoDialogFragment;

/** The pickers the create-display form opens (SearchDisplayAuthListActivity), against the stand-in backend, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class DisplayPickersTest {

    /**
     * JUnit applies this rule around every test method, so each picker below is built inside it.
     */
    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");

    /** G4-25: the setting picker lists the hub's display settings; the tapped one comes back on Done. */
    @Test
    public void settingPickerReturnsTheTappedSetting() {
        SearchDisplayAuthListActivity picker = picker(309);
        RecyclerView list = picker.findViewById(R.id.rvList);
        // The wait needs both an adapter and exactly two rows, because row calls itemView on
        // findViewHolderForAdapterPosition, which would throw on a null holder for a row not yet
        // bound.
        until("the two items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View row = row(list, 1);
        row.performClick();
        // Idling lets any work the click posted on the main looper run before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.btnDone).performClick();
        // result first waits for the activity to finish and asserts RESULT_OK, and only then is
        // the list read.
        ArrayList<HubDisplaySetting> picked = result(picker).getParcelableArrayListExtra("extra_location_list");
        assertEquals("Canteen screen", picked.get(0).getName());
    }

    /** A pick past the limit (one setting) is refused with a message; the first pick stands. */
    @Test
    public void settingPickerKeepsToItsLimit() {
        SearchDisplayAuthListActivity picker = picker(309);
        RecyclerView list = picker.findViewById(R.id.rvList);
        until("the two items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick();
        // A second of looper time settles the first pick before the second tap, which the limit of
        // one set in picker must refuse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected toast is max_settings_select formatted with 1, the same value picker puts
        // in extra_max_locations.
        assertEquals(picker.getString(R.string.max_settings_select, 1), ShadowToast.getTextOfLatestToast());
        // Row 0 must still show its mark with a drawable and row 1 must show none, so the refused
        // tap changed no selection.
        assertTrue(row(list, 0).findViewById(R.id.tvSelected).isShown() && ((android.widget.ImageView) row(list, 0).findViewById(R.id.tvSelected)).getDrawable() != null
                && !row(list, 1).findViewById(R.id.tvSelected).isShown());
        picker.findViewById(R.id.btnDone).performClick();
        ArrayList<HubDisplaySetting> picked = result(picker).getParcelableArrayListExtra("extra_location_list");
        assertEquals(1, picked.size());
        assertEquals("Lobby screen", picked.get(0).getName());
    }

    /** G4-24: the group picker searches the hub's groups once two letters are typed; the tapped match comes back on Done. */
    @Test
    public void groupPickerSearchesAndReturnsTheTappedGroup() {
        SearchDisplayAuthListActivity picker = picker(310);
        RecyclerView all = picker.findViewById(R.id.rvList);
        // The full list in rvList must load before searching; matches then appear in a separate
        // RecyclerView, rvSearch.
        until("the two time zones", () -> all.getAdapter() != null && all.getAdapter().getItemCount() == 2);
        // Four letters are enough for the two-letter minimum, and search also sleeps in real time
        // for the debounce.
        search(picker, "cant");
        RecyclerView found = picker.findViewById(R.id.rvSearch);
        until("the match", () -> found.getAdapter().getItemCount() == 1);
        row(found, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.btnDone).performClick();
        ArrayList<HubDisplayGroup> picked = result(picker).getParcelableArrayListExtra("extra_location_list");
        assertEquals("Canteen screens", picked.get(0).getName());
    }

    /** A group search that finds nothing, after one that found a group, empties the results. */
    @Test
    public void groupPickerSearchThatFindsNothingEmptiesTheResults() {
        SearchDisplayAuthListActivity picker = picker(310);
        // Here the search runs straight after launch, with no wait for the full list.
        search(picker, "cant");
        RecyclerView found = picker.findViewById(R.id.rvSearch);
        until("the match", () -> found.getAdapter().getItemCount() == 1);
        // found was looked up before this search, so the wait reads the same view whose single
        // match must drop to zero.
        search(picker, "zzz");
        until("no results", () -> found.getAdapter().getItemCount() == 0);
    }

    /** G4-26: the timezone picker filters the bundled list as the user types; the tapped match comes back on Done. */
    @Test
    public void timezonePickerFiltersAndReturnsTheTappedZone() {
        SearchDisplayAuthListActivity picker = picker(311);
        search(picker, "paris");
        RecyclerView found = picker.findViewById(R.id.rvSearch);
        // This is asserted at once, without until, so the filtering must already have run during
        // search's sleep and looper idle.
        assertEquals(1, found.getAdapter().getItemCount());
        row(found, 0).performClick();
        // The pick is checked through the fragment's selectedTimezones before Done is pressed.
        until("the picked time zone", () -> picker.timezoneFragment.selectedTimezones.size() == 1);
        picker.findViewById(R.id.btnDone).performClick();
        ArrayList<TimeZoneDisplay> picked = result(picker).getParcelableArrayListExtra("extra_location_list");
        assertEquals("Europe/Paris", picked.get(0).getName());
    }

    /** G4-27: the location picker lists the hub's locations; the tapped one comes back on Done. */
    @Test
    public void locationPickerReturnsTheTappedLocation() {
        SearchDisplayAuthListActivity picker = picker(303);
        RecyclerView list = locations(picker);
        // locations has already waited for both rows, so position 1, the second location, is
        // bound.
        row(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.btnDone).performClick();
        ArrayList<Location> picked = result(picker).getParcelableArrayListExtra("extra_location_list");
        assertEquals("Warehouse", picked.get(0).getName());
    }

    /** G5-44: a location row's info icon shows that location's details (no address or image block for a location without them). */
    @Test
    public void locationInfoShowsTheLocation() {
        SearchDisplayAuthListActivity picker = picker(303);
        ((ViewGroup) row(locations(picker), 0)).getChildAt(2).performClick();
        // Idling lets the dialog fragment commit, so findFragmentByTag finds it under its
        // class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag(LocationInfoDialogFragment.class.getName());
        assertEquals("Main office", ((TextView) info.getDialog().findViewById(R.id.txt_location_name)).getText().toString());
        // isShown is false for a view that is gone, invisible or under a hidden parent, so if
        // either block shows, the test fails.
        assertFalse(info.getDialog().findViewById(R.id.txt_address).isShown() || info.getDialog().findViewById(R.id.iv_location).isShown());
    }

    private static RecyclerView locations(SearchDisplayAuthListActivity picker) {
        RecyclerView list = picker.findViewById(R.id.rvList);
        // This is the same two-row wait as in the setting tests, shared by both location tests.
        until("the two items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return list;
    }

    /** The picker as CreateDisplayFragment launches it for one kind (request code). */
    private SearchDisplayAuthListActivity picker(int requestCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDisplayAuthListActivity.class);
        intent.putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name());
        intent.putExtra("extra_max_locations", 1);
        intent.putExtra("extra_label", "Pick");
        intent.putExtra("activity_result_request_code", requestCode);
        // setup() runs create, start and resume; a second of looper time then lets posted loading
        // begin before the test reads views.
        SearchDisplayAuthListActivity picker = Robolectric.buildActivity(SearchDisplayAuthListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return picker;
    }

    /** Types into the search box; the screen's debounce compares wall-clock times, so real time passes too. */
    static void search(SearchDisplayAuthListActivity picker, String text) {
        picker.searchView.setQuery(text, false);
        try {
            // Real sleep is needed because idleFor moves only Robolectric's looper clock, not the
            // wall-clock times the debounce compares.
            Thread.sleep(400);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than swallowed, and the looper is still idled
            // afterwards.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static View row(RecyclerView list, int position) {
        // An exact 1080×1920 measure and layout makes the RecyclerView bind holders for the rows
        // that fit; without it findViewHolderForAdapterPosition returns null. A position beyond
        // the first screen of rows still has no holder, so itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent result(Activity screen) {
        // The wait ends once finish() has been called; requiring RESULT_OK then makes a cancelled
        // picker fail here rather than yield a null list.
        until("the picker closing", screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The tests read extra_location_list from this intent, and DisplayActionsTest hands it to
        // the form through receiveResult.
        return shadow.getResultIntent();
    }
}
