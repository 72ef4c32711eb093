/*
 * Lists survey submissions in a paged RecyclerView and, for a submission opened from a
 * notification, shows an approval banner with approve and reject buttons. readArguments picks the
 * mode: one passed-in submission with no fetching, a user-filtered fetch, or a plain fetch, with
 * the tab flag hiding the toolbar and skipping back handling. onViewCreated builds the views
 * before attaching the loading, error, submission and approval observers, then requests the first
 * page. Pages land in the list the adapter draws; approve and reject send a status, and the
 * approval observer stores it, redraws the banner and refreshes the approval screens.
 */
package departmentsearch;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.ahbottomnavigation.AHBottomNavigation;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.NewInteraction.models.SubmissionModel;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionApprovalVO;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import approval.ui.ApprovalFragment;
import approval.ui.ApprovalListFragment;
import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import app.helpers.ColorRes;
import androidx.core.content.ContextCompat;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.text.links.ClickableLinkSpan;
import retrofit2.HttpException;
import submissions.SubmissionAdapter;
import ui.support.DebouncedClickListener;
import ui.support.FontLoader;
import app.upload.LoadingState2;
import viewmodels.SurveySubmissionViewModel;
import viewmodels.SurveyViewModelFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces itself: swipe-to-refresh calls onRefresh, and the approve
 * and reject buttons reach onClick through a debounce wrapper set up in initViews.
 */
