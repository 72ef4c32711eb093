/*
 * Opens the app's dialogs and sheets inside bare Robolectric activities and drives their buttons
 * and list rows directly: the two confirm dialogs, the schedule-post sheet, the sort sheet and the
 * milestone filter dialog. Each callback appends a string to the shared calls list, so each test
 * asserts the exact sequence of callbacks it caused. activity() also hands the new activity to
 * NewPreferenceHelper.context. idle() runs posted work a second ahead, so sheets finish showing
 * and debounced buttons take the next click. tapRow forces a layout on a RecyclerView so its rows
 * exist before one is clicked.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.helpers.IdRes;
import app.helpers.StringIds;
import callbacks.AlertCallback;
import callbacks.ApprovalListCallbacks;

/** The confirm dialog (G1-49) and the schedule-post sheet (G1-50), as their callers open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterDialogsTest {

    /**
     * JUnit creates a new test instance per method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private AppCompatActivity activity() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Overwrites the static context on every call, so it always holds the most recently built
        // activity.
        NewPreferenceHelper.context = activity;
        return activity;
    }

    /** Runs what is posted, a second on: the debounced buttons take a click again. */
    private static void idle() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void confirmDialogReportsTheButtonAndCloses() {
        CommonAlertDialog dialog = new CommonAlertDialog(activity(), new AlertCallback() {
            public void onPositiveClick() { calls.add("yes"); }
            public void onNegativeClick() { calls.add("no"); }
        }, new CommonAlertModel("", "Delete this comment?", "Delete", "Cancel"));
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(IdRes.tvTitle).getVisibility());
        // Clicking OK must report onPositiveClick exactly once and dismiss the dialog.
        dialog.findViewById(IdRes.btnOk).performClick();
        assertEquals(List.of("yes"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void secondConfirmDialogBoldsTheNamedPartAndReportsCancel() {
        CommonAlertDialog2 dialog = new CommonAlertDialog2(activity(), new AlertCallback() {
            public void onPositiveClick() { calls.add("yes"); }
            public void onNegativeClick() { calls.add("no"); }
        }, new CommonAlertModel("Remove", "Remove Main office from the list?", "Remove", "Cancel", "Main office"));
        dialog.show();
        android.text.Spanned text = (android.text.Spanned) dialog.descriptionText.getText();
        android.text.style.StyleSpan bold = text.getSpans(0, text.length(), android.text.style.StyleSpan.class)[0];
        assertEquals("Main office", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        // Cancel must report onNegativeClick once and close the dialog.
        dialog.cancelButton.performClick();
        assertEquals(List.of("no"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scheduleConfirmsOnlyAFutureTimeAndReturnsItInUtc() {
        AppCompatActivity activity = activity();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Builds a time two days ahead in UTC, cut to the whole minute: substring(0, 17) keeps up
        // to "HH:mm:" and "00" replaces the seconds, so a time ending 12:34:56 becomes 12:34:00.
        String later = utc.format(new Date(System.currentTimeMillis() + 2 * 86_400_000L)).substring(0, 17) + "00";

        SchedulePostDialog sheet = SchedulePostDialog.newInstance(new Bundle(), "");
        sheet.setListener((date, time, dateTime) -> calls.add(dateTime));
        sheet.show(activity.getSupportFragmentManager(), SchedulePostDialog.class.getName());
        idle();
        // Confirming with no time chosen must show a toast ending in the lowercased select_time
        // text and call no listener.
        sheet.confirmButton.performClick();
        // no time picked yet: asks for one
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(StringIds.select_time).toLowerCase()));
        assertTrue(calls.isEmpty());

        // Given the future time as its preset, the sheet confirms at once and hands it back
        // unchanged as dateTime.
        SchedulePostDialog again = SchedulePostDialog.newInstance(new Bundle(), later);
        again.setListener((date, time, dateTime) -> calls.add(dateTime));
        again.show(activity.getSupportFragmentManager(), "again");
        idle();
        again.confirmButton.performClick();
        assertEquals(List.of(later), calls);
        // Lets the dismissal finish, so isAdded reflects the closed sheet.
        idle();
        assertFalse(again.isAdded());
    }

    /**
     * Builds Sorts numbered from 1 with only the first selected, so sorts("Newest", "Oldest")
     * gives Newest id 1 selected and Oldest id 2 unselected.
     */
    private static ArrayList<Sort> sorts(String... names) {
        ArrayList<Sort> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Sort sort = new Sort();
            sort.setId(i + 1);
            sort.setName(names[i]);
            sort.setSelected(i == 0);
            list.add(sort);
        }
        return list;
    }

    private void tapRow(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Measuring and laying out to 1000 by 1000 px makes the RecyclerView bind its rows;
        // without a layout, findViewHolderForAdapterPosition returns null and the click throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void sortSheetAppliesTheTappedSort() {
        AppCompatActivity activity = activity();
        Bundle args = new Bundle();
        // Only the sort list is passed, and the sheet must title itself with the sort string.
        args.putParcelableArrayList("extra_sorts", sorts("Newest", "Oldest"));
        FilterSheetFragment sheet = FilterSheetFragment.newInstance(args);
        sheet.setCallback(new ApprovalListCallbacks() {
            public void onFilterApplied(Sort filter, Sort sort) { }
            public void onFilterSubmitted(Sort sort, Sort filter, boolean on, int type) { calls.add(sort.getName() + " " + filter + " " + on + " " + type); }
            public void onApply(Sort f, Sort s, ArrayList<Integer> ids, List<RecognitionTemplet> types) { }
            public void onSheetDismissed() { calls.add("dismissed"); }
        });
        sheet.show(activity.getSupportFragmentManager(), "sort");
        idle();
        assertEquals(activity.getString(StringIds.sort), sheet.titleView.getText().toString());
        tapRow(sheet.recyclerView, 1);
        // The recorded string holds the sort name, then the filter argument printed as null, then
        // false and 0: only a sort was submitted.
        assertEquals(List.of("Oldest null false 0"), calls);
        assertEquals("Oldest", sheet.adapter.getCheckedSort().getName());
    }

    /** G4-8: the year row (shown only with a year list) is handed on first, then the filter, then the visibility, as the feed's onApply(year, filter, visibility) takes them. */
    @Test
    public void milestoneFilterShowsEachChoiceAndAppliesThem() {
        AppCompatActivity activity = activity();
        Bundle args = new Bundle();
        // All three lists are passed; the year list is the one the doc comment ties to the year
        // row being shown.
        args.putParcelableArrayList("extra_milestone_visibility", sorts("Everyone", "My team"));
        args.putParcelableArrayList("extra_milestone_year", sorts("All", "7 years"));
        args.putParcelableArrayList("extra_milestone_filters", sorts("This month", "This year"));
        MilestoneFilterDialog dialog = MilestoneFilterDialog.newInstance(args);
        dialog.setListener(new MilestoneFilterDialog.FilterListener() {
            public void onApply(Sort year, Sort filter, Sort visibility) { calls.add(year.getName() + "/" + filter.getName() + "/" + visibility.getName()); }
            public void reset() { }
            public void onFilterDismissed() { }
        });
        dialog.show(activity.getSupportFragmentManager(), "milestone");
        idle();
        assertEquals(View.VISIBLE, dialog.yearLayout.getVisibility());
        // The list first holds the visibility choices, so row 1 picks "My team".
        tapRow(dialog.filterList, 1);
        assertTrue(dialog.selectedVisibilityText.getText().toString().endsWith("My team"));
        // Clicking the year row refills filterList with the years, so the same row 1 now picks "7
        // years"; the time-frame row then does the same for the filters.
        dialog.yearLayout.performClick();
        idle();
        tapRow(dialog.filterList, 1);
        assertTrue(dialog.selectedYearText.getText().toString().endsWith("7 years"));
        dialog.timeFrameLayout.performClick();
        idle();
        tapRow(dialog.filterList, 1);
        idle();
        dialog.applyButton.performClick();
        // The single callback must carry year, filter and visibility in that order, each as the
        // row-1 choice.
        assertEquals(List.of("7 years/This year/My team"), calls);
    }
}
