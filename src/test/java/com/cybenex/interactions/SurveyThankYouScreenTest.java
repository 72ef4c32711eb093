/*
 * Robolectric tests of SurveyThankYouActivity, opened with a SurveyResultModel parsed from JSON
 * and a fixed model for survey 302. open builds the activity and idles the main looper so its
 * setup work is done before the texts and visibilities are checked. Clicks come after a one-second
 * idle, and the intent they start is read from the activity's shadow.
 */
package com.cybenex.interactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyThankYouActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.SignedIn;

/** G4-54: the screen a submitted survey opens, with the result and the survey that SurveyActivity hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class SurveyThankYouScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedIn session = new SignedIn("bob@demo.test", "bob-pass");

    @Test
    public void showsTheMessageAndThePointsEarned() {
        // A message, 15 points, summary and leaderboard both visible, and a single empty section
        // item.
        SurveyThankYouActivity done = open("{\"message\":\"Thanks for checking!\",\"outcome\":{\"points\":15},"
                + "\"sections\":{\"summaryVisible\":true,\"leaderboardVisible\":true,\"items\":[{}]}}");
        assertEquals("Thanks for checking!", text(done, R.id.tvMessage));
        // The points value and the PTS label are joined by a line break.
        assertEquals("15\nPTS", text(done, R.id.tvPoints));
        assertEquals(View.VISIBLE, done.findViewById(R.id.llPointLayout).getVisibility());
        // the result, summary and leaderboard links the result allows say what they open; the summary link opens the summary
        assertTrue(done.findViewById(R.id.llResult).isShown() && done.findViewById(R.id.llSummary).isShown() && done.findViewById(R.id.llLeaderboard).isShown());
        assertEquals(app.getString(R.string.results), text(done, R.id.tvResult));
        assertEquals(app.getString(R.string.summary), text(done, R.id.tvSummary));
        assertEquals(app.getString(R.string.leaderboard), text(done, R.id.tvLeaderboard));
        // The clock moves on a second before the click, as SurveyScreensTest.tap does, so a
        // debounce does not drop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        done.findViewById(R.id.llSummary).performClick();
        assertEquals(AppContentActivity.ScreenType.SURVEY_SUMMARY, shadowOf(done).getNextStartedActivity().getSerializableExtra("type_to_open_screen"));
    }

    @Test
    public void anUnclaimedGiftCardIsClaimedFromTheNextButton() {
        // An unclaimed gift-card reward; with it, the Next button's text becomes open_gift_card.
        SurveyThankYouActivity done = open("{\"outcome\":{\"rewardClaim\":{\"rewardId\":7,\"rewardUrl\":\"https://gift.test/7\",\"giftCard\":true}}}");
        assertEquals(app.getString(R.string.open_gift_card), text(done, R.id.btnNext));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        done.findViewById(R.id.btnNext).performClick();
        // The click starts AppContentActivity for the reward, passing the result's rewardUrl and
        // request code 103, and this screen must stay open.
        Intent claim = shadowOf(done).getNextStartedActivity();
        assertEquals(AppContentActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals(AppContentActivity.ScreenType.TANGO_REWARD, claim.getSerializableExtra("type_to_open_screen"));
        assertEquals("https://gift.test/7", claim.getStringExtra("extra_url"));
        assertEquals(103, claim.getIntExtra("activity_result_request_code", 0));
        assertTrue(!done.isFinishing());
    }

    /**
     * The result is parsed from the given JSON; the survey model is fixed to id 302, with a title
     * and hidden set to false.
     */
    private SurveyThankYouActivity open(String result) {
        Intent intent = new Intent(app, SurveyThankYouActivity.class)
                .putExtra("submission_result", new Gson().fromJson(result, SurveyResultModel.class))
                .putExtra("SURVEY_DATA_RESULT", new Gson().fromJson("{\"id\":302,\"title\":\"Site safety check\",\"visibilitySettings\":{\"hidden\":false}}", InteractionDetailsModel.class));
        SurveyThankYouActivity done = Robolectric.buildActivity(SurveyThankYouActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    /**
     * Reads the text of the TextView with that id as a String.
     */
    private static String text(SurveyThankYouActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
