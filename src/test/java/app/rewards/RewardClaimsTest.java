/*
 * Claims reward 401 once through the ApiService singleton, then checks the two view models that
 * read claims back. ClaimedRewardsViewModel must list exactly one claim, and RewardClaimViewModel,
 * given that claim's id, must load a claim with the same id. The claim call blocks on
 * blockingFirst, so the claim exists on the backend before either view model asks for it.
 */
package app.rewards;

import static backend.StubSession.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.RewardClaim;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.rewards.viewmodel.ClaimedRewardsViewModel;
import app.rewards.viewmodel.RewardClaimViewModel;
import app.upload.ApiService;
import backend.SignedIn;

/** A claimed reward shows in the claimed list and opens by its claim id (Ann on the stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RewardClaimsTest {

    @Rule
    public final SignedIn session = new SignedIn(1);
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void claimedRewardIsListedAndOpens() {
        ClaimRewardRequest request = new ClaimRewardRequest();
        request.setRewardId(401);
        request.setQuantity(1);
        ApiService.getInstance().claimReward(request).blockingFirst();

        ClaimedRewardsViewModel list = new ClaimedRewardsViewModel(app, activity, null);
        // Offset 0 asks for the first page; the later size check of exactly 1 holds only if the
        // signed-in user had no claims before this test's claim.
        list.loadClaimedRewards(0);
        ArrayList<RewardClaim> claims = await(list.getClaimedRewards());
        assertEquals(1, claims.size());

        RewardClaimViewModel details = new RewardClaimViewModel(app, activity, null);
        // Despite its name, claimReward here takes a claim id and loads that claim; the result is
        // read through getRewardClaim, not returned.
        details.claimReward(claims.get(0).getId());
        assertEquals(claims.get(0).getId(), await(details.getRewardClaim()).getId());
    }
}
