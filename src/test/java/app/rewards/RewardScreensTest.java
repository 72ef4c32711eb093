/*
 * Opens the reward list through AppContentActivity with the REWARD_LIST screen type and drives its
 * screens under Robolectric: the first row's title, the claim sheet with its address choice and
 * quantity stepper, the details fragment, and a claim confirmed from the details. Each test starts
 * a fresh activity through open. The helpers reach views without fixed timing: firstRow takes the
 * list's first child, details searches the fragments for a filled RewardDetailsFragment,
 * dialogView searches the dialogs of every DialogFragment, and success matches the latest dialog's
 * description text.
 */
package app.rewards;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static com.cybenex.content.activities.PostPickersTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.activities.AppContentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.SignedIn;

/** The hub rewards screens as the profile drawer opens them (Ann on the stand-in): list, claim sheet, details (claimed rewards: DashboardActivityTest, through the drawer). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RewardScreensTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    @Test
    public void rewardListShowsTheHubReward() {
        // firstRow returns child 0 as laid out, so this expects the coffee reward to be bound
        // first in the list's order.
        assertEquals("Coffee voucher", ((TextView) firstRow(open()).findViewById(R.id.tvTitle)).getText().toString());
    }

    /** G5-45 / G5-46: the claim sheet shows Ann's delivery address; a tap on it opens the address choice, whose row claims with it; its stepper sets how many (two coffees cost Ann 60 of her 120 points). */
    @Test
    public void claimWithTheDeliveryAddressChosen() {
        Activity screen = open();
        // the sheet carries Ann's address only once the list holds her fetched profile
        until("Ann's profile", () -> ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ClaimRewardListFragment && !((ClaimRewardListFragment) f).userAttributes.isEmpty()));
        // The claim button sits on the row itself, so clicking it opens the claim sheet, whereas a
        // click on the row opens the details.
        firstRow(screen).findViewById(R.id.btnClaim).performClick();
        // The sheet's views live in a DialogFragment's dialog, so they are reached through
        // dialogView rather than screen.findViewById.
        TextView address = found("the address", () -> (TextView) dialogView(screen, R.id.addressValue));
        assertEquals("1 King St W, Toronto, Ontario M5H 1A1, Canada", address.getText().toString());
        // Idling the main looper lets the sheet's queued main-thread work run before
        // select_address is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialogView(screen, R.id.select_address).performClick();
        // The address choice is another dialog; the lambda stays null until some DialogFragment
        // shows the rvAddress list.
        RecyclerView choices = found("the address choice", () -> (RecyclerView) dialogView(screen, R.id.rvAddress));
        found("Ann's address", () -> row(choices, "Delivery address")).performClick();
        // Waiting for tvSubmit confirms the claim sheet is showing again after the address pick,
        // before its stepper is used.
        View submit = found("the claim sheet again", () -> dialogView(screen, R.id.tvSubmit));
        TextView quantity = (TextView) dialogView(screen, R.id.tvQuantity);
        // Stepper trace: from the starting 1, plus gives 2, minus brings it back to 1, and the
        // final plus leaves 2 for the submitted claim.
        dialogView(screen, R.id.ivPlus).performClick();
        assertEquals("2", quantity.getText().toString());
        dialogView(screen, R.id.ivMinus).performClick();
        assertEquals("1", quantity.getText().toString());
        dialogView(screen, R.id.ivPlus).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        submit.performClick();
        found("the success message", () -> success("Enjoy your coffee!"));
        // The balance comes from a new profile request made after the success message, so it
        // reflects the submitted claim.
        assertEquals(60, app.upload.ApiService.getInstance().getProfileEditPermission().blockingFirst().getData().getPoints());
    }

    @Test
    public void tappingARewardOpensItsDetails() {
        Activity screen = open();
        firstRow(screen).performClick();
        assertEquals("A free coffee.", ((TextView) found("the description", () -> details(screen)).findViewById(R.id.tvDescription)).getText().toString());
        // The empty-state layout must stay hidden once a reward is listed and its details are
        // open.
        assertEquals(View.GONE, screen.findViewById(R.id.rlEmptyState).getVisibility());
    }

    /** G2-37: a reward of claim type 1 claimed from its details is confirmed in place, with no address; the success message shows. */
    @Test
    public void rewardClaimedFromItsDetails() {
        Activity screen = open();
        RecyclerView list = screen.findViewById(R.id.rvClaimRewards);
        // The row is found by its text, since the lunch reward need not be the first row.
        found("Lunch voucher", () -> row(list, "Lunch voucher")).performClick();
        View claim = found("the details", () -> details(screen)).findViewById(R.id.btnClaim);
        // The looper is idled after the details show, so their queued work has run before the
        // claim tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        claim.performClick();
        // For this claim the confirmation is an AlertDialog, so its positive button is pressed,
        // unlike the btnOk of the list screen's confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        found("the success message", () -> success("Enjoy your lunch!"));
    }

    private static Activity open() {
        Bundle extras = new Bundle();
        // The label goes in through a Bundle merged by putExtras, which yields the same
        // extra_label string extra the list test sets with putExtra.
        extras.putString("extra_label", "Rewards");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.REWARD_LIST).putExtras(extras);
        // setup() runs create, start, resume and makes the activity visible, so the list view can
        // be looked up right away.
        return Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
    }

    private static View firstRow(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rvClaimRewards);
        // Yields null until at least one row is attached to the RecyclerView.
        return found("the first row", () -> list.getChildCount() > 0 ? list.getChildAt(0) : null);
    }

    /** The reward details' view once its description is shown. */
    private static View details(Activity screen) {
        // A fragment counts only if it is a RewardDetailsFragment with a view whose tvDescription
        // has text, so a details view with an empty description gives null; the cast assumes that
        // view has a tvDescription.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments())
            if (f instanceof RewardDetailsFragment && f.getView() != null && ((TextView) f.getView().findViewById(R.id.tvDescription)).getText().length() > 0)
                return f.getView();
        return null;
    }

    /**
     * Only the most recent dialog is checked, so a success dialog with a later dialog shown over
     * it would not match.
     */
    private static Dialog success(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null ? null : d.findViewById(R.id.tvDescription);
        return text != null && message.contentEquals(text.getText()) ? d : null;
    }

    /**
     * Walks every fragment of the activity and returns the first view with this id from any
     * DialogFragment that has a dialog; the same id in two open dialogs resolves to whichever
     * comes first in the manager's list, and null means none has it.
     */
    private static View dialogView(Activity screen, int id) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments())
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                View v = ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(id);
                if (v != null) return v;
            }
        return null;
    }
}
