/*
 * Drives the recognitions filter sheet end to end inside a bare activity. The sheet is built from
 * a one-entry filter list and shown, then asked to open its recognition-type picker; after a
 * picker row is tapped and confirmed, the sheet is submitted. A local callback records what the
 * sheet passes to onApply, so the test can assert on the chosen ids and type names. The main
 * looper is idled between steps so posted fragment transactions and list loads run before the next
 * interaction.
 */
package app.filter;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.dashboard.newmodels.Sort;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.SignedIn;
import callbacks.ApprovalListCallbacks;

/** The recognitions filter sheet (G1-51) with its recognition-type picker (G1-40), opened as RecognitionFragment opens it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h800dp")
public class FilterSheetsTest {

    @Rule
    public final SignedIn session = new SignedIn("bob@demo.test", "bob-pass");

    @Before
    public void signIn() throws Exception {
        // Advances the main looper by one second of simulated time so tasks already queued on it
        // run before the test body starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What the sheet hands back to the screen that opened it. */
    private static final class Applied implements ApprovalListCallbacks {
        /**
         * Set only by onApply, so both fields stay null if the sheet never calls it.
         */
        ArrayList<Integer> ids;
        List<RecognitionTemplet> types;

        /**
         * The other two callbacks are left empty because the test checks only onApply.
         */
        @Override
        public void onFilterApplied(Sort filterSort, Sort sortSort) {
        }

        @Override
        public void onFilterSubmitted(Sort filterSort, Sort sortSort, boolean switchChecked, int sortType) {
        }

        @Override
        public void onApply(Sort filterSort, Sort sortSort, ArrayList<Integer> selectedIds, List<RecognitionTemplet> recognitionTemplets) {
            // Keeps the references the sheet passed rather than copies.
            ids = selectedIds;
            types = recognitionTemplets;
        }
    }

    @Test
    public void pickARecognitionTypeAndApplyTheFilter() throws Exception {
        // setup() takes the plain activity through create, start and resume, so the sheet can be
        // shown on its fragment manager.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The sheet is seeded with a single selected All entry with id -1, under the extra_filters
        // key.
        Sort all = new Sort();
        all.setLabel("All");
        all.setSelected(true);
        all.setId(-1);
        ArrayList<Sort> filters = new ArrayList<>();
        filters.add(all);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_filters", filters);
        SortFilterSheetFragment sheet = SortFilterSheetFragment.newInstance(bundle);
        Applied applied = new Applied();
        // The recorder is registered before show, with an empty list as the second argument.
        sheet.setRecognitionData(applied, new ArrayList<>());
        sheet.show(screen.getSupportFragmentManager(), SortFilterSheetFragment.class.getName());
        // Runs the pending show transaction so the sheet is actually added.
        shadowOf(Looper.getMainLooper()).idle();

        // Stands for a tap on filter row 0, which opens the picker; the idle lets its transaction
        // commit before the lookup by class-name tag.
        sheet.onFilterAction(0);
        shadowOf(Looper.getMainLooper()).idle();
        RecognitionTypeDialog picker = (RecognitionTypeDialog) screen.getSupportFragmentManager().findFragmentByTag(RecognitionTypeDialog.class.getName());
        RecyclerView types = picker.recognitionList;
        // Waits until the adapter reports exactly two types and at least one row view exists,
        // because getChildAt(0) below returns null before rows are laid out.
        until("the two types", () -> types.getAdapter() != null && types.getAdapter().getItemCount() == 2 && types.getChildCount() > 0);
        types.getChildAt(0).performClick();
        picker.doneButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The asserts follow the click directly, so the test expects onApply to run within the
        // click; type id 701 named Team player is the first row's type.
        sheet.submitButton.performClick();
        assertEquals(List.of(701), applied.ids);
        assertEquals("Team player", applied.types.get(0).getName());
    }
}
