/*
 * Shows a paged list of contents, either for a menu or for a fixed list of linked item ids,
 * fetched by a ContentFeedViewModel built from the arguments. The fragment owns the shown rows in
 * contents, which NewsAdapter renders. load asks for page pageIndex with the sort, filter and user
 * id from the arguments, and onContents appends each page, clearing first on page 0. Scrolling to
 * the bottom while the view model reports more pages asks for the next page, and a pull to refresh
 * starts again at page 0.
 */
package app.comment.reply;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.new_models.LinkedContent;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

import java.util.ArrayList;
import java.util.List;

import adapters.NewsAdapter;
import app.base.BaseFragment2;
import app.comments.ContentFeedViewModel;
import app.comments.ContentFeedViewModelFactory;
import app.helpers.AppHelper;
import app.upload.LoadingState2;
import callbacks.ItemClickListener;

/**
 * The contents of one menu (or of a linked item list), a page at a time, read by
 * ContentFeedViewModel from the arguments: extra_menu_type, extra_label, extra_posted_by,
 * extra_categories, extra_content_filter(_userid), extra_content_sort.
 */
public class ContentListFragment extends BaseFragment2<ContentFeedViewModel> implements ItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter gets this same list, so it is changed in place with clear and addAll; swapping
     * in a new list would leave the adapter showing the old one.
     */
    public final ArrayList<Content> contents = new ArrayList<>();
    public NewsAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Zero-based page of the next request; onContents uses it to decide between replacing and
     * appending.
     */
    public int pageIndex = 0;
    /**
     * The sort sent with every request, or -1 when the arguments give none. It is set in
     * onViewCreated before the first load.
     */
    public int sort = -1;

    public static ContentListFragment newInstance(Bundle args) {
        ContentListFragment fragment = new ContentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ContentListFragment newInstance(AppMenu menu, Integer typeId) {
        return newInstance(menuArgs(menu, typeId));
    }

    public static ContentListFragment newInstanceForMenu(AppMenu menu, Integer kind) {
        return newInstance(menu, kind);
    }

    public static ContentListFragment newInstanceFromContent(Content content) {
        return newInstance(linkedArgs(content.getTitle(), content.getLinkedContent()));
    }

    public static ContentListFragment newInstanceFromItem(HEFeaturedItem item) {
        return newInstance(linkedArgs(item.getTitle(), item.getLinkedContent()));
    }

    /**
     * The menu's type picks the request in ContentFeedViewModel; a given type id wins over it.
     */
    public static Bundle menuArgs(AppMenu menu, Integer typeId) {
        Bundle args = new Bundle();
        // A given type id wins over the menu's type. For example, typeId 5 with menu type 3 stores
        // 5, and a null typeId stores 3.
        args.putInt("extra_menu_type", typeId != null ? typeId : menu.getMenuType());
        args.putString("extra_label", menu.getTitle());
        args.putInt("extra_menu_id", menu.getId());
        return args;
    }

    public static Bundle linkedArgs(String title, LinkedContent linkedContent) {
        Bundle args = new Bundle();
        args.putString("extra_label", title);
        // The id list is put even when empty, so the key is present for a content or item without
        // linked content or linked items.
        ArrayList<Integer> ids = new ArrayList<>();
        if (linkedContent != null && linkedContent.getLinkedItems() != null) {
            for (LinkedContent.LinkedItem item : linkedContent.getLinkedItems()) {
                ids.add(item.getId());
            }
        }
        args.putIntegerArrayList("extra_content_ids", ids);
        return args;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_content_list;
    }

    @Override
    public Class<ContentFeedViewModel> getViewModelClass() {
        return ContentFeedViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // When arguments exist, the bundle passed on is the fragment's own, so the menu type
        // written below also stays in its arguments.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // a user's recognition tabs (UserRecognitionsFragment) list recognitions, menu type 12
        if (args.getBoolean("extra_from_user_recognition")) args.putInt("extra_menu_type", 12);
        return new ContentFeedViewModelFactory(requireActivity().getApplication(), args, getActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            sort = getArguments().getInt("extra_content_sort", -1);
        }
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        RecyclerView list = view.findViewById(R.id.rvList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NewsAdapter(contents, this);
        list.setAdapter(adapter);
        viewModel.getContents().observe(getViewLifecycleOwner(), this::onContents);
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), state -> {
            // Only the completed state stops the refresh spinner; other states leave it as it is.
            if (state == LoadingState2.LOADING_COMPLETED) {
                swipeRefresh.setRefreshing(false);
            }
        });
        viewModel.getErrors().observe(getViewLifecycleOwner(), error -> {
            // On an error the spinner and the loading row are removed, and the rows already shown
            // stay.
            swipeRefresh.setRefreshing(false);
            adapter.removeLoadingItem();
            adapter.notifyDataSetChanged();
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A positive dy means a downward scroll, and canScrollVertically(1) being false
                // means the bottom was reached. For example, at the bottom with more pages
                // available, pageIndex goes from 0 to 1 and load asks for page 1.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && viewModel.isHasMore()) {
                    pageIndex++;
                    load();
                }
            }
        });
        load();
    }

    public void load() {
        // The loading row stays until onContents or the error observer removes it.
        adapter.addLoadingItem();
        // Without arguments the filter is -1 and the user id 0, the same defaults used when the
        // keys are absent.
        int filter = getArguments() != null ? getArguments().getInt("extra_content_filter", -1) : -1;
        int userId = getArguments() != null ? getArguments().getInt("extra_content_filter_userid", 0) : 0;
        viewModel.loadContents(pageIndex, sort, filter, userId);
    }

    public void onContents(List<Content> page) {
        adapter.removeLoadingItem();
        // Page 0 comes from the first load or a refresh, so it replaces the rows instead of adding
        // to them.
        if (pageIndex == 0) {
            contents.clear();
        }
        // A null page adds nothing, but the loading row above has already been removed and the
        // list is still redrawn.
        if (page != null) {
            contents.addAll(page);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        load();
    }

    @Override
    public void onItemClick(int actionType, Object model, int position) {
        // Only the open action on a Content model is handled; other actions and models are
        // ignored.
        if (actionType == NewsAdapter.ACTION_OPEN && model instanceof Content) {
            AppHelper.openContent(getActivity(), (Content) model, screenOpener);
        }
    }
}
