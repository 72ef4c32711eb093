/*
 * Shows the welcome screen for an interaction: a cover image, title, HTML body, optional author
 * row, and entry points to the summary, submissions, leaderboard and the survey itself. The view
 * model is built by a factory fed with the launching intent's extras. onCreate registers observers
 * for details, loading state, errors and bookmark changes, binds views from the starting model,
 * then asks the view model to load by deep-link location, submit a reportee survey, or load
 * details by id. Each non-null details emission rebinds every view and reveals the start button. A
 * bookmark toggle goes from the options menu to the view model, comes back through the bookmark
 * LiveData, and goes out as a local broadcast that this activity also receives.
 */
package com.cybenex.interactions.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.interactions.NewInteraction.SurveyActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.errors.WrappedException;

import locale.LocaleHelper;

import imaging.BitmapUtils;
import imaging.ImageLoader;

import app.interaction.InteractionDetailsViewModel;
import app.interaction.InteractionDetailsViewModelFactory;

import java.util.ArrayList;

import ui.support.DebouncedClickListener;

import retrofit2.HttpException;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;

import app.upload.LoadingState2;

import theme.ThemeUtils;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import jp.wasabeef.blurry.Blurry;

/**
 * Screen controller bound to InteractionDetailsViewModel; every view click here goes through an
 * anonymous listener wrapped in DebouncedClickListener, so the class's own onClick does nothing.
 */
public class ActivityInteractionWelcome extends BaseActivity<InteractionDetailsViewModel> implements View.OnClickListener {

    public TextView infoMessageText;
    public TextView titleText;
    public Toolbar toolbar;
    public TextView nameText;
    public TextView summaryText;
    public TextView errorMessageText;
    public TextView leaderboardText;
    public TextView submissionText;
    public LinearLayout leaderboardLayout;
    public LinearLayout summaryLayout;
    public LinearLayout submissionLayout;
    public LinearLayout bottomLayout;
    public RelativeLayout loaderLayout;
    public RelativeLayout userDetailsLayout;
    public RelativeLayout mediaLayout;
    public ImageView submissionImage;
    public ImageView resultsImage;
    public ImageView leaderboardImage;
    public ListAspectRatioImageViewWithFixedWidth coverImage;
    public Button startButton;
    public ProgressBar loaderProgressBar;
    public UserProfileImageView userImage;
    public LinearLayout actionButtonsLayout;
    public CollapsingToolbarLayout collapsingToolbarLayout;
    public WebView webView;
    public LocalBroadcastManager localBroadcastManager;
    public ProgressBar loaderSpinner;
    public MenuItem bookmarkMenuItem;
    public MenuItem unbookmarkMenuItem;
    public MenuItem leaderboardMenuItem;
    /**
     * Set to true each time sendBookmarkUpdate runs and never reset within this class.
     */
    public boolean bookmarkUpdated;
    /**
     * Registered in onCreate for "interaction_object_update_action" and unregistered in onDestroy;
     * sendBookmarkUpdate broadcasts on the same action, so this activity also receives its own
     * bookmark broadcasts.
     */
    public BroadcastReceiver interactionUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra yields -1, which matches no action, so the menu is left
                // untouched.
                int bookmarkAction = intent.getIntExtra("extra_interaction_bookmark_action", -1);
                intent.getIntExtra("extra_interaction_id", -1);

