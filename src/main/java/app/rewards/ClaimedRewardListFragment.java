/*
 * Lists the claims the user has made, loaded page by page through the view model into claims. A
 * swipe or the first view creation reloads from offset 0, and the page that answers it replaces
 * the list. Scrolling to the last row asks for the next page at offset claims.size(), and that
 * page is appended. The spinner doubles as a guard against overlapping loads and is cleared only
 * when loading completes. openClaim decides per claim between a redemption screen, a toast and the
 * details screen.
 */
package app.rewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment2;
import app.helpers.StringIds;
import app.rewards.viewmodel.ClaimedRewardsViewModel;
import app.rewards.viewmodel.ClaimedRewardsViewModelFactory;
import app.upload.LoadingState2;

import com.cybenex.R;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.rewards.new_models.RewardClaim;

import java.util.ArrayList;

/**
 * The rewards the user has claimed (profile "Claimed rewards"), a page at a time. A tap opens the
 * claim: a Tango reward not yet redeemed opens its link, any other claim its details.
 */
public class ClaimedRewardListFragment extends BaseFragment2<ClaimedRewardsViewModel> implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds every page loaded so far, in order. The adapter reads it directly, and its size is the
     * offset of the next page.
     */
    public final ArrayList<RewardClaim> claims = new ArrayList<>();
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public static ClaimedRewardListFragment newInstance() {
        return new ClaimedRewardListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_claimed_reward_list;
    }

    @Override
    public Class<ClaimedRewardsViewModel> getViewModelClass() {
        return ClaimedRewardsViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new ClaimedRewardsViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.rvClaimedRewards);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // This inline adapter binds straight from claims, so any change to the list needs the
        // notify calls made by the page observer.
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_claimed_reward, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                RewardClaim claim = claims.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tvTitle)).setText(claim.getRewardName());
                ((TextView) holder.itemView.findViewById(R.id.tvDescription)).setText(claim.getDescription());
                holder.itemView.setOnClickListener(v -> openClaim(claim));
            }

            @Override
            public int getItemCount() {
                return claims.size();
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // All three conditions must hold. With 20 claims loaded, reaching row 19 while
                // more exist and no load is running calls loadClaimedRewards(20). The isRefreshing
                // check keeps a second request from starting while one is still pending.
                if (viewModel.getHasMore() && !swipeRefresh.isRefreshing() && layoutManager.findLastVisibleItemPosition() == claims.size() - 1) {
                    swipeRefresh.setRefreshing(true);
                    viewModel.loadClaimedRewards(claims.size());
                }
            }
        });
        viewModel.getClaimedRewards().observe(getViewLifecycleOwner(), page -> {
            // A non-null tag marks a page requested by onRefresh, so this page replaces the list;
            // paged loads leave the tag null and are appended.
            if (swipeRefresh.getTag() != null) claims.clear();
            swipeRefresh.setTag(null);
            claims.addAll(page);
            adapter.notifyDataSetChanged();
            // The empty check runs after merging, so a reload that returns nothing shows the
            // no-claims message instead of a blank list.
            if (claims.isEmpty()) showError(new Exception(getString(StringIds.no_claimed_Rewards_data)));
        });
        viewModel.getClaimedError().observe(getViewLifecycleOwner(), this::showError);
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), state -> {
            // Only LOADING_COMPLETED clears the spinner, and clearing it lets the scroll listener
            // request the next page again.
            if (state == LoadingState2.LOADING_COMPLETED) swipeRefresh.setRefreshing(false);
        });
        // The first load goes through onRefresh, so it is marked to replace the list.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The first page replaces the list when it arrives.
        swipeRefresh.setTag(Boolean.TRUE);
        swipeRefresh.setRefreshing(true);
        viewModel.loadClaimedRewards(0);
    }

    @Override
    public boolean hasContent() {
        return !claims.isEmpty();
    }

    public void openClaim(RewardClaim claim) {
        Bundle bundle = new Bundle();
        // A claim whose isTangoReward() is true never reaches the details screen. If it is already
        // redeemed, only a toast is shown and nothing is launched.
        if (claim.isTangoReward()) {
            if (claim.isRedeemed()) {
                Toast.makeText(getActivity(), getString(StringIds.error_redeemed_tango_reward), Toast.LENGTH_SHORT).show();
                return;
            }
            // These key strings are the same ones MilestoneFragment reads for its id and
            // redemption URL.
            bundle.putInt("extra_id", claim.getId());
            bundle.putString("extra_url", claim.getUrl());
            AppContentActivity.launch(requireActivity(), AppContentActivity.ScreenType.TANGO_REWARD, bundle);
        } else {
            bundle.putInt("EXTRA_REWARD_ID", claim.getId());
            // the details fetch only a menu's reward: a claimed one is handed to them
            Reward reward = new Reward();
            reward.setTitle(claim.getRewardName());
            reward.setDescription(claim.getDescription());
            reward.setClaimedDate(claim.getClaimedDate());
            reward.setPoints(claim.getPoints());
            bundle.putParcelable("EXTRA_REWARD_DATA", reward);
            // Both flags are false, so the details screen is told this reward is not from the menu
            // and gets no claim button.
            bundle.putBoolean("EXTRA_REWARD_IS_FROM_MENU", false);
            bundle.putBoolean("EXTRA_SHOW_CLAIM_BUTTON", false);
            AppContentActivity.launch(requireActivity(), AppContentActivity.ScreenType.CLAIMED_REWARD_DETAILS, bundle);
        }
    }
}
