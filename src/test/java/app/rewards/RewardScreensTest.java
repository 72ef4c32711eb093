package app.rewards;

import static backend.StubSession.found;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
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

import backend.SignedIn;

/** The hub rewards screen as the profile drawer opens it (Ann on the stand-in): list, claim dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RewardScreensTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    @Test
    public void rewardListShowsTheHubReward() {
        assertEquals("Coffee voucher", ((TextView) firstRow(open()).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void claimWithoutADeliveryAddressAsksForTheAdmin() {
        Activity screen = open();
        firstRow(screen).findViewById(R.id.btnClaim).performClick();
        // Ann has no address attribute: the claim dialog opens but cannot be submitted
        View submit = found("the submit button", () -> dialogView(screen, R.id.tvSubmit));
        assertFalse(submit.isEnabled());
        assertEquals(screen.getString(R.string.please_contact_admin_to_claim),
                ((TextView) dialogView(screen, R.id.tvAddressLabel)).getText().toString());
    }

    @Test
    public void tappingARewardOpensItsDetails() {
        Activity screen = open();
        firstRow(screen).performClick();
        TextView description = found("the description", () -> {
            for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments())
                if (f instanceof RewardDetailsFragment && f.getView() != null) {
                    TextView v = f.getView().findViewById(R.id.tvDescription);
                    if (v != null && v.getText().length() > 0) return v;
                }
            return null;
        });
        assertEquals("A free coffee.", description.getText().toString());
    }

    private static Activity open() {
        Bundle extras = new Bundle();
        extras.putString("extra_label", "Rewards");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.REWARD_LIST).putExtras(extras);
        return Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
    }

    private static View firstRow(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rvClaimRewards);
        return found("the first row", () -> list.getChildCount() > 0 ? list.getChildAt(0) : null);
    }

    private static View dialogView(Activity screen, int id) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments())
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                View v = ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(id);
                if (v != null) return v;
            }
        return null;
    }
}
