/*
 * Shows a paged, pull-to-refresh list of rewards loaded through RewardsViewModel and lets the user
 * claim them. onViewCreated builds the views, starts loading page 0 and the user's profile data,
 * then subscribes the observers. Each loaded page is appended to the rewards list, which the
 * adapter shares, while loading and error states drive the swipe spinner, the progress bar and the
 * error UI. A claim goes through one of three paths: a confirm dialog, a quantity stepper, or
 * RewardClaimDialog and AddressSelectDialog working on cloned profile attributes. Claim results
 * from the view model and local broadcasts update the matching list entry and drop it once its
 * stock reaches zero. setupViews must run before any observer, because they all touch rewards,
 * adapter and swipeRefreshLayout.
 */
package app.rewards;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cybenex.base.model.UserData;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import adapter.RewardListAdapter;
import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import callbacks.AlertCallback;
import rewards.ui.AddressSelectDialog;
import rewards.ui.RewardClaimDialog;
import app.filter.CommonAlertDialog;
import locale.LocaleHelper;
import ui.support.DebouncedClickListener;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.upload.LoadingState2;
import theme.ThemeUtils;
import theme.ThemeUtils;
import app.rewards.viewmodel.RewardsViewModel;
import app.rewards.viewmodel.RewardsViewModelFactory;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;

public class ClaimRewardListFragment extends BaseFragment2<RewardsViewModel> implements SwipeRefreshLayout.OnRefreshListener, RewardListAdapter.RewardClaimListener, RewardClaimDialog.RewardClaimListener, AddressSelectDialog.AddressClaimListener {
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Backing list for the adapter, created fresh in setupViews and changed in place, so each
     * change only needs a notify on the adapter.
     */
    public ArrayList<Reward> rewards;
    public RewardListAdapter adapter;
    public View rootView;
    /**
     * Position of the last reward whose claim button was tapped, written by onRewardClaimClick.
     */
    public int rewardPosition;
    public LocalBroadcastManager localBroadcastManager;
    public ProgressBar progressBar;
    /**
     * Reward remembered by onOpenAddressPicker, so onAddressClaimed can put it back into
     * RewardClaimDialog after the address step.
     */
    public Reward selectedReward;
    public boolean canLoadMore = true;
    /**
     * Zero-based page index. While it is 0, the next non-empty page replaces the list instead of
     * being appended.
     */
    public int currentPage = 0;
    public String filterText = "";
    public String label = "";
    /**
     * Stepper state for showQuantityDialog, reset each time the dialog opens and read by its
     * listeners through the static accessors below.
     */
    public int claimQuantity = 1;
    public int maxClaim = 1;
    public boolean isUnlimitedClaim = false;
    /**
     * Index of the last attribute found by findAttributeIndex; it stays as it was when a lookup
     * finds nothing.
     */
    public int selectedAddressIndex = 0;
    /**
     * Applies reward updates broadcast locally under the action "extra_reward_action". It is
     * registered in setupViews and unregistered in both onPause and onDestroyView. Any failure goes
     * to handleReceiverError instead of escaping onReceive.
     */
    public BroadcastReceiver rewardUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Defaults to -1, so a broadcast without an action never matches 107.
                int action = intent.getIntExtra("extra_reward_action", -1);
                intent.getIntExtra("extra_reward_id", -1);
                // Action 107 carries an updated reward whose state is synced into the list
                if (action == 107) {
                    Reward reward = intent.getParcelableExtra("extra_reward");
                    int position = intent.getIntExtra("extra_reward_position", -1);
                    // Both the position and the parcelled reward are required; if either is
                    // missing the broadcast is ignored.
                    if (position != -1 && reward != null) {
                        // A position past the end is dropped rather than thrown. This can happen
                        // after a refresh has shrunk the list, e.g. position 12 against 10 loaded
                        // rows.
                        if (rewards == null || rewards.isEmpty()  || rewards.size() <= position) {
                            return;
                        }
                        // The id check stops a stale position from overwriting a different reward
                        // that now sits in that slot after a reload.
                        if(rewards.get(position).getId() == reward.getRewardId()) {
                            rewards.get(position).setClaimStatus(reward.getClaimStatus());
                            rewards.get(position).setAvailableQuantity(reward.getAvailableQuantity());
                            rewards.get(position).setQuantitySelectable(reward.isQuantitySelectable());
                            // A null available quantity counts as unlimited and keeps the row; 0
                            // or below removes it.
                            if(rewards.get(position).getAvailableQuantity() != null && rewards.get(position).getAvailableQuantity() <= 0)
                                rewards.remove(position);
                            // A full notify is used because a removal shifts every later position.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e)
            {
                handleReceiverError(ClaimRewardListFragment.this, e);
            }
        }
    };
    /**
     * Copies of the user's profile attributes, filled by observeUserData and used for address
     * lookups, the address dialogs and the details screen.
     */
    public ArrayList<UserProfileAttribute> userAttributes = new ArrayList<>();
    /**
     * Registered while the field is initialised, because registerForActivityResult must be called
     * before the fragment is created. Results go to onAddressResult.
     */
    public ActivityResultLauncher<Intent> addressLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onAddressResult);

