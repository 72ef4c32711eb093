/*
 * Shows one reward's details and drives the claim flow for it. onViewCreated reads the arguments,
 * finds the views and asks the view model for the reward, either by deep-link URL and extras or by
 * id when opened from the menu, then observes the view model's LiveData streams. Each delivered
 * reward is stored in reward and bound into the title, image, date, points and description views,
 * and the claim button is shown only for menu or deep-link openings whose max claim quantity is
 * not zero or less. Claim type 1 is handled here with a confirmation or quantity dialog that sends
 * a ClaimRewardRequest directly; other types go through RewardClaimDialog and AddressSelectDialog,
 * which call back into this fragment's listener methods, with pendingReward and addressAttributes
 * shared across those steps and the edit-address screen. A successful claim is stored, sent as a
 * local broadcast with the list position and shown in a success dialog, while claim errors open a
 * fail dialog.
 */
package app.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import com.cybenex.R;
import app.base.BaseFragment2;
import imaging.BitmapUtils;
import jp.wasabeef.blurry.Blurry;
import imaging.ImageLoader;
import app.rewards.viewmodel.RewardViewModel;
import app.rewards.viewmodel.RewardViewModelFactory;
import app.upload.LoadingState2;
import app.utils.ContentDateKeys;
import androidx.core.content.ContextCompat;
import locale.LocaleHelper;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;
import rewards.ui.AddressSelectDialog;
import rewards.ui.RewardClaimDialog;

import java.util.ArrayList;

public class RewardDetailsFragment extends BaseFragment2<RewardViewModel> implements RewardClaimDialog.RewardClaimListener, AddressSelectDialog.AddressClaimListener {

    /**
     * Keys for the arguments bundle, written by the newInstance factories and read back in
     * readArguments; the title key is public, so code that builds its own bundle for
     * newInstance(Bundle) can set it.
     */
    public static final String EXTRA_REWARD_TITLE = "EXTRA_REWARD_TITLE";
    private static final String EXTRA_REWARD_ID = "EXTRA_REWARD_ID";
    private static final String EXTRA_REWARD_ITEM_POSITION = "EXTRA_REWARD_ITEM_POSITION";
    private static final String EXTRA_REWARD_IS_FROM_MENU = "EXTRA_REWARD_IS_FROM_MENU";
    private static final String EXTRA_SHOW_CLAIM_BUTTON = "EXTRA_SHOW_CLAIM_BUTTON";
    /**
     * onClaimClicked does nothing while this is true.
     */
    public boolean isClaiming = false;
    public TextView titleView;
    public ListAspectRatioImageViewWithFixedWidth rewardImage;
    public TextView dateView;
    public TextView pointsView;
    public TextView descriptionView;
    public String emptyText = "";
    public AppCompatButton claimButton;
    public RelativeLayout claimButtonContainer;
    public View rootView;
    /**
     * The reward currently bound, set both when a fetched reward arrives and when a claim result
     * arrives; hasContent, and so onRetry, depend on it being non-null.
     */
    public Reward reward;
    /**
     * Defaults to true, so the claim button is only suppressed when the arguments carry false for
     * EXTRA_SHOW_CLAIM_BUTTON.
     */
    public boolean showClaimButton = true;
    /**
     * Sent with every broadcast as extra_reward_position.
     */
    public int itemPosition;
    public int rewardId;
    public Toolbar toolbar;
    public LocalBroadcastManager localBroadcastManager;
    public boolean isFromMenu;
    public TextView claimTextView;
    public String rewardTitle = "";
    /**
     * Stepper state for showQuantityDialog, shared with that dialog's click listeners and reset to
     * 1, 1 and false each time the dialog opens.
     */
    public int quantity = 1;
    public int maxQuantity = 1;
    public boolean hasNoLimit = false;
    public ProgressBar loader;

