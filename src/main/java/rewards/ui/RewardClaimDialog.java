/*
 * Bottom sheet for confirming a reward claim: it shows the delivery address, an optional quantity
 * stepper and a submit button, and sends a ClaimRewardRequest through RewardClaimListener.
 * onCreateView inflates the layout, and bindViews reads the selected address, the reward, the
 * address attribute and the starting quantity from the arguments. From which of these are present,
 * it sets the address text, the error message, the edit button and the submit state. The quantity
 * field changes only through the plus and minus buttons, bounded below by 1 and above by the
 * reward's maximum claim quantity when one is given. Tapping the address, its icon or the edit
 * button hands the current state to the listener and dismisses the sheet.
 */
package rewards.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;

import theme.ThemeUtils;

import androidx.core.content.ContextCompat;

import ui.support.DebouncedClickListener;

public class RewardClaimDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public AppCompatImageView closeButton;
    /**
     * Must be present for a successful submit, because the request takes its id without a check.
     */
    public Reward reward;
    public TextView submitButton;
    public AppCompatImageView backButton;
    public View dividerTransparent;
    public Boolean enabledFlag = false;
    public View divider;
    public View dividerBottom;
    public View rootView;
    public TextView titleView;
    public RewardClaimListener listener;
    /**
     * Null means no address. A non-null address with a null street is treated as not chosen when
     * submitting.
     */
    public AddressModel selectedAddress;
    /**
     * Supplies the address label, its type and whether it is editable; the type string "location"
     * triggers the extra check that city and street are filled.
     */
    public UserProfileAttribute attribute;
    public ImageView selectAddressIcon, errorIcon, plusButton, minusButton;
    public TextView addressLabel, editAddressButton, addressValue, quantityText, limitText, addressErrorText;
    public LinearLayout quantityLayout;
    /**
     * Starts at 1 or at extra_user_quantity; the minus button never takes it below 1.
     */
    public int quantity = 1;
    /**
     * Replaced by the reward's maximum claim quantity when the reward gives one; the default
     * applies only until then.
     */
    public int maxQuantity = 1;
    /**
     * Set when the reward allows multiple claims but gives no maximum; it lifts the plus-button
     * cap and hides the limit text.
     */
    public boolean unlimited = false;

    public static RewardClaimDialog newInstance(Bundle args) {
        RewardClaimDialog f = new RewardClaimDialog();
        f.setArguments(args);
        return f;
    }

    private void bindViews() throws Exception {
        // Any failure inside is printed and stops binding at that step, so views handled later
        // keep their layout defaults and may have no click handler.
        try {
            if (getArguments() != null) {
                if (getArguments().containsKey("extra_user_address_string")) {
                    selectedAddress = getArguments().getParcelable("extra_user_address_string");
                }
                if (getArguments().containsKey("extra_user_reward")) {
                    reward = getArguments().getParcelable("extra_user_reward");
                }
                if (getArguments().containsKey("extra_user_attribute_name")) {
                    attribute = getArguments().getParcelable("extra_user_attribute_name");
                }
                if (getArguments().containsKey("extra_user_quantity")) {
                    quantity = getArguments().getInt("extra_user_quantity");
                }
            }

            addressErrorText = rootView.findViewById(IdRes.addressError);

            errorIcon = rootView.findViewById(IdRes.error_info);
            // Hidden by default; only the branch with no address and no typed attribute shows it.
            errorIcon.setVisibility(View.GONE);
            selectAddressIcon = rootView.findViewById(IdRes.select_address);
            addressLabel = rootView.findViewById(IdRes.tvAddressLabel);
            quantityText = rootView.findViewById(IdRes.tvQuantity);
            quantityLayout = rootView.findViewById(IdRes.multipleRewardLay);
            limitText = rootView.findViewById(IdRes.tvLimit);
            minusButton = rootView.findViewById(IdRes.ivMinus);
            editAddressButton = rootView.findViewById(IdRes.editAddress);
            plusButton = rootView.findViewById(IdRes.ivPlus);
            addressValue = rootView.findViewById(IdRes.addressValue);
            titleView = rootView.findViewById(IdRes.tvTitle);
            closeButton = rootView.findViewById(IdRes.ivClose);
            dividerTransparent = rootView.findViewById(IdRes.dividerTranperent);
            applySubmitButtonTheme();
            submitButton = rootView.findViewById(IdRes.tvSubmit);

            backButton = rootView.findViewById(IdRes.ivBack);
            divider = rootView.findViewById(IdRes.divider);
            dividerBottom = rootView.findViewById(IdRes.dividerBottom);


            // Every debounced handler here routes to this dialog's onClick, which tells the views
            // apart by comparing each one with its field.
            backButton.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));
            closeButton.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));
            // This call runs after submitButton is found. The earlier call only reaches a button
            // kept from a previous bind, because applySubmitButtonTheme skips a null button.
            applySubmitButtonTheme();
            submitButton.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));


            if (attribute != null) {
                addressLabel.setText(attribute.getLabel());
                // The edit button is hidden first and is shown and wired only for an editable
                // attribute.
                editAddressButton.setVisibility(View.GONE);
                if (attribute.isEditable()) {
                    editAddressButton.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));
                    editAddressButton.setVisibility(View.VISIBLE);
                }
            }

            // Hidden first, so every path without multiple claims leaves the stepper hidden.
            quantityLayout.setVisibility(View.GONE);
            if (reward != null) {
                if (reward.isMultipleClaimAllowed()) {
                    quantityLayout.setVisibility(View.VISIBLE);
                    // A view holds one click listener at a time, so the plain listeners set
                    // further down are the ones that end up handling minus and plus.
                    minusButton.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));
                    plusButton.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));

                    // Shows the starting quantity from the arguments.
                    quantityText.setText(String.valueOf(quantity));


                    // A null maximum means no cap. For example, a maximum of 3 caps the stepper at
                    // 3, and the limit text shows that number.
                    if (reward.getMaxClaimQuantity() != null) {
                        maxQuantity = reward.getMaxClaimQuantity();
                    } else {
                        unlimited = true;
                    }

                    if (!unlimited) {
                        String maxLimit = getString(StringIds.reward_max_claim_message, maxQuantity);
                        limitText.setText(maxLimit);
                        limitText.setVisibility(View.VISIBLE);
                    } else {
                        limitText.setVisibility(View.GONE);
                    }


                    if (!unlimited) {
                        String maxLimit = getString(StringIds.reward_max_claim_message, maxQuantity);
                        limitText.setText(maxLimit);
                        limitText.setVisibility(View.VISIBLE);
                    } else {
                        limitText.setVisibility(View.GONE);
                    }


                    // Decrements with a floor of 1, so a tap at 1 does nothing.
                    minusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quantity > 1) {
                                quantity -= 1;
                                quantityText.setText(String.valueOf(quantity));
                            }
                        }
                    });

                    // With maxQuantity 3 and quantity 3 a tap does nothing; when unlimited is set,
                    // each tap adds one with no upper check.
                    plusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!unlimited) {
                                if (quantity < maxQuantity) {
                                    quantity += 1;
                                    quantityText.setText(String.valueOf(quantity));
                                }
                            } else {
                                quantity += 1;
                                quantityText.setText(String.valueOf(quantity));
                            }

                        }
                    });
                } else {
                    quantityLayout.setVisibility(View.GONE);
                }
            } else {
                quantityLayout.setVisibility(View.GONE);
            }
            // Address

            selectAddressIcon.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));
            addressValue.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));
            // The label color is reset to the normal text color; only the branch with neither
            // address nor typed attribute turns it red.
            addressLabel.setTextColor(ContextCompat.getColor(
                    getContext(),
                    ColorRes.text_color
            ));
            // Four cases follow: no address at all, an address with a street, an address without a
            // street but with a typed attribute, and an address with neither.
            if (selectedAddress == null) {
                // With no address, the value and the icon are hidden; the typed-attribute branch
                // below shows the value again only for an editable attribute.
                addressValue.setVisibility(View.GONE);
                selectAddressIcon.setVisibility(View.GONE);

                if (attribute != null && attribute.getType() != null) {
                    addressLabel.setText(attribute.getLabel());
                    addressValue.setText(getContext().getString(StringIds.invalid_address));
                    addressErrorText.setVisibility(View.VISIBLE);
                    // An editable attribute tells the user to enter a correct address; a fixed one
                    // tells them to contact an admin.
                    if (attribute.isEditable()) {
                        editAddressButton.setVisibility(View.VISIBLE);
                        addressValue.setVisibility(View.VISIBLE);
                        addressErrorText.setText(getContext().getResources().getString(StringIds.invalid_address) +
                                ". " + getContext().getResources().getString(StringIds.enter_correct_address));
                    } else {
                        addressErrorText.setText(
                                getContext().getString(StringIds.invalid_address) + ". " + getContext().getString(StringIds.please) + " "
                                        + getContext().getString(StringIds.contact_admin));
                    }

                } else {
                    // Without an attribute type nothing can be claimed: the edit handler is
                    // removed, the label becomes a red contact-admin message and submit is
                    // disabled.
                    editAddressButton.setOnClickListener(null);
                    addressLabel.setText(getContext().getResources().getString(StringIds.please_contact_admin_to_claim));
                    errorIcon.setVisibility(View.VISIBLE);
                    addressLabel.setTextColor(ContextCompat.getColor(getContext(), ColorRes.dark_red_reject));
                    submitButton.setEnabled(false);
                }
            } else if (selectedAddress.getStreet() != null) {
                // A non-null street is enough to show the full address here; the city is checked
                // only further down and on submit.
                addressValue.setText(Utilities.getFullAddressString(selectedAddress));

                // In this case the label also opens the picker, along with the icon and the value.
                addressLabel.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));
                selectAddressIcon.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));
                addressValue.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));
            } else if (attribute != null && attribute.getType() != null) {
                // An address without a street shows the same invalid-address messages as the
                // no-address case, but the value and the icon keep their layout visibility.
                editAddressButton.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));
                selectAddressIcon.setOnClickListener(new DebouncedClickListener(RewardClaimDialog.this));
                addressLabel.setText(attribute.getLabel());
                addressValue.setText(getContext().getString(StringIds.invalid_address));
                addressErrorText.setVisibility(View.VISIBLE);
                if (attribute.isEditable()) {
                    editAddressButton.setVisibility(View.VISIBLE);
                    addressValue.setVisibility(View.VISIBLE);
                    addressErrorText.setText(getContext().getResources().getString(StringIds.invalid_address) +
                            ". " + getContext().getResources().getString(StringIds.enter_correct_address));
                } else {
                    addressErrorText.setText(
                            getContext().getString(StringIds.invalid_address) + ". " + getContext().getString(StringIds.please) + " "
                                    + getContext().getString(StringIds.contact_admin));
                }
            } else {
                // Neither a street nor a typed attribute: the value is hidden and the label asks
                // the user to select an address.
                addressValue.setVisibility(View.GONE);
                addressLabel.setText(getContext().getResources().getString(StringIds.select_address));
            }


            // A location address needs both fields before it can be submitted
            if (selectedAddress != null && attribute != null && "location".equals(attribute.getType())) {

                // Removing the submit listener keeps the button enabled, but a tap does nothing;
                // for example, a city with an empty street leads here.
                if (TextUtils.isEmpty(selectedAddress.getCity()) || TextUtils.isEmpty(selectedAddress.getStreet())) {

                    submitButton.setOnClickListener(null);
                    addressErrorText.setVisibility(View.VISIBLE);
                    addressErrorText.setText(
                            getContext().getString(StringIds.invalid_address) + ". " + getContext().getString(StringIds.please) + " "
                                    + getContext().getString(StringIds.contact_admin));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the bottom sheet uses this style.
        setStyle(STYLE_NORMAL, StyleIds.BottomSheetDialogStyle);
    }

    /**
     * onOpenAddressPicker receives the current quantity along with the reward and attribute;
     * onEditAddress receives the current address, which may be null.
     */
    public interface RewardClaimListener {
        void onOpenAddressPicker(Reward reward, UserProfileAttribute attribute, int quantity);

        void submitClaim(ClaimRewardRequest request);

        void onEditAddress(UserProfileAttribute attribute, AddressModel address);
    }

    public void setListener(RewardClaimListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                LayoutIds.claim_bottom_dialog, container, false);

        try {
            // bindViews reads rootView, so it runs only after the inflate above; its failures are
            // logged and the view is still returned.
            bindViews();
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return rootView;
    }

    /**
     * Colors come from ThemeUtils for the current context. A null submitButton is skipped, so a
     * call before the button is found has no effect.
     */
    public void applySubmitButtonTheme() {
        if (submitButton != null) {
            ThemeUtils.applyButtonTheme(
                    submitButton,
                    ThemeUtils.getThemeColor(getContext()),
                    ThemeUtils.getThemeTextColor(getContext())
            );
        }
    }


    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // The back button only changes the header and shows the title and submit button; it
            // does not dismiss.
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.VISIBLE);
            dividerTransparent.setVisibility(View.GONE);
        } else if (v == closeButton) {
            dismiss();
        } else if (v == selectAddressIcon || v == addressLabel || v == addressValue) {
            // Passes the current quantity so the picker flow can hand it on, then dismisses this
            // sheet.
            listener.onOpenAddressPicker(reward, attribute, quantity);
            dismiss();
        } else if (v == submitButton) {
            // A null address or a null street only shows the select-address toast and keeps the
            // sheet open.
            if (selectedAddress == null || selectedAddress.getStreet() == null) {
                Toast.makeText(getContext(), getContext().getString(StringIds.select_address), Toast.LENGTH_SHORT).show();
            } else {

                // An empty street passes the null check above but fails here and shows the long
                // invalid-address toast. A filled street and city build the request and close the
                // sheet.
                if (!TextUtils.isEmpty(selectedAddress.getCity()) && !TextUtils.isEmpty(selectedAddress.getStreet())) {
                    ClaimRewardRequest request = new ClaimRewardRequest();
                    // Reads the reward from the arguments; there is no null check on it here.
                    request.setRewardId(reward.getId());
                    request.setQuantity(quantity);
                    request.setAddress(selectedAddress);
                    listener.submitClaim(request);
                    dismiss();
                } else {
                    Toast.makeText(getContext(), getContext().getString(StringIds.invalid_address) + ", " + getContext().getString(StringIds.please) + " "
                            + getContext().getString(StringIds.contact_admin), Toast.LENGTH_LONG).show();
                }

            }
        } else if (v == editAddressButton) {
            // Passes the attribute with the current address, which may be null, then dismisses.
            listener.onEditAddress(attribute, selectedAddress);
            dismiss();
        }

    }
}
