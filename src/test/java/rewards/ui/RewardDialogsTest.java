/*
 * Drives two reward dialog fragments inside a themed FragmentActivity. The claim sheet gets its
 * reward, address, address attribute and starting quantity from an argument bundle. Its listener
 * collects each submitted claim request as Gson JSON, so the tests can check fields by text. The
 * tests check that the plus control stops at the reward's maximum of 2 and that an address without
 * a city is refused with a toast. They also check that tapping an address in the selection dialog
 * reports that attribute with the passed quantity and closes.
 */
package rewards.ui;

import static backend.StubSession.found;
import static com.cybenex.content.activities.PostPickersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.rewards.new_models.Reward;
import com.google.gson.Gson;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.users.newmodels.UserProfileAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** G5-45 the claim sheet (quantity stepper up to the reward's limit, submit with the address) and G5-46 choosing the delivery address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RewardDialogsTest {

    private static UserProfileAttribute attribute(int id, String label) {
        UserProfileAttribute attribute = new UserProfileAttribute();
        attribute.setId(id);
        attribute.setLabel(label);
        attribute.setType("ADDRESS");
        return attribute;
    }

    private static AddressModel address(String street, String city) {
        AddressModel address = new AddressModel();
        address.setStreet(street);
        address.setCity(city);
        return address;
    }

    private static FragmentActivity host() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Material Components views refuse to inflate without a MaterialComponents theme, so the
        // host gets one before any dialog is shown.
        host.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light);
        // Lets pending main-thread work finish before a dialog is added.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return host;
    }

    private static RewardClaimDialog claimSheet(FragmentActivity host, AddressModel address, List<String> submitted) {
        Bundle args = new Bundle();
        // The reward allows several claims but at most 2; the starting quantity below is 1.
        args.putParcelable("extra_user_reward", new Gson().fromJson("{\"id\":401,\"title\":\"Coffee voucher\",\"isMultipleClaimAllowed\":true,\"maxClaimQuantity\":2}", Reward.class));
        args.putParcelable("extra_user_address_string", address);
        args.putParcelable("extra_user_attribute_name", attribute(71, "Home"));
        args.putInt("extra_user_quantity", 1);
        RewardClaimDialog sheet = RewardClaimDialog.newInstance(args);
        // Only submitClaim records anything; it serializes the request with Gson so the tests can
        // search its text.
        sheet.setListener(new RewardClaimDialog.RewardClaimListener() {
            public void onOpenAddressPicker(Reward reward, UserProfileAttribute attribute, int quantity) { }
            public void submitClaim(com.cybenex.rewards.new_models.ClaimRewardRequest r) { submitted.add(new Gson().toJson(r)); }
            public void onEditAddress(UserProfileAttribute a, AddressModel adds) { }
        });
        sheet.show(host.getSupportFragmentManager(), "claim");
        // Idling commits the fragment transaction, so getDialog returns the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void claimSheetStopsAtTheLimitAndSubmitsWithTheAddress() {
        List<String> submitted = new ArrayList<>();
        RewardClaimDialog sheet = claimSheet(host(), address("1 Elm St", "Springfield"), submitted);
        // Starting from 1, three clicks would give 4 without a limit; the first click reaches 2,
        // and the other two must be ignored.
        for (int i = 0; i < 3; i++) sheet.getDialog().findViewById(R.id.ivPlus).performClick();
        assertEquals("2", ((android.widget.TextView) sheet.getDialog().findViewById(R.id.tvQuantity)).getText().toString());
        sheet.getDialog().findViewById(R.id.tvSubmit).performClick();
        assertEquals(1, submitted.size());
        // The JSON is matched by substring, so the field names quantity and rewardId and the
        // street text must appear as serialized.
        assertTrue(submitted.get(0).contains("\"quantity\":2") && submitted.get(0).contains("\"rewardId\":401") && submitted.get(0).contains("1 Elm St"));
    }

    @Test
    public void claimSheetRefusesAnAddressWithoutACity() {
        List<String> submitted = new ArrayList<>();
        // The city is null while the street is set, which the sheet has to refuse.
        RewardClaimDialog sheet = claimSheet(host(), address("1 Elm St", null), submitted);
        sheet.getDialog().findViewById(R.id.tvSubmit).performClick();
        assertTrue(submitted.isEmpty());
        // startsWith lets the toast add more text after the invalid_address string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(sheet.getString(R.string.invalid_address)));
    }

    @Test
    public void aTapClaimsWithThatAddressAndQuantity() throws Exception {
        FragmentActivity host = host();
        Bundle args = new Bundle();
        args.putInt("extra_id", 0);
        args.putParcelableArrayList("extra_user_address_attribute_list", new ArrayList<>(List.of(attribute(71, "Home"), attribute(72, "Office"))));
        args.putParcelableArrayList("extra_user_address_list", new ArrayList<>(List.of(address("1 Elm St", "Springfield"), address("9 Main St", "Shelbyville"))));
        // This quantity should reach the listener unchanged, giving "Office x2".
        args.putInt("extra_user_quantity", 2);
        List<String> claimed = new ArrayList<>();
        AddressSelectDialog dialog = AddressSelectDialog.newInstance(args);
        dialog.setListener((attribute, quantity) -> claimed.add(attribute.getLabel() + " x" + quantity));
        dialog.show(host.getSupportFragmentManager(), "address");
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = dialog.getDialog().findViewById(R.id.rvAddress);
        assertTrue(row(list, "1 Elm St, Springfield") != null);
        // Blocks until the row labelled "Office" exists and returns it, so the click lands on a
        // bound view.
        found("Office", () -> row(list, "Office")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Office x2"), claimed);
        // After dismissal the fragment may drop its dialog, so either a null dialog or one that is
        // no longer showing passes.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }
}