public class SurveySubmissionFragment extends BaseFragment2<SurveySubmissionViewModel> implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayoutManager layoutManager;
    public SubmissionAdapter adapter;
    public Toolbar toolbar;
    public TextView titleView;
    public RecyclerView recyclerView;
    /**
     * Drives paging: its onLoadMore bumps the view model's page counter and fetches the next page
     * while hasMore reports more data.
     */
    public EndlessScrollListener scrollListener;
    public TextView approveStatusView;
    public Button approveButton, rejectButton;
    public LinearLayout buttonLayout, approveRejectLayout;
    /**
     * Created at most once by registerBackCallback; handleBackPress and navigateBack only run from
     * inside this callback, so it is set whenever they use it.
     */
    public androidx.activity.OnBackPressedCallback onBackPressedCallback;

    public Bundle arguments;
    /**
     * When present, the screen shows only this one submission: no fetch is made and
     * pull-to-refresh stays disabled.
     */
    public SubmissionModel initialSubmission;
    /**
     * Gates updateApprovalBanner completely; when false the banner text and buttons are never
     * filled in.
     */
    public Boolean fromNotification = false;
    /**
     * Passed to the adapter in initViews; every change made here is followed by
     * notifyDataSetChanged, and index 0 is the submission that approve, reject and the banner act
     * on.
     */
    public ArrayList<SubmissionModel> submissions = new ArrayList<>();

    /**
     * Set when the fragment sits inside a submissions tab: the toolbar is hidden, menu items are
     * not handled and no back callback is registered on resume or view creation.
     */
    public Boolean fromSubmissionTab = false;
    /**
     * Chooses fetchSubmissionsByFilter instead of fetchSubmissions at every fetch site: first
     * load, next page and refresh.
     */
    public Boolean fromUserSubmission = false;


    /**
     * The bundle is only stored here; readArguments is where its keys are turned into the mode
     * fields.
     */
    public static SurveySubmissionFragment newInstance(Bundle arguments) {
        SurveySubmissionFragment fragment = new SurveySubmissionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false in tab mode leaves menu item handling to the host instead of this
        // fragment or its base class.
        if (fromSubmissionTab) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleBackPress() {
        if (getActivity() != null) {
            // Restores the dashboard's bottom navigation first, since the approval banner may have
            // hidden it.
            setNavigationVisible( true);
            navigateBack();
        }
    }

    private void navigateBack() {
        Utilities.log("SubmissionFragment", "onBackPressedCallback");
        // Must be disabled before calling onBackPressed, otherwise the dispatcher would hand the
        // same back press straight back to this enabled callback and loop.
        onBackPressedCallback.setEnabled(false);
        getActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume, but registerBackCallback does nothing once the callback
        // exists.
        if (!fromSubmissionTab) {
            registerBackCallback();
        }
    }

    public void registerBackCallback() {
        // The null check makes the calls from onResume, onViewCreated and updateApprovalBanner add
        // a single callback.
        if (onBackPressedCallback == null) {
            onBackPressedCallback = new androidx.activity.OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handleBackPress();
                }
            };
            // Bound to the view lifecycle, so it needs the view to exist and the dispatcher drops
            // it when the view is destroyed.
            requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(), onBackPressedCallback
            );
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            if (!fromSubmissionTab) {
                registerBackCallback();
            }

            // Title falls back to the localized "your submissions" text in user mode, or a run of
            // spaces otherwise, when the view model has no survey title.
            if (!fromSubmissionTab) {
                if (!TextUtils.isEmpty(viewModel.getSurveyTitle()))
                    setToolbarTitle(viewModel.getSurveyTitle());
                else
                    setToolbarTitle(fromUserSubmission ? getContext().getResources().getString(StringIds.your_submissions) : "       ");
            }

            // Must run before the observers and the single-submission branch below, because both
            // use the adapter and views it creates.
            initViews(view);

            if (!fromSubmissionTab) {
                bindTitle();
            }

            observeLoadingState();
            observeError();
            observeSubmissions();
            observeApproval();

            // Without a passed submission, the first page is fetched with the page counter's
            // current value; with one, the list is seeded locally and nothing is fetched.
            if (initialSubmission == null) {
                if (fromUserSubmission) {
                    viewModel.fetchSubmissionsByFilter(buildOffsetParams());
                } else {
                    viewModel.fetchSubmissions(buildOffsetParams());
                }
            } else {
                if (swipeRefreshLayout != null) {
                    // Pull-to-refresh would refetch a whole list, which makes no sense when only
                    // one submission was passed in.
                    swipeRefreshLayout.setEnabled(false);
                }
                ArrayList<SubmissionModel> submissionList = new ArrayList<>();
                submissionList.add(initialSubmission);
                this.submissions.addAll(submissionList);
                adapter.notifyDataSetChanged();

                // The banner is drawn when the approval is active, or inactive but already decided
                // (non-zero status); with no approval, or an inactive pending one, the bottom
                // navigation is just kept visible.
                if (submissions != null && submissions.size() > 0) {
                    if (((submissions.get(0).getApproval()) != null) && (submissions.get(0).getApproval().isActive())) {
                        updateApprovalBanner();
                    } else if (((submissions.get(0).getApproval()) != null) && (!(submissions.get(0).getApproval().isActive())) && (submissions.get(0).getApproval().getStatus() != 0)) {
                        updateApprovalBanner();
                    } else {
                        setNavigationVisible(true);
                    }
                }
            }


            // Applied last so the spinner matches the theme colors used by the title.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setColorSchemeColors(getThemeTextColor());
                swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor());
            }
        } catch (Exception e) {
            // Any failure during setup is only printed, so the screen can be left partly wired.
            e.printStackTrace();
        }
    }

    private Map<String, String> buildOffsetParams() {
        Map<String, String> params = new HashMap<>();
        // The value sent is the page counter itself, not an item count: after two onLoadMore calls
        // it is the string "2".
        params.put("offset", viewModel.getCurrentPage() + "");
        return params;
    }

    public final void observeSubmissions() throws NullPointerException {
        viewModel.getSubmissions().observe(getViewLifecycleOwner(), new Observer<List<SubmissionModel>>() {
            @Override
            public void onChanged(List<SubmissionModel> submissionList) {
                hideLoading();
                // The loading footer is removed before new items are appended so it never ends up
                // between old and new rows; it is added back below only when more pages remain.
                adapter.removeLoadingItem();

                // Page 0 means a first load or a refresh, so old rows are dropped and replaced;
                // e.g. 20 shown items followed by a refreshed emission of 10 leaves 10.
                if (viewModel.getCurrentPage() == 0 && (submissions != null && !submissions.isEmpty())) {
                    submissions.clear();
                }

                submissions.addAll(submissionList);
                adapter.notifyDataSetChanged();

                if (viewModel.isHasMoreSubmissions()) {
                    adapter.addLoadingItem();
                }
                // Checked after the append, so the error view appears only when the combined list
                // is empty, with the survey title filled into the message.
                if (submissions == null || (submissions != null && submissions.size() == 0)) {
                    //show list empty message, when any survey is loaded and response is empty
                    String emptyMessage = getActivity().getResources().getString(StringIds.empty_message, viewModel.getSurveyTitle());
                    MessageException exception = new MessageException(emptyMessage, ErrorDisplayType.ERROR_VIEW);
                    showError(exception);

                }
            }


        });
    }


    private void observeError() {
        // The view lifecycle owns this observer, so it stays attached for as long as the view
        // does.
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable e) {
                try {
                    hideLoading();

                    if (adapter != null) {
                        adapter.removeLoadingItem();
                    }

                    // An HTTP 401 is treated as an expired session rather than shown as an
                    // ordinary error.
                    if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                        onSessionExpired();
                    } else {
                        showError(e);
                    }
                } catch (Exception ex) {
                    handleException(ex);
                }
            }
        });
    }

    private void observeLoadingState() throws NullPointerException {
        viewModel.getStatusUpdates().observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 state) {
                try {
                    // Exceptions thrown while applying a state go to handleException instead of
                    // escaping the LiveData callback.
                    handleLoadingState(state);
                } catch (Exception e) {
                    handleException(e);
                }

            }
        });
    }

    private void observeApproval() throws NullPointerException {
        viewModel.getApproval().observe(getViewLifecycleOwner(), new Observer<SurveySubmissionApprovalVO>() {
            @Override
            public void onChanged(SurveySubmissionApprovalVO approval) {
                // Only a decided status (greater than 0) that names an approver is applied; null
                // or pending results are ignored.
                if ((approval != null) && (approval.getStatus() > 0 && approval.getApprover() != null)) {
                    // The result is stored on the first submission, the one the approve or reject
                    // button acted on, so the banner below reads it from there.
                    submissions.get(0).setApproval(approval);
                    adapter.notifyDataSetChanged();
                    if (submissions != null && submissions.size() > 0) {
                        if ((submissions.get(0).getApproval() != null) && (submissions.get(0).getApproval().isActive())) {
                            updateApprovalBanner();
                            // Both banner branches also notify the approval screens so their lists
                            // show the new status.
                            applyApprovalStatus(submissions.get(0).getApproval().getStatus());
                        } else if (((submissions.get(0).getApproval()) != null) && (!submissions.get(0).getApproval().isActive()) && (submissions.get(0).getApproval().getStatus() != 0)) {
                            updateApprovalBanner();
                            applyApprovalStatus(submissions.get(0).getApproval().getStatus());
                        } else {
                            setNavigationVisible(true);
                        }
                    }
                }
            }
        });
    }

    private void applyApprovalStatus(Integer approvalStatus) {
        // Statuses 1 (approved) and 2 (rejected) post the same refresh event to the static shared
        // view models of both approval screens, each only if that screen has created one; null or
        // any other status does nothing.
        if (approvalStatus != null) {
            if (approvalStatus == 1) {
                if (ApprovalFragment.sharedViewModel != null) {
                    ApprovalFragment.sharedViewModel.getRefreshEvent().setValue(true);
                }
                if (ApprovalListFragment.sharedViewModel != null) {
                    ApprovalListFragment.sharedViewModel.getRefreshEvent().setValue(true);
                }
            } else if (approvalStatus ==2) {
                if (ApprovalFragment.sharedViewModel != null) {
                    ApprovalFragment.sharedViewModel.getRefreshEvent().setValue(true);
                }

                if (ApprovalListFragment.sharedViewModel != null) {
                    ApprovalListFragment.sharedViewModel.getRefreshEvent().setValue(true);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen restores the bottom navigation so a banner that hid it does not leave
        // it hidden elsewhere.
        setNavigationVisible( true);
    }


    private void initViews(View view) {
        try {
            toolbar = view.findViewById(IdRes.app_bar);
            // In tab mode the host supplies the header, so this fragment's own toolbar is removed
            // from the layout.
            if (!fromSubmissionTab) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
            titleView = view.findViewById(IdRes.tvSurveyTitle);
            swipeRefreshLayout = view.findViewById(IdRes.swipe_container);
            recyclerView = view.findViewById(IdRes.rvSurveySubmission);
            approveButton = view.findViewById(IdRes.btn_approve);
            rejectButton = view.findViewById(IdRes.btn_reject);
            buttonLayout = view.findViewById(IdRes.button_lay);
            approveRejectLayout = view.findViewById(IdRes.approve_reject_lay);
            // The banner starts hidden and is only shown by setNavigationVisible or
            // updateApprovalBanner.
            approveRejectLayout.setVisibility(View.GONE);
            approveStatusView = view.findViewById(IdRes.approve_status);
            swipeRefreshLayout.setOnRefreshListener(this);

            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives the fragment's own submissions list, which the observers fill
            // later.
            adapter = new SubmissionAdapter(getActivity(), submissions);

            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.divider_socialfeed_item));

            // Must follow the layout manager assignment above, because the scroll listener is
            // built around it.
            createScrollListener();

            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.addItemDecoration(dividerItemDecoration);

            // Removing the item animator lets the frequent full-list notifyDataSetChanged calls
            // redraw without item animations.
            recyclerView.setItemAnimator(null);

            // Both buttons share this fragment as the target; onClick tells them apart by
            // comparing the view with the fields.
            approveButton.setOnClickListener(new DebouncedClickListener(this));
            rejectButton.setOnClickListener(new DebouncedClickListener(this));
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    private void createScrollListener() {
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {

                // The counter is advanced before building params, so the request asks for the next
                // page, e.g. page 0 becomes 1.
                viewModel.setCurrentPage(viewModel.getCurrentPage() + 1);

                if (fromUserSubmission) {
                    viewModel.fetchSubmissionsByFilter(buildOffsetParams());
                } else {
                    viewModel.fetchSubmissions(buildOffsetParams());
                }
            }

            @Override
            public void onLeftTop() {
                // Pull-to-refresh is turned off while scrolled away from the top so a downward
                // drag mid-list scrolls instead of refreshing.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onReachedTop() {
                try {
                    // Re-enabled at the top only in list mode; in single-submission mode it stays
                    // off as set in onViewCreated.
                    if (swipeRefreshLayout != null && initialSubmission == null) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                } catch (Exception e) {
                    handleException(e);
                }

            }

            @Override
            public void onScrollIdle() {

            }

            @Override
            public void onScrollDragging() {

            }

            @Override
            public boolean hasMore() {
                // The listener asks the view model whether the last response said more pages exist
                // before calling onLoadMore.
                return viewModel.isHasMoreSubmissions();
            }
        };
    }

    public final void bindTitle() {
        titleView.setBackgroundColor(getThemeBackgroundColor());
        titleView.setTextColor(getThemeTextColor());
        // The title is themed and given the summary text but stays hidden.
        titleView.setVisibility(View.GONE);
        titleView.setText(getString(StringIds.summary));
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_submission;
    }

    /**
     * Empty hook; this fragment reacts to loaded data through observeSubmissions instead.
     */
    public void onPageLoaded(int count) {

    }

    public void onEmptyStateShown() {

    }

    public void onErrorDismissed() {

    }

    /**
     * Empty; retry behaviour is not wired in this fragment.
     */
    @Override
    public void onRetry() {

    }


    @Override
    public void onRefresh() {
        try {
            // Resetting to page 0 makes observeSubmissions clear the old rows when the new data
            // arrives.
            viewModel.setCurrentPage(0);
            if (fromUserSubmission) {
                viewModel.fetchSubmissionsByFilter(buildOffsetParams());
            } else {
                viewModel.fetchSubmissions(buildOffsetParams());
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void handleLoadingState(LoadingState2 state) throws Exception {
        switch (state) {
            case LOADING:
                // This dereferences swipeRefreshLayout without a null check. Any exception thrown here
                // is caught by the observer in observeLoadingState and passed to handleException.
                if (swipeRefreshLayout.isRefreshing() == false && !hasContent()) {
                    // The full-screen loader appears only on a first load: not during
                    // pull-to-refresh, which has its own spinner, and not when rows are already
                    // shown, as on a next-page load.
                    this.showLoading();
                }

                break;
            case LOADING_COMPLETED:

                // Completion clears both indicators, since the request may have been started by
                // either a first load or a refresh.
                hideLoading();

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                break;

            default:
                break;
        }


    }

    /**
     * Empty; paging is driven by the scroll listener's onLoadMore built in createScrollListener.
     */
    public void onLoadMore() throws Exception {
    }


    @Override
    public Class<SurveySubmissionViewModel> getViewModelClass() {
        return SurveySubmissionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Passes the arguments field, which readArguments fills; until it runs the field is null.
        return new SurveyViewModelFactory(getActivity().getApplication(), arguments);
    }

    @Override
    public boolean hasContent() {
        // Read by the LOADING case to decide between the full-screen loader and leaving existing
        // rows visible.
        return submissions != null && submissions.size() > 0;
    }

    @Override
    public void readArguments(Bundle interactionId) {
        // Each flag is overwritten only when its key is present, so missing keys keep the field
        // defaults of false or null.
        if (getArguments() != null) {
            arguments = getArguments();
            if (getArguments().containsKey("survey-submission")) {
                initialSubmission = arguments.getParcelable("survey-submission");
            }
            if (getArguments().containsKey("extra_from_submission_tab")) {
                fromSubmissionTab = arguments.getBoolean("extra_from_submission_tab", false);
            }
            if (getArguments().containsKey("extra_from_user_submission")) {
                fromUserSubmission = arguments.getBoolean("extra_from_user_submission", false);
            }
            if (getArguments().containsKey("extra_is_from_notification")) {
                fromNotification = arguments.getBoolean("extra_is_from_notification");
            }
        }
        setHasOptionsMenu(true);
        super.readArguments(interactionId);
    }

    @Override
    public void onClick(View view) {
        // Both actions use the first submission's id; the outcome arrives later through the
        // approval observer, not as a return value.
        super.onClick(view);
        if (view == approveButton) {
            // Status 1 approves and 2 rejects, the same codes applyApprovalStatus and the banner
            // test.
            viewModel.updateStatus(submissions.get(0).getId(), 1);
        } else if (view == rejectButton) {
            viewModel.updateStatus(submissions.get(0).getId(), 2);
        }
    }

    public void updateApprovalBanner() {

        // Registering here gives a back press a handler that restores the bottom navigation, even
        // in tab mode where onResume skips registration.
        registerBackCallback();

        // Nothing is drawn unless opened from a notification and the first submission has an
        // approval, a user, an active flag and a status.
        if (fromNotification) {
            if (submissions != null && (submissions.get(0) != null) && (submissions.get(0).getApproval() != null) && (submissions.get(0).getUser() != null) && (submissions.get(0).getApproval().isActive() != null) && (submissions.get(0).getApproval().getStatus() != null)) {

                UserData approver = submissions.get(0).getApproval().getApprover();
                approveRejectLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder finalSpanText = new SpannableStringBuilder();

                SpannableString userName;
                // The submitter's part reads as the localized "your" when they are the logged-in
                // user, otherwise their first name plus a possessive suffix string.
                if (submissions.get(0).getUser().getUserId() == NewPreferenceHelper.getLoggedInUserId(getActivity())) {
                    userName = new SpannableString(getContext().getResources().getString(StringIds.your));
                } else {
                    userName = new SpannableString(submissions.get(0).getUser().getFirstName() + getContext().getResources().getString(StringIds.s));
                }
                userName.setSpan(createNameSpan(ContextCompat.getColor(getContext(), ColorRes.usernamecolor), getActivity()), 0, userName.length(), 33);
                finalSpanText.append(userName);

                // Status 0 is pending: the buttons are shown and the text asks the viewer to
                // review the form.
                if (submissions.get(0).getApproval().getStatus() == 0) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    // The builder is replaced here, so the possessive name added above is dropped
                    // and the pending text is built from scratch.
                    finalSpanText = new SpannableStringBuilder();
                    SpannableString reviewForm = new SpannableString(getResources().getString(StringIds.review_this_form));
                    reviewForm.setSpan(createLinkSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0, reviewForm.length(), 33);
                    finalSpanText.append(reviewForm);

                    SpannableString yourName;
                    if (submissions.get(0).getUser().getUserId() == NewPreferenceHelper.getLoggedInUserId(getActivity())) {
                        yourName = new SpannableString(getContext().getResources().getString(StringIds.you));
                    } else {
                        yourName = new SpannableString(submissions.get(0).getUser().getFirstName());
                    }
                    yourName.setSpan(createNameSpan(ContextCompat.getColor(getContext(), ColorRes.usernamecolor), getActivity()), 0, yourName.length(), 33);
                    finalSpanText.append(yourName);

                    SpannableString againstYourUserName = new SpannableString(getResources().getString(StringIds.approve_publish));
                    againstYourUserName.setSpan(createLinkSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0, againstYourUserName.length(), 33);
                    finalSpanText.append(againstYourUserName);

                }
                // Statuses 1 and 2 hide the buttons and append the outcome phrase, then the
                // approver's full name or "you" when the logged-in user decided.
                if (submissions.get(0).getApproval().getStatus() == 1) {
                    buttonLayout.setVisibility(View.GONE);
                    SpannableString formName = new SpannableString(" " + getResources().getString(StringIds.form) + " " + getResources().getString(StringIds.request_has_been_approved_by));
                    formName.setSpan(createLinkSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0, formName.length(), 33);
                    finalSpanText.append(formName);

                    SpannableString yourName;
                    if (approver.getUserId() == NewPreferenceHelper.getLoggedInUserId(getActivity())) {
                        yourName = new SpannableString(getContext().getResources().getString(StringIds.you));
                    } else {
                        yourName = new SpannableString(Utilities.getUserName(approver.getFirstName(), approver.getLastName()));
                    }
                    yourName.setSpan(createNameSpan(ContextCompat.getColor(getContext(), ColorRes.usernamecolor), getActivity()), 0, yourName.length(), 33);
                    finalSpanText.append(yourName);
                    // The banner background colour tells approved from rejected at a glance.
                    approveRejectLayout.setBackgroundColor(getResources().getColor(ColorRes.form_approve));

                }
                if (submissions.get(0).getApproval().getStatus() == 2) {
                    buttonLayout.setVisibility(View.GONE);
                    SpannableString formName = new SpannableString(" " + getResources().getString(StringIds.form) + " " + getResources().getString(StringIds.request_has_been_rejected_by));
                    formName.setSpan(createLinkSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0, formName.length(), 33);
                    finalSpanText.append(formName);

                    SpannableString yourName;
                    if (approver.getUserId() == NewPreferenceHelper.getLoggedInUserId(getActivity())) {
                        yourName = new SpannableString(getContext().getResources().getString(StringIds.you));
                    } else {
                        yourName = new SpannableString(Utilities.getUserName(approver.getFirstName(), approver.getLastName()));
                    }

                    yourName.setSpan(createNameSpan(ContextCompat.getColor(getContext(), ColorRes.usernamecolor), getActivity()), 0, yourName.length(), 33);
                    finalSpanText.append(yourName);
                    approveRejectLayout.setBackgroundColor(getResources().getColor(ColorRes.form_reject));

                }
                approveStatusView.setText(finalSpanText);
                // The banner covers the area of the bottom navigation, so the navigation is hidden
                // while the banner is shown.
                setNavigationVisible(false);

                // For decided statuses the bottom navigation comes back after 10000 ms (10
                // seconds); a pending banner keeps it hidden until back, pause or hide restores
                // it.
                if (submissions.get(0).getApproval().getStatus() == 2 || submissions.get(0).getApproval().getStatus() == 1) {
                    approveRejectLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setNavigationVisible(true);
                        }
                    }, 10000);
                }

            }
        }
    }

    public void setNavigationVisible( boolean visible) {
        // Exceptions are swallowed, so calls made before initViews or with no matching view do
        // nothing.
        try {
            if( visible) {
                approveRejectLayout.setVisibility(View.VISIBLE);
                // The bottom navigation is only toggled when the host is DashboardActivity; in
                // every case the banner layout is set visible.
                if(  getActivity() instanceof DashboardActivity) {
                    AHBottomNavigation bnv = getActivity().findViewById(IdRes.bottom_navigation_dashboard);
                    bnv.setVisibility(View.VISIBLE);
                }

            }
            else{
                approveRejectLayout.setVisibility(View.VISIBLE);
                if(  getActivity() instanceof DashboardActivity) {
                    AHBottomNavigation bnv = getActivity().findViewById(IdRes.bottom_navigation_dashboard);
                    bnv.setVisibility(View.GONE);
                }

            }
        } catch (Exception exp) {
        }
    }

    /**
     * When hidden, the bottom navigation is restored and the back callback is off, so back presses
     * meant for the screen shown instead do not reach it. When shown again, the callback is back on
     * and the banner is rebuilt from the current first submission.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The callback is null until registered, so a hide or show before registration only
        // changes the navigation and banner.
        if (onBackPressedCallback != null) {
            onBackPressedCallback.setEnabled(!hidden);
        }
        if (hidden) {
            setNavigationVisible( true);
        } else {
                updateApprovalBanner();
        }
    }

        /**
         * Builds a semibold span for names; its click handler is empty, so it only styles the
         * text.
         */
        private ClickableLinkSpan createNameSpan ( int color, Activity activity){
            return new ClickableLinkSpan(color, -3355444, false, FontLoader.getInstance().getSemiboldTypeface(activity)) {
                @Override
                public void onClick(View widget) {

                }
            };
        }

        /**
         * Same as createNameSpan but with the regular typeface, used for the surrounding phrases
         * of the banner.
         */
        private ClickableLinkSpan createLinkSpan ( int color, Activity activity){
            return new ClickableLinkSpan(color, -3355444, false, FontLoader.getInstance().getRegularTypeface(activity)) {
                @Override
                public void onClick(View widget) {
                }
            };
        }

    }
