/*
 * Runs the story composer end to end against the signed-in session's backend. The test types a
 * text, opens the category picker, ticks both rows and hands the picker's result back to the
 * composer, then posts. The picker is built from the intent the composer started. Its result code
 * and intent are passed back by hand through the composer's shadow, because the two activities are
 * built separately. After posting, the test reads the last stored content item and then checks
 * that the unified feed also returns the text.
 */
package com.cybenex.content.activities;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.StartScreens;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.upload.ApiService;
import backend.SignedIn;
import backend.StubLists;

/** G1-55 / G2-21: the content composer offers the hub's categories; a post with two of them is stored and shows in the feed. */
@RunWith(RobolectricTestRunner.class)
public class PostContentTest {

    /**
     * Signs in with these credentials before the test. Its backend is read later to find the
     * stored content.
     */
    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");

    @Test
    public void aPostWithTwoCategoriesShowsInTheFeed() {
        HEPostStory composer = Robolectric.buildActivity(HEPostStory.class).setup().get();
        StartScreens.settle();
        ((TextView) composer.findViewById(R.id.etPostText)).setText("Lunch at noon");
        // A one-slot array lets the lambda below keep the started intent, because a local variable
        // that a lambda captures must be effectively final.
        Intent[] pick = new Intent[1];
        // Taps the category label again until the started intent carries exactly two categories.
        // This shows that the hub's list has loaded before the picker is built.
        until("the category list with the hub's categories", () -> {
            composer.findViewById(R.id.tvCategory).performClick();
            pick[0] = shadowOf(composer).getNextStartedActivity();
            return pick[0].getParcelableArrayListExtra("extra_categories").size() == 2;
        });
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, pick[0]).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvCategory);
        until("both rows", () -> {
            // Nothing lays this list out in a window here, so measuring and laying it out at a
            // fixed 480 by 800 makes it bind rows. The check repeats until both rows exist.
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
            return rows.getChildCount() == 2;
        });
        StartScreens.settle();
        rows.getChildAt(0).performClick();
        StartScreens.settle();
        rows.getChildAt(1).performClick();
        until("Done", () -> list.findViewById(R.id.btnDone).getVisibility() == View.VISIBLE);
        StartScreens.settle();
        list.findViewById(R.id.btnDone).performClick();
        until("the picks returned", list::isFinishing);
        // Reuses the intent that started the picker as the request, together with the picker's own
        // result code and intent.
        shadowOf(composer).receiveResult(pick[0], shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The label joins the picked names in row order with a comma and a space.
        assertEquals("Company news, Events", ((TextView) composer.findViewById(R.id.tvCategory)).getText().toString());

        composer.findViewById(R.id.btnPost).performClick();
        until("the post sent", composer::isFinishing);
        JsonArray content = StubLists.list(session.backend, "content");
        // The newest post is the last element of the stored content list.
        JsonElement posted = content.get(content.size() - 1);
        assertEquals("Lunch at noon", posted.getAsJsonObject().get("description").getAsString());
        // The two picked ids are stored as a JSON array, in pick order.
        assertEquals("[601,602]", posted.getAsJsonObject().get("categoryIds").toString());
        boolean inFeed = false;
        // blockingFirst waits for the feed's first emission, fetched with an empty query map. Each
        // row's data is read as a map, and any row whose description matches sets the flag.
        for (UnifiedFeed row : ApiService.getInstance().getUnifiedFeedContent(new HashMap<>()).blockingFirst().getData()) {
            inFeed |= "Lunch at noon".equals(((Map<?, ?>) row.getData()).get("description"));
        }
        assertTrue(inFeed);
    }
}
