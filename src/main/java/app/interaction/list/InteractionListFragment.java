/*
 * Shows a paged, pull-to-refresh list of interaction items in a RecyclerView and opens the
 * matching poll, survey, quiz, submission, share or search screen when an item or menu entry is
 * tapped. SurveyListViewModel (held as baseViewModel) loads pages and reports loading, error and
 * result events through LiveData. ContentViewModel2 supplies share links and its own loading
 * state. Pages come from loadInteractions and are merged by observeInteractions according to the
 * view model's offset, which refresh resets to 0 and load-more raises by one. Bookmark changes go
 * out as a local broadcast, and the fragment's own receiver copies them into the matching list
 * item.
 */
package app.interaction.list;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.appactivitytrackor.models.ActivityTrackorSource;
import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.fragments.SearchFragment2;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HESearch;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

import java.util.ArrayList;
import java.util.List;

import app.helpers.AppHelper;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;
import app.interaction.SurveyListViewModel;
import app.interaction.SurveyListViewModelFactory;
import app.comments.ContentViewModel2;
import app.comment.reply.SubmissionTabsFragment;
import app.upload.LoadingState;
import app.upload.LoadingState2;

import callbacks.ItemClickListener;

import departmentsearch.SurveySubmissionFragment;

import polls.PollFragment;

import theme.ThemeUtils;

import ui.support.ClickGate;

import surveydetail.SurveyDetailFragment;

import adapters.InteractionAdapter;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import retrofit2.HttpException;

/**
 * Two view models are in play: baseViewModel for list data and viewModel for share requests. The
 * interactions list is shared by reference with the adapter, so it is changed in place and never
 * replaced after setupViews.
 */
