package posts;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.fragments.SocialFeedDetailFragment;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import java.util.ArrayList;

import adapters.GlobalSearchAdapter;
import app.base.BaseFragment2;
import app.helpers.AppHelper;
import app.upload.LoadingState2;
import app.viewmodels.BundleViewModelFactory;
import app.viewmodels.UserFeedViewModel;
import callbacks.ItemClickListener;

/**
 * A user's posts (G2-53), a page at a time, titled by "extra_label"; the view model reads
 * "extra_user_id" and "extra_user_name" and gives the empty message of a user without posts. A
 * row opens its post or content.
 */
public class PostsFragment extends BaseFragment2<UserFeedViewModel> implements ItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    public final ArrayList<UnifiedFeed> feeds = new ArrayList<>();
    public GlobalSearchAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public int page = 0;

    public static PostsFragment newInstance(Bundle args) {
        PostsFragment fragment = new PostsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_content_list;
    }

    @Override
    public Class<UserFeedViewModel> getViewModelClass() {
        return UserFeedViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new BundleViewModelFactory(requireActivity().getApplication(), getActivity(), getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(requireArguments().getString("extra_label"));
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        RecyclerView list = view.findViewById(R.id.rvList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GlobalSearchAdapter(this, feeds);
        list.setAdapter(adapter);
        try {
            viewModel.getFeed().observe(getViewLifecycleOwner(), items -> {
                if (page == 0) {
                    feeds.clear();
                }
                feeds.addAll(items);
                adapter.notifyItemsChanged();
            });
        } catch (Exception e) {
            handleException(e);
        }
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), state -> {
            if (state == LoadingState2.LOADING_COMPLETED) {
                swipeRefresh.setRefreshing(false);
            }
        });
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), this::showError);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !recyclerView.canScrollVertically(1) && viewModel.hasMorePages()) {
                    viewModel.loadFeed(++page);
                }
            }
        });
        viewModel.loadFeed(page);
    }

    @Override
    public void onRefresh() {
        page = 0;
        viewModel.loadFeed(page);
    }

    @Override
    public void onItemClick(int type, Object model, int position) {
        if (type == 8) {
            SocialFeedDataModel feed = (SocialFeedDataModel) model;
            screenOpener.openScreen(SocialFeedDetailFragment.newInstance(feed.getId(), feed), new ArrayList<Pair<View, String>>());
        } else if (model instanceof Content) {
            AppHelper.openContent(getActivity(), (Content) model, screenOpener);
        }
    }
}
