/*
 * Shows a reward's redemption page in a web view. The page comes from the URL argument when one is
 * given; otherwise a claim request is sent by id, and showClaim loads the URL that comes back. The
 * first finished page load calls onRedeemed. onRedeemed sends the local broadcast and sets the
 * activity result once, and the redeemed flag keeps later page loads from repeating that. The
 * progress bar shows during a direct load and during the claim request.
 */
package app.rewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybenex.R;
import com.cybenex.rewards.new_models.RewardClaim;

import app.base.BaseFragment2;
import app.rewards.viewmodel.RewardClaimViewModel;
import app.rewards.viewmodel.RewardClaimViewModelFactory;
import app.upload.LoadingState2;

/**
 * A gift-card (milestone) reward: its redemption page is shown in a web view, from the given url
 * or from the claim loaded by id (GET reward/claim/{id}). Once the page is shown the reward counts
 * as redeemed: "reward_redeemed_action" is broadcast with tangoSuccess, and the result is set for a
 * caller that waits for request code 103.
 */
public class MilestoneFragment extends BaseFragment2<RewardClaimViewModel> {

    private static final String EXTRA_ID = "extra_id";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_IS_FROM_MENU = "extra_is_from_menu";

    public WebView webView;
    /**
     * Set once by onRedeemed and never cleared. hasContent returns it, and it keeps the broadcast
     * and result from being sent twice.
     */
    public boolean redeemed;

    /** From an app menu: the reward's source id and the menu label. */
    public static MilestoneFragment newInstance(int id, boolean isFromMenu, String title) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_ID, id);
        args.putBoolean(EXTRA_IS_FROM_MENU, isFromMenu);
        args.putString(EXTRA_TITLE, title);
        MilestoneFragment fragment = new MilestoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds exactly the same arguments as newInstance with the same three values.
     */
    public static MilestoneFragment newInstanceWithFlag(int id, boolean isFromMenu, String title) {
        return newInstance(id, isFromMenu, title);
    }

    /**
     * Always passes isFromMenu as false and uses the reward name as the toolbar title.
     */
    public static MilestoneFragment newInstanceForReward(int id, String rewardName) {
        return newInstance(id, false, rewardName);
    }

    /** A claim with its redemption url (TANGO_REWARD screen). */
    public static MilestoneFragment newInstance(int id, String url) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_ID, id);
        args.putString(EXTRA_URL, url);
        MilestoneFragment fragment = new MilestoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_milestone_reward;
    }

    @Override
    public Class<RewardClaimViewModel> getViewModelClass() {
        return RewardClaimViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new RewardClaimViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            Bundle args = requireArguments();
            // The toolbar title is changed only when a non-empty title was passed.
            if (!TextUtils.isEmpty(args.getString(EXTRA_TITLE))) {
                setToolbarTitle(args.getString(EXTRA_TITLE));
            }
            ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
            webView = rootView.findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    onRedeemed();
                }
            });
            viewModel.getRewardClaim().observe(getViewLifecycleOwner(), this::showClaim);
            // The bar is visible only while the claim request is in the LOADING state.
            viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), state ->
                    progressBar.setVisibility(state == LoadingState2.LOADING ? View.VISIBLE : View.GONE));
            viewModel.getClaimError().observe(getViewLifecycleOwner(), this::showError);
            String url = args.getString(EXTRA_URL);
            // A given URL is loaded directly and no claim request is made. Without one, the id is
            // used, and getInt yields 0 when no id was passed.
            if (!TextUtils.isEmpty(url)) {
                progressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            } else {
                viewModel.claimReward(args.getInt(EXTRA_ID));
            }
        } catch (Exception e) {
            // Any failure during setup goes to handleException, and the root view is still
            // returned.
            handleException(e);
        }
        return rootView;
    }

    private void showClaim(RewardClaim claim) {
        // The claim's reward URL is preferred over its plain URL. If both are empty, nothing is
        // loaded, so onRedeemed never runs.
        String url = !TextUtils.isEmpty(claim.getRewardUrl()) ? claim.getRewardUrl() : claim.getUrl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void onRedeemed() {
        // While the fragment is detached, it returns without setting the flag, so a later finished
        // page can still report the redemption.
        if (redeemed || getActivity() == null) {
            return;
        }
        redeemed = true;
        Intent intent = new Intent("reward_redeemed_action");
        intent.putExtra("tangoSuccess", true);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
        // This result goes to the hosting activity, separately from the broadcast that listeners
        // receive.
        Intent result = new Intent();
        result.putExtra("tangoSuccess", true);
        result.putExtra("activity_result_request_code", 103);
        requireActivity().setResult(Activity.RESULT_OK, result);
    }

    @Override
    public boolean hasContent() {
        return redeemed;
    }
}
