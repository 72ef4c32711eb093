/*
 * Shows a paged list of notifications with pull-to-refresh, endless scrolling, single-row and
 * multi-select deletion, and opens a target screen when a row with details is tapped.
 * NotificationsViewModel delivers pages, details, delete results, errors and approval counts
 * through LiveData, and the observers registered in onViewCreated turn each delivery into list and
 * UI changes. DashboardViewModel serves content and rewards, and ApprovalsViewModel records which
 * rows became visible. The observers, dialogs and menu handlers share pageNumber, the
 * notifications list, selectedNotifications, selectedIds and the deleteAll flag. Paging raises
 * pageNumber, a failed page load lowers it again, and a delete request is built from selectedIds
 * and deleteAll. setupViews has to run before the observers, because they use the adapter, lists
 * and views it creates.
 */
package com.cybenex.dashboard.fragments;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import app.callback.IntCallback;
import callbacks.AlertCallback;
import app.dao.CacheTabsDao;
import app.errors.MessageException;
import app.errors.ErrorDisplayType;
import app.errors.ServiceUnavailableException;
import app.errors.WrappedException;
import app.filter.CommonAlertDialog;
import com.cybenex.app.fragments.ReferralCodeFragment;
import app.helpers.AppHelper;
import com.cybenex.R;
import app.listeners.IndexedCallback;
import com.cybenex.app.model.AppReferral;
import com.cybenex.app.model.CacheTabsModel;
import app.rewards.MilestoneFragment;
import app.rewards.RewardDetailsFragment;
import app.comment.reply.CommentReplyFragment;
import app.comment.reply.ContentDetailFragment;
import campaigns.NotificationDetailFragment;
import app.notifications.NotificationConfigurationFragment;
import com.cybenex.appactivitytrackor.models.ActivityTrackorSource;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import dashboard.adapters.NotificationAdapter;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.notificationmodels.ARScan;
import com.cybenex.dashboard.newmodels.notificationmodels.Notification;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignAction;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteRequestModel;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;
import com.cybenex.dashboard.viewmodels.DashboardViewModel;
import com.cybenex.dashboard.viewmodels.NotificationsViewModel;
import com.cybenex.dashboard.viewmodels.NotificationsViewModelFactory;
import departmentsearch.SurveySubmissionFragment;
import approvals.ApprovalsViewModel;
import com.cybenex.notifications.views.ActionGridView;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;
import com.cybenex.socialfeed.models.FeedVideoItem;
import flags.FeatureFlags;
import locale.LocaleHelper;
import overlay.OverlayTip;
import overlay.OverlayTipHelper;
import permissions.PermissionHelper;
import androidx.core.util.Pair;
import touch.RecyclerTouchListener;
import theme.ThemeUtils;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The adapter is built with this fragment passed twice, once for the index callback and once for
 * the indexed item callback. The action grid callbacks handle campaign actions.
 */
