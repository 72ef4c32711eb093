/*
 * Shows one social post and lets the user like, bookmark or flag it. The factory methods pack the
 * post id, an optional model, the list position or the deep link data into the argument Bundle,
 * and onViewCreated reads them back before wiring the three action labels. Every LiveData stream
 * of the view model ends in show(), which keeps the latest model in feed. like() and bookmark()
 * flip that model, redraw it, and then pass the new state to the view model. The post passed in is
 * drawn at once, and loadFeedDetail then reloads it by id or by deep link url.
 */
package com.cybenex.dashboard.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.viewmodels.SocialFeedDetailViewModel;
import com.cybenex.socialfeed.viewmodels.SocialFeedDetailViewModelFactory;

import java.util.HashMap;

import app.base.BaseFragment2;
import app.comment.FlagDialog;
import flags.FlagType;

/**
 * One social post: shown from the model it was opened with, then reloaded by its id (or by the id
 * a deep link carries in its url) through SocialFeedDetailViewModel, which also likes, bookmarks and
 * flags it.
 */
public class SocialFeedDetailFragment extends BaseFragment2<SocialFeedDetailViewModel> implements FlagDialog.Listener {

    /**
     * Set to -1 when the arguments carry no id, as with a deep link.
     */
    public int feedId;
    public int position = -1;
    /**
     * Replaced by every show() call, so like(), bookmark() and flagging always act on the model
     * that arrived last.
     */
    public SocialFeedDataModel feed;
    public DeepLinkData deepLinkData;
    public TextView feedText;
    public TextView likeText;
    public TextView bookmarkText;
    public TextView flagText;

    /**
     * With no model the screen stays blank until the result of loadFeedDetail arrives.
     */
    public static SocialFeedDetailFragment newInstance(int feedId) {
        return newInstance(feedId, null);
    }

    public static SocialFeedDetailFragment newInstance(int feedId, SocialFeedDataModel feed) {
        SocialFeedDetailFragment fragment = new SocialFeedDetailFragment();
        Bundle args = new Bundle();
        args.putInt("extra_feed_id", feedId);
        args.putParcelable("extra_social_feed", feed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getArguments() cannot be null here because newInstance(int, model) has just set them; the
     * position and flag go into that same Bundle.
     */
    public static SocialFeedDetailFragment newInstance(Activity activity, SocialFeedDataModel feed, int feedId, int position, boolean fromList) {
        SocialFeedDetailFragment fragment = newInstance(feedId, feed);
        fragment.getArguments().putInt("extra_position", position);
        fragment.getArguments().putBoolean("extra_from_list", fromList);
        return fragment;
    }

    /**
     * No feed id is stored, so onViewCreated reads -1 and loads by the url in the deep link data
     * instead.
     */
    public static SocialFeedDetailFragment newInstanceFromDeepLink(DeepLinkData deepLinkData) {
        SocialFeedDetailFragment fragment = new SocialFeedDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_deep_link_data", deepLinkData);
        args.putBoolean("is_from_deep_link", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_social_feed_detail;
    }

    @Override
    public Class<SocialFeedDetailViewModel> getViewModelClass() {
        return SocialFeedDetailViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory gets the same argument Bundle, so the view model sees the extras this
        // fragment was created with.
        return new SocialFeedDetailViewModelFactory(requireActivity().getApplication(), getActivity(), getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty Bundle makes every read below return its default (-1 or null) when the fragment
        // was built without arguments.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        feedId = args.getInt("extra_feed_id", -1);
        position = args.getInt("extra_position", -1);
        feed = args.getParcelable("extra_social_feed");
        deepLinkData = args.getParcelable("extra_deep_link_data");
        feedText = view.findViewById(R.id.tvText);
        likeText = view.findViewById(R.id.tvLike);
        bookmarkText = view.findViewById(R.id.tvBookmark);
        flagText = view.findViewById(R.id.tvFlag);
        likeText.setOnClickListener(v -> like());
        bookmarkText.setOnClickListener(v -> bookmark());
        // The fragment registers itself as the dialog's listener, so the chosen reason comes back
        // through onFlagSubmitted.
        flagText.setOnClickListener(v -> {
            FlagDialog dialog = FlagDialog.newInstance(FlagType.CONTENT);
            dialog.setListener(this);
            dialog.show(requireActivity().getSupportFragmentManager(), FlagDialog.class.getName());
        });
        // A null result, or one with no data, is skipped, so the post already on screen stays in
        // place.
        viewModel.getDetailResult().observe(getViewLifecycleOwner(), result -> {
            if (result != null && result.getData() != null) {
                show(result.getData());
            }
        });
        // These streams deliver a model directly; show() ignores a null one.
        viewModel.getDetailData().observe(getViewLifecycleOwner(), this::show);
        viewModel.getUpdateData().observe(getViewLifecycleOwner(), this::show);
        viewModel.getBookmarkData().observe(getViewLifecycleOwner(), this::show);
        viewModel.getFlagData().observe(getViewLifecycleOwner(), this::show);
        viewModel.getErrorEvents().observe(getViewLifecycleOwner(), this::showError);
        // Draws the post the caller passed in right away, so there is content on screen before the
        // reload returns.
        if (feed != null) {
            show(feed);
        }
        // With no deep link and feedId 42 this loads "42"; with a deep link the url string is
        // passed unchanged, and an empty map goes with it.
        String id = deepLinkData != null ? deepLinkData.getUrl() : String.valueOf(feedId);
        viewModel.loadFeedDetail(id, new HashMap<>());
    }

    /**
     * Besides drawing, this stores the model as feed. The flag label is disabled once the post is
     * flagged, so it cannot be flagged again from here.
     */
    public void show(SocialFeedDataModel model) {
        if (model == null) {
            return;
        }
        feed = model;
        model.expandText(getContext(), false);
        feedText.setText(model.getFormattedText());
        likeText.setText(model.isLiked() ? R.string.liked : R.string.like);
        bookmarkText.setText(model.isSaved() ? R.string.bookmarked : R.string.bookmark);
        flagText.setText(model.isFlagged() ? R.string.post_flagged : R.string.flag);
        flagText.setEnabled(!model.isFlagged());
    }

    /** The post shows the new state at once; the model puts the old one back when the change fails. */
    private void like() {
        // The in-progress mark is set before the toggle, so repeated taps do nothing until it is
        // cleared. Example: an unliked post shows "liked" at once and sends updateFeed(feed,
        // true).
        if (feed != null && !feed.isLikeInProgress()) {
            feed.setLikeInProgress(true);
            feed.setLiked(!feed.isLiked());
            show(feed);
            viewModel.updateFeed(feed, feed.isLiked());
        }
    }

    private void bookmark() {
        // Each tap flips isSaved and sends the flipped value; for example, unsaved becomes saved
        // and bookmarkFeed(feed, true) is sent.
        if (feed != null) {
            feed.setSaved(!feed.isSaved());
            show(feed);
            viewModel.bookmarkFeed(feed, feed.isSaved());
        }
    }

    @Override
    public void onFlagSubmitted(String reason) {
        // Sends the reason together with the shown post's id; nothing is sent when no post is
        // shown.
        if (feed != null) {
            viewModel.flagFeed(reason, feed.getId());
        }
    }
}