public class InteractionListFragment extends BaseFragment2<SurveyListViewModel> implements SwipeRefreshLayout.OnRefreshListener,
        ItemClickListener {

    public RecyclerView recyclerView;
    public InteractionAdapter adapter;
    public View rootView;
    public LinearLayoutManager layoutManager;
    public EndlessScrollListener scrollListener;
    public SwipeRefreshLayout swipeRefreshLayout;
    public Toolbar toolbar;

    public String origin = "", menuId = "";
    public ContentViewModel2 viewModel;

    /**
     * Created once in setupViews and handed to InteractionAdapter; observeInteractions and the
     * broadcast receiver edit this same instance, then tell the adapter to redraw.
     */
    public ArrayList<InteractionDetailsModel> interactions;

    /**
     * Set when a share tap arrives (view type 23), then read when the share link comes back, so
     * the link is attached to the item that asked for it.
     */
    public InteractionDetailsModel selectedInteraction;
    /**
     * Search permission from the dashboard; while null, onCreateOptionsMenu keeps the search item
     * hidden.
     */
    public HESearch search;
    public LocalBroadcastManager broadcastManager;
    /**
     * Listens for "interaction_object_update_action", which updateInteraction also sends, so this
     * fragment receives its own updates as well as those from other senders in the process.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The work is wrapped in a Completable on the main thread so the adapter is redrawn in
            // onComplete after the loop. Exceptions are caught inside run, so onComplete still
            // fires and the list is redrawn even when the update failed.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        int action = intent.getIntExtra("extra_interaction_bookmark_action", -1);
                        int interactionId = intent.getIntExtra("extra_interaction_id", -1);
                        InteractionDetailsModel interactionDetailsModel = intent.getParcelableExtra("extra_interaction_bookmark");
                        switch (action) {
                            // 42: bookmark state changed, sync it into the matching list item
                            case 42:
                                // Matches by id, not by reference, because the broadcast carries a
                                // parcelled copy. Only the bookmark value is copied, and only the
                                // first item with that id is changed.
                                for (int i = 0; i < interactions.size(); i++) {
                                    InteractionDetailsModel original = interactions.get(i);
                                    if (original == null) continue;
                                    if (interactionDetailsModel.getId() == original.getId()) {

                                        original.setBookmark(interactionDetailsModel.getBookmark());
                                        break;
                                    }
                                }
                                break;
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            adapter.notifyDataChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    })
            ;

        }
    };

    /**
     * Sends baseViewModel's loading states to handleLoadingState. It must run after onCreateView
     * has set baseViewModel, or it throws a NullPointerException.
     */
    private void observeViewState() throws NullPointerException {
        baseViewModel.getLoadingState().observe
                (getViewLifecycleOwner(), new Observer<LoadingState2>() {
                    @Override
                    public void onChanged(LoadingState2 state) {
                        try {
                            handleLoadingState(state);
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                });
    }

    /**
     * Same handling for ContentViewModel2's loading state, for example while a share link is being
     * fetched. viewModel must already exist, so setupViews has to run first.
     */
    private void observeLoadState() throws NullPointerException {
        viewModel.getLoadingStateLiveData().observe
                (getViewLifecycleOwner(), new Observer<LoadingState2>() {
                    @Override
                    public void onChanged(LoadingState2 state) {
                        try {
                            handleLoadingState(state);
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                });
    }

    /**
     * Sends the whole model plus an action code on the local broadcast channel that updateReceiver
     * listens to. Failures go to handleException rather than up to the caller.
     */
    private void broadcastInteractionUpdate(InteractionDetailsModel interactionDetailsModel, int action) {
        try {
            Intent intent = new Intent("interaction_object_update_action");
            intent.putExtra("extra_interaction_bookmark", interactionDetailsModel);
            intent.putExtra("extra_interaction_bookmark_action", action);
            broadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void handleLoadingState(LoadingState2 state) throws Exception {
        switch (state) {
            case LOADING:
                // The full-screen loader appears only for an empty list. Paging or refreshing over
                // existing rows relies on the footer or the swipe spinner instead.
                if (!hasContent()) {
                    showLoading();
                }
                break;
            case LOADING_COMPLETED:
                hideLoading();
                // Also stops the pull-to-refresh spinner, which onRefresh starts without stopping
                // itself.
                stopRefreshing();
                break;
            case SURVEY_LOADING:
                showCircularLoading();
                break;
            case SURVEY_LOADING_COMPLETED:
                hideCircularLoading();
                break;
            case CIRCULAR_LOADING:
                showCircularLoading();
                break;
            case CIRCULAR_LOADING_COMPLETED:
                hideCircularLoading();
                break;
        }
    }

    /**
     * Handles the coarser start and finish events from getStateLiveData. Unlike LOADING above,
     * LOADING_STARTED shows the loader even when rows are already on screen.
     */
    private void handleEvent(LoadingState state) throws Exception {
        switch (state) {
            case LOADING_STARTED:
                showLoading();
                break;
            case LOADING_COMPLETED:
                hideLoading();
                break;

        }
    }

    /**
     * The arguments bundle from newInstance, holding the AppMenu under "app_menu", is passed as-is
     * to SurveyListViewModelFactory.
     */
    private Bundle buildArguments() {
        return getArguments();
    }

    private void initScrollListener() {

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // The footer shows only while the view model reports more pages. The offset still
                // advances and a request is still made either way. Example: first page at offset
                // 0, first load-more sets 1, the next sets 2.
                if (baseViewModel.getHasMore())
                    adapter.showLoadingFooter();
                baseViewModel.setOffset(baseViewModel.getOffset() + 1);
                loadInteractions();
            }

            @Override
            public void onLeftTop() {
                // Pull-to-refresh is switched off once the list leaves the top so a downward drag
                // mid-list does not start a reload.
                disableRefreshing();
            }

            @Override
            public void onReachedTop() {
                // Switched back on at the top, though enableRefreshing only does so when the list
                // has content.
                enableRefreshing();
            }

            @Override
            public boolean hasMore() {
                return baseViewModel.getHasMore();
            }

            @Override
            public void onScrollIdle() {
            }

            @Override
            public void onScrollDragging() {
            }
        };

    }

    private void openSearch(MenuItem item) {

        int id = item.getItemId();


        // The home item is accepted but does nothing here.
        if (id == android.R.id.home) {
        } else if (id == IdRes.action_search) {

            // An empty list of shared elements, so the search screen opens with no shared-element
            // transition.
            ArrayList<Pair<View, String>> elements = new ArrayList<Pair<View, String>>();

            Bundle bundle = new Bundle();
            // The search screen gets the menu's type, the global-search flag and the current
            // category ids. It throws if getMenu() returns null, which observeErrors does not
            // catch because this runs from the menu handler.
            bundle.putInt("type_to_open_screen", baseViewModel.getMenu().getType());
            bundle.putBoolean("extra_show_global_search", true);
            bundle.putSerializable("extra_categories", baseViewModel.getCategoryIds());
            screenOpener.openScreen(SearchFragment2.newInstance(bundle), elements);


        }
    }

    /**
     * The menu is stored in the arguments so it survives fragment re-creation and reaches the view
     * model through getViewModelFactory.
     */
    public static InteractionListFragment newInstance(AppMenu appMenu) {
        InteractionListFragment interactionListFragment = new InteractionListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("app_menu", appMenu);
        interactionListFragment.setArguments(arguments);
        return interactionListFragment;
    }

    private void observeEvents() throws NullPointerException {
        baseViewModel.getStateLiveData().observe
                (getViewLifecycleOwner(), new Observer<LoadingState>() {
                    @Override
                    public void onChanged(LoadingState state) {
                        try {
                            handleEvent(state);
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                });
    }

    private void observePermissions() {
        // Runs only inside DashboardActivity with a dashboard view model present; elsewhere search
        // stays null and the search item stays hidden.
        if ((getActivity() instanceof DashboardActivity)
                && ((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
            ((DashboardActivity) getActivity()).getDashboardViewModel().getPermissions().observe
                    (getViewLifecycleOwner(), new Observer<AppPermissions>() {
                        @Override
                        public void onChanged(AppPermissions permissions) {
                            try {
                                // A null permissions value is ignored, so search keeps its last
                                // value. A non-null one rebuilds the options menu so
                                // onCreateOptionsMenu can show or hide search.
                                if (permissions != null) {
                                    search = permissions.getSearch();
                                    if (getActivity() != null) {
                                        ((DashboardActivity) getActivity()).invalidateOptionsMenu();
                                    }
                                }
                            } catch (Exception e) {
                                handleException(e);
                            }
                        }
                    });
        }
    }

    private void observeErrors() {
        baseViewModel.getErrorLiveData().observe
                (getViewLifecycleOwner(), new Observer<Throwable>() {
                    @Override
                    public void onChanged(Throwable throwable) {
                        try {
                            // Any failure removes the paging footer so it does not stay on screen
                            // after a failed page load.
                            if (adapter != null)
                                adapter.hideLoadingFooter();
                            // HTTP 401 goes to the session-expired path. Every other error, HTTP
                            // or not, is shown through showError.
                            if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
                                onSessionExpired();
                            } else {
                                showError(throwable);
                            }

                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                });
    }

    private void observeShare() {
        viewModel.getExternalShareLiveData()
                .observe(getViewLifecycleOwner(), new Observer<ExternalShare>() {
                    @Override
                    public void onChanged(ExternalShare externalShare) {
                        try {
                            // Depends on selectedInteraction having been set by the share tap
                            // before viewModel.share was called. If it is null, the exception goes
                            // to handleException and nothing is shared.
                            selectedInteraction.setShareLink(externalShare.getUrl());
                            AppHelper.shareItem(getActivity(), selectedInteraction);
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(int viewType, Object item, int position) {

        // View type 9 only asks the view model for the full survey. The result arrives through
        // getInteractionDetails, which onViewCreated sends to AppHelper.openSurvey.
        if (viewType == 9) {
            InteractionDetailsModel interactionDetailsModel = (InteractionDetailsModel) item;
            baseViewModel.loadSurveyById(interactionDetailsModel.getId());
        } else if (viewType == 20) {
            InteractionDetailsModel interactionDetailsModel = (InteractionDetailsModel) item;
            // A non-empty web link opens the web view, and the extra carries getPollLink. Without
            // one, the native PollFragment opens with the item's id and label.
            if (interactionDetailsModel != null && !TextUtils.isEmpty(interactionDetailsModel.getWebLink())) {
                Intent intent = new Intent(getContext(), SurveyWebViewActivity.class);
                intent.putExtra("SELECTED_INTERACTION_ID", interactionDetailsModel.getId());
                intent.putExtra("EXTRA_ACTIVITY_ORIGIN", ActivityTrackorSource.FEED.getValue());
                intent.putExtra("EXTRA_ORIGIN_TERM_ID", "");
                intent.putExtra("SELECTED_INTERACTION_WEBLINK", interactionDetailsModel.getPollLink());
                intent.putExtra("LABEL", interactionDetailsModel.getLabel());
                intent.putExtra("SURVEY_DATA_RESULT", interactionDetailsModel);
                startActivity(intent);
            } else {
                ArrayList<Pair<View, String>> elements = new ArrayList<Pair<View, String>>();
                screenOpener.openScreen(PollFragment.newInstance(interactionDetailsModel.getId(), interactionDetailsModel.getLabel()), elements);
            }
        } else if (viewType == 21) {
            InteractionDetailsModel interactionDetailsModel = (InteractionDetailsModel) item;
            if (interactionDetailsModel != null && !TextUtils.isEmpty(interactionDetailsModel.getWebLink())) {
                Intent intent = new Intent(getContext(), SurveyWebViewActivity.class);
                intent.putExtra("SELECTED_INTERACTION_ID", interactionDetailsModel.getId());
                intent.putExtra("EXTRA_ACTIVITY_ORIGIN", ActivityTrackorSource.FEED.getValue());
                intent.putExtra("EXTRA_ORIGIN_TERM_ID", "");
                intent.putExtra("SELECTED_INTERACTION_WEBLINK", interactionDetailsModel.getAssessmentLink());
                intent.putExtra("LABEL", interactionDetailsModel.getLabel());
                intent.putExtra("SURVEY_DATA_RESULT", interactionDetailsModel);
                startActivity(intent);
            } else if (interactionDetailsModel != null && interactionDetailsModel.getSettings() != null && interactionDetailsModel.getSettings().isDetailEnabled()) {
                openSurveyScreen(interactionDetailsModel);
            }

        } else if (viewType == 51) {
            InteractionDetailsModel interactionDetailsModel = (InteractionDetailsModel) item;
            if (interactionDetailsModel != null && !TextUtils.isEmpty(interactionDetailsModel.getWebLink())) {
                Intent intent = new Intent(getContext(), SurveyWebViewActivity.class);
                intent.putExtra("SELECTED_INTERACTION_ID", interactionDetailsModel.getId());
                intent.putExtra("EXTRA_ACTIVITY_ORIGIN", ActivityTrackorSource.FEED.getValue());
                intent.putExtra("EXTRA_ORIGIN_TERM_ID", "");
                intent.putExtra("SELECTED_INTERACTION_WEBLINK", interactionDetailsModel.getQuizLink());
                intent.putExtra("LABEL", interactionDetailsModel.getLabel());
                intent.putExtra("SURVEY_DATA_RESULT", interactionDetailsModel);
                startActivity(intent);
            } else {
                // Without a web link this goes to the submission screens. A null item would throw
                // there, because openSubmissionDetails reads its settings directly.
                openSubmissionDetails(interactionDetailsModel);
            }
        } else if (viewType == 23) {

            // The instanceof check also screens out null, so a bad item here just leaves the
            // previous selection in place.
            if (item instanceof InteractionDetailsModel) {
                try {
                    selectedInteraction = (InteractionDetailsModel) item;
                    viewModel.share(selectedInteraction.getId());

                } catch (Exception e) {
                    handleException(e);
                }
            }
        } else if (viewType == 42) {
            InteractionDetailsModel interactionDetailsModel = (InteractionDetailsModel) item;
            // The position comes from the adapter and must be a valid index into interactions, or
            // set throws.
            updateInteraction(position, interactionDetailsModel);
        }
    }

    public void updateInteraction(int position, InteractionDetailsModel interactionDetailsModel) {

        // The row is replaced and redrawn at once. The broadcast then lets other receivers sync
        // the bookmark, and this fragment's own receiver re-applies the same value by id.
        interactions.set(position, interactionDetailsModel);
        adapter.updateItem(position, interactions.get(position));
        broadcastInteractionUpdate(interactionDetailsModel, 42);
    }

    public void openSubmissionDetails(InteractionDetailsModel interactionDetailsModel) {

        // Items whose settings have submission tabs get the tabbed screen. Null settings or no
        // tabs fall through to the single submission screen, opened as a user submission rather
        // than from a tab.
        if (interactionDetailsModel.getSettings() != null && interactionDetailsModel.getSettings().hasSubmissionTabs()) {

            ArrayList<Pair<View, String>> elements = new ArrayList<Pair<View, String>>();
            Bundle bundle = new Bundle();
            bundle.putParcelable("survey_details", interactionDetailsModel);
            screenOpener.openScreen(
                    SubmissionTabsFragment
                            .newInstance(bundle),
                    elements);

        } else {
            Bundle bundle = new Bundle();
            ArrayList<Pair<View, String>> elements = new ArrayList<Pair<View, String>>();
            bundle.putBoolean("extra_from_submission_tab", false);
            bundle.putBoolean("extra_from_user_submission", true);
            bundle.putParcelable("survey_details", interactionDetailsModel);
            screenOpener.openScreen(
                    SurveySubmissionFragment
                            .newInstance(bundle)
                    , elements);
        }

    }

    public void openSurveyScreen(InteractionDetailsModel interactionDetailsModel) {

        ArrayList<Pair<View, String>> elements = new ArrayList<Pair<View, String>>();
        Bundle bundle = new Bundle();
        bundle.putParcelable("survey_details", interactionDetailsModel);
        screenOpener.openScreen(
                SurveyDetailFragment.newInstance(bundle)
                , elements);


    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public final void setupToolbarTitle() {

        // Uses the view model's emptyMessageArg as the title when it is non-empty, otherwise the
        // survey_list string. The cast assumes the host is an AppCompatActivity.
        ThemeUtils.setupToolbar((AppCompatActivity) getActivity(), toolbar,
                TextUtils.isEmpty(baseViewModel.emptyMessageArg()) ?
                        getResources().getString(StringIds.survey_list) : baseViewModel.emptyMessageArg()
                , true);


    }

    public void onEmptyHook() {

    }


    public void onRetryState(int retryId) {

    }

    public final void setupViews() {

        swipeRefreshLayout = rootView.findViewById(IdRes.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        // ContentViewModel2 is scoped to this fragment, so its share and loading state last only
        // as long as the fragment.
        viewModel = new ViewModelProvider(this).get(ContentViewModel2.class);
        toolbar = rootView.findViewById(IdRes.app_bar);
        recyclerView = rootView.findViewById(IdRes.lvInteractions);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The list is created before the adapter so both hold the same instance.
        interactions = new ArrayList<>();

        // Without a menu, origin and menuId stay "" and the adapter gets empty strings.
        if (baseViewModel.getMenu() != null) {
            origin = ActivityTrackorSource.MENU.getValue();
            menuId = String.valueOf(baseViewModel.getMenu().getId());
        }
        adapter = new InteractionAdapter(
                this,
                getActivity(),
                interactions,
                origin,
                menuId
        );
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.divider_socialfeed_item));
        // The receiver is registered on every view setup and unregistered only in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(updateReceiver, new IntentFilter("interaction_object_update_action"));
        recyclerView.addItemDecoration(itemDecor);
        // Item animations are turned off, so in-place updates such as bookmark changes redraw a
        // row without a change animation.
        recyclerView.setItemAnimator(null);
        initScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getThemeBackgroundColor());
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getThemeTextColor());
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // rootView must be set before setupViews, which looks up every child view through it.
        this.rootView = view;

        try {
            // Order matters: setupViews creates the adapter, list and ContentViewModel2 that the
            // observers below use. All failures in this block go to handleException, so a failure
            // midway leaves the later observers unregistered.
            setupViews();
            setupToolbarTitle();
            observeViewState();
            observeLoadState();
            observeEvents();
            observeErrors();
            observeShare();
            baseViewModel.getInteractionDetails().observe(getViewLifecycleOwner(), details -> AppHelper.openSurvey(getActivity(), details));
            observePermissions();
            observeInteractions();
            // When the view model already holds surveys, for example after the view is re-created,
            // no new request is made and pull-to-refresh is disabled. Otherwise the first page is
            // requested.
            if (baseViewModel.getSurveys() != null) {
                disableRefreshing();
            } else {
                loadInteractions();
            }

        } catch (Exception e) {
            handleException(e);
        }

    }

    @Override
    public void onRefresh() {
        try {
            // Offset 0 tells observeInteractions to clear the current rows before adding the new
            // page instead of appending.
            baseViewModel.setOffset(0);
            loadInteractions();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.he_activity_interactionlist;
    }

    @Override
    public Class<SurveyListViewModel> getViewModelClass() {
        return SurveyListViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // getActivity() must be non-null here; the factory gets the application and the
        // newInstance arguments.
        return new SurveyListViewModelFactory(getActivity().getApplication(), buildArguments());
    }


    @Override
    public boolean hasContent() {
        // Used for three decisions: whether LOADING shows the full-screen loader, whether refresh
        // may be re-enabled, and whether onRetry reloads.
        return interactions != null && interactions.size() > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the system never calls onCreateOptionsMenu and the toolbar menu is never
        // built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        // The menu is built on the fragment's own toolbar and the passed-in menu is ignored.
        // Clearing first stops items from piling up each time invalidateOptionsMenu rebuilds it
        // after a permission change.
        if (toolbar != null) {

            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(MenuIds.menu_idea);
            Menu toolbarMenu = toolbar.getMenu();


            if (toolbarMenu != null) {
                // Assumes menu_idea contains action_post_story; findItem returning null would
                // throw here, since this method has no try block.
                toolbarMenu.findItem(IdRes.action_post_story).setVisible(false);
                if (search != null) {
                    showSearchMenu(toolbarMenu, search);
                } else {
                    showDefaultMenu(toolbarMenu);
                }
            }
        }

    }

    public final void loadInteractions() {

        // Query parameters are rebuilt from the view model for every call, so the current offset
        // set by refresh or load-more goes into the request.
        baseViewModel.loadSurveys(baseViewModel.buildQueryParams());


    }

    public final void observeInteractions() throws NullPointerException {
        baseViewModel.getInteractionsLiveData().observe
                (getViewLifecycleOwner(), new Observer<List<InteractionDetailsModel>>() {
                    @Override
                    public void onChanged(List<InteractionDetailsModel> interactionDetailsModels) {

                        // The footer is removed for every result, including an empty last page.
                        adapter.hideLoadingFooter();

                        // Example: a refresh sets offset 0 and returns 10 items, so the list is
                        // cleared and holds 10. A load-more at offset 1 returns 10 more, which are
                        // appended for 20.
                        if (baseViewModel.getOffset() == 0) {
                            if (interactions != null && !interactions.isEmpty()) {
                                interactions.clear();
                            }
                        }

                        // A null result list would throw here; this observer has no try block.
                        interactions.addAll(interactionDetailsModels);
                        adapter.notifyDataChanged();

                    }
                });
    }

    public final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in setupViews. broadcastManager must have been set,
        // so a fragment destroyed before its view was set up would throw here.
        broadcastManager.unregisterReceiver(updateReceiver);
    }


    public final void enableRefreshing() {
        // Refresh is never re-enabled on an empty list, even at the top.
        if (hasContent()) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(true);
            }
        }
    }


    public final void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void onShowLoading() throws Exception {

    }

    public void onHideLoading() throws Exception {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // openSearch runs through ClickGate's tryRun, while the event is still passed to the
        // superclass and its result returned regardless.
        ClickGate.getInstance().
                tryRun(() -> openSearch(item));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRetry() {
        // Retry reloads from offset 0 only when nothing is shown. With rows present it does
        // nothing.
        if (!hasContent()) {
            onRefresh();
        }
    }

    /** The survey list's view model (BaseFragment2's viewModel, which the content view model field hides here). */
    public SurveyListViewModel baseViewModel;

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView is expected to have created BaseFragment2's view model. Copying it
        // here, before onViewCreated, is what lets every observer and loader above reach
        // baseViewModel.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        baseViewModel = super.viewModel;
        return view;
    }

    /** Search is allowed: the search item shows. */
    public final void showSearchMenu(Menu menu, HESearch search) {
        // findItem returns null when the inflated menu lacks the item, so visibility is set only
        // when it exists.
        MenuItem searchItem = menu.findItem(IdRes.action_search);
        if (searchItem != null) {
            // Called only when search is non-null, so in practice this makes the item visible.
            searchItem.setVisible(search != null);
        }
    }

    /** No search permission: the search item is hidden. */
    public final void showDefaultMenu(Menu menu) {
        // Same lookup guard; the item is hidden whether or not search permission was ever
        // received.
        MenuItem searchItem = menu.findItem(IdRes.action_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
    }
}
