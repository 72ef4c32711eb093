/*
 * Shows one notification's detail screen: a grid of actions and an endlessly scrolled list of
 * items. The first page is either handed in by the opener or fetched when the view is created.
 * Pages come from NotificationDetailsViewModel, by the deep link's url and extras when the
 * arguments hold one, else by the notification id. The offset of each request is the number of
 * items already shown. The details LiveData observer appends each new page and refreshes hasMore,
 * while the loading flag keeps the scroll listener from asking again until a page or an error
 * arrives.
 */
package campaigns;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.notifications.views.ActionGridView;

import java.util.ArrayList;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import app.comment.reply.ContentDetailFragment;
import app.helpers.AppHelper;
import app.notifications.ActivityViewModelFactory;
import app.notifications.NotificationDetailsViewModel;
import app.rewards.RewardDetailsFragment;
import app.upload.LoadingState2;

/**
 * A campaign or notification with several actions or items: the actions as a button grid, the
 * items as a list paged from the server (by notification id, or by the deep link's url).
 */
public class NotificationDetailFragment extends BaseFragment2<NotificationDetailsViewModel> {

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_ID = "extra_id";
    private static final String EXTRA_HAS_MORE = "extra_has_more";
    private static final String EXTRA_CURSOR = "extra_cursor";
    private static final String EXTRA_DEEP_LINK = "extra_deep_link_data";

    /** The first page, as already loaded by the opener. */
    public NotificationDetails details;
    /**
     * Every item shown, in order. It outlives the view, so a recreated view rebinds the same rows
     * without reloading, and its size is the next page's offset.
     */
    public final ArrayList<NotificationCampaignItem> items = new ArrayList<>();
    /**
     * Starts from the argument and is then replaced by the view model's value after each loaded
     * page.
     */
    public boolean hasMore;
    /**
     * True from loadPage until the next page or error arrives; while it is set, the scroll
     * listener asks for nothing.
     */
    public boolean loading;
    public RecyclerView.Adapter<ItemHolder> adapter;
    public ProgressBar progressBar;
    /**
     * The last page applied by the observer, compared by identity. A value the LiveData hands
     * again, as it does to an observer added on a new view, is therefore not appended twice.
     */
    private NotificationDetails lastPage;

    /**
     * details is kept in a field, not in the arguments, so a fragment rebuilt from saved state has
     * none and fetches its first page itself.
     */
    public static NotificationDetailFragment newInstance(String title, int notificationId, boolean hasMore, NotificationDetails details) {
        NotificationDetailFragment fragment = new NotificationDetailFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putInt(EXTRA_ID, notificationId);
        args.putBoolean(EXTRA_HAS_MORE, hasMore);
        fragment.setArguments(args);
        fragment.details = details;
        return fragment;
    }

