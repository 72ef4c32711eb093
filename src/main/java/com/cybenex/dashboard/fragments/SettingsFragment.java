/*
 * Lists social posts for one channel, one hashtag or one social menu entry, depending on which
 * factory built the fragment. The arguments go unchanged to SocialFeedViewModelFactory, and the
 * label becomes the toolbar title. onViewCreated sets up the list and the observers for posts,
 * emptiness, loading and errors, then asks for channel details and the first page. loadPage
 * records the offset and builds the request parameters from the view model's channel and hashtag.
 * Each later page starts at the number of posts already listed, and the posts observer uses the
 * recorded offset to choose between replacing and appending.
 */
package com.cybenex.dashboard.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.viewmodels.SocialFeedViewModel;
import com.cybenex.socialfeed.viewmodels.SocialFeedViewModelFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseFragment2;
import app.upload.LoadingState2;
import theme.ThemeUtils;

/**
 * A list of social posts: those of one channel, those under a hashtag, or those of a social menu
 * entry. Pages load as the list reaches its end; a tap opens the post.
 */
public class SettingsFragment extends BaseFragment2<SocialFeedViewModel> {
    public final List<SocialFeedDataModel> posts = new ArrayList<>();
    public PostAdapter adapter;
    public TextView emptyText;
    public int offset = 0;

    /** The posts under a hashtag, e.g. "#news". */
    public static SettingsFragment newInstance(String hashtag, SocialFeedDataModel post) {
        Bundle args = new Bundle();
        // The same string goes under HASHTAG for the request and under extra_label for the toolbar
        // title.
        args.putString("HASHTAG", hashtag);
        args.putString("extra_label", hashtag);
        return withArguments(args);
    }

    /** The posts of a social menu entry. */
    public static SettingsFragment newInstance(AppMenu menu) {
        Bundle args = new Bundle();
        args.putString("extra_label", menu.getTitle());
        // The menu's options go in as a Parcelable; the view model factory reads them from these
        // arguments.
        args.putParcelable("Options", menu.getOptions());
        return withArguments(args);
    }

    /** The posts of one channel. */
    public static SettingsFragment newInstance(SocialChannelModel channel) {
        Bundle args = new Bundle();
        args.putParcelable("extra_social_channel", channel);
        args.putString("extra_label", channel.getName());
        return withArguments(args);
    }

    /**
     * Used by all three factories, so each fragment carries only the argument keys its factory put
     * in.
     */
    private static SettingsFragment withArguments(Bundle args) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_social_feed_list;
    }

    @Override
    public Class<SocialFeedViewModel> getViewModelClass() {
        return SocialFeedViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // With no arguments an empty Bundle is passed, so the factory always receives one.
        return new SocialFeedViewModelFactory(requireActivity().getApplication(), requireActivity(),
                getArguments() != null ? getArguments() : new Bundle());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String label = getArguments() != null ? getArguments().getString("extra_label") : null;
        Toolbar toolbar = view.findViewById(R.id.app_bar);
        // A missing label gives an empty title.
        ThemeUtils.setupToolbar(requireActivity(), toolbar, label != null ? label : "", true);
        emptyText = view.findViewById(R.id.tvEmptyFeed);
        RecyclerView list = view.findViewById(R.id.rvFeed);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        list.setLayoutManager(layoutManager);
        adapter = new PostAdapter();
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for when the last post shows and the server has more.
                if (!viewModel.loading && viewModel.hasMorePages()
                        && layoutManager.findLastVisibleItemPosition() >= posts.size() - 1) {
                    // posts.size() is where the next page starts, for example 30 after a first
                    // page of 30 posts.
                    loadPage(posts.size());
                }
            }
        });
        viewModel.getFeedItems().observe(getViewLifecycleOwner(), items -> {
            // An empty delivery clears the list at any offset; a non-empty one replaces the list
            // at offset 0 and is appended at any other offset.
            if (items.isEmpty()) {
                posts.clear();
            } else {
                if (offset == 0) {
                    posts.clear();
                }
                posts.addAll(items);
            }
            adapter.notifyDataSetChanged();
        });
        viewModel.getContentAvailableLiveData().observe(getViewLifecycleOwner(), available ->
                emptyText.setVisibility(Boolean.TRUE.equals(available) ? View.GONE : View.VISIBLE));
        viewModel.getViewState().observe(getViewLifecycleOwner(), state -> {
            if (state == LoadingState2.LOADING) {
                showLoading();
            } else if (state == LoadingState2.LOADING_COMPLETED) {
                hideLoading();
            }
        });
        viewModel.getErrors().observe(getViewLifecycleOwner(), error -> {
            // The loading indicator is hidden on errors too, since a failed load may never report
            // LOADING_COMPLETED.
            hideLoading();
            showError(error);
        });
        // Channel details and the first page are requested every time the view is created.
        viewModel.loadChannelDetails();
        loadPage(0);
    }

    /** Asks for the posts from the given offset, for the channel or hashtag of this screen. */
    public void loadPage(int offset) {
        // Stored so the posts observer can tell a first page from a later one.
        this.offset = offset;
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        // A channel id of 0 or less is not sent, so the request is not filtered by channel.
        if (viewModel.getSocialChannel() != null && viewModel.getSocialChannel().getId() > 0) {
            params.put("socialChannelIds", String.valueOf(viewModel.getSocialChannel().getId()));
        }
        if (!TextUtils.isEmpty(viewModel.getHashtag())) {
            params.put("hashtag", viewModel.getHashtag());
        }
        // The label travels with the parameters to the view model's feed request.
        viewModel.loadFeed(params, viewModel.label);
    }

    /** One row a post, showing its text; a tap opens the post's details. */
    public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses Android's built-in one-line row, whose TextView has the id text1.
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SocialFeedDataModel post = posts.get(position);
            TextView text = holder.itemView.findViewById(android.R.id.text1);
            // Formatted text is shown when present; raw text is used when it is null.
            text.setText(post.getFormattedText() != null ? post.getFormattedText() : post.getRawText());
            holder.itemView.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putParcelable("extra_social_feed", post);
                // The tapped post goes to AppContentActivity under extra_social_feed and opens as
                // the social feed details screen.
                AppContentActivity.launch(requireActivity(), AppContentActivity.ScreenType.SOCIAL_FEED_DETAILS, args);
            });
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }
    }
}
