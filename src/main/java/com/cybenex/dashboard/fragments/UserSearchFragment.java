/*
 * Shows a paged list of users and a paged search over them, and in PICK mode lets the user build a
 * selection shown in a strip above a done button. newInstance packs the settings into the
 * arguments bundle, onCreate reads them back, and initViews wires two RecyclerViews, each with its
 * own adapter, backing list and page counter, to the view model's LiveData streams before asking
 * for the first page. Each arriving page either replaces or extends its list, depending on its
 * counter, after entries are marked against the selection. Taps in either list edit the shared
 * selectedUsers list under per-contentType limits, and the done button passes it to the host.
 * Either error stream sets reloadPending so that onReload retries.
 */
package com.cybenex.dashboard.fragments;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import app.errors.ConfigException;
import app.errors.ErrorDisplayType;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.ResPlurals;
import app.helpers.StringIds;
import recognition.RecognitionDialog;
import app.upload.LoadingState2;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.base.model.UserData;
import com.cybenex.content.views.RecognizedUserView;
import com.cybenex.dashboard.viewmodels.UserListViewModel;
import com.cybenex.dashboard.viewmodels.UserListViewModelFactory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import ui.support.DebouncedClickListener;
import adapters.UserListAdapter;
import theme.ThemeUtils;
import app.helpers.AppHelper;
import locale.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class UserSearchFragment extends BaseFragment2<UserListViewModel> implements UserListAdapter.Listener, SwipeRefreshLayout.OnRefreshListener, RecognitionDialog.Listener, View.OnClickListener {

    /**
     * Set only when the host is a UserListActivity, and stays null for any other host.
     */
    private UserListActivity userListActivity;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView userListView;
    private RecyclerView userSearchView;
    private UserListAdapter userListAdapter;
    private UserListAdapter userSearchAdapter;
    /**
     * Set true by both error observers. It is cleared when the query drops below two characters,
     * or when the last selected user is removed, in SEARCH_ONLY or PICK mode. onReload does
     * nothing unless it is true.
     */
    private boolean reloadPending;
    /**
     * The same list instance that userListAdapter displays, so every change here must be followed
     * by a notify call on that adapter.
     */
    private ArrayList<UserData> users;
    /**
     * The same list instance that userSearchAdapter displays. It is cleared whenever search page 0
     * arrives or the query becomes too short.
     */
    private ArrayList<UserData> searchResults;
    /**
     * The current picks. The recognizedUserView strip shows them, and the done button and the
     * 21/22 deselect paths pass this same list object to the listener.
     */
    private ArrayList<UserData> selectedUsers;
    /**
     * Page index, not item index. Load-more adds one, and 0 makes the next arriving page replace
     * the list instead of being appended.
     */
    private int listOffset = 0;
    /**
     * Page index for the search list. It is reset to 0 on every new query or retry, so the next
     * search page replaces searchResults.
     */
    private int searchOffset = 0;
    private UserListActivity.ListMode action;
    /**
     * Starts as an empty string, so the trim() calls in the scroll listener never see null before
     * the first query arrives.
     */
    private String searchQuery = "";
    /**
     * Comes from the arguments. initViews replaces a null or empty list with a new empty one, so
     * later isEmpty and remove calls have a list to work on.
     */
    private ArrayList<UserData> initialUsers;
    private UserSelectionListener selectionListener;
    private RecognizedUserView recognizedUserView;
    private Button doneButton;
    private View layoutDivider;
    /**
     * Cost of one pick under contentType 7. Together with availablePoints it caps the selection:
     * picks times this value may not exceed the budget.
     */
    private long individualPoints;
    /**
     * -1, the default, turns off the budget check. For example, individualPoints 50 and
     * availablePoints 120 allow two picks, because a third gives 150 > 120 and is undone.
     */
    private int availablePoints;
    /**
     * -1 when not supplied. contentType 7 treats -1 as no limit, and updateHintText shows the hint
     * only when this is above zero.
     */
    private int maxUsers;
    /**
     * Selects the selection rules in onUserClicked and onUserChanged. 1, 4, 7, 21 and 22 have
     * their own branches, and every other value falls into the default branch.
     */
    private int contentType;
    private ArrayList<Integer> groupIds, userSegmentIds, userIds, locationIds, departmentIds;
    private ProgressBar progressBar;
    private TextView hintView;
    private View dividerView;
    private String hintText;
    /**
     * -1 means unknown. onCreate sets it only when a positive total is passed, for example
     * maxUsers 10 and totalUsers 7 give 3.
     */
    private int remainingSlots = -1;

    /**
     * The host activity implements this to receive the selection. onAttach(Context) detects it,
     * and without it the done button only shows a message.
     */
    public interface UserSelectionListener {
        void onUsersSelected(ArrayList<UserData> selectedUsers);
    }

    /**
     * The framework's onAttach(Context) calls this Activity overload when the host is an Activity,
     * so the cast runs during attach.
     */
    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof UserListActivity) {
            userListActivity = (UserListActivity) activity;
        }
        super.onAttach(activity);
    }


    /**
     * The listener is taken from whatever Context the fragment is attached to, and only when that
     * Context implements the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UserSelectionListener) {
            selectionListener = (UserSelectionListener) context;
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_user_search;
    }


    /**
     * Without arguments no field is set, so action stays null. In that case none of the mode
     * checks match and the list is loaded as in LIST_AND_SEARCH.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            // The one-argument newInstance sets only this key, so every other value falls back to
            // the defaults below: -1 for limits and budget, 0 for contentType, null for lists.
            String action = getArguments().getString("extra_action");
            initialUsers = getArguments().getParcelableArrayList("extra_user_list");
            individualPoints = getArguments().getLong("extra_individual_points", 0);
            availablePoints = getArguments().getInt("extra_available_points", -1);
            maxUsers = getArguments().getInt("extra_max_users", -1);
            int totalUsers = getArguments().getInt("extra_total_users", -1);
            // The subtraction is skipped when no total is known. A total larger than maxUsers
            // leaves remainingSlots zero or negative, and updateHintText then uses its plain
            // wording.
            if (totalUsers > 0) {
                remainingSlots = maxUsers - totalUsers;
            }
            contentType = getArguments().getInt("CONTENT_TYPE", 0);
            groupIds = getArguments().getIntegerArrayList("extra_group_ids");
            userSegmentIds = getArguments().getIntegerArrayList("extra_user_segment_ids");
            userIds = getArguments().getIntegerArrayList("extra_user_ids");
            locationIds = getArguments().getIntegerArrayList("extra_location_ids");
            departmentIds = getArguments().getIntegerArrayList("extra_department_ids");
            hintText = getArguments().getString("extra_hint_text");
            // valueOf throws IllegalArgumentException for a name that is not a ListMode constant.
            // An empty or missing name falls back to LIST_AND_SEARCH.
            if (!TextUtils.isEmpty(action)) {
                this.action = UserListActivity.ListMode.valueOf(action);
            } else {
                this.action = UserListActivity.ListMode.LIST_AND_SEARCH;
            }
        }
    }

    public UserSearchFragment() {
    }

    /**
     * Each argument maps onto the key that onCreate reads. The id lists are stored only when
     * non-null, so the view model receives null filters for lists that were left out.
     */
    public static UserSearchFragment newInstance(final UserListActivity.ListMode action, final ArrayList<UserData> userForRecognition, String hintText, long individualPointSpend, int availablePoints, int maxUserCount, final int contentType, final ArrayList<Integer> groupIds, final ArrayList<Integer> userSegmentIds, final ArrayList<Integer> userIds, final ArrayList<Integer> locationIds, final ArrayList<Integer> departmentIds, final int totalUsers) {

        Bundle args = new Bundle();

        args.putString("extra_action", action.name());
        args.putString("extra_hint_text", hintText);
        args.putInt("CONTENT_TYPE", contentType);
        args.putInt("extra_available_points", availablePoints);
        args.putLong("extra_individual_points", individualPointSpend);
        args.putInt("extra_max_users", maxUserCount);
        args.putInt("extra_total_users", totalUsers);
        args.putParcelableArrayList("extra_user_list", userForRecognition);
        if (groupIds != null) {
            args.putIntegerArrayList("extra_group_ids", groupIds);
        }
        if (userSegmentIds != null) {
            args.putIntegerArrayList("extra_user_segment_ids", userSegmentIds);
        }

        if (userIds != null) {
            args.putIntegerArrayList("extra_user_ids", userIds);
        }

        if (locationIds != null) {
            args.putIntegerArrayList("extra_location_ids", locationIds);
        }

        if (departmentIds != null) {
            args.putIntegerArrayList("extra_department_ids", departmentIds);
        }

        UserSearchFragment fragment = new UserSearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Gives a fragment with mode only, no limits or preselection. onCreate then takes the defaults
     * for everything else.
     */
    public static UserSearchFragment newInstance(final UserListActivity.ListMode action) {
        Bundle args = new Bundle();

        args.putString("extra_action", action.name());

        UserSearchFragment fragment = new UserSearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called by the base class, which this code does not show. It reruns page 0 of whichever
     * request is relevant. The list modes retry a search of two or more characters, and otherwise
     * reset and reload the list. SEARCH_ONLY and PICK never load the list, so they retry only a
     * search.
     */
    @Override
    public void onReload() {
        try {
            if (reloadPending) {
                if (action != UserListActivity.ListMode.SEARCH_ONLY &&
                        action != UserListActivity.ListMode.PICK
                ) {
                    if (!TextUtils.isEmpty(searchQuery) && searchQuery.length() >= 2) {
                        searchOffset = 0;
                        viewModel.searchUsers(searchQuery, searchOffset, contentType, groupIds, userSegmentIds, userIds, locationIds, departmentIds);
                    } else {
                        listOffset = 0;
                        // The list is emptied and redrawn before the request, so the old rows
                        // vanish at once. The observer then also clears, because listOffset is 0.
                        users.clear();
                        userListAdapter.notifyDataSetChanged();
                        viewModel.loadUsers(listOffset, contentType, groupIds, userSegmentIds, userIds, locationIds, departmentIds);
                    }

                } else {
                    if (!TextUtils.isEmpty(searchQuery) && searchQuery.length() >= 2) {
                        searchOffset = 0;
                        viewModel.searchUsers(searchQuery, searchOffset, contentType, groupIds, userSegmentIds, userIds, locationIds, departmentIds);
                    }
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * swipeRefresh is null until initViews has run, so a call before that changes nothing.
     */
    @Override
    public void updateTheme() {
        if (swipeRefresh != null) {
            int themeColor = getThemeBackgroundColor();
            swipeRefresh.setColorSchemeColors(themeColor);
            swipeRefresh.setProgressBackgroundColorSchemeColor(getAccentColor());
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * rootView is filled by the base class's onCreateView, and is returned as it is. The exception
     * guards keep a failure in locale or view setup from escaping view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            LocaleHelper.applyLocale(requireActivity(), NewPreferenceHelper.getLocale(requireActivity()));
        } catch (Exception e) {
            handleException(e);
        }

        try {
            // In SEARCH_ONLY and PICK modes, the error view with the error_user_search_new text is
            // shown from the start, before any query.
            if (action == UserListActivity.ListMode.SEARCH_ONLY ||
                    action == UserListActivity.ListMode.PICK
            ) {
                showError(new ConfigException(requireContext().getResources()
                        .getString(
                                StringIds.error_user_search_new
                        ), ErrorDisplayType.ERROR_VIEW));
            }

            initViews();
            updateTheme();
        } catch (Exception ex) {
            handleException(ex);
        }
        return rootView;
    }


    /**
     * The order matters. Views and adapters must exist before the scroll listeners and observers
     * touch them, and the observers are attached before the first loadUsers call.
     */
    private void initViews() throws Exception {

        swipeRefresh = rootView.findViewById(IdRes.sReFreshLayout);
        hintView = rootView.findViewById(IdRes.tvHint);
        dividerView = rootView.findViewById(IdRes.divider);
        doneButton = rootView.findViewById(IdRes.btnDone);

        ThemeUtils.applyButtonTint(doneButton, ThemeUtils.getPrimaryColor(requireContext()), ThemeUtils.getAccentColor(requireContext()));
        // Under contentType 1 the done button shows the next text.
        if (contentType == 1) {
            doneButton.setText(getResources().getString(StringIds.next));
        }

        layoutDivider = rootView.findViewById(IdRes.layout_divider);
        userListView = rootView.findViewById(IdRes.rvUserList);
        recognizedUserView = rootView.findViewById(IdRes.rvRecognizedUserList);
        progressBar = rootView.findViewById(IdRes.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.getIndeterminateDrawable().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_IN);
        }

        users = new ArrayList<>();
        searchResults = new ArrayList<>();
        selectedUsers = new ArrayList<>();

        // Both adapters use this fragment as listener. Taps arrive as onUserClicked from this list
        // and as onUserChanged from the search list.
        userListAdapter = new UserListAdapter(this, users, ThemeUtils.getPrimaryColor(requireContext()), ThemeUtils.getAccentColor(requireContext()), true);
        final LinearLayoutManager listLayoutManager = new LinearLayoutManager(requireActivity());
        userListView.setLayoutManager(listLayoutManager);
        userListView.setAdapter(userListAdapter);

        userSearchView = rootView.findViewById(IdRes.rvUserSearch);
        userSearchAdapter = new UserListAdapter(this, searchResults, ThemeUtils.getPrimaryColor(requireContext()), ThemeUtils.getAccentColor(requireContext()), true, true);
        final LinearLayoutManager searchLayoutManager = new LinearLayoutManager(requireActivity());
        userSearchView.setLayoutManager(searchLayoutManager);
        userSearchView.setAdapter(userSearchAdapter);

        // Each load-more asks for the next list page with the same filters, and paging stops once
        // hasMoreUsers returns false.
        userListView.addOnScrollListener(new EndlessScrollListener(listLayoutManager) {
            @Override
            public void onLoadMore() {
                listOffset++;
                viewModel.loadUsers(listOffset, contentType, groupIds, userSegmentIds, userIds, locationIds, departmentIds);
            }

            @Override
            public void onScrollDragging() {
                try {
                    LocaleHelper.hideKeyboard(requireActivity());
                } catch (Exception ex) {
                    handleException(ex);
                }
            }

            @Override
            public void onScrollIdle() {
            }

            @Override
            public void onReachedTop() {
                // Pull-to-refresh is offered only at the top of the list, with no active search,
                // and not in SEARCH_ONLY. A query of "a" trims to length 1, so it counts as no
                // search and refresh is enabled.
                if ((TextUtils.isEmpty(searchQuery.trim()) || searchQuery.trim().length() < 2) && action != UserListActivity.ListMode.SEARCH_ONLY) {
                    swipeRefresh.setEnabled(true);
                }
            }

            @Override
            public void onLeftTop() {
                // Disabled again once the list scrolls away from the top, so a downward drag
                // mid-list scrolls instead of refreshing.
                swipeRefresh.setEnabled(false);
            }

            @Override
            public boolean hasMore() {
                return viewModel.hasMoreUsers();
            }

        });
        // Pages the search with the query currently stored. A new query resets searchOffset to 0
        // in onSearchQueryChanged.
        userSearchView.addOnScrollListener(new EndlessScrollListener(searchLayoutManager) {
            @Override
            public void onLoadMore() {
                searchOffset++;
                viewModel.searchUsers(searchQuery, searchOffset, contentType, groupIds, userSegmentIds, userIds, locationIds, departmentIds);
            }

            @Override
            public void onScrollDragging() {
                try {
                    LocaleHelper.hideKeyboard(requireActivity());
                } catch (Exception ex) {
                    handleException(ex);
                }
            }

            @Override
            public void onScrollIdle() {
            }

            @Override
            public void onReachedTop() {

            }

            @Override
            public void onLeftTop() {

            }

            @Override
            public boolean hasMore() {
                return viewModel.hasMoreMatchedUsers();
            }
        });

        updateHintText();
        observeLoadingState();
        observeUserList();
        observeSearchResults();
        observeSearchErrors();
        observeListErrors();

        // PICK loads no list either, so its list fills only through onReload paths that do a
        // search. In every mode but SEARCH_ONLY, refresh stays disabled until observeUserList
        // enables it when the first page arrives.
        if (action == UserListActivity.ListMode.SEARCH_ONLY) {
            swipeRefresh.setEnabled(false);
        } else {
            if (action != UserListActivity.ListMode.PICK) {
                viewModel.loadUsers(listOffset, contentType, groupIds, userSegmentIds, userIds, locationIds, departmentIds);
            }
            swipeRefresh.setEnabled(false);
            swipeRefresh.setOnRefreshListener(this);
        }

        // With nothing handed in, PICK shows the error view with the error_user_search_new text.
        if (initialUsers == null || initialUsers.isEmpty()) {

            if (action == UserListActivity.ListMode.PICK) {
                showError(new ConfigException(requireContext().getResources()
                        .getString(
                                StringIds.error_user_search_new
                        ), ErrorDisplayType.ERROR_VIEW));
            }

            this.initialUsers = new ArrayList<>();

        } else {

            // Under contentType 1, users handed in are not added to the selection.
            // updateSelectionStates only marks them preSelected when they appear in a page.
            if (contentType != 1) {
                selectedUsers.addAll(this.initialUsers);
                recognizedUserView.setUsers(selectedUsers, this);
                recognizedUserView.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                layoutDivider.setVisibility(View.VISIBLE);
            }


        }

        // The debounced wrapper forwards to onClick, which compares the view with doneButton.
        doneButton.setOnClickListener(new DebouncedClickListener(this));
    }

    /**
     * The plural form gets remainingSlots twice, once to choose the form and once as an argument,
     * plus maxUsers. For example, remaining 3 of 10 fills both placeholders. With no positive
     * remainder, the plain Pick_up_to text with maxUsers is shown.
     */
    private void updateHintText() {
        if (maxUsers > 0) {
            hintView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            if (remainingSlots > 0) {
                hintView.setText(getResources().getQuantityString(ResPlurals.group_detail_people_limit_hint, remainingSlots, remainingSlots, maxUsers));
            } else {
                hintView.setText(getResources().getString(StringIds.Pick_up_to) + " " + maxUsers + getResources().getString(StringIds.people) + ".");
            }
        } else {
            // If maxUsers is not greater than zero, hide the hint text view and divider view.
            hintView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }


    // Marks loaded users that were handed in or are already selected
    private void updateSelectionStates(final List<UserData> users) throws Exception {
        // Runs only in PICK mode, and matches by getId() against every handed-in and every
        // selected user. It only ever sets flags, so entries arrive with their other states
        // unchanged. Subscribing on the trampoline scheduler runs the action right away on the
        // calling thread, so the flags are set before the observer adds the page to its list.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                if (action == UserListActivity.ListMode.PICK) {
                    for (int i = 0; i < users.size(); i++) {

                        UserData user = users.get(i);

                        if (initialUsers.isEmpty() == false) {
                            for (int j = 0; j < initialUsers.size(); j++) {
                                if (user.getId() == initialUsers.get(j).getId()) {
                                    // A handed-in user is only preSelected under contentType 1,
                                    // which matches initViews keeping those users out of
                                    // selectedUsers.
                                    if (contentType == 1) {
                                        user.setPreSelected(true);
                                    } else {
                                        user.setSelected(true);
                                    }
                                }
                            }
                        }

                        if (selectedUsers.isEmpty() == false) {
                            for (int j = 0; j < selectedUsers.size(); j++) {
                                if (user.getId() == selectedUsers.get(j).getId()) {
                                    user.setSelected(true);
                                }
                            }
                        }

                    }
                }
            }
        })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }
                });
    }

    /**
     * Values other than these two are ignored. While loading, the full loading view is shown only
     * when nothing is on screen. Otherwise the small progress bar is shown, and both are skipped
     * while the swipe spinner is already running.
     */
    private void handleLoadingState(LoadingState2 state) throws Exception {
        switch (state) {
            case LOADING_COMPLETED:
                hideCircularLoading();
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                break;
            case LOADING:
                if (!hasContent()) {
                    if (swipeRefresh != null) {
                        if (!swipeRefresh.isRefreshing()) {
                            showLoading();
                        }
                    } else {
                        showLoading();
                    }
                } else {
                    if (swipeRefresh != null) {
                        if (!swipeRefresh.isRefreshing()) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    public void onDataLoading() throws Exception {

    }

    public void onDataLoaded() throws Exception {

    }

    /**
     * position indexes users, the list behind userListAdapter. In PICK mode a tap toggles
     * selection, and in any other mode it opens the profile. selectedUsers.remove(user) matches
     * through UserData.equals.
     */
    @Override
    public void onUserClicked(int position, UserData user) {
        try {
            if (action == UserListActivity.ListMode.PICK) {
                if (users.get(position).isSelected()) {
                    users.get(position).setSelected(false);
                    selectedUsers.remove(user);
                    if (initialUsers != null && !initialUsers.isEmpty()) {
                        initialUsers.remove(user);
                    }

                    // Single-pick types 21 and 22 report a deselection to the listener at once.
                    if (contentType == 21 || contentType == 22) {
                        if (selectionListener != null) {
                            selectionListener.onUsersSelected(selectedUsers);
                        }
                    }

                } else {
                    if (contentType == 7) {
                        // maxUsers -1 means no count limit here. The user is added first and
                        // removed again if the budget check then fails.
                        if (maxUsers == -1 || selectedUsers.size() < maxUsers) {
                            users.get(position).setSelected(true);
                            selectedUsers.add(user);
                            // For example, individualPoints 40, availablePoints 100 and a third
                            // pick give 120 > 100: the error_points toast is shown and the pick is
                            // undone.
                            if (availablePoints != -1 && (individualPoints * selectedUsers.size()) > availablePoints) {
                                Toast.makeText(requireActivity(), getString(StringIds.error_points), Toast.LENGTH_SHORT).show();
                                users.get(position).setSelected(false);
                                selectedUsers.remove(user);
                            }
                        } else {
                            Toast.makeText(requireActivity(), getString(StringIds.max_user, maxUsers), Toast.LENGTH_SHORT).show();
                        }
                    } else if (contentType == 1) {
                        if (selectedUsers.size() < maxUsers) {
                            users.get(position).setSelected(true);
                            selectedUsers.add(user);
                        } else {
                            Toast.makeText(requireActivity(), getString(StringIds.max_user, maxUsers), Toast.LENGTH_SHORT).show();

                        }
                    } else if (contentType == 4) {
                        if (selectedUsers.size() < maxUsers) {
                            users.get(position).setSelected(true);
                            selectedUsers.add(user);
                        } else {
                            Toast.makeText(requireActivity(), getString(StringIds.alert_max_user, maxUsers), Toast.LENGTH_SHORT).show();
                        }
                    } else if (contentType == 21 ||
                            contentType == 22) {
                        // Types 21 and 22 allow exactly one pick, whatever maxUsers is.
                        if (selectedUsers.size() < 1) {
                            users.get(position).setSelected(true);
                            selectedUsers.add(user);
                        } else {
                            Toast.makeText(requireActivity(), getString(StringIds.max_user, maxUsers), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other type has no count check in this list.
                        users.get(position).setSelected(true);
                        selectedUsers.add(user);
                    }
                }
                // Redraws the tapped row and then the selection strip.
                userListAdapter.notifyItemChanged(position);
                refreshSelectedView();
            } else {
                AppHelper.openUserProfile(requireActivity(), user.getId(), user.getName(), true, user);
            }

        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Called after each tap. Once the selection is empty, the strip and done button are hidden and
     * the divider becomes INVISIBLE. Otherwise the strip is refilled and scrolled to the last
     * entry.
     */
    public final void refreshSelectedView() throws Exception {
        if (selectedUsers == null || selectedUsers.isEmpty()) {
            doneButton.setVisibility(View.GONE);
            recognizedUserView.setVisibility(View.GONE);
            layoutDivider.setVisibility(View.INVISIBLE);
        } else {
            recognizedUserView.setUsers(selectedUsers, this);
            recognizedUserView.setVisibility(View.VISIBLE);
            recognizedUserView.scrollToPosition(selectedUsers.size() - 1);
            doneButton.setVisibility(View.VISIBLE);
            layoutDivider.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The same as onUserClicked but for searchResults, with two differences. Under contentType 1
     * the limit is remainingSlots when that is known, and the default branch honours a positive
     * maxUsers. For example, remainingSlots 3 rejects the fourth pick.
     */
    @Override
    public void onUserChanged(int position, UserData user) {
        try {
            if (action == UserListActivity.ListMode.PICK) {

                // Saved so that the code after the branches can tell whether the tap really
                // changed anything.
                boolean wasSelected = searchResults.get(position).isSelected();
                if (searchResults.get(position).isSelected()) {
                    searchResults.get(position).setSelected(false);
                    selectedUsers.remove(user);

                    if (initialUsers != null && !initialUsers.isEmpty()) {
                        initialUsers.remove(user);
                    }

                    if (contentType == 21 || contentType == 22) {
                        if (selectionListener != null) {
                            selectionListener.onUsersSelected(selectedUsers);
                        }
                    }

                } else {
                    if (contentType == 7) {
                        if (maxUsers == -1 || selectedUsers.size() < maxUsers) {
                            searchResults.get(position).setSelected(true);
                            selectedUsers.add(user);
                            if (availablePoints != -1 && (individualPoints * selectedUsers.size()) > availablePoints) {
                                Toast.makeText(requireActivity(), getString(StringIds.error_points), Toast.LENGTH_SHORT).show();
                                searchResults.get(position).setSelected(false);
                                selectedUsers.remove(user);
                            }
                        } else {
                            Toast.makeText(requireActivity(), getString(StringIds.max_user, maxUsers), Toast.LENGTH_SHORT).show();
                        }
                    } else if (contentType == 1) {
                        // remainingSlots is used when known. For example, maxUsers 10 with 7 users
                        // already present allows only 3 here, even though maxUsers alone would
                        // allow 10.
                        if (remainingSlots != -1) {
                            if (selectedUsers.size() < remainingSlots) {
                                searchResults.get(position).setSelected(true);
                                selectedUsers.add(user);
                            } else {
                                Toast.makeText(requireActivity(), getString(StringIds.max_user, remainingSlots), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (selectedUsers.size() < maxUsers) {
                                searchResults.get(position).setSelected(true);
                                selectedUsers.add(user);

                            } else {
                                Toast.makeText(requireActivity(), getString(StringIds.max_user, maxUsers), Toast.LENGTH_SHORT).show();

                            }
                        }
                    } else if (contentType == 4) {
                        if (selectedUsers.size() < maxUsers) {
                            searchResults.get(position).setSelected(true);
                            selectedUsers.add(user);
                        } else {
                            Toast.makeText(requireActivity(), getString(StringIds.alert_max_user, maxUsers), Toast.LENGTH_SHORT).show();
                        }
                    } else if (contentType == 21 ||
                            contentType == 22) {
                        if (selectedUsers.size() < 1) {
                            searchResults.get(position).setSelected(true);
                            selectedUsers.add(user);
                        } else {
                            Toast.makeText(requireActivity(), getString(StringIds.max_user, maxUsers), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (maxUsers > 0) {
                            if (selectedUsers.size() < maxUsers) {
                                searchResults.get(position).setSelected(true);
                                selectedUsers.add(user);
                            } else {
                                Toast.makeText(requireActivity(), getString(StringIds.alert_max_user, maxUsers), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            searchResults.get(position).setSelected(true);
                            selectedUsers.add(user);
                        }
                    }
                }

                userSearchAdapter.notifyItemChanged(position);
                refreshSelectedView();
                // Mirrors an actual change into the full list by id. The list entry is flipped
                // rather than set, so both lists stay in step only if that entry started in the
                // same state.
                if (searchResults.get(position).isSelected() != wasSelected) {
                    updateUserSelection(user);
                }

            } else {
                AppHelper.openUserProfile(requireActivity(), user.getId(), user.getName(), true, user);
            }

        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Flips, rather than sets, every search entry whose id matches. It then redraws the whole
     * search list once the completion is posted to the main thread.
     */
    public final void updateSearchSelection(final UserData user) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                for (UserData u : searchResults) {
                    if (u.getId() == user.getId()) {
                        if (u.isSelected()) {
                            u.setSelected(false);
                        } else {
                            u.setSelected(true);
                        }
                    }
                }
            }
        })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        userSearchAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.Log(e);
                    }
                });
    }

    /**
     * Flips every matching entry in the full list, and hides the done button first when the
     * selection is already empty. The action runs at once through the trampoline scheduler, and
     * only the redraw waits for the main thread.
     */
    public final void updateUserSelection(final UserData user) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                if (selectedUsers != null && selectedUsers.isEmpty()) {
                    doneButton.setVisibility(View.GONE);
                }

                for (UserData u : users) {
                    if (u != null && u.getId() == user.getId()) {
                        if (u.isSelected()) {
                            u.setSelected(false);
                        } else {
                            u.setSelected(true);
                        }
                    }

                }

            }
        })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        userListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }
                });
    }

    /**
     * Each emission is one page. It replaces the list when a refresh is running or listOffset is
     * 0, and is appended otherwise. For example, at listOffset 2 the page is added after the rows
     * already shown.
     */
    public final void observeUserList() throws Exception {
        viewModel.getUsers().observe(getViewLifecycleOwner(), new Observer<List<UserData>>() {
            @Override
            public void onChanged(List<UserData> userDataList) {
                try {
                    hideLoading();
                    userListAdapter.hideLoadingFooter();

                    if (swipeRefresh.isRefreshing() == true || listOffset == 0) {
                        swipeRefresh.setRefreshing(false);
                        if (users != null) {
                            users.clear();
                        }
                    }

                    // Selection marks must be applied before addAll, so the rows are drawn with
                    // their checked state already set.
                    updateSelectionStates(userDataList);

                    if (action != UserListActivity.ListMode.SEARCH_ONLY) {
                        swipeRefresh.setEnabled(true);
                    }

                    users.addAll(userDataList);

                    // The footer row is shown only while the view model says more pages exist, and
                    // is hidden again when the next page arrives.
                    if (viewModel.hasMoreUsers()) {
                        userListAdapter.showLoadingFooter();
                    }

                    userListAdapter.notifyDataSetChanged();
                    userListView.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * An empty page is ignored completely: nothing is cleared and the loading view is not hidden,
     * so earlier results stay on screen. A non-empty page 0 replaces the results, and later pages
     * are appended.
     */
    public final void observeSearchResults() throws Exception {
        viewModel.getSearchResults().observe(getViewLifecycleOwner(), new Observer<List<UserData>>() {
            @Override
            public void onChanged(List<UserData> userDataList) {
                try {
                    if (!userDataList.isEmpty()) {
                        hideLoading();
                        userSearchAdapter.hideLoadingFooter();
                        if (searchOffset == 0) {
                            searchResults.clear();
                        }
                        updateSelectionStates(userDataList);
                        searchResults.addAll(userDataList);
                        Utilities.logDebug("ABC", "isSearchNextPageAvailable : " + viewModel.hasMoreMatchedUsers());
                        userSearchAdapter.notifyDataSetChanged();
                        if (viewModel.hasMoreMatchedUsers()) {
                            userSearchAdapter.showLoadingFooter();
                        }
                        userSearchView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Each state change is passed to handleLoadingState, and any exception goes to
     * handleException.
     */
    private void observeLoadingState() throws Exception {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                try {
                    handleLoadingState(loadingState);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Observes getErrors. A failure while search page 0 is shown clears those results, so stale
     * matches are not left visible.
     */
    private void observeListErrors() throws Exception {
        viewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable e) {
                try {
                    // Either error stream sets reloadPending, so the next onReload retries
                    // the request that failed.
                    reloadPending = true;
                    swipeRefresh.setRefreshing(false);
                    if (searchOffset == 0 && searchResults != null && !searchResults.isEmpty()) {
                        searchResults.clear();
                        userSearchAdapter.notifyDataSetChanged();
                    }
                    showError(e);

                    if (userSearchAdapter != null) {
                        if (searchResults != null && !searchResults.isEmpty()) {
                            userSearchAdapter.hideLoadingFooter();
                        }
                    }
                } catch (Exception ex) {
                    handleException(ex);
                }
            }
        });
    }

    /**
     * Observes getBaseErrors. When nothing is shown, pull-to-refresh is turned off as well.
     */
    public final void observeSearchErrors() throws Exception {

        viewModel.getBaseErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable e) {
                try {
                    reloadPending = true;
                    swipeRefresh.setRefreshing(false);
                    if (!hasContent()) {
                        swipeRefresh.setEnabled(false);
                    }
                    showError(e);
                    if (userListAdapter != null) {
                        if (hasContent()) {
                            userListAdapter.hideLoadingFooter();
                        }
                    }
                } catch (Exception ex) {
                    handleException(ex);
                }
            }
        });
    }

    /**
     * The full list counts only when the raw query is empty. For example, a query of a single
     * space is not empty, so only search results count.
     */
    @Override
    public boolean hasContent() {
        if ((users != null && !users.isEmpty()) && (TextUtils.isEmpty(searchQuery))) {
            return true;
        } else
            return (searchResults != null) && (!searchResults.isEmpty());
    }

    /**
     * Queries shorter than two characters after trimming hide the search list. Longer ones start a
     * fresh search from page 0 and swap the search list in for the full list.
     */
    public void onSearchQueryChanged(String query) {
        try {

            // For example, "  a " trims to "a", length 1, and takes this branch.
            if (TextUtils.isEmpty(query.trim()) || query.trim().length() < 2) {
                hideLoading();
                searchResults.clear();
                userSearchView.setVisibility(View.GONE);
                if (action == UserListActivity.ListMode.SEARCH_ONLY ||
                        action == UserListActivity.ListMode.PICK
                ) {
                    showError(new ConfigException(requireContext().getResources().getString(StringIds.error_user_search_new),
                            ErrorDisplayType.ERROR_VIEW));
                    reloadPending = false;
                } else {
                    userListView.setVisibility(View.VISIBLE);
                }
                // The short query is still stored so hasContent and onReachedTop see that no search
                // is active.
                this.searchQuery = query;
            } else {
                if (query.trim().length() >= 2) {
                    this.searchQuery = query;
                    searchOffset = 0;
                    viewModel.searchUsers(searchQuery, searchOffset, contentType, groupIds, userSegmentIds, userIds, locationIds, departmentIds);
                    userSearchView.setVisibility(View.VISIBLE);
                    userListView.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Pull-to-refresh reloads page 0. The observer also clears, since the spinner is running, and
     * exceptions are only printed here.
     */
    @Override
    public void onRefresh() {
        try {
            if (action != UserListActivity.ListMode.SEARCH_ONLY) {
                listOffset = 0;
                users.clear();
                userListAdapter.notifyDataSetChanged();
                viewModel.loadUsers(listOffset, contentType, groupIds, userSegmentIds, userIds, locationIds, departmentIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class<UserListViewModel> getViewModelClass() {
        return UserListViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives both the application and the hosting activity.
        return new UserListViewModelFactory(requireActivity().getApplication(), requireActivity());
    }

    /**
     * Called from the recognizedUserView strip, which receives this fragment in setUsers. The
     * matching entries in both lists are flipped, and the user is dropped from initialUsers.
     */
    @Override
    public void onUserRemoved(int position, final UserData user) {

        try {
            updateUserSelection(user);
            updateSearchSelection(user);
            initialUsers.remove(user);
            if (selectedUsers.isEmpty()) {
                layoutDivider.setVisibility(View.INVISIBLE);

                if (action == UserListActivity.ListMode.SEARCH_ONLY ||
                        action == UserListActivity.ListMode.PICK
                ) {
                    reloadPending = false;
                }

            }
            // updateUserSelection has already run its action at once, possibly hiding the done
            // button. This line runs afterwards, so types 21 and 22 keep the button visible even
            // with nothing selected.
            if (contentType == 21 || contentType == 22) {
                doneButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            handleException(e);
        }

    }

    /**
     * super.onClick runs first for every view, and only the done button is handled here. The live
     * selectedUsers list goes to the listener, or a message naming the interface is shown when the
     * host lacks it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == doneButton) {
            if (selectionListener != null) {
                selectionListener.onUsersSelected(selectedUsers);
            } else {
                String message = String.format("%1$s is not Implemented!", UserSelectionListener.class.getName());
                showMessage(message);
            }
        }
    }
}