    /**
     * The label is carried in the arguments under "extra_label" and read back in onCreate.
     */
    public static ClaimRewardListFragment newInstance(String label) {
        Bundle args = new Bundle();
        args.putString("extra_label", label);
        ClaimRewardListFragment fragment = new ClaimRewardListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Passes the application, the activity and the fragment arguments to the factory, so the
        // fragment must be attached when the view model is first requested.
        return new RewardsViewModelFactory(getActivity().getApplication(), getActivity(), getArguments());
    }

    @Override
    public Class<RewardsViewModel> getViewModelClass() {
        return RewardsViewModel.class;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_claim_reward_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() returns null the label stays empty. Without an "extra_label" entry it falls
        // back to the claim_rewards string.
        if (getArguments() != null) {
            if (getArguments().containsKey("extra_label")) {
                label = getArguments().getString("extra_label");
            } else
                label = getString(StringIds.claim_rewards);
        }
        // Menu items are passed straight to super in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    /**
     * Appends each loaded page to rewards. A null or empty page is ignored, so the list and the
     * footer are left as they were.
     */
    private void observeRewards() {
        viewModel.getRewardList().observe(getViewLifecycleOwner(), new Observer<ArrayList<Reward>>()
        {
            @Override
            public void onChanged(ArrayList<Reward> loadedRewards) {
                try {
                    if (loadedRewards != null && !loadedRewards.isEmpty()) {
                        // Page 0 means a first load or a refresh, so old rows are cleared and the
                        // pull spinner is stopped before the new rows go in.
                        if (currentPage == 0)
                        {
                            rewards.clear();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setActivated(true);

                        // The footer is removed before rows are added and put back afterwards, so
                        // it always sits after the last reward.
                        adapter.removeLoadingFooter();

                        rewards.addAll(loadedRewards);
                        adapter.notifyDataSetChanged();

                        // Example: page 0 brings 10 items with more to come, giving 10 rows plus a
                        // footer. Page 1 then brings 5 with none left, giving 15 rows and no
                        // footer.
                        if (((RewardsViewModel) getViewModelForLoad(ClaimRewardListFragment.this)).getHasMore())
                            adapter.addLoadingFooter();
                    }
                } catch (Exception e) { handleRewardsError(ClaimRewardListFragment.this, e); }
            }
        });
    }

    /**
     * Maps the list's load state onto the base loading indicator. States other than LOADING and
     * LOADING_COMPLETED are ignored by the switch.
     */
    private void observeLoadState() {
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                if (loadingState != null) {
                    try {
                        switch (loadingState) {
                            case LOADING:
                                if (swipeRefreshLayout != null) {
                                    // The base indicator is shown only while the list is empty and
                                    // no pull refresh is already spinning, so two spinners never
                                    // show at once and a later page load never covers existing
                                    // rows.
                                    if (!swipeRefreshLayout.isRefreshing() && !hasReward())
                                        showRefreshLoading(ClaimRewardListFragment.this);
                                } else if (!hasReward())
                                    showEmptyLoading(ClaimRewardListFragment.this);
                                break;
                            case LOADING_COMPLETED:
                                hideLoading(ClaimRewardListFragment.this);
                                break;
                        }
                    } catch (Exception e) { handleLoadStateError(ClaimRewardListFragment.this, e); }
                }
            }
        });
    }


    /**
     * On a load error, pull-to-refresh is disabled and the base showError is called. The footer is
     * removed only when there are rows it could follow.
     */
    private void observeErrors() {
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    swipeRefreshLayout.setEnabled(false);
                    swipeRefreshLayout.setActivated(false);
                    showError(throwable);
                    if (adapter != null && hasReward()) {
                        adapter.removeLoadingFooter();
                    }
                } catch (Exception e) { handleErrorObserverError(ClaimRewardListFragment.this, e); }
            }
        });
    }

    /**
     * True only for a non-null, non-empty list. It decides which loading indicator to show and
     * whether pull-to-refresh comes back at the top.
     */
    public boolean hasReward() {
        return rewards != null && !rewards.isEmpty();
    }

    /**
     * Creates a new rewards list and adapter each time the view is created, registers the
     * broadcast receiver and wires the refresh layout, the progress bar and the paged scroll
     * listener.
     */
    private void setupViews() throws Exception {
        rewards = new ArrayList<>();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(rewardUpdateReceiver, new IntentFilter("extra_reward_action"));
        swipeRefreshLayout = rootView.findViewById(IdRes.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setActivated(true);
        progressBar = rootView.findViewById(IdRes.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            // The progress bar spinner is tinted with the theme background colour through SRC_IN.
            progressBar.getIndeterminateDrawable().setColorFilter(getThemeBackgroundColor(), PorterDuff.Mode.SRC_IN);
        }
        recyclerView = rootView.findViewById(IdRes.rvClaimRewards);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(createScrollListener(layoutManager));
        // The adapter gets the same list instance as rewards, so later in-place edits only need a
        // notify.
        adapter = new RewardListAdapter(getActivity(), rewards, this, true);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Ties paging and pull-to-refresh to scroll position. hasMore asks the view model, and
     * onLoadMore asks for the next page.
     */
    private EndlessScrollListener createScrollListener(LinearLayoutManager layoutManager)
    {
        return new EndlessScrollListener(layoutManager) {
            @Override public boolean hasMore() {
                return ((RewardsViewModel) getViewModelForClaim(ClaimRewardListFragment.this)).getHasMore();
            }

            @Override public void onLoadMore() {
                if (hasMore()) {
                    // The page counter moves forward before the request, e.g. from 2 to 3, so a
                    // later page-0 check in observeRewards sees it as an append.
                    currentPage += 1;
                    try {
                        ((RewardsViewModel) getViewModelForList(ClaimRewardListFragment.this)).loadRewards(currentPage);
                    } catch (Exception e) { handleLoadMoreError(ClaimRewardListFragment.this, e); }
                }
            }

            @Override
            public void onLeftTop() {
                // Leaving the top turns pull-to-refresh off and stops any spinner, so the pull
                // gesture is not live while the list is scrolled down.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(false);
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setActivated(false);
                }
            }

            @Override
            public void onReachedTop() {
                // At the top, pull-to-refresh comes back only when there are rows.
                if (hasReward() && swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setActivated(true);
                }
            }

            @Override
            public void onScrollIdle() {

            }

            @Override
            public void onScrollDragging() {

            }
        };
    }

    public void setupListeners() throws Exception {

    }

    public void setupData() throws Exception {

    }

    /**
     * Resetting to page 0 makes observeRewards replace the list instead of appending to it. User
     * data is reloaded along with the rewards.
     */
    @Override
    public void onRefresh() {
        currentPage = 0;
        viewModel.loadRewards(0);
        viewModel.loadUserData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try
        {
            // The locale is applied in its own try block, so a failure here does not stop the view
            // setup below.
            LocaleHelper.applyLanguage(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        } catch (Exception e) {
            handleException(e);
        }

        try {
            rootView = view;
            setToolbarTitle(label);
            // Views and the receiver are set up before any load or observer, since the observers
            // use rewards, adapter and swipeRefreshLayout.
            setupViews();
            applyTheme();
            // Loads start before the observers attach. LiveData hands its latest value to an
            // observer when it subscribes, so an early result is still delivered.
            viewModel.loadRewards(currentPage);
            viewModel.loadUserData();

            observeLoadState();
            observeUserData();
            observeProgress();
            observeErrors();
            observeErrorMessages();
            observeRewards();
            observeClaimResult();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Applies theme colours to the root view, the status bar and the refresh spinner. If the host
     * activity is not an AppContentActivity, the cast fails and the exception goes to
     * handleException.
     */
    public void applyTheme() {
        try
        {
            if(rootView != null)
                rootView.setBackgroundColor(getThemeBackgroundColor());
            // Setting the status bar colour requires the host activity to be an
            // AppContentActivity.
            ThemeUtils.setStatusBarColor((AppContentActivity) getActivity(), getThemeBackgroundColor());
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setColorSchemeColors(getAccentColor());
                swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor());
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onRewardClaimClick(Reward reward, int position) {
        rewardPosition = position;
        // Type 1 rewards are claimed without choosing an address
        if (reward.getRewardType() == 1) {
            if (reward.isQuantitySelectable())
                showQuantityDialog(reward);
            else
                showClaimDialog(reward);
        } else {
            // Other reward types open RewardClaimDialog with quantity 1 and, when attributes
            // exist, the default address attribute and its parsed address.
            Bundle args = new Bundle();
            RewardClaimDialog rewardClaimDialog = RewardClaimDialog.newInstance(args);
            args.putParcelable("extra_user_reward", reward);
            if (userAttributes != null && !userAttributes.isEmpty()) {
                // findSelectedAttribute is called twice here; both calls return the same first
                // default attribute, or a new empty one.
                args.putParcelable("extra_user_address_string", toAddressModel(findSelectedAttribute()));
                args.putParcelable("extra_user_attribute_name", findSelectedAttribute());
            }
            args.putInt("extra_user_quantity", 1);
            rewardClaimDialog.setListener(this);
            rewardClaimDialog.show(getActivity().getSupportFragmentManager(), RewardClaimDialog.class.getName());
        }
    }

    @Override
    public void onRewardDetailsClick(Reward reward, int position) {
        // An empty shared-element list means the details screen opens without a transition pair.
        ArrayList<Pair<View, String>> pairs = new ArrayList<Pair<View, String>>();
        // The reward id, its list position, true and the title are passed on, together with this
        // fragment's attribute copies.
        screenOpener.openScreen(RewardDetailsFragment.newInstanceWithAddresses(reward.getId(), position, true, reward.getTitle(), userAttributes), pairs);
    }

    /**
     * A null or empty attribute list keeps the previous attributes. Otherwise the list is rebuilt
     * from clones, so setAddress in onAddressResult acts on this fragment's objects and not
     * on the view model's. An attribute that fails to clone is skipped and reported.
     */
    public final void observeUserData() {
        viewModel.getUserData().observe(getViewLifecycleOwner(), new Observer<UserData>() {
            @Override
            public void onChanged(UserData userData) {
                // A null UserData would throw here, since only the attribute list is checked for
                // null.
                if (userData.getProfileAttributes() != null && !userData.getProfileAttributes().isEmpty()) {
                    userAttributes.clear();
                    for (UserProfileAttribute userProfileAttribute : userData.getProfileAttributes())
                    {
                        try {
                            userAttributes.add((UserProfileAttribute)userProfileAttribute.clone());
                        } catch (CloneNotSupportedException e) {
                            handleAttributeError(ClaimRewardListFragment.this, e);
                        }
                    }
                }
            }
        });
    }

    public final void observeProgress() {
        // Shows or hides the fragment's own progress bar from getLoadingState, which is separate
        // from the list load state used in observeLoadState.
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                if (loadingState != null) {
                    try {
                        switch (loadingState) {
                            case LOADING:
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                break;
                            case LOADING_COMPLETED:
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                break;
                        }
                    } catch (Exception e) { handleSpinnerError(ClaimRewardListFragment.this, e); }
                }
            }
        });
    }

    /**
     * Turns a claim error into a failure dialog. The throwable's cause is parsed by LocaleHelper
     * and entry 1 of the result is used as the message. Any failure in this step is only printed.
     */
    public final void observeErrorMessages() {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    String[] errorArray = LocaleHelper.parseError(getContext(), throwable.getCause());
                    forwardFailureDialog(ClaimRewardListFragment.this, errorArray[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies a claim result from the view model. It searches the whole list by id instead of
     * trusting a position, updates the first match and then shows the success dialog, even when no
     * row matched.
     */
    public final void observeClaimResult() {
        viewModel.getReward().observe(getViewLifecycleOwner(), new Observer<Reward>() {
            @Override
            public void onChanged(Reward reward) {
                if(reward != null) {
                    try {
                        if (rewards != null && !rewards.isEmpty()) {
                            for (int i = 0; i < rewards.size(); i++) {
                                if (rewards.get(i).getId() == reward.getRewardId()) {
                                    rewards.get(i).setClaimStatus(reward.getClaimStatus());
                                    rewards.get(i).setAvailableQuantity(reward.getAvailableQuantity());
                                    rewards.get(i).setQuantitySelectable(reward.isQuantitySelectable());
                                    // As in the receiver, a null available quantity keeps the row,
                                    // and 0 or below removes it.
                                    if(rewards.get(i).getAvailableQuantity() != null && rewards.get(i).getAvailableQuantity() <= 0)
                                        rewards.remove(i);
                                    adapter.notifyDataSetChanged();
                                    // Stopping at the first match also stops the loop from reading
                                    // past a removed element, whose removal has shifted the
                                    // indices.
                                    break;
                                }
                            }
                        }
                        forwardSuccessDialog(ClaimRewardListFragment.this, reward);
                    } catch (Exception e) { handleQuantityError(ClaimRewardListFragment.this, e); }
                }
            }
        });
    }

    /**
     * Confirm dialog for type 1 rewards that have no quantity choice. A positive click claims
     * exactly one unit, and a negative click does nothing.
     */
    public final void showClaimDialog(Reward reward) {
        if(reward != null) {
            Dialog dialog = new CommonAlertDialog(getActivity(),
                    new AlertCallback() {
                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onPositiveClick() {
                            ClaimRewardRequest claimRewardRequest = new ClaimRewardRequest();
                            claimRewardRequest.setRewardId(reward.getId());
                            claimRewardRequest.setQuantity(1);
                            ((RewardsViewModel) getViewModelForRewards(ClaimRewardListFragment.this)).claimReward(claimRewardRequest);
                        }
                    },
                    new CommonAlertModel("", getString(StringIds.claim_dialog_message), getString(StringIds.ok), getString(StringIds.dismiss)));

            Window window = dialog.getWindow();
            window.setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
            dialog.show();
        }
    }

    /**
     * Non-cancelable success dialog, closed only by its button or its debounced close icon. The
     * text scrolls and is shown only when the reward has a non-empty success message.
     */
    public final void showClaimSuccessDialog(Reward reward) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(LayoutIds.layout_reward_success);

        ImageView ivClose = dialog.findViewById(IdRes.ivClose);
        AppCompatButton btnClaim = dialog.findViewById(IdRes.btnClaim);
        ThemeUtils.applyButtonColors(btnClaim, ThemeUtils.getButtonBackgroundColor(getContext()), ThemeUtils.getButtonTextColor(getContext()));
        TextView tvMessage = dialog.findViewById(IdRes.tvDescription);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        if (!(TextUtils.isEmpty(reward.getSuccessMessage()))) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(reward.getSuccessMessage());
        }
        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ivClose.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        // Window size and background are set after show. The width is Utilities.getWidth minus 100
        // and the height wraps the content. The window is made transparent so the rounded drawable
        // on the decor view forms the visible shape.
        dialog.show();
        Window window = dialog.getWindow();
        dialog.getWindow().setLayout(Utilities.getWidth(getActivity()) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.rounded_corner_for_dialog));
    }

    /**
     * Failure counterpart of showClaimSuccessDialog with the same closing and sizing rules. The
     * given message is shown only when it is non-empty, and it does not scroll.
     */
    public final void showClaimFailureDialog(String message) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(LayoutIds.layout_reward_fail);

        ImageView ivClose = dialog.findViewById(IdRes.ivClose);
        AppCompatButton btnClaim =  dialog.findViewById(IdRes.btnClaim);
        ThemeUtils.applyButtonColors(btnClaim, ThemeUtils.getButtonBackgroundColor(getContext()), ThemeUtils.getButtonTextColor(getContext()));
        TextView tvMessage = dialog.findViewById(IdRes.tvDescription);
        if (!(TextUtils.isEmpty(message))) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        dialog.getWindow().setLayout(Utilities.getWidth(getActivity()) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.rounded_corner_for_dialog));
    }

    /**
     * Stepper dialog for choosing how many units to claim. It starts at 1 and never goes below 1;
     * a null available quantity makes the count unbounded, otherwise it is capped at that
     * quantity.
     */
    public final void showQuantityDialog(Reward reward) {
        claimQuantity = 1;
        maxClaim = 1;
        isUnlimitedClaim = false;
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(LayoutIds.layout_stepper_dialog);

        TextView title = dialog.findViewById(IdRes.tvTitle);
        title.setText(getString(StringIds.claim_quantity_message));
        TextView tvQuantity = dialog.findViewById(IdRes.tvQuantity);
        TextView tvLimit = dialog.findViewById(IdRes.tvLimit);
        ImageView ivMinus = dialog.findViewById(IdRes.ivMinus);
        ImageView ivPlus = dialog.findViewById(IdRes.ivPlus);
        ImageView ivClose = dialog.findViewById(IdRes.ivClose);
        AppCompatButton btnClaim = dialog.findViewById(IdRes.btnClaim);
        ThemeUtils.applyButtonColors(btnClaim, ThemeUtils.getButtonBackgroundColor(getContext()), ThemeUtils.getButtonTextColor(getContext()));

        tvQuantity.setText(String.valueOf(claimQuantity));

        // Example: an available quantity of 3 sets maxClaim to 3 and shows the limit text. Null
        // hides the limit and sets isUnlimitedClaim.
        if(reward.getAvailableQuantity() != null)
            maxClaim = reward.getAvailableQuantity();
        else
            isUnlimitedClaim = true;

        if(!isUnlimitedClaim) {
            tvLimit.setText(getString(StringIds.reward_max_claim_message, maxClaim));
            tvLimit.setVisibility(View.VISIBLE);
        }
        else {
            tvLimit.setVisibility(View.GONE);
        }

        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus only acts above 1, so repeated taps stop at 1.
                if(getClaimQuantity(ClaimRewardListFragment.this) > 1) {
                    setClaimQuantity(ClaimRewardListFragment.this, getClaimQuantity(ClaimRewardListFragment.this) -1 );
                    tvQuantity.setText(String.valueOf(getClaimQuantity(ClaimRewardListFragment.this)));
                }
            }
        });
        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isUnlimitedClaim(ClaimRewardListFragment.this)) {
                    // Example: with maxClaim 3, plus moves the count 1, 2, 3, and further taps
                    // leave it at 3.
                    if (getClaimQuantity(ClaimRewardListFragment.this) < getMaxClaim(ClaimRewardListFragment.this)) {
                        setClaimQuantity(ClaimRewardListFragment.this, getClaimQuantity(ClaimRewardListFragment.this) + 1);
                        tvQuantity.setText(String.valueOf(getClaimQuantity(ClaimRewardListFragment.this)));
                    }
                }
                else {
                    setClaimQuantity(ClaimRewardListFragment.this, getClaimQuantity(ClaimRewardListFragment.this) + 1);
                    tvQuantity.setText(String.valueOf(getClaimQuantity(ClaimRewardListFragment.this)));
                }
            }
        });
        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the chosen count for this reward; the result comes back through
                // observeClaimResult. The dialog is dismissed whether or not a request was sent.
                if(getClaimQuantity(ClaimRewardListFragment.this) > 0) {
                    ClaimRewardRequest claimRewardRequest = new ClaimRewardRequest();
                    claimRewardRequest.setRewardId(reward.getId());
                    claimRewardRequest.setQuantity(getClaimQuantity(ClaimRewardListFragment.this));
                    ((RewardsViewModel) getViewModelForQuantity(ClaimRewardListFragment.this)).claimReward(claimRewardRequest);
                }
                dialog.dismiss();
            }
        });
        ivClose.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }));
        dialog.show();

        dialog.getWindow().setLayout(Utilities.getWidth(getActivity()) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.rounded_corner_for_dialog));
    }

    /**
     * These static accessors let the anonymous listeners read and write this fragment's fields
     * through an explicit instance.
     */
    public static int getClaimQuantity(ClaimRewardListFragment fragment) {
        return fragment.claimQuantity;
    }
    public static int getMaxClaim(ClaimRewardListFragment fragment) {
        return fragment.maxClaim;
    }
    public static boolean isUnlimitedClaim(ClaimRewardListFragment fragment) {
        return fragment.isUnlimitedClaim;
    }
    public static void setClaimQuantity(ClaimRewardListFragment fragment, int value) {
        fragment.claimQuantity = value;
    }
    public static int getCurrentPage(ClaimRewardListFragment fragment) {
        return fragment.currentPage;
    }
    public static void setCurrentPage(ClaimRewardListFragment fragment, int value) {
        fragment.currentPage = value;
    }
    public static SwipeRefreshLayout getSwipeRefresh(ClaimRewardListFragment fragment) {
        return fragment.swipeRefreshLayout;
    }
    public static RewardListAdapter getAdapter(ClaimRewardListFragment fragment) {
        return fragment.adapter;
    }
    public static ArrayList getRewards(ClaimRewardListFragment fragment) {
        return fragment.rewards;
    }
    public static ArrayList getUserAttributes(ClaimRewardListFragment fragment) {
        return fragment.userAttributes;
    }
    /**
     * Both forwarders just call the matching instance dialog method.
     */
    public static void forwardFailureDialog(ClaimRewardListFragment fragment, String message) {
        fragment.showClaimFailureDialog(message);
    }
    public static void forwardSuccessDialog(ClaimRewardListFragment fragment, com.cybenex.rewards.new_models.Reward reward) {
        fragment.showClaimSuccessDialog(reward);
    }
    /**
     * All five getters below return the same viewModel as an AndroidViewModel, which is why their
     * callers cast it back to RewardsViewModel.
     */
    public static AndroidViewModel getViewModelForList(ClaimRewardListFragment fragment) {
        return fragment.viewModel;
    }
    public static AndroidViewModel getViewModelForLoad(ClaimRewardListFragment fragment) {
        return fragment.viewModel;
    }
    public static AndroidViewModel getViewModelForQuantity(ClaimRewardListFragment fragment) {
        return fragment.viewModel;
    }
    public static AndroidViewModel getViewModelForRewards(ClaimRewardListFragment fragment) {
        return fragment.viewModel;
    }
    public static AndroidViewModel getViewModelForClaim(ClaimRewardListFragment fragment) {
        return fragment.viewModel;
    }
    /**
     * Every handler below passes the error to handleException, and both show helpers call
     * showLoading.
     */
    public static void handleReceiverError(ClaimRewardListFragment fragment, Throwable t) { fragment.handleException(t); }
    public static void handleAttributeError(ClaimRewardListFragment fragment, Throwable t) { fragment.handleException(t); }
    public static void handleLoadMoreError(ClaimRewardListFragment fragment, Throwable t) { fragment.handleException(t); }
    public static void handleErrorObserverError(ClaimRewardListFragment fragment, Throwable t) { fragment.handleException(t); }
    public static void handleRewardsError(ClaimRewardListFragment fragment, Throwable t) { fragment.handleException(t); }
    public static void handleLoadStateError(ClaimRewardListFragment fragment, Throwable t) { fragment.handleException(t); }
    public static void handleSpinnerError(ClaimRewardListFragment fragment, Throwable t) { fragment.handleException(t); }
    public static void handleQuantityError(ClaimRewardListFragment fragment, Throwable t) { fragment.handleException(t); }
    public static void showRefreshLoading(ClaimRewardListFragment fragment) { fragment.showLoading(); }
    public static void showEmptyLoading(ClaimRewardListFragment fragment) { fragment.showLoading(); }
    public static void hideLoading(ClaimRewardListFragment fragment) { fragment.hideLoading(); }

    /**
     * Reopens RewardClaimDialog after an address step, using selectedReward, which
     * onOpenAddressPicker stored, and forwarding the chosen quantity.
     */
    @Override
    public void onAddressClaimed(UserProfileAttribute attribute, int quantity) {
        // With no attribute chosen, it falls back to the default attribute when any attributes
        // exist; otherwise the dialog opens without address arguments.
        if(attribute == null) {
            Bundle args = new Bundle();
            RewardClaimDialog rewardClaimDialog = RewardClaimDialog.newInstance(args);
            args.putParcelable("extra_user_reward", selectedReward);
            if(userAttributes != null && !(userAttributes.isEmpty())) {
                args.putParcelable("extra_user_address_string", toAddressModel(findSelectedAttribute()));
                args.putParcelable("extra_user_attribute_name", findSelectedAttribute());
            }
            args.putInt("extra_user_quantity", quantity);
            rewardClaimDialog.setListener(this);
            rewardClaimDialog.show(getActivity().getSupportFragmentManager(), RewardClaimDialog.class.getName());
        }
        else {
            Bundle args = new Bundle();
            // A chosen attribute supplies both the parsed address and the attribute itself.
            args.putParcelable("extra_user_address_string",toAddressModel(attribute));
            args.putParcelable("extra_user_reward", selectedReward);
            args.putParcelable("extra_user_attribute_name", attribute);
            RewardClaimDialog rewardClaimDialog = RewardClaimDialog.newInstance(args);
            args.putInt("extra_user_quantity", quantity);
            rewardClaimDialog.setListener(this);
            rewardClaimDialog.show(getActivity().getSupportFragmentManager(), RewardClaimDialog.class.getName());
        }
    }

    @Override
    public void submitClaim(ClaimRewardRequest claimRewardRequest) {
        viewModel.claimReward(claimRewardRequest);
    }

    @Override
    public void onOpenAddressPicker(Reward reward, UserProfileAttribute selectedAttribute, int quantity) {
        selectedReward = reward;
        Bundle args = new Bundle();
        AddressSelectDialog addressSelectDialog = AddressSelectDialog.newInstance(args);
        // The index is -1 when the attribute is not in userAttributes. A match also updates
        // selectedAddressIndex as a side effect.
        args.putInt("extra_id", findAttributeIndex(selectedAttribute.getId()));
        args.putParcelableArrayList("extra_user_address_attribute_list", userAttributes);
        // The address list is built in the same order as the attribute list, so index i in one
        // matches index i in the other.
        args.putParcelableArrayList("extra_user_address_list", getAllAddresses());
        args.putInt("extra_user_quantity", quantity);
        addressSelectDialog.setListener(this);
        addressSelectDialog.show(getActivity().getSupportFragmentManager(), AddressSelectDialog.class.getName());
    }

    @Override
    public void onEditAddress(UserProfileAttribute selectedAttribute, AddressModel address) {
        // Opens AppContentActivity in edit-address mode with an empty country list. The edited
        // attribute and address come back through addressLauncher to onAddressResult.
        Intent intent = new Intent(getContext(), AppContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_country_list", new ArrayList<>());
        bundle.putParcelable("extra_user_address_attribute", selectedAttribute);
        bundle.putParcelable("extra_user_address_model", address);
        intent.putExtra("type_to_open_screen", AppContentActivity.ScreenType.EDIT_ADDRESS);
        intent.putExtras(bundle);
        addressLauncher.launch(intent);
    }

    /**
     * Returns one AddressModel per attribute, in the same order, and an empty list when there are
     * no attributes.
     */
    public final ArrayList<AddressModel> getAllAddresses() {
        ArrayList<AddressModel> addressModels = new ArrayList<>();
        if(userAttributes != null && userAttributes.size() > 0)
        {
            for (int i = 0; i < userAttributes.size(); i++)
            {
                addressModels.add(toAddressModel(userAttributes.get(i)));
            }
        }
        return addressModels;
    }

    /**
     * A null attribute value gives a new empty AddressModel. Otherwise the value is turned into a
     * Gson tree and read by Utilities.getAddressModel; getAsJsonObject throws if the value does
     * not serialise to a JSON object.
     */
    public final AddressModel toAddressModel(UserProfileAttribute userProfileAttribute) {
        AddressModel addressModel = new AddressModel();
        if (userProfileAttribute.getValue() != null) {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.toJsonTree(userProfileAttribute.getValue()).getAsJsonObject();
            addressModel = Utilities.getAddressModel(jsonObject);
        }
        return addressModel;
    }

    /**
     * Returns the first attribute marked as default. When there is none, or the list is null, it
     * returns a new empty attribute, so callers never get null.
     */
    public final UserProfileAttribute findSelectedAttribute() {
        UserProfileAttribute userProfileAttribute = new UserProfileAttribute();
        if(userAttributes != null) {
            for (int i = 0; i < userAttributes.size(); i++) {
                if (userAttributes.get(i).isDefault()) {
                    return userAttributes.get(i);
                }
            }
        }
        return userProfileAttribute;
    }

    /**
     * Handles a successful edit-address result. The returned address is written onto the matching
     * local attribute clone, found by id, and the claim dialog is reopened with quantity 1. Other
     * result codes do nothing, and failures are only printed.
     */
    private void onAddressResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent resultIntent = result.getData();
                if (resultIntent != null && resultIntent.getExtras().containsKey("extra_user_address_attribute")) {
                    UserProfileAttribute userProfileAttribute = resultIntent.getExtras().getParcelable("extra_user_address_attribute");
                    AddressModel addressModel = resultIntent.getExtras().getParcelable("extra_user_address_model");
                    for (int i = 0; i < userAttributes.size(); i++) {
                        if (userAttributes.get(i).getId() == userProfileAttribute.getId()) {
                            userAttributes.get(i).setAddress(addressModel);
                            // Only the first attribute with a matching id is updated.
                            onAddressClaimed(userAttributes.get(i), 1);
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
     * Linear search by id that returns the index, or -1 when nothing matches. A hit also stores
     * the index in selectedAddressIndex.
     */
    public final int findAttributeIndex(int id) {
        if(userAttributes != null) {
            for (int i = 0; i < userAttributes.size(); i++) {
                if (id == userAttributes.get(i).getId()) {
                    selectedAddressIndex = i;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The receiver is unregistered before super.onPause runs; a failure is reported and does not stop
     * the super call.
     */
    @Override
    public void onPause() {
        try {
            if (localBroadcastManager != null)
                localBroadcastManager.unregisterReceiver(rewardUpdateReceiver);
        } catch (Exception e) {
            handleException(e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Unregistering first keeps a single registration of the receiver. This matters on the
            // first resume, because setupViews has already registered it.
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(rewardUpdateReceiver);
                localBroadcastManager.registerReceiver(rewardUpdateReceiver, new IntentFilter("extra_reward_action"));
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onRetry() {
        clearError();
        currentPage = 0;
        viewModel.loadRewards(0);
    }

    /**
     * Same unregistering as in onPause, done before super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        try {
            if (localBroadcastManager != null)
                localBroadcastManager.unregisterReceiver(rewardUpdateReceiver);
        } catch (Exception e) {
            handleException(e);
        }
        super.onDestroyView();
    }
}
