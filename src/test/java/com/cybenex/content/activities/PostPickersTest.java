/*
 * Tests the pickers that the post composer starts. It checks the rich-text editor's trimmed result
 * and request code, the category list's pick returning to the post screen, category search by
 * name, and recognition-type search and refresh. The public helpers row and shows find a bound row
 * by exact text anywhere in its view tree. AdminPickersTest reuses row. A result from a picker is
 * handed back to its caller through the caller's shadow, using the intent that started the picker.
 */
package com.cybenex.content.activities;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import backend.SignedIn;
import backend.StubEdits;

/** The pickers a post composer opens: G2-20 the description editor, G2-21 the content categories. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class PostPickersTest {

    /**
     * Signs in before each test. The last test edits the backend this rule holds.
     */
    @Rule
    public final SignedIn session = new SignedIn(1);

    @Before
    public void setUp() throws Exception {
        // Advances the main looper by one second so that work posted during startup runs before
        // each test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Measures with unspecified specs (0 encodes UNSPECIFIED with size 0), then lays the list out
     * 480 wide and 1600 tall so it binds its rows. Returns the first child whose tree shows the
     * exact text, or null when no bound row does.
     */
    public static View row(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Searches depth first. A TextView matches only on its exact, case-sensitive text. A ViewGroup
     * matches if any descendant does. Any other view gives false.
     */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void editorReturnsTheTrimmedTextWithItsRequestCode() {
        ComponentActivity caller = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // The callback does nothing; the test reads the editor's result from its shadow instead.
        ActivityResultLauncher<Intent> launcher = caller.getActivityResultRegistry()
                .register("edit", new ActivityResultContracts.StartActivityForResult(), result -> { });
        // launchEditor starts the editor from the caller. The intent it started is taken from the
        // caller's shadow to build the editor screen.
        RichTextEditorActivity.launchEditor(caller, "Thanks", "Say why", launcher);
        RichTextEditorActivity screen = Robolectric.buildActivity(RichTextEditorActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView editor = screen.findViewById(R.id.etDescription);
        assertEquals("Thanks", editor.getText().toString());
        // The surrounding spaces check that Done trims the text before returning it.
        editor.setText("  Thanks for the demo!  ");
        shadowOf(screen).clickMenuItem(R.id.done);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Thanks for the demo!", shadow.getResultIntent().getStringExtra("extra_html_text"));
        // Reading with a default of 0 means a missing extra fails the check instead of passing by
        // chance.
        assertEquals(501, shadow.getResultIntent().getIntExtra("activity_result_request_code", 0));
    }

    @Test
    public void pickedCategoryComesBackToThePostScreen() throws Exception {
        HEPostStory post = Robolectric.buildActivity(HEPostStory.class).setup().get();
        // Tapping the category label starts the list. That intent is both the list's input and the
        // request handed to receiveResult.
        post.findViewById(R.id.tvCategory).performClick();
        Intent intent = shadowOf(post).getNextStartedActivity();
        CategoryListActivity screen = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
        screen.onRefresh(); // the pull-to-refresh gesture
        RecyclerView list = screen.findViewById(R.id.rvCategory);
        // found is given the row's name and a lookup through row. The row it yields is tapped to
        // pick Events.
        found("Events", () -> row(list, "Events")).performClick();
        // The test waits until Done is visible before tapping it.
        until("Done", () -> screen.findViewById(R.id.btnDone).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btnDone).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertNotNull(shadow.getResultIntent());
        shadowOf(post).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("Events", ((TextView) post.findViewById(R.id.tvCategory)).getText().toString());
    }

    @Test
    public void searchNarrowsTheCategoriesByName() throws Exception {
        // Builds the list's intent directly, with isAdmin false and request code 0, instead of
        // taking it from a composer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class)
                .putExtra("isAdmin", false).putExtra("activity_result_request_code", 0);
        CategoryListActivity screen = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
        screen.onRefresh();
        RecyclerView list = screen.findViewById(R.id.rvCategory);
        found("Company news", () -> row(list, "Company news"));
        // "even" is part of "Events" but not of "Company news".
        screen.onQueryTextChange("even");
        Thread.sleep(400); // the debounce compares wall-clock time, which the paused looper does not advance
        // Polls until the filter has removed the non-matching row. Events must still be bound
        // afterwards.
        until("Company news filtered out", () -> row(list, "Company news") == null);
        assertNotNull(row(list, "Events"));
    }

    @Test
    public void typeSearchFindsTheMatchingRecognitionTypes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognitionTypeActivity.class)
                .putExtra("activity_result_request_code", 301);
        RecognitionTypeActivity screen = Robolectric.buildActivity(RecognitionTypeActivity.class, intent).setup().get();
        RecyclerView all = screen.findViewById(R.id.rvRecognitionType);
        found("Team player", () -> row(all, "Team player"));
        // Search results appear in a separate list, rvSearchRecognitionType, while
        // rvRecognitionType keeps the full set.
        screen.onQueryTextChange("star");
        Thread.sleep(400); // the debounce compares wall-clock time, which the paused looper does not advance
        RecyclerView found = screen.findViewById(R.id.rvSearchRecognitionType);
        found("Star of the year", () -> row(found, "Star of the year"));
        // "Team player" does not contain "star", so it must not appear among the results.
        assertEquals(null, row(found, "Team player"));
        // a later query that matches nothing clears the earlier results
        screen.onQueryTextChange("zzz");
        Thread.sleep(400);
        until("no match clears the results", () -> row(found, "Star of the year") == null);
    }

    @Test
    public void refreshWithNoTypesLeftClearsTheTypeList() {
        RecognitionTypeActivity screen = Robolectric.buildActivity(RecognitionTypeActivity.class).setup().get();
        RecyclerView all = screen.findViewById(R.id.rvRecognitionType);
        found("Team player", () -> row(all, "Team player"));
        // Empties the backend's recognitionTypes list in place, so the next fetch returns no
        // types.
        StubEdits.edit(session.backend, "recognitionTypes", types -> types.asList().clear());
        screen.onRefresh(); // the pull-to-refresh gesture
        // Passes only when an empty first page replaces the rows already shown rather than leaving
        // them.
        until("the empty first page replaces the list", () -> row(all, "Team player") == null);
    }
}
