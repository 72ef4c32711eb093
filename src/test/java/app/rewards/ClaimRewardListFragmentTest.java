/*
 * Drives the reward list screen end to end under Robolectric. AppContentActivity is launched on
 * the REWARD_LIST screen type, and the Lunch voucher row's own claim button is pressed. The
 * confirmation dialog's OK is clicked, then the test looks for the latest dialog whose description
 * matches the success text. It then reads the user record over plain HTTP from the session's
 * backend with the app's stored access token, so the points check sees what the backend holds, not
 * what the screen shows.
 */
package app.rewards;

import static backend.StubSession.found;
import static com.cybenex.content.activities.PostPickersTest.row;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.SignedIn;

/** G2-37 claim a reward that needs no address: confirm, the backend takes the points, the success message shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClaimRewardListFragmentTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    @Test
    public void confirmedClaimShowsTheSuccessMessageAndCostsThePoints() throws Exception {
        // Both extras are read by AppContentActivity at creation, so they must be on the intent
        // before buildActivity runs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.REWARD_LIST).putExtra("extra_label", "Rewards");
        AppContentActivity screen = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvClaimRewards);
        // The row is looked up by its text rather than by position, then its btnClaim is clicked
        // directly instead of the row.
        found("Lunch voucher", () -> row(list, "Lunch voucher")).findViewById(R.id.btnClaim).performClick();
        // Idling the main looper for a second lets the click's posted work run, so the
        // confirmation dialog is showing before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Dialog success = found("the success dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(R.id.tvDescription);
            // The lambda yields null while no dialog is up, while the latest dialog has no
            // tvDescription, or while its text differs, so only the success dialog is ever
            // returned.
            return message != null && "Enjoy your lunch!".contentEquals(message.getText()) ? d : null;
        });
        assertTrue(success.isShowing());
        java.net.HttpURLConnection me = (java.net.HttpURLConnection) new java.net.URL(session.backend.baseUrl() + "user/edit").openConnection();
        me.setRequestProperty("Authorization", "Bearer " + NewPreferenceHelper.accessToken);
        // The raw JSON body is searched for the exact text "points":100, so any change in spacing
        // or number form in the response would fail this check.
        assertTrue(new String(me.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("\"points\":100"));
    }
}