public class NotificationsFragment extends BaseFragment2<NotificationsViewModel>
        implements SwipeRefreshLayout.OnRefreshListener,
        IntCallback, IndexedCallback, ActionGridView.OnActionListener {

    public RecyclerView recyclerView;
    /**
     * Window decor view of the host activity, set in onViewCreated. The action mode callback posts
     * the close-button tinting to it and searches it for that button.
     */
    public View decorView;
    public LinearLayoutManager layoutManager;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing rows of the list. The list is handed to the adapter when it is built and handed
     * again in updateSelectionUi. Observers clear it, append to it and remove from it, then notify
     * the adapter.
     */
    public ArrayList<Notification> notifications;
    public DashboardViewModel dashboardViewModel;
    /**
     * Non-null while the contextual delete bar is shown. It is set on the first long press and
     * cleared in onDestroyActionMode. toggleSelection does nothing while it is null.
     */
    public ActionMode actionMode;
    public LinearLayout pendingApprovalLayout;
    public TextView pendingTextView;
    public NotificationAdapter adapter;
    /**
     * Index of the row removed through onIntChanged. observeErrors reinserts the row at this index
     * if the delete fails.
     */
    public int selectedPosition;
    public Toolbar toolbar;
    /**
     * Read from the "tab_position" argument. It is passed to toolbar setup, and only position 0
     * requests the first page directly from setupViews.
     */
    public int tabPosition;
    /**
     * Ids placed in the delete request. onIntChanged and collectSelectedIds append to it. It is
     * emptied on dialog cancel, on any error from getErrors and on every delete result delivery.
     */
    public List<Integer> selectedIds;
    /**
     * When true, buildDeleteRequest leaves the ids unset and removeSelectedFromList clears the
     * whole list. The delete-all menu item sets it. onIntChanged and the contextual delete reset
     * it.
     */
    public boolean deleteAll = false;
    /**
     * Index of the last tapped row. The details observer reads title, id and type from this row
     * when the result arrives later.
     */
    public int notificationPosition;
    /**
     * True from a pull-to-refresh until a page or a fetch error arrives. While it is set,
     * onItemUpdated ignores taps.
     */
    public boolean refreshing;
    public EndlessScrollListener endlessScrollListener;
    /**
     * Rows picked in selection mode. A long press that starts selection and onDestroyActionMode
     * both replace it with a new list, so updateSelectionUi hands the current list to the adapter
     * again.
     */
    public ArrayList<Notification> selectedNotifications;
    /**
     * Static, so every instance of this fragment in the process shares it. It is true from the
     * first long press until the action mode is destroyed.
     */
    public static boolean selectionActive;

    /**
     * Row taken out of the list by onIntChanged. It is kept until the delete result clears it, or
     * an error puts it back at selectedPosition.
     */
    public Notification swipedNotification;
    /**
     * Used here only in submitPage, to pass the newly visible rows to markViewed.
     */
    public ApprovalsViewModel feedViewModel;
    /**
     * loadedUpTo is the exclusive end of the rows already passed to markViewed. loadedCount is the
     * exclusive end computed by the latest submitPage call. loadedUpTo goes back to 0 whenever
     * page 0 is requested by a refresh, by setup for tab 0, or when the fragment is shown.
     */
    public int loadedCount = 0, loadedUpTo = 0;
    public LocalBroadcastManager localBroadcastManager;

    /**
     * Zero-based index of the last requested page. onLoadMore raises it, refresh and showing the
     * fragment reset it to 0, and a failed page load lowers it by one.
     */
    public int pageNumber = 0;
    /**
     * Acts only on action code 108 and only once the toolbar exists. It is registered in
     * setupViews and again in onResume, and unregistered in onPause.
     */
    public final BroadcastReceiver userEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int action = intent.getIntExtra("extra_user_edit_action", -1);
            // The user extra is read before the action code is checked, and whatever it holds,
            // null included, goes to the toolbar update.
            UserData userData = intent.getParcelableExtra("extra_user");
            if (action == 108 && toolbar != null) {
                ThemeUtils.updateToolbarUser(NotificationsFragment.this, toolbar, getString(R.string.menu_title_content), tabPosition, userData);
            }
        }
    };
    /**
     * Drives the contextual bar used for multi-select deletion. It inflates and tints the delete
     * menu, locks the drawer while open, and on close resets selection state, colors and the
     * drawer lock.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The delete menu is inflated into the bar's own menu, separate from the toolbar menu
            // built in onCreateOptionsMenu.
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);

            try {
                // Each icon is wrapped and mutated before tinting, so the accent tint lands on
                // this item's own drawable state rather than on state shared with other users of
                // the same resource.
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i) != null && menu.getItem(i).getIcon() != null) {
                        Drawable drawable = DrawableCompat.wrap(menu.getItem(i).getIcon());
                        DrawableCompat.setTint(drawable.mutate(), getAccentColor());
                        menu.getItem(i).setIcon(drawable);
                    }
                }
                // The drawer is locked closed while the bar is open. onDestroyActionMode puts it
                // back to LOCK_MODE_UNDEFINED.
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    if (baseActivity != null && baseActivity.getDrawerLayout() != null) {
                        baseActivity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                }
            } catch (Exception e) {
                handleException(e);
            }

            // Returning true lets the action mode start. A failure while tinting or locking the
            // drawer is handled and does not stop the bar.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((AppCompatActivity) requireContext()).getWindow().getDecorView().setSystemUiVisibility(0);
            ((AppCompatActivity) requireContext()).getWindow().setStatusBarColor(getThemeBackgroundColor());
            // Clearing actionMode lets the next long press start a new bar. The selection list is
            // replaced with an empty one and pushed to the adapter with selection mode off by
            // updateSelectionUi.
            actionMode = null;
            selectionActive = false;
            selectedNotifications = new ArrayList<>();
            updateSelectionUi(selectionActive);
            // The drawer unlock and status bar reset only happen when the host is a BaseActivity
            // that has a drawer.
            if (getActivity() instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (baseActivity != null && baseActivity.getDrawerLayout() != null) {
                    baseActivity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
                    baseActivity.setStatusBarColorCompat(baseActivity.getWindow().getStatusBarColor());
                }
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // deleteAll is forced false so the request carries only the ids gathered from the
            // selection. The confirmation dialog opens only when at least one id was gathered, and
            // the item counts as handled either way.
            if (item.getItemId() == R.id.action_delete) {
                deleteAll = false;
                // collectSelectedIds appends the ids of every selected row to selectedIds.
                collectSelectedIds();
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    deleteAll = false;
                    showDeleteAllDialog();
                }
                return true;
            }
            return false;
        }

        // Returns false, telling the framework the menu was not changed. The tint is posted to the
        // decor view so it runs on a later main-thread pass instead of during the prepare call.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                decorView.post(this::tintCloseButton);
            } catch (Exception e) {
                handleException(e);
            }
            return false;
        }

        public final void tintCloseButton() {
            Resources res = getResources();
            // The platform close button is looked up by resource name first. getIdentifier returns
            // 0 when no such id exists, and the appcompat id is the fallback lookup.
            int id = res.getIdentifier("action_mode_close_button", "id", "android");
            AppCompatImageView
                    doneButton = decorView.findViewById(id);
            if (doneButton == null) {
                doneButton = decorView.findViewById(R.id.action_mode_close_button);
            }

            if (doneButton != null) {
                // The parent of the close button is taken as the bar view. It gets the theme
                // background, the button gets the accent filter, and each MaterialTextView one
                // level inside a LinearLayout child gets accent text at 17sp.
                ActionBarContextView barContextView = (ActionBarContextView) doneButton.getParent();
                if (barContextView != null) {
                    barContextView.setBackgroundColor(getThemeBackgroundColor());
                    doneButton.setColorFilter(getAccentColor());

                    for (int i = 0; i < barContextView.getChildCount(); i++) {
                        if (barContextView.getChildAt(i) instanceof LinearLayout) {
                            LinearLayout linearLayout = (LinearLayout) barContextView.getChildAt(i);
                            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                                if (linearLayout.getChildAt(j) instanceof MaterialTextView) {
                                    MaterialTextView textView = (MaterialTextView) linearLayout.getChildAt(j);
                                    textView.setTextColor(getAccentColor());
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Without arguments tabPosition stays 0, so setupViews requests the first page right away.
     */
    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    /**
     * The position goes into the "tab_position" argument, which onCreate reads back.
     */
    public static NotificationsFragment newInstance(int tabPosition) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_position", tabPosition);
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notifications;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("tab_position");
        }
        // Needed for the fragment's options menu callbacks, which onCreateOptionsMenu uses to
        // rebuild the toolbar menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The stored language is applied to the activity before view setup reads any strings.
            LocaleHelper.applyLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
            // Scoped to this fragment's ViewModelStore. It serves loadContent for "m-" tap types
            // and the rewards load in onScreenStart.
            dashboardViewModel = new ViewModelProvider(this)
                    .get(DashboardViewModel.class);
            decorView = getActivity().getWindow().getDecorView();
            // setupViews runs before the observers are attached because they use the lists,
            // adapter and views it creates. It can also request the first page before they attach,
            // and LiveData hands the latest value to an observer when it is added.
            setupViews(view);
            updateTheme();
            observeLoadingState();
            observeLoadingVisibility();
            observeFetchErrors();
            observeErrors();
            observeDeleteResult();
            observeNotifications();
            observeNotificationDetails();
            observeTodayWish();
            observeRewards();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void updateTheme() {
        try {
            // The toolbar is set up again with the current title and tab, and the refresh spinner
            // takes the accent and background colors.
            if (getActivity() != null && toolbar != null) {
                ThemeUtils.setupToolbar(this, toolbar, LocaleHelper.getToolbarTitle(getActivity()), tabPosition);
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setColorSchemeColors(getAccentColor());
                swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor());
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Empty: retrying from the base class does nothing here, and onRetryLoad does the reloading
     * instead.
     */
    @Override
    public void onRetry() throws Exception {
    }

    @Override
    public boolean hasContent() {
        // Decides between a full-screen loading or error view and keeping the list on screen. An
        // uncreated list counts as empty.
        return notifications != null && !notifications.isEmpty();
    }

    /**
     * Reloads only when no rows are shown. It requests the current pageNumber rather than page 0,
     * together with the approvals count.
     */
    public void onRetryLoad() {
        if (!hasContent()) {
            try {
                viewModel.loadNotifications(pageNumber);
                viewModel.loadApprovalsCount();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    public void onPageEnd() throws Exception {
    }

    /**
     * Ties the scroll listener's events to paging, the refresh layout and viewed marking. The
     * listener is stored in endlessScrollListener so onScrollIdle can read its loaded positions.
     */
    private EndlessScrollListener createScrollListener(LinearLayoutManager manager) {
        return new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore() {
                try {
                    // pageNumber is raised before the request is sent. observeFetchErrors lowers
                    // it again after a failed page, so the next load asks for the same page.
                    pageNumber = pageNumber + 1;
                    viewModel.loadNotifications(pageNumber);
                } catch (Exception e) {
                    handleException(e);
                }
            }

            @Override
            public void onLeftTop() {
                try {
                    // Away from the top, pull-to-refresh is switched off unless a refresh is
                    // already running, so a downward drag scrolls the list instead of refreshing.
                    if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setEnabled(false);
                        swipeRefreshLayout.setActivated(false);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }

            @Override
            public void onReachedTop() {
                try {
                    // At the top, refresh is switched back on, except in selection mode, where it
                    // stays off until the bar closes.
                    if (!selectionActive && swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setActivated(true);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }

            @Override
            public boolean hasMore() {
                // Paging continues only while the view model reports more pages.
                return viewModel.isHasMoreNotifications();
            }

            @Override
            public void onScrollIdle() {
                try {
                    // Marks everything up to the highest visible position as viewed. With no
                    // visible positions Collections.max throws NoSuchElementException, which ends
                    // up in handleException.
                    submitPage(Collections.max(endlessScrollListener.getLoadedPositions()).intValue());
                } catch (Exception e) {
                    handleException(e);
                }
            }

            @Override
            public void onScrollDragging() {
            }
        };
    }

    /**
     * Handles a tap on a row. It is ignored while the action progress bar is visible or a refresh
     * runs. For rows with details, the type string picks the path: "m-upcoming" loads details and
     * asks the dashboard to select a tab, "m-" plus a digit loads content by id, and other types
     * load details. Types without "m-" also run the type's submit action. Rows without details
     * only run the submit action.
     */
    @Override
    public void onItemUpdated(int position, Object object) {
        try {
            if (progressBar.getVisibility() == View.GONE && !refreshing) {
                Notification notification = (Notification) object;
                // Remembered so the details observer can look up the same row once the result
                // arrives.
                notificationPosition = position;
                if (notification.hasDetails()) {
                    if (!TextUtils.isEmpty(notification.getType())) {
                        // find() matches "m-" anywhere in the type, not only at the start. For
                        // example "m-upcoming" and "m-42" enter this branch, while "c-com" goes to
                        // the submit action branch below.
                        if (Pattern.compile("(m)-").matcher(notification.getType()).find()) {
                            // replace removes every "m-", so "m-upcoming" becomes "upcoming".
                            String notificationType = notification.getType().replace("m-", "");
                            if (!TextUtils.isEmpty(notificationType) && notificationType.equalsIgnoreCase("upcoming")) {
                                if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                                    try {
                                        // Details still load, but observeNotificationDetails
                                        // returns early for "upcoming" rows. Only the dashboard
                                        // tab selection has a visible effect, and failures are
                                        // only logged.
                                        viewModel.loadNotificationDetailsById(notification.getId(), notification.getType());
                                        ((DashboardActivity) getActivity()).scheduleRecognitionTabSelect();
                                    } catch (Exception e) {
                                        Utilities.e("Milestone Notification", e.getMessage());
                                    }
                                }
                            } else if (Pattern.compile("(m)-\\d").matcher(notification.getType()).find()) {
                                String contentId = notification.getType().replace("m-", "");
                                dashboardViewModel.loadContent(contentId);
                            } else {
                                // Any other "m-" type loads details without running a submit
                                // action.
                                viewModel.loadNotificationDetailsById(notification.getId(), notification.getType());
                                if (notifications.size() == 0) {
                                    showError(new MessageException(ErrorDisplayType.ERROR_VIEW));
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(notification.getType())) {
                                try {
                                    // The submit action's own failure is handled separately, so
                                    // the details load below still runs.
                                    AppHelper.handleSubmitAction(getActivity(), notification.getType());
                                } catch (Exception e) {
                                    handleException(e);
                                }
                            }
                            viewModel.loadNotificationDetailsById(notification.getId(), notification.getType());
                            if (notifications.size() == 0) {
                                showError(new MessageException(ErrorDisplayType.ERROR_VIEW));
                            }
                        }
                    } else {
                        // With an empty type the submit action is skipped, but details are still
                        // requested.
                        if (!TextUtils.isEmpty(notification.getType())) {
                            try {
                                AppHelper.handleSubmitAction(getActivity(), notification.getType());
                            } catch (Exception e) {
                                handleException(e);
                            }
                        }
                        viewModel.loadNotificationDetailsById(notification.getId(), notification.getType());
                        if (notifications.size() == 0) {
                            showError(new MessageException(ErrorDisplayType.ERROR_VIEW));
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(notification.getType())) {
                        try {
                            AppHelper.handleSubmitAction(getActivity(), notification.getType());
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                    // Nothing is requested for rows without details, so the loading state is
                    // cleared here.
                    hideLoading();
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Returns a tip aimed at the toolbar's settings item only while the
     * "overlay_notification_config" preference reads false, and null otherwise. setShown receives
     * the value of that same preference.
     */
    public final OverlayTip buildOverlayTip() {
        if (!NewPreferenceHelper.getBoolean(getActivity(), "overlay_notification_config")) {
            OverlayTip overlayTip = new OverlayTip();
            overlayTip.setTitle(getResources().getString(R.string.overlay_notifications_msg));
            overlayTip.setMessage(getResources().getString(R.string.overlay_notification_config_msg));
            overlayTip.setKey("overlay_notification_config");
            overlayTip.setShown(NewPreferenceHelper.getBoolean(getActivity(), "overlay_notification_config"));
            // The target comes from the toolbar's current views, so it is found only once the menu
            // holding action_settings has been inflated.
            overlayTip.setTargetView(toolbar.findViewById(R.id.action_settings));
            return overlayTip;
        }
        return null;
    }

    /**
     * Shows at most one tip, using the first target layout and skip button ids. Nothing is shown
     * when buildOverlayTip returns null, and dismissing the tip triggers no action.
     */
    private void showOverlayTips() {
        ArrayList<OverlayTip> overlayTips = new ArrayList<>();
        OverlayTip overlayTip = buildOverlayTip();
        if (overlayTip != null) {
            overlayTips.add(overlayTip);
        }
        if (!overlayTips.isEmpty()) {
            OverlayTipHelper.show(getActivity(), overlayTips, R.id.targetLayout1, R.id.btnSkip1,
                    new OverlayTipHelper.DismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
        }
    }

    /**
     * Removes the row at the given index right away and sends a delete request for its id, with no
     * confirmation dialog. The row and index are kept so observeErrors can put the row back if the
     * delete fails.
     */
    @Override
    public void onIntChanged(int position) {
        try {
            if (notifications != null && !notifications.isEmpty()) {
                // deleteAll is cleared so buildDeleteRequest sends ids instead of a delete-all
                // request.
                deleteAll = false;
                this.selectedPosition = position;
                if (notifications.get(position) != null) {
                    swipedNotification = notifications.get(selectedPosition);
                    // The row's id is appended to selectedIds, which is what buildDeleteRequest
                    // sends.
                    selectedIds.add(swipedNotification.getId());
                    if (notifications.size() >= selectedPosition) {
                        notifications.remove(selectedPosition);
                        // Only the removed row is animated out. The rest of the adapter is not
                        // rebuilt.
                        adapter.notifyItemRemoved(selectedPosition);
                    }

                    deleteSelected();
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Finds the views, wires the toolbar menu, refresh, paging, adapter and touch listeners, and
     * registers the user-edit receiver. For tab 0 it also requests the first page. Nothing is set
     * up when the activity or view is null, which leaves the lists null.
     */
    private void setupViews(View view) throws Exception {
        if (getActivity() != null && view != null) {
            this.toolbar = view.findViewById(R.id.app_bar);
            ThemeUtils.setupToolbar(this, toolbar, LocaleHelper.getToolbarTitle(getActivity()), tabPosition);
            // Same branches as onOptionsItemSelected. This listener serves the items that
            // onCreateOptionsMenu inflates directly into the toolbar.
            this.toolbar.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.action_all_delete) {
                    // The flag is set even when the list is empty, but the confirmation dialog
                    // only opens when rows exist.
                    deleteAll = true;
                    if (notifications != null && !notifications.isEmpty()) {
                        showDeleteAllDialog();
                    }
                } else if (item.getItemId() == R.id.action_settings) {
                    // The configuration screen opens only when system notifications are enabled
                    // for the app. Otherwise a dialog offers to enable them.
                    if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                        ArrayList<Pair<View, String>> viewStringPairs = new ArrayList<>();
                        screenOpener.openScreen(NotificationConfigurationFragment.newInstance(false), viewStringPairs);
                    } else {
                        showEnableNotificationDialog();
                    }
                }
                return true;
            });
            this.localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            // onPause unregisters this receiver and onResume unregisters and registers it again.
            this.localBroadcastManager.registerReceiver(userEditReceiver, new IntentFilter("extra_user_edit_action"));
            this.swipeRefreshLayout = view.findViewById(R.id.swipe_container);
            this.swipeRefreshLayout.setOnRefreshListener(this);
            // Looked up through rootView rather than the view argument and checked for null. It
            // starts hidden, and onItemUpdated treats a hidden bar as the signal to accept taps.
            this.progressBar = rootView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar.getIndeterminateDrawable().setColorFilter(getThemeBackgroundColor(), PorterDuff.Mode.SRC_IN);
            }
            this.recyclerView = view.findViewById(R.id.rvNotifications);
            this.layoutManager = new LinearLayoutManager(getActivity());
            this.recyclerView.setLayoutManager(layoutManager);
            this.endlessScrollListener = createScrollListener(layoutManager);
            this.recyclerView.addOnScrollListener(endlessScrollListener);
            // The lists are created before the adapter is built from them. Observers such as
            // observeNotifications call methods on them without null checks.
            this.notifications = new ArrayList<>();
            this.selectedNotifications = new ArrayList<>();
            this.selectedIds = new ArrayList<>();
            this.adapter = new NotificationAdapter(getActivity(), notifications, selectedNotifications, this, this);
            this.adapter.setSelectionMode(false);
            this.recyclerView.setAdapter(adapter);
            this.feedViewModel = new ViewModelProvider(this)
                    .get(ApprovalsViewModel.class);
            // Only tab 0 requests a page at setup. Other positions depend on
            // onHiddenChanged(false) or onRetryLoad to request one.
            if (tabPosition == 0) {
                viewModel.loadNotifications(pageNumber);
                loadedUpTo = 0;
            }
            this.pendingApprovalLayout = rootView.findViewById(R.id.llPendingApproval);
            this.pendingTextView = rootView.findViewById(R.id.tv_pending);
            // A tap on the pending approvals bar opens the user approvals screen.
            this.pendingApprovalLayout.setOnClickListener(this::openApprovals);
            this.recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {

                @Override
                public void onClick(View view, int position) {
                    // A plain tap changes the selection only in selection mode.
                    if (selectionActive) {
                        toggleSelection(position);
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                    // Long presses are ignored during a refresh. The first long press turns
                    // refresh off, starts an empty selection and starts the action mode if none is
                    // open and the host is a BaseActivity. The pressed row is then toggled.
                    if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                        if (!selectionActive) {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setActivated(false);
                                swipeRefreshLayout.setEnabled(false);
                            }
                            selectedNotifications = new ArrayList<>();
                            selectionActive = true;
                            if (actionMode == null && getActivity() instanceof BaseActivity) {
                                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                            }
                        }
                        toggleSelection(position);
                    }
                }
            }));
            // Runs after the first layout pass. It tells the dashboard the list is laid out, then
            // removes itself so later layouts do not repeat the call.
            this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getActivity() instanceof DashboardActivity) {
                        ((DashboardActivity) getActivity()).onNotificationsLayoutReady();
                    }
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Pushes the selection state to the refresh layout and the adapter, then redraws every row.
     * The adapter's list fields are set again because selectedNotifications is replaced with a new
     * list when selection starts and ends.
     */
    public final void updateSelectionUi(boolean selection) {
        setSwipeActivated(selection);
        adapter.setSelectionMode(selection);
        adapter.selectedNotifications = selectedNotifications;
        adapter.notifications = notifications;
        adapter.notifyDataSetChanged();
    }

    private void observeLoadingState() {
        viewModel.getLoadingState().observe(this, state -> {
            if (state != null) {
                switch (state) {
                    case LOADING:
                        // The full-screen loading view appears only when there is no pull refresh
                        // spinner and no rows are on screen. Later pages and refreshes keep the
                        // list visible.
                        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing() && !hasContent()) {
                            showLoading();
                        }
                        break;
                    case LOADING_COMPLETED:
                        hideLoading();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Handles each delivered page. Page 0 or a running refresh replaces the list, and later pages
     * append to it. The first page is cached, the loading footer is added back while more pages
     * exist, and one second after page 0 the visible rows are marked viewed.
     */
    public final void observeNotifications() throws Exception {
        viewModel.getNotifications()
                .observe(this, notifications -> {
                    try {
                        // The approvals count is requested again with each page, and
                        // observeApprovalsCount is called on every delivery.
                        viewModel.loadApprovalsCount();
                        observeApprovalsCount();
                        this.refreshing = false;
                        // Replacement happens when a pull refresh is in progress or the page is 0.
                        // For example, page 2 arriving without a refresh is appended after the
                        // rows already shown.
                        if (swipeRefreshLayout != null && (swipeRefreshLayout.isRefreshing() || pageNumber == 0)) {
                            hideLoading();
                            this.notifications.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // Only page 0 is written to the cache.
                        if (pageNumber < 1) {
                            cacheNotifications(notifications);
                        }
                        // The footer is removed before new rows are appended and added back
                        // afterwards while more pages exist, so it stays the last row.
                        adapter.removeLoadingFooter();
                        if (notifications != null && !notifications.isEmpty()) {
                            this.notifications.addAll(notifications);
                            showContent();
                        }
                        if (viewModel.isHasMoreNotifications()) {
                            adapter.addLoadingFooter();
                        }
                        adapter.notifyDataSetChanged();
                        // After page 0 the list jumps to the top. The last visible position is
                        // read 1000 ms later on the main looper and passed to submitPage. When
                        // loadedUpTo was reset to 0 first, as onRefresh does, a last visible
                        // position of 5 marks rows 0 to 5 as viewed.
                        if (pageNumber == 0) {
                            this.layoutManager.scrollToPosition(0);

                            // Handle refreshing the first page
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        submitPage(layoutManager.findLastVisibleItemPosition());
                                    } catch (Exception e) {
                                        handleException(e);
                                    }
                                }

                            }, 1000);

                        }
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        try {
                            // The menu is rebuilt so the delete-all item's visibility follows
                            // whether the list now has rows.
                            getActivity().invalidateOptionsMenu();
                            onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());

                            // Tips are shown only for page 0, when the dashboard reports more than
                            // one tab and this fragment is not hidden. The host is cast to
                            // DashboardActivity, so any failure here lands in handleException.
                            if (pageNumber == 0 && ((DashboardActivity) getActivity()).getDashboardViewModel().getTabs() != null && ((DashboardActivity) getActivity()).getDashboardViewModel().getTabs().getValue().size() > 1) {
                                if (NotificationsFragment.this != null && !NotificationsFragment.this.isHidden()) {
                                    showOverlayTips();
                                }
                            }

                        } catch (Exception e) {
                            handleException(e);
                        }

                    } catch (Exception e) {
                        handleException(e);
                    }
                });
    }

    /**
     * Picks what to open from a details result. It does nothing if both lists are null or the
     * tapped row is "upcoming". A lone single action goes to handleCampaignAction and a lone
     * single item to handleCampaignItem. Any other mix opens the detail screen with the row's
     * title and id.
     */
    private void observeNotificationDetails() {
        viewModel.getNotificationDetails()
                .observe(this, notificationDetails -> {
                    if (notificationDetails != null) {
                        try {
                            // The loading state is cleared before the result is inspected, so
                            // early returns do not leave a spinner behind.
                            hideLoading();
                            if (notificationDetails.getActions() == null && notificationDetails.getItems() == null) {
                                return;
                            } else {
                                // The row is found through notificationPosition from the last tap.
                                // Because replace drops "m-", both "upcoming" and "m-upcoming"
                                // return here.
                                if (this.notifications.get(notificationPosition).getType() != null &&
                                        (this.notifications.get(notificationPosition).getType().replace("m-", "")).
                                                equalsIgnoreCase("upcoming")) {
                                    return;
                                } else if (notificationDetails.getActions() != null && notificationDetails.getActions().size() == 1
                                        && notificationDetails.getItems() == null) {
                                    // One action with a null item list. For example, actions [a]
                                    // with items null goes here, while actions [a, b], or [a] with
                                    // items [i], reach the detail screen instead.
                                    NotificationCampaignAction action = (NotificationCampaignAction) notificationDetails.getActions().get(0);
                                    handleCampaignAction(action);
                                } else if (notificationDetails.getItems() != null && notificationDetails.getItems().size() == 1
                                        && notificationDetails.getActions() == null) {
                                    NotificationCampaignItem item = (NotificationCampaignItem) notificationDetails.getItems().get(0);
                                    handleCampaignItem(item);
                                } else if (notifications != null && notifications.size() >= notificationPosition) {
                                    ArrayList<Pair<View, String>> viewStringPairs = new ArrayList<>();
                                    screenOpener.openScreen(NotificationDetailFragment.newInstance(
                                            notifications.get(notificationPosition).getTitle(),
                                            notifications.get(notificationPosition).getId(),
                                            viewModel.isHasMoreDetails(),
                                            notificationDetails
                                    ), viewStringPairs);
                                }
                            }
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                });
    }

    /**
     * Opens the screen for one campaign item by its type: social, survey, survey-submission,
     * content, reward or social-channel. Any other type does nothing. Before opening, social and
     * content objects are tagged with the notification origin and the campaign id. A comment or
     * like target whose setting is off shows a toast instead of opening.
     */
    private void handleCampaignItem(NotificationCampaignItem item) throws Exception {
        ArrayList<Pair<View, String>> viewStringPairs = new ArrayList<>();
        switch (item.getType()) {
            case "social":
                // For social items, "c-com" opens comments, "c-like" opens the like or comment
                // view, and any other or empty notification type opens the feed detail screen.
                if (!TextUtils.isEmpty(item.getSocialFeed().getNotificationType())) {
                    if (item.getSocialFeed().getNotificationType().equalsIgnoreCase("c-com")) {
                        item.getSocialFeed().setVisitUserSource(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getSocialFeed().setTrackingId(item.getCampaignId() + "");
                        // A null settings object counts as enabled. Only a settings object that
                        // reports comments disabled blocks the screen.
                        if (item.getSocialFeed().getSettings() != null && !item.getSocialFeed().getSettings().isCommentsEnabled()) {
                            Toast.makeText(requireContext(),
                                    requireContext().getResources().getString(R.string.comments_has_disable),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        AppHelper.openComments(getActivity(), true, item.getSocialFeed());
                    } else if (item.getSocialFeed().getNotificationType().equalsIgnoreCase("c-like")) {
                        item.getSocialFeed().setVisitUserSource(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getSocialFeed().setTrackingId(item.getCampaignId() + "");
                        // With likeId -1, only the likes setting is checked, and openComments gets
                        // false because getLikeId() != -1 is false. Otherwise both settings must
                        // be on and it gets true.
                        if (item.getSocialFeed().getLikeId() == -1) {

                            if (item.getSocialFeed().getSettings() != null && !item.getSocialFeed().getSettings().isLikesEnabled()) {
                                Toast.makeText(requireContext(),
                                        requireContext().getResources().getString(R.string.likes_has_disable),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }


                            AppHelper.openComments(getActivity(), item.getSocialFeed().getLikeId() != -1, item.getSocialFeed());
                        } else {
                            if (item.getSocialFeed().getSettings() != null &&
                                    (!item.getSocialFeed().getSettings().isLikesEnabled() || !item.getSocialFeed().getSettings().isCommentsEnabled())) {
                                // When either setting is off, the comments message wins if
                                // comments are off, and the likes message is shown otherwise.
                                if (!item.getSocialFeed().getSettings().isCommentsEnabled()) {
                                    Toast.makeText(requireContext(),
                                            requireContext().getResources().getString(R.string.comments_has_disable),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(requireContext(),
                                            requireContext().getResources().getString(R.string.likes_has_disable),
                                            Toast.LENGTH_SHORT).show();
                                }

                                return;
                            }


                            AppHelper.openComments(getActivity(), item.getSocialFeed().getLikeId() != -1, item.getSocialFeed());
                        }
                    } else {
                        // Any other social notification type opens the feed detail screen by the
                        // feed's id.
                        item.getSocialFeed().setVisitUserSource(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getSocialFeed().setTrackingId(item.getCampaignId() + "");
                        screenOpener.openScreen(SocialFeedDetailFragment.newInstance(item.getSocialFeed().getId(), item.getSocialFeed()), viewStringPairs);
                    }
                } else {
                    item.getSocialFeed().setVisitUserSource(ActivityTrackorSource.NOTIFICATION.getValue());
                    item.getSocialFeed().setTrackingId(item.getCampaignId() + "");
                    screenOpener.openScreen(SocialFeedDetailFragment.newInstance(item.getSocialFeed().getId(), item.getSocialFeed()), viewStringPairs);
                }
                break;
            case "survey":
                try {
                    // Surveys carry the notification origin and campaign id as term id. Failures
                    // to open are only logged.
                    item.getSurvey().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                    item.getSurvey().setTermId(item.getCampaignId() + "");
                    AppHelper.openSurvey(getActivity(), item.getSurvey());
                } catch (Exception e) {
                    Utilities.Log(e);
                }
                break;
            case "survey-submission":
                try {

                    // A survey with a web link opens that link. Otherwise a bundle with the
                    // survey, its submission and a from-notification flag opens the submission
                    // screen.
                    if (!TextUtils.isEmpty(item.getSurvey().getWebLink())) {
                        item.getSurvey().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getSurvey().setTermId(item.getCampaignId() + "");
                        AppHelper.openSurveyWebLink(getActivity(), item.getSurvey());
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("survey_details", item.getSurvey());
                        bundle.putParcelable("survey-submission", item.getSurvey().getSubmission());
                        bundle.putBoolean("extra_is_from_notification", true);
                        screenOpener.openScreen(SurveySubmissionFragment.newInstance(bundle), viewStringPairs);
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
                break;
            case "content":
                // Content follows the same comment and like rules as social items. It adds
                // milestone variants "m-com" and "m-like" checked against the milestone settings,
                // "k-self" opening own content, and "k-others" opening the reply screen.
                if (!TextUtils.isEmpty(item.getContent().getNotificationType())) {
                    if (item.getContent().getNotificationType().equalsIgnoreCase("c-com")) {
                        item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getContent().setOriginTermId(item.getCampaignId() + "");
                        if (item.getContent().getSettings() != null && !item.getContent().getSettings().isCommentsEnabled()) {
                            Toast.makeText(requireContext(),
                                    requireContext().getResources().getString(R.string.comments_has_disable),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        AppHelper.openComments(getActivity(), true, item.getContent());
                    } else if (item.getContent().getNotificationType().equalsIgnoreCase("c-like")) {
                        item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getContent().setOriginTermId(item.getCampaignId() + "");
                        if (item.getContent().getLikeId() == -1) {
                            if (item.getContent().getSettings() != null && !item.getContent().getSettings().isLikesEnabled()) {
                                Toast.makeText(requireContext(),
                                        requireContext().getResources().getString(R.string.likes_has_disable),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                            AppHelper.openComments(getActivity(), item.getContent().getLikeId() != -1, item.getContent());
                        } else {
                            if (item.getContent().getSettings() != null &&
                                    (!item.getContent().getSettings().isLikesEnabled() || !item.getContent().getSettings().isCommentsEnabled())) {
                                if (!item.getContent().getSettings().isCommentsEnabled()) {
                                    Toast.makeText(requireContext(),
                                            requireContext().getResources().getString(R.string.comments_has_disable),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(requireContext(),
                                            requireContext().getResources().getString(R.string.likes_has_disable),
                                            Toast.LENGTH_SHORT).show();
                                }

                                return;
                            }

                            AppHelper.openComments(getActivity(), item.getContent().getLikeId() != -1, item.getContent());
                        }
                    } else if (item.getContent().getNotificationType().equalsIgnoreCase("m-com")) {
                        item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getContent().setOriginTermId(item.getCampaignId() + "");
                        if (item.getContent().getSettings() != null && !item.getContent().getSettings().isMilestoneCommentsEnabled()) {
                            Toast.makeText(requireContext(),
                                    requireContext().getResources().getString(R.string.comments_has_disable),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Milestone comments open through their own helper, always with the first
                        // flag true as for "c-com".
                        AppHelper.openMilestoneComments(getActivity(), true, item.getContent());
                    } else if (item.getContent().getNotificationType().equalsIgnoreCase("k-self")) {
                        item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getContent().setOriginTermId(item.getCampaignId() + "");

                        AppHelper.openOwnContent(getActivity(), item.getContent());
                    } else if (item.getContent().getNotificationType().equalsIgnoreCase("k-others")) {
                        item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getContent().setOriginTermId(item.getCampaignId() + "");
                        screenOpener.openScreen(CommentReplyFragment.newInstance(item.getContent()), viewStringPairs);
                    } else if (item.getContent().getNotificationType().equalsIgnoreCase("m-like")) {
                        item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getContent().setOriginTermId(item.getCampaignId() + "");
                        if (item.getContent().getLikeId() == -1) {
                            if (item.getContent().getSettings() != null && !item.getContent().getSettings().isMilestoneLikesEnabled()) {
                                Toast.makeText(requireContext(),
                                        requireContext().getResources().getString(R.string.likes_has_disable),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                            AppHelper.openMilestoneComments(getActivity(), item.getContent().getLikeId() != -1, item.getContent());
                        } else {
                            if (item.getContent().getSettings() != null &&
                                    (!item.getContent().getSettings().isMilestoneLikesEnabled() || !item.getContent().getSettings().isMilestoneCommentsEnabled())) {
                                if (!item.getContent().getSettings().isMilestoneCommentsEnabled()) {
                                    Toast.makeText(requireContext(),
                                            requireContext().getResources().getString(R.string.comments_has_disable),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(requireContext(),
                                            requireContext().getResources().getString(R.string.likes_has_disable),
                                            Toast.LENGTH_SHORT).show();
                                }

                                return;
                            }

                            AppHelper.openMilestoneComments(getActivity(), item.getContent().getLikeId() != -1, item.getContent());
                        }
                    } else if (item.getContent().getContentType() == 7) {
                        if ((item.getContent().getNotificationType()).equalsIgnoreCase("k-approval"))
                            item.getContent().setApprovalRequired(Boolean.TRUE);
                        item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getContent().setOriginTermId(item.getCampaignId() + "");
                        screenOpener.openScreen(CommentReplyFragment.newInstance(item.getContent()), viewStringPairs);
                    } else {
                        // Remaining content with a notification type opens through
                        // AppHelper.openContent, which also receives screenOpener.
                        item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getContent().setOriginTermId(item.getCampaignId() + "");
                        AppHelper.openContent(getActivity(), item.getContent(), screenOpener);
                    }
                } else {
                    // With an empty notification type, content type 7 opens the reply screen and
                    // other content opens the content detail screen.
                    if (item.getContent().getContentType() == 7) {
                        if (TextUtils.isEmpty(item.getContent().getNotificationType())) {
                            item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                            item.getContent().setOriginTermId(item.getCampaignId() + "");
                            screenOpener.openScreen(CommentReplyFragment.newInstance(item.getContent()), viewStringPairs);
                        } else {
                            item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                            item.getContent().setOriginTermId(item.getCampaignId() + "");

                            AppHelper.openOwnContent(getActivity(), item.getContent());
                        }
                    } else {
                        item.getContent().setOrigin(ActivityTrackorSource.NOTIFICATION.getValue());
                        item.getContent().setOriginTermId(item.getCampaignId() + "");
                        screenOpener.openScreen(ContentDetailFragment.newInstance(item.getContent()), viewStringPairs);
                    }
                }
                break;
            case "reward":
                // Milestone rewards open the milestone screen unless already redeemed, in which
                // case a toast is shown. Other rewards open reward details with 0 and false as
                // fixed arguments and the reward's category.
                if (item.getReward().isMilestone()) {
                    if (!item.getReward().isRedeemed()) {
                        screenOpener.openScreen(MilestoneFragment.newInstance(item.getReward().getId(), item.getReward().getUrl()), viewStringPairs);
                    } else {
                        Toast.makeText(requireContext(), requireContext().getResources().getString(R.string.error_redeemed_tango_reward),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    screenOpener.openScreen(RewardDetailsFragment.newInstance(item.getReward().getId(), 0, false, item.getReward().getCategory()), viewStringPairs);
                }
                break;
            case "social-channel":
                // A social channel item opens the settings screen built from that channel.
                screenOpener.openScreen(SettingsFragment.newInstance(item.getSocialChannel()), viewStringPairs);
                break;
            default:
                break;
        }
    }


    /**
     * Shows the pending approvals bar only when the count is above zero and approvals are enabled.
     * The text joins three resource strings with spaces: View, view_pending formatted with the
     * count and colored, and approvals_lower.
     */
    @SuppressLint("StringFormatInvalid")
    public final void observeApprovalsCount() {
        viewModel.getApprovalsCount().observe(this, approvalsCount -> {
            if (approvalsCount.getCount() > 0) {
                String count = getResources().getString(R.string.view_pending,
                        approvalsCount.getCount());
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(getResources().getString(R.string.View) + " ");
                SpannableString spannableString = new SpannableString(count);
                // getString of a color resource gives its hex text, which parseColor turns back
                // into a color int. The span covers the whole formatted count string.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(getString(R.color.notification_unread_color))),
                        0, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(spannableString);
                sb.append(" " + getResources().getString(R.string.approvals_lower));
                pendingTextView.setText(sb);

                setPendingApprovalsVisible(true);
            } else {
                setPendingApprovalsVisible(false);
            }
        });
    }

    /**
     * On an error from getErrors, the pending ids are dropped. A row removed by onIntChanged is
     * put back unless selection or delete-all was in use. Refresh is switched back on if rows
     * remain, and the error is shown.
     */
    public final void observeErrors() {
        viewModel.getErrors()
                .observe(this, error -> {
                    try {
                        if (selectedIds != null) {
                            this.selectedIds.clear();
                        }
                        if (!selectionActive && !deleteAll && swipedNotification != null) {
                            // The row returns to its old index. For example, a row removed from
                            // index 3 whose delete fails is inserted at 3 again.
                            notifications.add(selectedPosition, swipedNotification);
                            swipedNotification = null;
                            adapter.notifyDataSetChanged();
                        }
                        if (hasContent() && swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(true);
                            swipeRefreshLayout.setActivated(true);
                        }
                        showError(error);
                    } catch (Exception e) {
                        handleException(e);
                    }
                });
    }

    private void observeFetchErrors() {
        viewModel.getErrorLiveData()
                .observe(this, error -> {
                    // Each error re-attaches the approvals observer and shows the error. The
                    // refresh state is cleared afterwards, so onItemUpdated accepts taps again.
                    observeApprovalsCount();
                    showError(error);
                    // Only a failed page load (an error view) takes the page back; the approvals
                    // count, details and menu failures reach this LiveData too.
                    if (pageNumber > 0 && error instanceof WrappedException
                            && ((WrappedException) error).getErrorType() == ErrorDisplayType.ERROR_VIEW) {
                        // For example, a failed request for page 3 leaves pageNumber at 2, so the
                        // next onLoadMore asks for page 3 again.
                        pageNumber = pageNumber - 1;
                    }
                    this.refreshing = false;
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Receives content loaded for "m-" plus digit taps and passes it to showTodayWish as a
     * one-item list.
     */
    private void observeTodayWish() {
        dashboardViewModel.getContent()
                .observe(this, content -> {
                    ArrayList<Content> contents = new ArrayList<>();
                    contents.add(content);
                    Utilities.showTodayWish(contents);
                });
    }

    /**
     * Rewards errors are observed with an empty handler, so they change nothing on screen.
     */
    private void observeRewards() {
        dashboardViewModel.getRewardsError()
                .observe(this, error -> {
                });
    }

    /**
     * The action loading state drives the small progress bar. onItemUpdated ignores taps while
     * that bar is visible.
     */
    public final void observeLoadingVisibility() {
        viewModel.getActionLoadingState()
                .observe(this, loadingState -> {
                    if (loadingState != null) {
                        try {
                            switch (loadingState) {
                                case LOADING:
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case LOADING_COMPLETED:
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                });
    }

    public final void observeDeleteResult() {
        viewModel.getDeleteResult()
                .observe(this, result -> {
                    // Ids are dropped on every delivery, null results included.
                    if (this.selectedIds != null) {
                        this.selectedIds.clear();
                    }
                    if (result != null) {
                        // The row from onIntChanged already left the list, so clearing it here
                        // only stops observeErrors from reinserting it later.
                        swipedNotification = null;
                        // This runs before actionMode.finish() because onDestroyActionMode
                        // replaces selectedNotifications with an empty list. Run the other way
                        // round, no selected rows would be removed.
                        removeSelectedFromList();
                        hideLoading();
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(true);
                            swipeRefreshLayout.setActivated(true);
                        }
                        adapter.notifyDataSetChanged();
                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                        // An emptied list switches to the service-unavailable error view. Hiding
                        // the loading view both before and after covers either state.
                        showEmptyState();
                        hideLoading();

                        Toast.makeText(getActivity(), getString(R.string.deleted_successfully),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The bar is visible only when the approvals feature is enabled and visible is true. Otherwise
     * it is gone.
     */
    public final void setPendingApprovalsVisible(boolean visible) {
        if (AppHelper.isApprovalsEnabled(getActivity())) {
            if (visible) {
                pendingApprovalLayout.setVisibility(View.VISIBLE);
            } else {
                pendingApprovalLayout.setVisibility(View.GONE);
            }
        } else {
            this.pendingApprovalLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StringFormatInvalid")
    public final void showEmptyState() {
        try {
            if (notifications != null && notifications.isEmpty()) {
                showError(new ServiceUnavailableException(ErrorDisplayType.ERROR_VIEW));
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Continue calls enableNotifications only when the host is a BaseActivity. Cancel does
     * nothing.
     */
    public final void showEnableNotificationDialog() {
        Dialog buttonDialog = new CommonAlertDialog(getActivity(), new AlertCallback() {
            @Override
            public void onPositiveClick() {
                if (getActivity() instanceof BaseActivity) {
                    enableNotifications();
                }
            }

            @Override
            public void onNegativeClick() {
            }
        }, new CommonAlertModel(requireContext().getResources().getString(R.string.enable_notification),
                getString(R.string.enable_notification_message), getString(R.string.str_continue),
                getString(R.string.cancel)));
        // The dialog window gets the rounded-corner background before it is shown.
        buttonDialog.getWindow().
                setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner_for_dialog));
        buttonDialog.show();
    }

    /**
     * The message depends on deleteAll. It is either the delete-all string, or the plural string
     * whose form is chosen by the number of selected rows. Yes sends the delete with the current
     * ids and flag, and No drops the gathered ids.
     */
    public final void showDeleteAllDialog() {
        String text = deleteAll ? getResources().getString(R.string.delete_all_notifications) :
                getResources().getQuantityString(R.plurals.numberOfNotificationsAvailable, selectedNotifications.size());
        Dialog buttonDialog = new CommonAlertDialog(getActivity(), new AlertCallback() {
            @Override
            public void onPositiveClick() {
                deleteSelected();
            }

            @Override
            public void onNegativeClick() {
                if (selectedIds != null) {
                    selectedIds.clear();
                }
            }
        }, new CommonAlertModel(getString(R.string.delete), text,
                getString(R.string.yes), getString(R.string.no)));
        buttonDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner_for_dialog));
        buttonDialog.show();
    }

    /**
     * Removes each selected row by equality through List.remove(Object). When nothing is selected
     * and deleteAll is set, the whole list is cleared. A row removed by onIntChanged is not
     * handled here because it already left the list.
     */
    public final void removeSelectedFromList() {
        try {
            if (selectedNotifications != null && !selectedNotifications.isEmpty()) {
                for (Notification selected : selectedNotifications) {
                    if (notifications != null && !notifications.isEmpty()) {
                        notifications.remove(selected);
                    }
                }
            } else if (deleteAll || (deleteAll && selectionActive)) {
                if (notifications != null && !notifications.isEmpty()) {
                    notifications.clear();
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * The request goes out as built from the current deleteAll and selectedIds. Failures building
     * or sending it are handled here.
     */
    public final void deleteSelected() {
        try {
            viewModel.deleteNotification(buildDeleteRequest());
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * With deleteAll the ids are left unset on the request. Otherwise the selectedIds list is set
     * on it.
     */
    public final NotificationDeleteRequestModel buildDeleteRequest()
            throws Exception {
        NotificationDeleteRequestModel requestModel = new NotificationDeleteRequestModel();
        if (!deleteAll) {
            requestModel.setIds(selectedIds);
        }
        return requestModel;
    }

    /**
     * Only the activated state changes here. setEnabled is handled by the callers.
     */
    public final void setSwipeActivated(boolean selectionActive) {
        if (selectionActive) {
            swipeRefreshLayout.setActivated(false);
        } else {
            swipeRefreshLayout.setActivated(true);
        }
    }

    /**
     * Appends the id of every selected row to selectedIds without emptying it first.
     */
    public final void collectSelectedIds() {
        if (selectedNotifications != null && !selectedNotifications.isEmpty()) {
            for (Notification notification : selectedNotifications) {
                selectedIds.add(notification.getId());
            }
        }
    }

    @Override
    public void onScreenStart() throws Exception {
        super.onScreenStart();
        // Rewards are requested on each screen start only when the rewards feature flag is on.
        if (FeatureFlags.rewardsEnabled) {
            dashboardViewModel.loadRewards();
        }
    }


    /**
     * Adds or removes the row at the position from the selection. It is ignored without an action
     * bar, for an out-of-range position or for a null row. The title shows the count, for example
     * "3 " followed by the selected string. Deselecting the last row switches refresh back on and
     * finishes the bar, which resets selection in onDestroyActionMode.
     */
    public final void toggleSelection(int position) {
        if (actionMode != null && notifications.size() > position && notifications.get(position) != null) {
            if (selectedNotifications.contains(notifications.get(position))) {
                selectedNotifications.remove(notifications.get(position));
            } else {
                selectedNotifications.add(notifications.get(position));
            }

            if (selectedNotifications.size() > 0) {
                actionMode.setTitle(selectedNotifications.size() + " " +
                        getString(R.string.selected));
            } else {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setActivated(true);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
            }

            updateSelectionUi(selectionActive);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // refreshing stays true until a page or a fetch error arrives, and onItemUpdated
            // ignores taps while it is set.
            this.refreshing = true;
            // Handles the notifications only when the pull down refresh is activated
            loadedUpTo = 0;
            this.pageNumber = 0;
            // Always requests page 0. observeNotifications sees the refresh running and replaces
            // the list instead of appending.
            viewModel.loadNotifications(0);
            viewModel.loadApprovalsCount();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Ignores the given menu and inflater. The toolbar's own menu is cleared before inflating so
     * repeated calls do not add the items again, then it is themed, and delete-all is shown only
     * when rows exist.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            if (toolbar != null) {
                if (toolbar.getMenu() != null) {
                    toolbar.getMenu().clear();
                }
                toolbar.inflateMenu(R.menu.menu_all_delete);

                if (toolbar.getMenu() != null) {
                    applyTheme(toolbar.getMenu());
                }

                MenuItem deleteAllItem = toolbar.getMenu().findItem(R.id.action_all_delete);
                if (notifications != null && !notifications.isEmpty()) {
                    deleteAllItem.setVisible(true);
                } else {
                    deleteAllItem.setVisible(false);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Same branches as the toolbar's click listener, and the result always comes from the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_all_delete) {
            deleteAll = true;
            if (notifications != null && !notifications.isEmpty()) {
                showDeleteAllDialog();
            }
        } else if (itemId == R.id.action_settings) {
            if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                ArrayList<Pair<View, String>> viewStringPairs = new ArrayList<>();
                screenOpener.openScreen(NotificationConfigurationFragment.newInstance(false), viewStringPairs);
            } else {
                showEnableNotificationDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the receiver again after onPause removed it, then refreshes the approvals count.
     * Failures are only printed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (localBroadcastManager != null) {
                // The receiver is unregistered first, so the registration made in setupViews is
                // removed before it is added again.
                localBroadcastManager.unregisterReceiver(userEditReceiver);
                localBroadcastManager.registerReceiver(userEditReceiver, new IntentFilter("extra_user_edit_action"));
            }
            viewModel.loadApprovalsCount();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        try {
            if (localBroadcastManager != null) {
                // The receiver is removed before super.onPause, and onResume adds it back.
                localBroadcastManager.unregisterReceiver(userEditReceiver);
            }
        } catch (Exception e) {
            handleException(e);
        }
        super.onPause();
    }

    public final void openApprovals(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_label", getString(R.string.your_approvals));
        // Opens the user approvals screen in AppContentActivity with the approvals label as its
        // title extra.
        AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.USER_APPROVALS, bundle);
    }

    /**
     * When caching is enabled, the page is serialized with Gson, passed through
     * LocaleHelper.encode and stored. A cache row is inserted first when none exists, so the
     * update has a row to change. The database work runs on the caller's thread, which for this
     * LiveData observer is the main thread.
     */
    public final void cacheNotifications(ArrayList<Notification> data) {
        if (LocaleHelper.isCacheEnabled(requireContext())) {
            CacheTabsDao cacheTabsDao = AppDatabase.getInstance(requireContext()).cacheTabsDao();
            if (cacheTabsDao.getCacheTabs() == null) {
                cacheTabsDao.insertCacheTabs(new CacheTabsModel());
            }
            cacheTabsDao.updateNotificationList(LocaleHelper.encode(new Gson().toJson(data)));
        }
    }

    public final void submitPage(final int position) throws Exception {
        // Marks the notifications that became visible since the last call as viewed.
        this.loadedCount = position + 1;
        // For example, with loadedUpTo 4 and position 9, loadedCount is 10, rows 4 to 9 are marked
        // and loadedUpTo becomes 10. A later call with position 7 does nothing. A position past
        // the end also does nothing, such as position 9 with 8 rows.
        if (notifications.size() >= loadedCount && loadedUpTo < loadedCount) {
            // subList returns a view backed by notifications rather than a separate list.
            List<Notification> visibleNotifications = notifications.subList(loadedUpTo,
                    loadedCount);

            this.loadedUpTo = loadedCount;
            this.feedViewModel.markViewed(visibleNotifications);
        }
    }

    @Override
    public void onReferralClicked(AppReferral appReferral) {
        ArrayList<Pair<View, String>> viewStringPairs = new ArrayList<>();
        screenOpener.openScreen(ReferralCodeFragment.newInstance(), viewStringPairs);
    }

    @Override
    public void onWebLinkClicked(Weblink weblink) {
        try {
            // The link opens as a deep link or a web page with its title, not as a new task, and
            // honors the external flag. Failures are only logged.
            AppHelper.openDeepLinkOrWeb(requireContext(), weblink.getUrl(), weblink.getTitle(), false, weblink.isExternal());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onScanClicked(ARScan arScan) {
        // Only asks for permissions. The scan object is not read.
        PermissionHelper.requestPermissions(this);
    }

    @Override
    public void onVideoClicked(FeedVideoItem videoItem) {
        try {
            String videoUrl = videoItem.getVideoUrl();
            // Plays the item's video URL. Failures are only logged.
            AppHelper.playVideo(requireContext(), videoUrl);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onAppMenuClicked(AppMenu appMenu) {
        try {
            // The menu is looked up again by id in the app's own menu data. Type 14 asks for
            // permissions, other types open the menu, and an unknown id shows a not-available
            // toast.
            AppMenu foundMenu = AppHelper.findMenuById(requireContext(), appMenu.getId());
            if (foundMenu != null) {
                if (foundMenu.getType() != 14) {
                    AppHelper.openMenu(getActivity(), screenOpener, foundMenu, false);
                } else {
                    PermissionHelper.requestPermissions(this);
                }
            } else {
                Toast.makeText(getActivity(), requireContext().getResources().getString(R.string.menu_not_available),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void handleCampaignAction(NotificationCampaignAction action) throws Exception {
        // Sends a lone campaign action to the matching click handler by its type string. Unknown
        // types are ignored.
        switch (action.getType()) {
            case "app-menu":
                onAppMenuClicked(action.getAppMenu());
                break;
            case "video":
                onVideoClicked(action.getVideo());
                break;
            case "scan":
                onScanClicked(action.getArScan());
                break;
            case "app-referral":
                onReferralClicked(action.getAppReferral());
                break;
            case "web-link":
                onWebLinkClicked(action.getWeblink());
                break;
            default:
                break;
        }
    }

    /**
     * When shown, the first page is reloaded and the viewed range reset so visible rows are
     * marked again. When hidden, selection mode ends. The menu is rebuilt if it is missing or
     * empty.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Utilities.e("Notification", hidden + "");
        if (!hidden) {
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
            pageNumber = 0;
            // Page 0 is requested on every show, and observeNotifications replaces the list
            // because pageNumber is 0.
            viewModel.loadNotifications(pageNumber);
            try {
                viewModel.loadApprovalsCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadedUpTo = 0;
        }
        if (hidden && actionMode != null) {
            // Finishing the bar on hide runs onDestroyActionMode, which clears the selection and
            // unlocks the drawer.
            actionMode.finish();
        }
        try {
            // Rebuilds the menu when the toolbar menu is missing or has no visible items. For
            // example, a menu cleared and not yet inflated is rebuilt here.
            if (!hidden && getActivity() != null && toolbar != null &&
                    (toolbar.getMenu() == null || toolbar.getMenu() != null && !toolbar.getMenu().hasVisibleItems())) {
                Utilities.e("Notifications Fragment",
                        "Menu was null.. Calling OnCreateOptionsMenu Again");
                try {
                    getActivity().invalidateOptionsMenu();
                    onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
                } catch (Exception e) {
                    handleException(e);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public Class<NotificationsViewModel> getViewModelClass() {
        return NotificationsViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives both the application and the host activity, so getActivity() must
        // be non-null when the factory is requested.
        return new NotificationsViewModelFactory(getActivity().getApplication(), getActivity());
    }


    /**
     * Acts only for position 4. It sets the static opened flag and, inside DashboardActivity,
     * requests notification permission through its launcher. Failures of that request are ignored.
     */
    public void onDashboardTab(int position) {
        if (position == 4) {
            NewPreferenceHelper.notificationsTabOpened = true;
            if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                try {
                    AppHelper.openNotificationPermission(getActivity(), ((DashboardActivity) getActivity()).activityResultLauncher);
                } catch (Exception e) {

                }
            }
        }
    }
}