    /**
     * Starts empty or as the list from the arguments and is replaced by clones from user data when
     * those have attributes; its order is the order used by buildAddressList and
     * findAttributeIndex, so index i means the same address in all three.
     */
    public ArrayList<UserProfileAttribute> addressAttributes = new ArrayList<>();
    public boolean isFromDeepLink;
    public DeepLinkData deepLinkData;
    /**
     * The reward handed to onOpenAddressPicker, kept so onAddressClaimed can reopen
     * RewardClaimDialog with it after an address is picked or edited.
     */
    public Reward pendingReward;
    /**
     * Registered as a field initializer, before the fragment is created, as the Activity Result
     * API requires; results from the edit-address screen opened by onEditAddress arrive in
     * onAddressResult.
     */
    public ActivityResultLauncher<Intent> addressLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onAddressResult
            );

    /**
     * Each field is set only when its key is present, so a missing key keeps the field's default;
     * for example the deep-link bundle has no EXTRA_REWARD_ID, so rewardId stays 0 and the reward
     * is fetched by URL instead.
     */
    private void readArguments() throws Exception {
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments();
                if (bundle.containsKey(EXTRA_REWARD_ID)) {
                    rewardId = bundle.getInt(EXTRA_REWARD_ID);
                }
                // This literal key is the same one newInstanceWithAddresses writes and
                // onOpenAddressPicker passes to AddressSelectDialog.
                if (bundle.containsKey("extra_user_address_attribute_list")) {
                    addressAttributes = getArguments().getParcelableArrayList("extra_user_address_attribute_list");
                }

                if (bundle.containsKey(EXTRA_REWARD_ITEM_POSITION)) {
                    itemPosition = bundle.getInt(EXTRA_REWARD_ITEM_POSITION, 0);
                }

                if (bundle.containsKey(EXTRA_REWARD_IS_FROM_MENU)) {
                    isFromMenu = bundle.getBoolean(EXTRA_REWARD_IS_FROM_MENU, false);
                }

                if (bundle.containsKey(EXTRA_SHOW_CLAIM_BUTTON)) {
                    showClaimButton = bundle.getBoolean(EXTRA_SHOW_CLAIM_BUTTON, true);
                }
                // is_from_deep_link is read only when deep-link data is present, so a bundle with
                // the flag alone leaves isFromDeepLink false and loadReward takes the menu path.
                if (bundle.containsKey("extra_deep_link_data")) {
                    isFromDeepLink = bundle.getBoolean("is_from_deep_link");
                    deepLinkData = bundle.getParcelable("extra_deep_link_data");
                }
                if (bundle.containsKey(EXTRA_REWARD_TITLE)) {
                    rewardTitle = bundle.getString(EXTRA_REWARD_TITLE);
                }
            }
        } catch (Exception exc) {
            // Errors go to handleException and are not rethrown, so onViewCreated carries on to
            // initViews with the defaults.
            handleException(exc);
        }
    }

    /**
     * Must run after readArguments, because the button visibility below depends on isFromMenu and
     * showClaimButton. The button container is hidden here and only shown again by bindReward once
     * a reward arrives.
     */
    private void initViews() throws Exception {
        toolbar = rootView.findViewById(R.id.app_bar);
        localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity());
        titleView = rootView.findViewById(R.id.tvTitle);
        dateView = rootView.findViewById(R.id.tvDate);
        pointsView = rootView.findViewById(R.id.tvPoint);
        descriptionView = rootView.findViewById(R.id.tvDescription);
        claimButton = rootView.findViewById(R.id.btnClaim);
        claimTextView = rootView.findViewById(R.id.claimText);
        rewardImage = rootView.findViewById(R.id.ivImage);
        loader = rootView.findViewById(R.id.loader);
        claimButtonContainer = rootView.findViewById(R.id.rlClaimButtonContainer);
        claimButtonContainer.setVisibility(View.GONE);
        setupToolbar();
        claimButton.setOnClickListener(new DebouncedClickListener(this::onClaimClicked));
        // When reward is already set, a max claim quantity of zero or less hides the button;
        // otherwise bindReward repeats this check when the reward is delivered.
        if (isFromMenu && showClaimButton) {
            claimButton.setVisibility(View.VISIBLE);
            if (reward != null && reward.getMaxClaimQuantity() != null && reward.getMaxClaimQuantity() <= 0) {
                claimButton.setVisibility(View.GONE);
            }
        } else {
            claimButton.setVisibility(View.GONE);
        }
    }
    /**
     * Only RESULT_OK with an extra_user_address_attribute extra is handled. The returned attribute
     * is matched by id against addressAttributes, the edited AddressModel is stored on the
     * matching copy, and onAddressClaimed is called with a quantity of 1 to reopen
     * RewardClaimDialog with that address; if no id matches, nothing reopens. Any exception is
     * printed and dropped.
     */
    private void onAddressResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent data = result.getData();
                if (data != null &&
                        data.getExtras().containsKey("extra_user_address_attribute")) {
                    UserProfileAttribute attribute = data.getExtras()
                            .getParcelable("extra_user_address_attribute");
                    AddressModel address = data.getExtras()
                            .getParcelable("extra_user_address_model");
                    for (int i = 0; i < addressAttributes.size(); i++) {
                        if (addressAttributes.get(i).getId() == attribute.getId()) {
                            addressAttributes.get(i).setAddress(address);
                            onAddressClaimed(addressAttributes.get(i), 1);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bundle has no EXTRA_SHOW_CLAIM_BUTTON, so the button defaults to shown, and no deep-link
     * data, so loadReward fetches by id only when isFromMenu is true; with isFromMenu false
     * nothing is fetched here.
     */
    public static RewardDetailsFragment newInstance(int rewardId, int itemPosition, boolean isFromMenu, String rewardTitle) {
        RewardDetailsFragment rewardDetailsFragment = new RewardDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_REWARD_ID, rewardId);
        bundle.putInt(EXTRA_REWARD_ITEM_POSITION, itemPosition);
        bundle.putBoolean(EXTRA_REWARD_IS_FROM_MENU, isFromMenu);
        bundle.putString(EXTRA_REWARD_TITLE, rewardTitle);
        rewardDetailsFragment.setArguments(bundle);
        return rewardDetailsFragment;
    }

    /**
     * Same as newInstance, plus the address list under the key readArguments looks for;
     * observeUser later replaces that list if the user data has attributes.
     */
    public static RewardDetailsFragment newInstanceWithAddresses(int rewardId, int itemPosition, boolean isFromMenu, String rewardTitle, ArrayList<UserProfileAttribute> addressAttributes) {
        RewardDetailsFragment rewardDetailsFragment = new RewardDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_REWARD_ID, rewardId);
        bundle.putInt(EXTRA_REWARD_ITEM_POSITION, itemPosition);
        bundle.putBoolean(EXTRA_REWARD_IS_FROM_MENU, isFromMenu);
        bundle.putString(EXTRA_REWARD_TITLE, rewardTitle);
        bundle.putParcelableArrayList("extra_user_address_attribute_list", addressAttributes);
        rewardDetailsFragment.setArguments(bundle);
        return rewardDetailsFragment;
    }

    /**
     * The bundle is used as given, so its keys must match the ones readArguments reads.
     */
    public static RewardDetailsFragment newInstance(Bundle bundle) {
        RewardDetailsFragment rewardDetailsFragment = new RewardDetailsFragment();
        rewardDetailsFragment.setArguments(bundle);
        return rewardDetailsFragment;
    }

    /**
     * Both flags are forced to true so the claim button can show, and no reward id is set, because
     * loadReward fetches deep-link rewards by the link's URL and extras map.
     */
    public static RewardDetailsFragment newInstanceFromDeepLink(DeepLinkData data) throws Exception {
        RewardDetailsFragment fragment = new RewardDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_deep_link_data", data);
        bundle.putBoolean("is_from_deep_link", true);
        bundle.putBoolean(EXTRA_SHOW_CLAIM_BUTTON, true);
        bundle.putBoolean(EXTRA_REWARD_IS_FROM_MENU, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * fetchUserData is called in onViewCreated before this observer is attached; LiveData delivers
     * its latest value to a new observer, so that result is not lost.
     */
    private void observeUser() {
        viewModel.getUserData().observe(getViewLifecycleOwner(), new Observer<UserData>() {
            @Override
            public void onChanged(UserData userData) {
                // A null or empty attribute list leaves the current addressAttributes alone, for
                // example the list passed in the arguments. Otherwise the list is replaced with
                // clones, so setAddress in onAddressResult changes the copies held here and
                // not the instances in UserData. An attribute whose clone fails is left out.
                if (userData.getProfileAttributes() != null && !userData.getProfileAttributes().isEmpty()) {
                    addressAttributes.clear();
                    for (UserProfileAttribute attribute : userData.getProfileAttributes()) {
                        try {
                            addressAttributes.add((UserProfileAttribute) attribute.clone());
                        } catch (CloneNotSupportedException e) {
                            handleException(e);
                        }
                    }
                }
            }
        });

    }

    /**
     * General load errors go to the base class's showError; claim errors come on a separate stream
     * handled by observeClaimError.
     */
    private void observeErrors() {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                showError(throwable);
            }
        });
    }

    /**
     * LOADING shows both the base loading view and the circular loader, LOADING_COMPLETED only
     * calls hideLoading, and any other state is ignored. observeRewardClaim also calls hideLoading
     * when a reward arrives.
     */
    private void observeLoading() {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 state) {
                if (state != null) {
                    switch (state) {

                        case LOADING:
                            showLoading();
                            showCircularLoading();
                            break;

                        case LOADING_COMPLETED:
                            hideLoading();
                            break;
                    }
                }
            }
        });
    }

    /**
     * The action bar title is cleared to an empty string here; onViewCreated sets the real title
     * afterwards. Any failure, such as a host that is not an AppCompatActivity, is printed and
     * skipped, so initViews carries on.
     */
    private void setupToolbar() throws Exception {
        try {
            ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle("");
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_arrow_shadow));
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            requireActivity().getWindow().setStatusBarColor(getThemeBackgroundColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every reward delivery from observeRewardClaim. The container and button visibility
     * are settled first; the bind calls that follow each read reward on their own, so their order
     * does not matter.
     */
    private void bindReward() throws Exception {


        // Unlike initViews, this branch also shows or hides the button container, which initViews
        // always leaves hidden.
        if (isFromMenu && showClaimButton) {
            claimButtonContainer.setVisibility(View.VISIBLE);
            claimButton.setVisibility(View.VISIBLE);
            if (reward != null && reward.getMaxClaimQuantity() != null && reward.getMaxClaimQuantity() <= 0) {
                claimButton.setVisibility(View.GONE);
            }
        } else {
            claimButtonContainer.setVisibility(View.GONE);
            claimButton.setVisibility(View.GONE);
        }

        // Bind all elements
        bindTitle();
        bindImage();
        bindDate();
        bindPoints();
        bindDescription();
        bindUnused();

    }

    /**
     * Paints the toolbar with the theme background and tints the claim button with the accent and
     * text colors; it needs initViews to have run, since it uses toolbar and claimButton.
     */
    private void setupStatusBar() throws Exception {
        try {
            toolbar.setBackgroundColor(getThemeBackgroundColor());
            ThemeUtils.applyTint(
                    claimButton,
                    ThemeUtils.getAccentColor(claimButton.getContext()),
                    ThemeUtils.getTextColor(claimButton.getContext())
            );
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Confirmation for claim type 1 without quantity selection: OK sends a request for exactly one
     * unit, and cancelling just closes the dialog without a request.
     */
    private void showClaimDialog(Reward reward) {
        if (reward == null) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).create();
        alertDialog.setMessage(getString(R.string.claim_dialog_message));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClaimRewardRequest claimRewardRequest = new ClaimRewardRequest();
                claimRewardRequest.setRewardId(reward.getId());
                claimRewardRequest.setQuantity(1);
                viewModel.claimReward(claimRewardRequest);
                dialog.dismiss();

            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Not cancelable, so only the button or the close icon dismiss it. The description is shown
     * only when non-empty; otherwise the view keeps the visibility set in the layout. The window
     * is sized to 100 less than Utilities.getWidth and given a transparent background with a
     * rounded drawable after show().
     */
    private void showFailDialog(String description) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_reward_fail);
        ImageView close = dialog.findViewById(R.id.ivClose);
        AppCompatButton yesButton = dialog.findViewById(R.id.btnClaim);
        ThemeUtils.applyTint(
                yesButton,
                ThemeUtils.getAccentColor(requireContext()),
                ThemeUtils.getTextColor(requireContext())
        );
        TextView tvDescription = dialog.findViewById(R.id.tvDescription);
        if (!TextUtils.isEmpty(description)) {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(description);
        }
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        close.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.show();
        dialog.getWindow().setLayout(Utilities.getWidth(requireActivity()) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.rounded_corner_for_dialog));
    }

    /**
     * The stepper starts at 1. When maxClaimQuantity is set, for example 3, plus goes 1 to 2 to 3
     * and further taps are ignored, and the limit text shows that 3; when it is null, the limit
     * text is hidden and plus has no upper bound. Minus never goes below 1. Claim sends the
     * current quantity and closes the dialog.
     */
    private void showQuantityDialog(Reward reward) {
        quantity = 1;
        maxQuantity = 1;
        hasNoLimit = false;

        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_stepper_dialog);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.claim_quantity_message));

        TextView tvQuantity = dialog.findViewById(R.id.tvQuantity);
        TextView tvLimit = dialog.findViewById(R.id.tvLimit);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        ImageView ivPlus = dialog.findViewById(R.id.ivPlus);
        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        AppCompatButton btnClaim = dialog.findViewById(R.id.btnClaim);
        ThemeUtils.applyTint(
                btnClaim,
                ThemeUtils.getAccentColor(requireContext()),
                ThemeUtils.getTextColor(requireContext())
        );
        // initial quantity
        tvQuantity.setText(String.valueOf(quantity));

        // The box of getMaxClaimQuantity is unboxed only after the null check, so a null maximum
        // takes the no-limit branch instead of throwing.
        if (reward.getMaxClaimQuantity() != null) {
            maxQuantity = reward.getMaxClaimQuantity();
        } else {
            hasNoLimit = true;
        }

        // show/hide limit text
        if (!hasNoLimit) {
            tvLimit.setText(
                    getString(R.string.reward_max_claim_message, maxQuantity)
            );
            tvLimit.setVisibility(View.VISIBLE);
        } else {
            tvLimit.setVisibility(View.GONE);
        }

        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quantity > 1) {
                    quantity--;
                    tvQuantity.setText(String.valueOf(quantity));
                }
            }
        });

        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasNoLimit) {
                    if (quantity < maxQuantity) {
                        quantity++;
                        tvQuantity.setText(String.valueOf(quantity));
                    }
                } else {
                    quantity++;
                    tvQuantity.setText(String.valueOf(quantity));
                }
            }
        });

        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quantity > 0) {
                    ClaimRewardRequest claimRewardRequest = new ClaimRewardRequest();
                    claimRewardRequest.setRewardId(reward.getId());
                    claimRewardRequest.setQuantity(quantity);
                    viewModel.claimReward(claimRewardRequest);
                }
                dialog.dismiss();
            }
        });

        ivClose.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));

        dialog.show();
        dialog.getWindow().setLayout(Utilities.getWidth(requireActivity()) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.rounded_corner_for_dialog));
    }

    /**
     * Shows the reward's success message when it is non-empty, in a scrollable text view so long
     * messages fit; sizing and background follow the same steps as showFailDialog.
     */
    private void showSuccessDialog(Reward reward) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_reward_success);
        ImageView close = dialog.findViewById(R.id.ivClose);
        AppCompatButton yesButton = dialog.findViewById(R.id.btnClaim);
        ThemeUtils.applyTint(
                yesButton,
                ThemeUtils.getAccentColor(requireContext()),
                ThemeUtils.getTextColor(requireContext())
        );
        TextView tvDescription = dialog.findViewById(R.id.tvDescription);
        tvDescription.setMovementMethod(new ScrollingMovementMethod());
        if (!TextUtils.isEmpty(reward.getSuccessMessage())) {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(reward.getSuccessMessage());
        }
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        close.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(Utilities.getWidth(requireActivity()) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.rounded_corner_for_dialog));
    }

    @Override
    public void onReload() {

    }

    /**
     * The locale is applied first so getString in the later steps uses the stored language.
     * readArguments must come before initViews and loadReward, since both read the argument
     * fields. If a step in the second try block throws, the rest of that block is skipped, but
     * user data is still fetched and every observer is still attached.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            LocaleHelper.setLocale(requireActivity(), NewPreferenceHelper.getLanguage(requireActivity()));
        } catch (Exception e) {
            handleException(e);
        }
        rootView = view;
        try {
            readArguments();
            initViews();
            setupStatusBar();
            // The literal "Rewards" is used when no title was passed, as with deep-link bundles,
            // which carry no EXTRA_REWARD_TITLE.
            if (TextUtils.isEmpty(rewardTitle)) {
                setToolbarTitle("Rewards");
            } else {
                setToolbarTitle(rewardTitle);
            }
            loadReward();
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewModel.fetchUserData();
        observeLoading();
        observeErrors();
        observeClaimError();
        observeRewardClaim();
        observeReward();
        observeUser();
    }

    public final void observeReward() {
        // This delivers the reward after a successful claim. The reward is stored so that
        // hasContent stays true before the event is broadcast.
        viewModel.getClaimResult().observe(getViewLifecycleOwner(), new Observer<Reward>() {
            @Override
            public void onChanged(Reward reward) {
                if (reward != null) {
                    RewardDetailsFragment.this.reward = reward;
                    // 107: the reward was claimed
                    broadcastAction(reward, 107);
                    showSuccessDialog(reward);
                }
            }
        });
    }

    /**
     * A null attribute reopens RewardClaimDialog with the default address from
     * getSelectedAttribute, when there are any addresses; a non-null one uses that attribute's
     * address. Both branches pass pendingReward, not reward, and the quantity given here.
     */
    @Override
    public void onAddressClaimed(UserProfileAttribute userProfileAttribute, int quantity) {
        if (userProfileAttribute == null) {
            Bundle bundle = new Bundle();
            RewardClaimDialog rewardClaimDialog = RewardClaimDialog.newInstance(bundle);

            bundle.putParcelable("extra_user_reward", pendingReward);

            if (addressAttributes != null && !addressAttributes.isEmpty()) {
                AddressModel selectedAddress = toAddressModel(getSelectedAttribute());
                bundle.putParcelable("extra_user_address_string", selectedAddress);
                bundle.putParcelable("extra_user_attribute_name", getSelectedAttribute());
            }
            bundle.putInt("extra_user_quantity", quantity);
            rewardClaimDialog.setListener(this);
            rewardClaimDialog.show(requireActivity().getSupportFragmentManager(), RewardClaimDialog.class.getName());
        } else {
            Bundle bundle = new Bundle();
            AddressModel selectedAddress = toAddressModel(userProfileAttribute);
            bundle.putParcelable("extra_user_address_string", selectedAddress);
            bundle.putParcelable("extra_user_reward", pendingReward);
            bundle.putParcelable("extra_user_attribute_name", userProfileAttribute);
            RewardClaimDialog rewardClaimDialog = RewardClaimDialog.newInstance(bundle);
            bundle.putInt("extra_user_quantity", quantity);
            rewardClaimDialog.setListener(this);
            rewardClaimDialog.show(requireActivity().getSupportFragmentManager(), RewardClaimDialog.class.getName());

        }

    }

    /**
     * Despite the method name, this observes getReward, the fetched reward: each non-null value
     * hides loading, replaces reward and rebinds the whole screen.
     */
    public final void observeRewardClaim() {
        viewModel.getReward().observe(getViewLifecycleOwner(), new Observer<Reward>() {
            @Override
            public void onChanged(Reward reward) {
                if (reward != null) {
                    try {
                        hideLoading();
                        RewardDetailsFragment.this.reward = reward;
                        bindReward();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only media of type 0 with a non-empty URL loads an image, through ImageLoader into a
     * CustomTarget that shows the loader on start and hides it on success or failure. An empty URL
     * hides the image view; missing media or another type leaves the image view as it is.
     */
    private void bindImage() throws Exception {
        try {
            if (reward != null && reward.getMedia() != null &&
                    reward.getMedia().getType() == 0) {
                if (!TextUtils.isEmpty(reward.getMedia().getUrl())) {
                    rewardImage.setVisibility(View.VISIBLE);
                    CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                try {
                                    RewardDetailsFragment.this.loader.setVisibility(View.GONE);
                                    RewardDetailsFragment.this.rewardImage.setImageBitmap(BitmapUtils.process(resource));
                                    // Blurry renders a blurred copy asynchronously into the same
                                    // view, so the sharp bitmap set just above stays visible until
                                    // the blur is ready.
                                    Blurry.with(requireActivity()).async().radius(10).sampling(8).from(BitmapUtils.process(resource)).into(RewardDetailsFragment.this.rewardImage);
                                } catch (Exception exc) {
                                    handleException(exc);
                                }
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        // On failure the image is hidden, the toolbar gets the theme background
                        // and the toolbar title becomes the reward string.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            try {
                                RewardDetailsFragment.this.loader.setVisibility(View.GONE);
                                RewardDetailsFragment.this.toolbar.setBackgroundColor(getThemeBackgroundColor());
                                RewardDetailsFragment.this.rewardImage.setVisibility(View.GONE);
                                RewardDetailsFragment.this.toolbar.setTitle(getString(R.string.reward));
                            } catch (Exception e) {
                                handleException(e);
                            }
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            RewardDetailsFragment.this.loader.setVisibility(View.VISIBLE);
                        }
                    };
                    ImageLoader.getInstance().load(requireActivity(), reward.getMedia().getUrl(), target);
                } else {
                    rewardImage.setVisibility(View.GONE);
                    toolbar.setBackgroundColor(getThemeBackgroundColor());
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Returns an AddressModel for each attribute in the same order as addressAttributes, so the
     * two lists passed to AddressSelectDialog line up by index; a null or empty list gives an
     * empty result.
     */
    private ArrayList<AddressModel> buildAddressList() {
        ArrayList<AddressModel> addressModelArrayList = new ArrayList<>();
        if (addressAttributes != null && addressAttributes.size() > 0) {
            for (int i = 0; i < addressAttributes.size(); i++) {
                addressModelArrayList.add(toAddressModel(addressAttributes.get(i)));
            }
        }
        return addressModelArrayList;
    }

    /**
     * The attribute value is turned into a Gson JSON tree and read as a JSON object before
     * Utilities.getAddressModel converts it, so the value must serialize to a JSON object; a null
     * value yields a new empty AddressModel.
     */
    private AddressModel toAddressModel(UserProfileAttribute userProfileAttributes) {
        AddressModel model = new AddressModel();
        if (userProfileAttributes.getValue() != null) {
            model = Utilities.getAddressModel(new Gson().toJsonTree(userProfileAttributes.getValue()).getAsJsonObject());
        }
        return model;
    }

    /**
     * Claim type 1 uses the dialogs in this fragment, the quantity stepper when quantity is
     * enabled and the simple confirmation otherwise. Any other type opens RewardClaimDialog with
     * the reward, the default address when there are addresses, and a quantity of 1; that dialog
     * then calls back into onOpenAddressPicker, onEditAddress or submitClaim.
     */
    public final void onClaimClicked(View v) {
        if (!isClaiming) {
            if (reward.getClaimType() == 1) {
                if (reward != null) {
                    if (reward.isQuantityEnabled()) {
                        showQuantityDialog(reward);
                    } else {
                        showClaimDialog(reward);
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                RewardClaimDialog rewardClaimDialog = RewardClaimDialog.newInstance(bundle);
                bundle.putParcelable("extra_user_reward", reward);
                if (addressAttributes != null && !addressAttributes.isEmpty()) {
                    AddressModel selectedAddress = toAddressModel(getSelectedAttribute());
                    bundle.putParcelable("extra_user_address_string", selectedAddress);
                    bundle.putParcelable("extra_user_attribute_name", getSelectedAttribute());
                }
                bundle.putInt("extra_user_quantity", 1);
                rewardClaimDialog.setListener(this);
                rewardClaimDialog.show(requireActivity().getSupportFragmentManager(), RewardClaimDialog.class.getName());
            }
        }
    }

    /**
     * Returns the first attribute marked default, for example B from the list A, B (default), C
     * (default); when none is default, returns a new empty UserProfileAttribute, so callers never
     * get null.
     */
    private UserProfileAttribute getSelectedAttribute() {
        UserProfileAttribute userProfileAttribute = new UserProfileAttribute();
        if (addressAttributes != null) {
            for (int i = 0; i < addressAttributes.size(); i++) {
                if (addressAttributes.get(i).isDefault()) {
                    return addressAttributes.get(i);
                }
            }
        }
        return userProfileAttribute;
    }

    /**
     * Updated only by findAttributeIndex when it finds a match.
     */
    public int selectedAttributeIndex = 0;

    /**
     * Returns the position of the attribute with this id and records it in selectedAttributeIndex;
     * when no id matches it returns -1 and leaves selectedAttributeIndex at its previous value.
     */
    private int findAttributeIndex(int id) {
        if (addressAttributes != null) {
            for (int i = 0; i < addressAttributes.size(); i++) {
                if (id == addressAttributes.get(i).getId()) {
                    selectedAttributeIndex = i;
                    return selectedAttributeIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Opens the edit-address screen of AppContentActivity with the attribute and its address under
     * the same keys onAddressResult reads back; the country list is passed empty.
     */
    @Override
    public void onEditAddress(UserProfileAttribute userProfileAttribute, AddressModel addressModel) {
        Intent intent = new Intent(requireContext(), AppContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_country_list", new ArrayList<>());
        bundle.putParcelable("extra_user_address_attribute", userProfileAttribute);
        bundle.putParcelable("extra_user_address_model", addressModel);
        intent.putExtra("type_to_open_screen", AppContentActivity.ScreenType.EDIT_ADDRESS);
        intent.putExtras(bundle);
        addressLauncher.launch(intent);
    }

    /**
     * The outcome comes back through the view model, to observeReward on success and
     * observeClaimError on failure.
     */
    @Override
    public void submitClaim(ClaimRewardRequest claimRewardRequest) {
        viewModel.claimReward(claimRewardRequest);
    }

    /**
     * The second element of the array returned by LocaleHelper.parseError becomes the fail
     * dialog's description; any failure while parsing or showing is printed and no dialog appears.
     */
    public final void observeClaimError() {
        viewModel.getClaimError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    String[] item = LocaleHelper.parseError(requireContext(), throwable.getCause());
                    showFailDialog(item[1]);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the reward in pendingReward and opens AddressSelectDialog with the index of the
     * current attribute, which is -1 when its id is not found, the attribute list, the parallel
     * address list and the chosen quantity. The user's choice returns through onAddressClaimed.
     */
    @Override
    public void onOpenAddressPicker(Reward reward, UserProfileAttribute userProfileAttribute, int selectedQuantity) {
        pendingReward = reward;
        Bundle bundle = new Bundle();
        AddressSelectDialog addressSelectDialog = AddressSelectDialog.newInstance(bundle);
        bundle.putInt("extra_id", findAttributeIndex(userProfileAttribute.getId()));
        bundle.putParcelableArrayList("extra_user_address_attribute_list", addressAttributes);
        bundle.putParcelableArrayList("extra_user_address_list", buildAddressList());
        bundle.putInt("extra_user_quantity", selectedQuantity);
        addressSelectDialog.setListener(this);
        addressSelectDialog.show(requireActivity().getSupportFragmentManager(), AddressSelectDialog.class.getName());
    }

    /**
     * Sends a local broadcast with the reward, its id, the list position and the action code. It
     * uses localBroadcastManager, which initViews sets, so it must not run before initViews; a
     * failure goes to handleException and no broadcast is sent.
     */
    public final void broadcastAction(Reward reward, int action) {
        try {
            Intent intent = new Intent("extra_reward_action");
            intent.putExtra("extra_reward", reward);
            intent.putExtra("extra_reward_id", reward.getId());
            intent.putExtra("extra_reward_position", itemPosition);
            intent.putExtra("extra_reward_action", action);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_claimed_reward_details_new;
    }

    @Override
    public Class<RewardViewModel> getViewModelClass() {
        return RewardViewModel.class;
    }

    /**
     * Passes this fragment's arguments to the view model factory along with the application and
     * activity.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new RewardViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }


    /**
     * True once any reward, fetched or claimed, has been stored; onRetry only reloads while this
     * is false.
     */
    @Override
    public boolean hasContent() {
        return reward != null;
    }

    /**
     * Enables the options menu so onOptionsItemSelected is called for this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Deep-link data takes priority, fetching by the link's URL and extras map; otherwise a menu
     * opening fetches by the reward id as a string with no extras. When neither flag is set,
     * nothing is fetched and the screen waits for a reward from the view model.
     */
    public final void loadReward() {
        if (isFromDeepLink) {
            viewModel.fetchReward(deepLinkData.getUrl(), deepLinkData.getExtrasMap());
        } else if (isFromMenu) {
            viewModel.fetchReward(String.valueOf(rewardId), null);
        }
    }

    @Override
    public void onPageSelected(int itemId) {

    }

    /**
     * Menu openings show the expiry date. Other openings prefer the redeemed date, then the
     * claimed date, and hide the view when both are empty; for example an empty redeemed date with
     * a claimed date set shows the claimed-on label followed by that date formatted as dd MMM,
     * yyyy.
     */
    public final void bindDate() throws Exception {
        try {
            if (reward != null) {
                if (isFromMenu) {
                    if (TextUtils.isEmpty(reward.getExpiryDate())) {
                        dateView.setVisibility(View.GONE);
                    } else {
                        dateView.setVisibility(View.VISIBLE);
                        dateView.setText(getString(R.string.expires_on) + ContentDateKeys.formatDate(reward.getExpiryDate(), "dd MMM, yyyy"));
                    }
                } else {
                    if (TextUtils.isEmpty(reward.getRedeemedDate())) {
                        if (!TextUtils.isEmpty(reward.getClaimedDate())) {
                            dateView.setVisibility(View.VISIBLE);
                            dateView.setText(getString(R.string.claimed_on) + ContentDateKeys.formatDate(reward.getClaimedDate(), "dd MMM, yyyy"));
                        } else {
                            dateView.setVisibility(View.GONE);
                        }
                    } else {
                        dateView.setVisibility(View.VISIBLE);
                        dateView.setText(getString(R.string.redeemed_on) + ContentDateKeys.formatDate(reward.getRedeemedDate(), "dd MMM, yyyy"));
                    }
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Hidden when there is no reward or its description is empty.
     */
    public final void bindDescription() throws Exception {
        if (reward != null && !TextUtils.isEmpty(reward.getDescription())) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(reward.getDescription());
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadData() throws Exception {

    }

    @Override
    public void onUpdateData() throws Exception {

    }

    /**
     * Zero or negative points hide the view. Otherwise the plural resource picks its wording from
     * the count, for example 5 points uses the form for 5 and 1 the form for one.
     */
    public final void bindPoints() throws Exception {
        if (reward != null && reward.getPoints() > 0) {
            pointsView.setVisibility(View.VISIBLE);
            if (reward.getPoints() == 1) {
                String pointsStr = getResources().getQuantityString(R.plurals.plurals_points, reward.getPoints(), reward.getPoints());
                pointsView.setText(pointsStr);

            } else {
                String pointsStr = getResources().getQuantityString(R.plurals.plurals_points, reward.getPoints(), reward.getPoints());
                pointsView.setText(pointsStr);
            }
        } else {
            pointsView.setVisibility(View.GONE);
        }
    }

    public final void bindUnused() throws Exception {

    }

    /**
     * Hidden when there is no reward or its title is empty.
     */
    public final void bindTitle() throws Exception {
        if (reward != null && !TextUtils.isEmpty(reward.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(reward.getTitle());
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * No items are handled here, so every selection, including the home or up button, goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }

    // Reload when no reward has been loaded yet
    @Override
    public void onRetry() {
        if (!hasContent()) {
            loadReward();
        }
    }
}