                // 42 is the action sent along with a bookmark change
                if (bookmarkAction == 42) {
                    // Refreshes from the view model's current details, not from the parcel in the
                    // broadcast; for changes made here, observeBookmarkUpdates has already stored
                    // the new model with setDetails before broadcasting.
                    updateBookmarkMenuIcon(viewModel.getDetails());
                }
            } catch (Exception e) {
                // Failures are logged so a malformed broadcast cannot crash the receiver.
                logException(e);
            }
        }
    };
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; every result is routed to handleActivityResult.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> {
                handleActivityResult(result);
            });


    /**
     * Null emissions are ignored. Each non-null model triggers a full bindViews pass, which reads
     * viewModel.getDetails() rather than the emitted model.
     */
    private void observeInteractionDetails() throws NullPointerException {
        viewModel.getDetailsLiveData().observe(this, new Observer<InteractionDetailsModel>() {
            @Override
            public void onChanged(InteractionDetailsModel model) {
                if (model != null) {
                    bindViews();
                    // Must follow bindViews, which always sets the start button to GONE.
                    startButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Passed to the view model factory; this is null when the activity was launched without
     * extras.
     */
    private Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    /**
     * Hands SurveyActivity the id, the title and the whole details parcel, then finishes, so
     * backing out of the survey does not return to this screen.
     */
    private void openSurvey() {
        Intent intent = new Intent(ActivityInteractionWelcome.this, SurveyActivity.class);
        intent.putExtra("SELECTED_INTERACTION_ID", viewModel.getDetails().getId());
        intent.putExtra("LABEL", viewModel.getDetails().getTitle());
        intent.putExtra("SURVEY_DATA_RESULT", viewModel.getDetails());
        startActivity(intent);
        finish();
    }

    /**
     * Finds every view, then derives visibility and content from viewModel.getDetails(), which
     * must be non-null here. It runs once from onCreate and again on every details emission, so
     * listeners and the cover image load are set up again on each pass.
     */
    private void bindViews() {
        collapsingToolbarLayout = findViewById(IdRes.toolbar_layout);
        webView = findViewById(IdRes.webview);
        mediaLayout = findViewById(IdRes.rlMedia);
        toolbar = findViewById(IdRes.app_bar);
        loaderProgressBar = findViewById(IdRes.pbLoader);
        loaderLayout = findViewById(IdRes.rlLoader);
        loaderSpinner = findViewById(IdRes.progress_loader);
        coverImage = findViewById(IdRes.ivImage);
        titleText = findViewById(IdRes.tvTitle);
        userDetailsLayout = findViewById(IdRes.rlUserDetails);
        userImage = findViewById(IdRes.ivImageUser);
        nameText = findViewById(IdRes.tvName);
        infoMessageText = findViewById(IdRes.tvInfoMessage);
        actionButtonsLayout = findViewById(IdRes.llActionButtons);
        leaderboardLayout = findViewById(IdRes.llLeaderboard);
        summaryLayout = findViewById(IdRes.llSummary);
        resultsImage = findViewById(IdRes.ivResults);
        summaryText = findViewById(IdRes.tvSummary);
        leaderboardImage = findViewById(IdRes.ivLeaderboard);
        leaderboardText = findViewById(IdRes.tvLeaderboard);
        errorMessageText = findViewById(IdRes.tvErrorMessage);
        submissionLayout = findViewById(IdRes.llSubmission);
        submissionImage = findViewById(IdRes.ivSubmission);
        submissionText = findViewById(IdRes.tvSubmission);
        bottomLayout = findViewById(IdRes.llBottomLayout);


        // Long presses on the HTML body trigger no long-click handling and no haptic feedback.
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);

        // Toolbar setup failures are only logged, so the rest of the binding still runs.
        try {
            setupToolbar();
        } catch (Exception e) {
            Utilities.Log(e);
        }

        startButton = findViewById(IdRes.btnStartInteraction);
        startButton.setTextColor(getToolbarForegroundColor());
        // Stays hidden until the details observer shows it after a successful load; observeErrors
        // hides it again on failure.
        startButton.setVisibility(View.GONE);

        // TextUtils.isEmpty treats null as empty, so a null or empty info message hides the text
        // view.
        if (!TextUtils.isEmpty(viewModel.getDetails().getInfoMessage())) {
            infoMessageText.setVisibility(View.VISIBLE);
            infoMessageText.setText(viewModel.getDetails().getInfoMessage());
        } else {
            infoMessageText.setVisibility(View.GONE);
        }

        if (viewModel.getDetails().getLeaderboardCount() == 0) {
            leaderboardLayout.setVisibility(View.GONE);
        } else {
            leaderboardLayout.setVisibility(View.GONE);
        }

        if (viewModel.getDetails().getSummaryCount() == 0) {
            summaryLayout.setVisibility(View.VISIBLE);
        } else {
            summaryLayout.setVisibility(View.GONE);
        }

        // Three cases: a count of 0 shows the entry under the generic submissions title; a nonzero
        // count with a submitted status hides it; any other nonzero count, including a null
        // status, shows it as "your submissions". For example, a count of 2 with a null status
        // takes the last branch.
        if (viewModel.getDetails().getSubmissionCount() == 0) {
            submissionText.setText(HENetworkApp.getInstance().getResources().getString(StringIds.title_submissions));
            submissionLayout.setVisibility(View.VISIBLE);
        } else if (viewModel.getDetails().getSubmissionStatus() != null && viewModel.getDetails().getSubmissionStatus().isSubmitted()) {
            submissionLayout.setVisibility(View.GONE);
        } else {
            submissionText.setText(HENetworkApp.getInstance().getResources().getString(StringIds.your_submissions));
            submissionLayout.setVisibility(View.VISIBLE);
        }

        if (viewModel.getDetails().getSubmissionCount() == 0 || viewModel.getDetails().getSummaryCount() == 0 || viewModel.getDetails().getLeaderboardCount() == 0) {
            actionButtonsLayout.setVisibility(View.VISIBLE);
        } else {
            actionButtonsLayout.setVisibility(View.VISIBLE);
        }

        // All three entry layouts are tinted with the primary color; their icons and labels are
        // recolored only when the app is not on the default gray scheme.
        ThemeUtils.applyTint(summaryLayout, ThemeUtils.getPrimaryColor(this));
        ThemeUtils.applyTint(submissionLayout, ThemeUtils.getPrimaryColor(this));
        ThemeUtils.applyTint(leaderboardLayout, ThemeUtils.getPrimaryColor(this));
        if (!Utilities.isDefaultGrayColor(HENetworkApp.getInstance())) {
            resultsImage.setColorFilter(ThemeUtils.getPrimaryColor(this));
            summaryText.setTextColor(ThemeUtils.getPrimaryColor(this));
            submissionImage.setColorFilter(ThemeUtils.getPrimaryColor(this));
            submissionText.setTextColor(ThemeUtils.getPrimaryColor(this));
            leaderboardImage.setColorFilter(ThemeUtils.getPrimaryColor(this));
            leaderboardText.setTextColor(ThemeUtils.getPrimaryColor(this));
        }

        // Sends the same bundle as the leaderboard menu action: survey id, title and leaderboard
        // type 0.
        leaderboardLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_leader_board_survey_id", viewModel.getDetails().getId());
                bundle.putString("extra_label", viewModel.getDetails().getTitle());
                bundle.putInt("extra_leader_board_type", 0);
                AppContentActivity.launch(ActivityInteractionWelcome.this, AppContentActivity.ScreenType.LEADER_BOARD_DETAILS, bundle);
            }
        }));

        // The summary and submission screens both receive the entire details parcel under
        // "survey_details".
        summaryLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("survey_details", viewModel.getDetails());
                AppContentActivity.launch(ActivityInteractionWelcome.this, AppContentActivity.ScreenType.SURVEY_SUMMARY, bundle);
            }
        }));

        submissionLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("survey_details", viewModel.getDetails());
                AppContentActivity.launch(ActivityInteractionWelcome.this, AppContentActivity.ScreenType.SURVEY_SUBMISSION, bundle);
            }
        }));

        // On the first call from onCreate the menu items may not exist yet, and
        // updateBookmarkMenuIcon then does nothing; onCreateOptionsMenu applies the icon again
        // once the items are created.
        updateBookmarkMenuIcon(viewModel.getDetails());

        // A cover loads only when media exists and has a non-empty URL; in both other cases the
        // image is hidden and the toolbar gets the solid toolbar color instead.
        if (viewModel.getDetails().getMedia() != null) {
            if (!TextUtils.isEmpty(viewModel.getDetails().getMedia().getUrl())) {
                coverImage.setVisibility(View.VISIBLE);
                // The progress bar is shown when the load starts, and hidden when it fails or when
                // a non-null bitmap arrives.
                CustomTarget<Bitmap> imageTarget = new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholderDrawable) {

                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        super.onLoadFailed(drawable);
                        loaderProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            // The processed bitmap is shown sharp at once, then Blurry
                            // asynchronously renders a blurred copy (radius 10, downsampled by a
                            // factor of 8) into the same view, replacing it when finished;
                            // BitmapUtils.process runs separately for each of the two uses.
                            coverImage.setImageBitmap(BitmapUtils.process(resource));
                            Blurry.with(ActivityInteractionWelcome.this).async().radius(10).sampling(8)
                                    .from(BitmapUtils.process(resource)).into(coverImage);
                            loaderProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        loaderProgressBar.setVisibility(View.VISIBLE);
                    }
                };
                ImageLoader.getInstance().load(ActivityInteractionWelcome.this,
                        viewModel.getDetails().getMedia().getUrl(), imageTarget);
            } else {
                coverImage.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getToolbarBackgroundColor());
            }
        } else {
            coverImage.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getToolbarBackgroundColor());
        }

        titleText.setText(viewModel.getDetails().getTitle());
        // The HTML string goes straight into the WebView with a UTF-8 MIME type and encoding.
        webView.loadData(viewModel.getDetails().getHtmlContent(), "text/html; charset=utf-8", "utf-8");

        // The author row appears only when user data exists; the avatar gets the name built from
        // first and last name plus the image URL.
        if (viewModel.getDetails().getUserData() != null) {
            userDetailsLayout.setVisibility(View.VISIBLE);
            UserData userData = viewModel.getDetails().getUserData();
            userImage.setUserImage(Utilities.getName(userData.getFirstName(), userData.getLastName()), userData.getImageUrl());
            nameText.setText(Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
        } else {
            userDetailsLayout.setVisibility(View.GONE);
        }

        ThemeUtils.applyButtonStyle(startButton, ThemeUtils.getPrimaryColor(this), ThemeUtils.getSecondaryColor(this));

        startButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSurvey();
            }
        }));

        // Details and URL are checked again at click time, since the model may have been replaced
        // after binding; the viewer opens a one-item media list at index 0 with a shared-element
        // transition from coverImage.
        coverImage.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewModel.getDetails() != null &&
                        viewModel.getDetails().getMedia() != null && !TextUtils.isEmpty(viewModel.getDetails().getMedia().getUrl())) {

                    ArrayList<MediaData> mediaUrls = new ArrayList<>();
                    MediaData mediaData = new MediaData();
                    mediaData.setId(viewModel.getDetails().getId());
                    mediaData.setUrl(viewModel.getDetails().getMedia().getUrl());

                    mediaUrls.add(mediaData);
                    DragToDismissActivity.startWithSharedView(ActivityInteractionWelcome.this, mediaUrls,
                            viewModel.getDetails().getId(), 0, coverImage);
                }
            }
        }));
    }

    /**
     * Clears the pending-result flag first, whatever the outcome. Processing continues only when
     * data is present and the result is RESULT_OK. If the request code in the extras (default 0)
     * is 302 and the user list is non-empty, the first user is stored on the details and the
     * reportee survey is submitted for that user; for a list [A, B], A is used.
     */
    private void handleActivityResult(ActivityResult result) {
        NewPreferenceHelper.pendingResultStatus = false;

        if (result.getData() != null) {
            int requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
            // Any code other than RESULT_OK, such as RESULT_CANCELED, returns before the extras
            // are read.
            switch (result.getResultCode()) {
                case Activity.RESULT_OK:
                    break;
                default:
                    return;
            }
            try {
                if (requestCode == 302) {
                    if (result.getData() != null) {
                        ArrayList<UserData> userDataList = result.getData().getParcelableArrayListExtra("extra_user_list");

                        if (userDataList != null && userDataList.size() > 0) {
                            viewModel.getDetails().setUserData(userDataList.get(0));
                            viewModel.submitReporteeSurvey(viewModel.getDetails().getId(), userDataList.get(0).getUserId());
                        }
                    }
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * A 401 HttpException goes to handleUnauthorized and changes nothing else on screen. Any other
     * error shows the error text and hides the start button.
     */
    private void observeErrors() {
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
                        handleUnauthorized();
                    } else {
                        errorMessageText.setVisibility(View.VISIBLE);
                        startButton.setVisibility(View.GONE);

                        String[] errors;

                        // For a WrappedException whose cause is an HttpException, the cause is
                        // passed in so the messages come from the HTTP response; if that lookup
                        // throws, the wrapper itself is used instead.
                        if (throwable instanceof WrappedException) {
                            try {
                                if (throwable.getCause() instanceof HttpException) {
                                    HttpException httpException = (HttpException) throwable.getCause();
                                    errors = LocaleHelper.getErrorMessages(ActivityInteractionWelcome.this, httpException);
                                } else {
                                    errors = LocaleHelper.getErrorMessages(ActivityInteractionWelcome.this, throwable);
                                }
                            } catch (Exception ex) {
                                errors = LocaleHelper.getErrorMessages(ActivityInteractionWelcome.this, throwable);
                            }
                        } else {
                            errors = LocaleHelper.getErrorMessages(ActivityInteractionWelcome.this, throwable);
                        }

                        // errors is read as a pair in which index 1 wins when non-empty, otherwise
                        // index 0. For example, {"A","B"} gives "B", {"A",""} gives "A", and
                        // {"",""} or a null array gives "". An array shorter than two throws, and
                        // the outer catch logs it.
                        String errorMessage = "";

                        if (errors != null) {
                            if (!TextUtils.isEmpty(errors[0])) {
                                errorMessage = !TextUtils.isEmpty(errors[1]) ? errors[1] : errors[0];
                            } else if (!TextUtils.isEmpty(errors[1])) {
                                errorMessage = errors[1];
                            }
                        }

                        errorMessageText.setText(errorMessage);
                    }

                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Only LOADING and LOADING_COMPLETED change the loader; null and any other state leave it as
     * it is.
     */
    private void observeLoadingState() {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            setupLoaderHelper();
                            break;
                        case LOADING_COMPLETED:
                            hideLoader();
                            break;
                    }
                }
            }
        });
    }


    /**
     * Required by View.OnClickListener; every view here uses its own anonymous listener, so this
     * is empty.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Observers are registered before the load request, and the receiver before any broadcast can
     * be sent. viewModel.getDetails() must already be non-null here, because bindViews and the
     * branch below both dereference it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this));
        setLayoutEnabled(false);
        observeInteractionDetails();
        observeLoadingState();
        observeErrors();
        // LiveData delivers values only once the lifecycle is at least STARTED, so by the time a
        // bookmark emission reaches sendBookmarkUpdate, localBroadcastManager has been assigned
        // below.
        observeBookmarkUpdates();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(interactionUpdateReceiver, new IntentFilter("interaction_object_update_action"));
        bindViews();

        // Chosen in order: a location in the starting details means a deep-link load; otherwise
        // existing user data resubmits the reportee survey for that user; otherwise the details
        // load by id.
        if (viewModel.getDetails().getLocation() != null) {
            viewModel.loadFromDeepLink(viewModel.getDetails().getLocation().getId(), viewModel.getDetails().getLocation().getType());
        } else if (viewModel.getDetails().getUserData() != null) {
            viewModel.submitReporteeSurvey(viewModel.getDetails().getId(), viewModel.getDetails().getUserData().getUserId());
        } else {
            viewModel.loadSurveyDetails(viewModel.getDetails().getId());
        }

    }

    /**
     * Does nothing until loaderSpinner has been bound; hides both the overlay and the spinner, and
     * logs any error.
     */
    @Override
    public void hideLoader() {
        try {
            if (loaderSpinner != null) {
                loaderLayout.setVisibility(View.GONE);
                loaderSpinner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Brings the overlay to the front so it covers the content while loading; does nothing before
     * the views are bound.
     */
    @Override
    public void setupLoaderHelper() {
        try {
            if (loaderSpinner != null) {
                loaderLayout.setVisibility(View.VISIBLE);
                loaderLayout.bringToFront();
                loaderSpinner.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    @Override
    public void reconnectData() {

    }

    /**
     * Needs toolbar and collapsingToolbarLayout to be found first, and runs on every bindViews
     * pass. The title is blanked because titleText shows it, and both scrims use the toolbar color
     * so the collapsed bar matches the no-cover state. If getSupportActionBar returns null, the
     * call throws, and bindViews catches it.
     */
    private void setupToolbar() throws Exception {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.ic_back_arrow_shadow));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbarLayout.setContentScrimColor(getToolbarBackgroundColor());
        collapsingToolbarLayout.setStatusBarScrimColor(getToolbarBackgroundColor());
    }

    @Override
    public void setLoadingState(boolean loadingState) {

    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_interaction_welcome;
    }

    @Override
    public Class<InteractionDetailsViewModel> getViewModelClass() {
        return InteractionDetailsViewModel.class;
    }

    /**
     * The factory receives the application, this activity and the intent extras, which may be
     * null.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new InteractionDetailsViewModelFactory(getApplication(), this, getIntentExtras());
    }

    /**
     * Does nothing when the model is null or the menu has not been created. The bookmark item is
     * visible only when the model type is 9, with the filled or outline icon chosen by
     * isBookmarked; any other type hides it.
     */
    public final void updateBookmarkMenuIcon(InteractionDetailsModel model) {
        if (model != null) {
            if (bookmarkMenuItem != null) {
                if (model.getType() == 9) {
                    bookmarkMenuItem.setVisible(true);
                    if (model.isBookmarked()) {
                        bookmarkMenuItem.setIcon(DrawableRes.ic_bookmarked_white);
                    } else {
                        bookmarkMenuItem.setIcon(DrawableRes.ic_bookmark_white);
                    }
                } else {
                    bookmarkMenuItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Items are looked up through toolbar.getMenu() after inflating into the given menu; this
     * relies on setupToolbar having made the toolbar the support action bar. The method returns
     * true even when lookup fails.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(MenuIds.survey_details_menu, menu);
            Menu toolbarMenu = toolbar.getMenu();

            bookmarkMenuItem = toolbarMenu.findItem(IdRes.action_bookmark);
            // Shown here, but the updateBookmarkMenuIcon call below may hide it again for types
            // other than 9.
            bookmarkMenuItem.setVisible(true);
            unbookmarkMenuItem = toolbarMenu.findItem(IdRes.action_unbookmark);

            leaderboardMenuItem = toolbarMenu.findItem(IdRes.action_leaderboard);
            if (viewModel.getDetails().getLeaderboardCount() == 0) {
                leaderboardMenuItem.setVisible(true);
            } else {
                leaderboardMenuItem.setVisible(false);
            }

            updateBookmarkMenuIcon(viewModel.getDetails());

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return true;
    }

    /**
     * The checks are independent ifs, and the item is always passed on to super afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == IdRes.action_bookmark) {
            // Requests the opposite of the current state, so true becomes setBookmark(details,
            // false); the updated model returns through getBookmarkLiveData, not through this
            // call.
            viewModel.setBookmark(viewModel.getDetails(), !viewModel.getDetails().isBookmarked());
        }

        if (item.getItemId() == IdRes.action_leaderboard) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_leader_board_survey_id", viewModel.getDetails().getId());
            bundle.putString("extra_label", viewModel.getDetails().getTitle());
            bundle.putInt("extra_leader_board_type", 0);
            AppContentActivity.launch(this, AppContentActivity.ScreenType.LEADER_BOARD_DETAILS, bundle);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * For each non-null model, the view model details are replaced, the icon is refreshed, and
     * action 42 is broadcast to every local receiver of the update action, this activity's own
     * receiver included; failures are logged.
     */
    public final void observeBookmarkUpdates() {
        if (viewModel != null) {
            viewModel.getBookmarkLiveData().observe(this, new Observer<InteractionDetailsModel>() {
                @Override
                public void onChanged(InteractionDetailsModel interactionDetailsModel) {
                    if (interactionDetailsModel != null) {
                        try {
                            viewModel.setDetails(interactionDetailsModel);
                            updateBookmarkMenuIcon(interactionDetailsModel);
                            sendBookmarkUpdate(interactionDetailsModel, 42);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * The model travels as a parcel under "extra_interaction_bookmark" with the action code beside
     * it. This needs localBroadcastManager, which is assigned in onCreate; any failure is logged.
     */
    public final void sendBookmarkUpdate(InteractionDetailsModel interactionDetailsModel, int bookmarkAction) {
        try {
            bookmarkUpdated = true;
            Intent intent = new Intent("interaction_object_update_action");
            intent.putExtra("extra_interaction_bookmark", interactionDetailsModel);
            intent.putExtra("extra_interaction_bookmark_action", bookmarkAction);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Unregisters the receiver. Errors are silently swallowed, for example when
     * localBroadcastManager was never assigned because onCreate stopped early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            localBroadcastManager.unregisterReceiver(interactionUpdateReceiver);
        } catch (Exception e) {

        }
    }
}
