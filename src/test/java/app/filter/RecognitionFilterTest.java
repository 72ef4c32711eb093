/*
 * Checks that the filter sheet's type picker offers the types the stub backend lists, and that a
 * picked type comes back through onApply together with the filter. Each test instance starts its
 * own backend, points the app at it and resets the API client; the backend is stopped after the
 * test. Ann's access token is fetched directly over HTTP and stored in the preferences before the
 * sheet is shown. Loads run off the main thread, so the test alternates real sleeps with looper
 * idling until each expected state appears.
 */
package app.filter;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import callbacks.ApprovalListCallbacks;

/** The recognition feed's filter sheet picks recognition types that the server lists (G1-51, G1-40). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecognitionFilterTest {

    /**
     * Field initializers and the instance block run in textual order for each instance, so the
     * backend is started before ApiService is reset.
     */
    private final StubBackend backend = StubBackend.start().pointApp();
    { app.upload.ApiService.reset(); }
    /**
     * Gets one string per onApply call, so the final assert also shows it ran exactly once.
     */
    private final List<String> calls = new ArrayList<>();

    public RecognitionFilterTest() throws Exception {
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Polls at most 100 times, each a 50 ms real sleep plus one second of looper time, so about
     * five seconds of wall time in all; on timeout it returns silently and leaves the following
     * asserts to fail.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
    }

    /**
     * Measures and lays the list out in a 1000 by 1000 box first, because
     * findViewHolderForAdapterPosition returns null for rows not yet laid out.
     */
    private static void tapRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The stand-in's sign-in page answers with the user's tokens. */
    private String signIn() throws Exception {
        // Posts Ann's credentials as a form to auth/login with a fixed deviceId, on a fresh OkHttp
        // client separate from the app's own.
        okhttp3.Request request = new okhttp3.Request.Builder().url(backend.baseUrl() + "auth/login?deviceId=t")
                .post(new okhttp3.FormBody.Builder().add("email", "ann@demo.test").add("password", "ann-pass").build()).build();
        try (okhttp3.Response page = new okhttp3.OkHttpClient().newCall(request).execute()) {
            // Takes the first accessToken value from the JSON body with a regex; if none is found,
            // group(1) throws and the test fails.
            java.util.regex.Matcher token = java.util.regex.Pattern.compile("\"accessToken\":\"([^\"]+)\"").matcher(page.body().string());
            token.find();
            return token.group(1);
        }
    }

    @Test
    public void pickedTypesGoBackWithTheFilter() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Reload, set, then persist, so the stored token is Ann's before the sheet makes any
        // request.
        NewPreferenceHelper.reload(activity);
        NewPreferenceHelper.accessToken = signIn();
        NewPreferenceHelper.persist(activity);
        ArrayList<Sort> filters = new ArrayList<>();
        // Here the All entry is named through setName and given no id, and the callback reports
        // filter.getName().
        Sort all = new Sort();
        all.setName("All");
        all.setSelected(true);
        filters.add(all);
        Bundle args = new Bundle();
        args.putParcelableArrayList("extra_filters", filters);
        SortFilterSheetFragment sheet = SortFilterSheetFragment.newInstance(args);
        // The second argument is null here; onApply joins the filter name, the id list and the
        // first type's name into one string.
        sheet.setRecognitionData(new ApprovalListCallbacks() {
            public void onFilterApplied(Sort filter, Sort sort) { }
            public void onFilterSubmitted(Sort filter, Sort sort, boolean on, int type) { }
            public void onApply(Sort filter, Sort sort, ArrayList<Integer> ids, List<RecognitionTemplet> types) {
                calls.add(filter.getName() + " " + ids + " " + types.get(0).getName());
            }
        }, null);
        sheet.show(activity.getSupportFragmentManager(), "filter");
        // Waits until the sheet has built its recognition adapter before its first row is tapped.
        waitFor(() -> sheet.recognitionAdapter != null);

        tapRow(sheet.filterRecycler, 0);
        // Waits until the picker fragment is attached and its list holds both types.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(RecognitionTypeDialog.class.getName()) != null
                && ((RecognitionTypeDialog) activity.getSupportFragmentManager().findFragmentByTag(RecognitionTypeDialog.class.getName())).allRecognitionTypes.size() == 2);
        RecognitionTypeDialog types = (RecognitionTypeDialog) activity.getSupportFragmentManager().findFragmentByTag(RecognitionTypeDialog.class.getName());
        // Position 1 is the second type, expected to be id 702 named Star of the year.
        tapRow(types.recognitionList, 1);
        types.doneButton.performClick();
        // A condition that never holds runs the full wait, about five seconds, so work queued
        // after Done has time to finish.
        waitFor(() -> false);
        assertEquals("Star of the year", sheet.selectedNames.get(0));

        sheet.submitButton.performClick();
        assertEquals(List.of("All [702] Star of the year"), calls);
    }
}
