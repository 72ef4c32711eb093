/*
 * Shows a leaderboard's users as a paged list, filled through LeaderboardViewModel. Each request
 * goes through load(), which records the start index in offset and sets loading before asking the
 * view model for that page. The leaderboard observer clears loading, replaces the list when offset
 * is 0 and appends otherwise. The endless scroll listener asks for the next page only while the
 * view model reports more items and no request is in flight. An error clears loading but is shown
 * only when no rows are held yet.
 */
package polls;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;

import java.util.ArrayList;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import app.upload.LoadingState2;
import app.viewmodels.LeaderboardViewModel;
import app.viewmodels.LeaderboardViewModelFactory;
import imaging.ImageLoader;

/**
 * The ranked users of a leaderboard (opened from a menu, a poll interaction or the leaderboard
 * list), paged from GET leaderboard/{id}; "See how you earn points" opens its points activities.
 */
public class PollFragment extends BaseFragment2<LeaderboardViewModel> {

    /**
     * Backing list of the adapter; each row's rank is its index in it plus one.
     */
    public final ArrayList<UserData> users = new ArrayList<>();
    public RecyclerView.Adapter<UserHolder> adapter;
    public int leaderboardId;
    /**
     * Start index of the latest request; 0 marks a first page, whose result replaces the list
     * instead of being appended.
     */
    public int offset = 0;
    /**
     * True from load() until a result or an error arrives, so scrolling cannot request the same
     * page twice.
     */
    public boolean loading;

    /** From an app menu of type poll. */
    public static PollFragment newInstance(int id, int availability, String label, String category) {
        Bundle args = new Bundle();
        args.putInt("extra_leader_board_id", id);
        args.putInt("extra_availability", availability);
        args.putString("extra_label", label);
        args.putString("extra_category", category);
        return newInstance(args);
    }

    /** From a poll interaction. */
    public static PollFragment newInstance(int id, String label) {
        Bundle args = new Bundle();
        args.putInt("extra_leader_board_id", id);
        args.putString("extra_label", label);
        return newInstance(args);
    }

    /** With the leaderboard extras (extra_leader_board_id, extra_leaderboard_name). */
    public static PollFragment newInstance(Bundle bundle) {
        PollFragment fragment = new PollFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poll;
    }

    @Override
    public Class<LeaderboardViewModel> getViewModelClass() {
        return LeaderboardViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new LeaderboardViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Without arguments the id reads as 0 and the title as null, which hides the title
            // view.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            leaderboardId = args.getInt("extra_leader_board_id");
            // The label from either menu or poll-interaction overload wins; a bundle passed with
            // only extra_leaderboard_name falls back to that name.
            String title = args.containsKey("extra_label") ? args.getString("extra_label") : args.getString("extra_leaderboard_name");
            TextView titleView = rootView.findViewById(R.id.tvTitle);
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            // the activities that earn this leaderboard's points
            rootView.findViewById(R.id.tvEarnPoints).setOnClickListener(v -> startActivity(new android.content.Intent(getContext(),
                    com.cybenex.users.activities.LeaderboardPointsActivity.class).putExtra("leaderboardId", leaderboardId).putExtra("leaderboardName", title)));
            ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
            RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new UserAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public boolean hasMore() {
                    // Both conditions must hold: the view model still has pages and no request is
                    // pending.
                    return viewModel.hasMoreItems() && !loading;
                }

                @Override
                public void onLoadMore() {
                    if (hasMore()) {
                        // The next page starts at the number of rows held, e.g. 20 loaded users
                        // gives load(20).
                        load(users.size());
                    }
                }

                @Override
                public void onLeftTop() {
                }

                @Override
                public void onReachedTop() {
                }

                @Override
                public void onScrollDragging() {
                }

                @Override
                public void onScrollIdle() {
                }
            });
            viewModel.getLeaderboardObservable().observe(getViewLifecycleOwner(), leaderboard -> {
                loading = false;
                // Example: onRetry calls load(0), so offset is 0 and the old rows are dropped
                // before the new page is added; load(20) keeps the first 20 and appends.
                if (offset == 0) {
                    users.clear();
                }
                users.addAll(leaderboard.getItems());
                adapter.notifyDataSetChanged();
            });
            viewModel.getLoadingStateLiveData().observe(getViewLifecycleOwner(), state ->
                    progressBar.setVisibility(state == LoadingState2.LOADING ? View.VISIBLE : View.GONE));
            viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), error -> {
                // Clearing the flag lets a later scroll request the page again.
                loading = false;
                // A failing later page keeps the rows already shown instead of replacing them with
                // an error.
                if (users.isEmpty()) {
                    showError(error);
                }
            });
            // The list is a fragment field, so when only the view is recreated the held rows are
            // shown again without a new request.
            if (users.isEmpty()) {
                load(0);
            }
        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    private void load(int from) {
        loading = true;
        offset = from;
        viewModel.loadLeaderboard(leaderboardId, from);
    }

    @Override
    public boolean hasContent() {
        return !users.isEmpty();
    }

    @Override
    public void onRetry() {
        // Retrying restarts from the first page rather than the failed offset.
        load(0);
    }

    public class UserAdapter extends RecyclerView.Adapter<UserHolder> {
        @NonNull
        @Override
        public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_leaderboard, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull UserHolder holder, int position) {
            UserData user = users.get(position);
            holder.name.setText(user.getName());
            // Rank comes from list order, not from the user's data, so the list must arrive
            // sorted.
            holder.rank.setText(String.valueOf(position + 1));
            holder.points.setText(String.valueOf(user.getPoints()));
            // Visibility is set on every bind because holders are recycled; an avatar-less row
            // must not keep a previous row's image view visible.
            holder.avatar.setVisibility(TextUtils.isEmpty(user.getProfileImage()) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(user.getProfileImage())) {
                ImageLoader.loadImage(getContext(), user.getProfileImage(), holder.avatar);
            }
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    public static class UserHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView rank;
        final TextView points;

        UserHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.ivAvatar);
            name = view.findViewById(R.id.tvName);
            // The rank number is written into the row layout's description view.
            rank = view.findViewById(R.id.tvDescription);
            points = view.findViewById(R.id.tvPoints);
        }
    }
}
