/*
 * Opens the documents screen for a user id other than the session's through a recorded launch
 * intent, waits for a folder to be listed, then taps its row and waits for the folder's own
 * document. The helpers lay out the decor view at a fixed 480 by 1600 size on every check, search
 * it depth first for a shown text, and climb from that text to the list row that takes the click.
 */
package com.cybenex.contentdocument;

import static backend.StubSession.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.activities.AppContentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.SignedIn;

/** G3-12: an admin browses another user's documents and opens a folder of them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentScreensTest {

    /**
     * JUnit requires a rule field to be public; the rule wraps each test in a signed-in session.
     */
    @Rule
    public final SignedIn session = new SignedIn(1);

    /** Whether a shown text of the screen, laid out, reads the given words. */
    private static boolean shows(Activity screen, String words) {
        // A RecyclerView adds item views only during layout, so without this exact measure and
        // layout the list would have no children to search.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return find(root, words) != null;
    }

    private static View find(View view, String words) {
        // Matches the first text view in depth-first order; isShown also needs every ancestor
        // visible, so rows on hidden pages are skipped.
        if (view instanceof TextView && view.isShown() && words.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View row(View text) {
        View row = text;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    @Test
    public void anotherUsersDocumentsAndOneOfTheirFolders() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        // User id 2 differs from the 1 given to the session rule, so the list is another user's.
        args.putInt("extra_user_id", 2);
        args.putString("extra_label", "Documents");
        AppContentActivity.launch(caller, AppContentActivity.ScreenType.CONTENT_DOCUMENT, args);
        // The launch only records the intent on the caller, so the screen is built from it here.
        Activity screen = Robolectric.buildActivity(AppContentActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        until("Bob's folder listed", () -> shows(screen, "Payslips"));
        // The click goes to the whole row, whose listener the list sets, not to the inner text.
        row(find(screen.getWindow().getDecorView(), "Payslips")).performClick();
        until("the folder's document listed", () -> shows(screen, "January payslip"));
    }
}