    /**
     * Like newInstance but pages by the deep link. No id or title is stored, so loadPage takes the
     * deep-link branch and the toolbar title stays unset.
     */
    public static NotificationDetailFragment newInstanceForDeepLink(String cursor, DeepLinkData deepLinkData, boolean hasMore, NotificationDetails details) {
        NotificationDetailFragment fragment = new NotificationDetailFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_CURSOR, cursor);
        args.putParcelable(EXTRA_DEEP_LINK, deepLinkData);
        args.putBoolean(EXTRA_HAS_MORE, hasMore);
        fragment.setArguments(args);
        fragment.details = details;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notification_detail;
    }

    @Override
    public Class<NotificationDetailsViewModel> getViewModelClass() {
        return NotificationDetailsViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new ActivityViewModelFactory(requireActivity().getApplication(), requireActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            Bundle args = requireArguments();
            if (!TextUtils.isEmpty(args.getString(EXTRA_TITLE))) {
                setToolbarTitle(args.getString(EXTRA_TITLE));
            }
            hasMore = args.getBoolean(EXTRA_HAS_MORE);
            progressBar = rootView.findViewById(R.id.progress_bar);
            ActionGridView actionGrid = rootView.findViewById(R.id.actionGrid);
            // Only the host activity can become the grid's ActionListener; if it does not
            // implement the interface, that listener stays unset.
            if (getActivity() instanceof ActionGridView.ActionListener) {
                actionGrid.setActionListener((ActionGridView.ActionListener) getActivity());
            }
            // The first fragment in the parent manager that implements OnActionListener receives
            // the grid's actions; break keeps later ones from replacing it.
            for (Fragment fragment : getParentFragmentManager().getFragments()) {
                if (fragment instanceof ActionGridView.OnActionListener) {
                    actionGrid.setOnActionListener((ActionGridView.OnActionListener) fragment);
                    break;
                }
            }
            RecyclerView recyclerView = rootView.findViewById(R.id.rvItems);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ItemAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public boolean hasMore() {
                    // Both conditions must hold, more pages and none in flight, so fast scrolling
                    // past the end fires one request per page.
                    return hasMore && !loading;
                }

                @Override
                public void onLoadMore() {
                    if (hasMore()) {
                        // The offset is the count already shown: with 20 items, the next request
                        // starts at 20.
                        loadPage(items.size());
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
            viewModel.getDetailsLiveData().observe(getViewLifecycleOwner(), loaded -> {
                if (loaded == lastPage) {
                    return;
                }
                lastPage = loaded;
                loading = false;
                // The view model's value replaces the one from the arguments, so a last page stops
                // further loads.
                hasMore = viewModel.isHasMore();
                if (loaded.getItems() != null) {
                    items.addAll(loaded.getItems());
                    adapter.notifyDataSetChanged();
                }
                // The screen was opened without a first page, so the first loaded page becomes
                // details and supplies the actions; later pages only add items.
                if (details == null) {
                    details = loaded;
                    actionGrid.setActions(loaded.getActions());
                }
            });
            viewModel.getLoadingState().observe(getViewLifecycleOwner(), state ->
                    progressBar.setVisibility(state == LoadingState2.LOADING ? View.VISIBLE : View.GONE));
            viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), error -> {
                // Clearing loading lets the next scroll to the end retry the page that failed.
                loading = false;
                showError(error);
            });
            // On a recreated view the items are already filled, so they are shown without a
            // request.
            if (items.isEmpty()) {
                if (details != null) {
                    actionGrid.setActions(details.getActions());
                    if (details.getItems() != null) {
                        items.addAll(details.getItems());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // No first page was handed in, so the list is fetched from offset 0.
                    loadPage(0);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
        return rootView;
    }

    private void loadPage(int offset) {
        loading = true;
        Bundle args = requireArguments();
        // A deep link in the arguments takes precedence over the id.
        DeepLinkData deepLinkData = args.getParcelable(EXTRA_DEEP_LINK);
        if (deepLinkData != null) {
            viewModel.loadDetails(deepLinkData.getUrl(), deepLinkData.getExtrasMap(), offset);
        } else {
            viewModel.loadDetailsById(args.getInt(EXTRA_ID), offset);
        }
    }

    /**
     * True once any item is shown, whether it was handed in or loaded.
     */
    @Override
    public boolean hasContent() {
        return !items.isEmpty();
    }

    /** Opens a tapped item: through the campaign host when there is one, else by its type. */
    public void openItem(NotificationCampaignItem item) throws Exception {
        // Inside AppContentActivity the host handles every item itself, and none of the branches
        // below run.
        if (getActivity() instanceof AppContentActivity) {
            ((AppContentActivity) getActivity()).dispatchNotificationItem(item);
            return;
        }
        // Empty, so the screens open with no shared-element transition.
        ArrayList<Pair<View, String>> pairs = new ArrayList<>();
        // Checked in the order content, survey, reward. Content and reward need a screenOpener, so
        // content without one falls through to the survey check. Items of any other kind do
        // nothing here.
        if (item.getContent() != null && screenOpener != null) {
            screenOpener.openScreen(ContentDetailFragment.newInstance(item.getContent()), pairs);
        } else if (item.getSurvey() != null) {
            AppHelper.openSurvey(getActivity(), item.getSurvey());
        } else if (item.getReward() != null && screenOpener != null) {
            screenOpener.openScreen(RewardDetailsFragment.newInstance(item.getReward().getId(), 0, false, item.getReward().getRewardName()), pairs);
        }
    }

    /**
     * The first kind present names the row, in this order, so an item carrying both content and a
     * survey shows the content's title. With none present, the raw type string is shown.
     */
    private static String titleOf(NotificationCampaignItem item) {
        if (item.getContent() != null) return item.getContent().getTitle();
        if (item.getSurvey() != null) return item.getSurvey().getTitle();
        if (item.getReward() != null) return item.getReward().getRewardName();
        if (item.getUser() != null) return item.getUser().getName();
        if (item.getSocialChannel() != null) return item.getSocialChannel().getName();
        if (item.getSocialFeed() != null) return item.getSocialFeed().getRawText();
        return item.getType();
    }

    /**
     * Only content, surveys and rewards have a description; null here hides the description view
     * in the row.
     */
    private static String descriptionOf(NotificationCampaignItem item) {
        if (item.getContent() != null) return item.getContent().getDescription();
        if (item.getSurvey() != null) return item.getSurvey().getDescription();
        if (item.getReward() != null) return item.getReward().getDescription();
        return null;
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_campaign_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            NotificationCampaignItem item = items.get(position);
            holder.title.setText(titleOf(item));
            String description = descriptionOf(item);
            holder.description.setText(description);
            holder.description.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
            // The listener captures this item rather than the position, so it opens the item bound
            // here.
            holder.itemView.setOnClickListener(v -> {
                try {
                    openItem(item);
                } catch (Exception e) {
                    handleException(e);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the title and description views of row_campaign_item, looked up once per row.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            description = view.findViewById(R.id.tvDescription);
        }
    }
}
