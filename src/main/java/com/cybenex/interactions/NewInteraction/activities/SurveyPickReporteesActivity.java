/*
 * Lets the user choose the person a survey is submitted for, then opens the interaction welcome
 * screen with the loaded details. openUserPicker starts the user list in pick mode through
 * userPickerLauncher. handlePickerResult stores the choice in selectedUsers and on the view
 * model's details, and refreshSelectionUi switches between the empty prompt and the chosen-user
 * view. Observed view-model streams drive the loading overlay, set errorShown and the error text,
 * and can complete a pending rules launch. launchWelcome does nothing while errorShown is set, and
 * init must run before applyThemeColors because both rely on the views it looks up.
 */
package com.cybenex.interactions.NewInteraction.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageViewOnSurvey;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.view.RelativeProcessButton;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import ui.support.DebouncedClickListener;
import app.interaction.InteractionDetailsViewModel;
import app.interaction.InteractionDetailsViewModelFactory;
import locale.LocaleHelper;
import theme.ThemeUtils;
import app.errors.WrappedException;
import retrofit2.HttpException;
import userlist.UserListAdapter2;

import java.util.ArrayList;

public class SurveyPickReporteesActivity extends BaseActivity<InteractionDetailsViewModel> implements UserListAdapter2.UserItemListener, View.OnClickListener {

    public UserProfileImageViewOnSurvey userProfileImage;
    public TextView errorMessage, bodyText;
    public ImageView removeUserIcon;
    public RelativeLayout userLayout;
    public Button rulesButton, startButton;
    public ProgressBar loaderSpinner;
    public RelativeLayout loaderLayout;
    public TextView surveyTitle;
    public RelativeProcessButton processButton;
    public Toolbar toolbar;
    // Set once an error is displayed; blocks moving on to the welcome screen
    public boolean errorShown;
    /**
     * Set by the rules button; if that launch is blocked by errorShown, the next non-null details
     * update retries it once.
     */
    public boolean rulesAccepted;

    //surveyReportee
    public TextView infoTextTop;
    public RecyclerView reporteeList;
    public LinearLayout pickBottom, pickBottomLayout;
    public ImageView answerIcon;
    public TextView infoTextBottom;

    /**
     * Only the first entry is shown or handed to the view model. Each accepted picker result
     * replaces the list, and the list is passed back to the picker as the current selection.
     */
    public ArrayList<UserData> selectedUsers = new ArrayList<>();


    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires; every result is routed to handlePickerResult.
     */
    public ActivityResultLauncher<Intent> userPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handlePickerResult(result)
    );

    /**
     * Both branches refresh the chosen-user card first. An empty list shows the picker row, the
     * rules button and the prompt, and clears errorShown so launchWelcome works again. A non-empty
     * list shows the list and the submitting-for label and hides both entry points.
     */
    private void refreshSelectionUi() throws Exception {
        if ((selectedUsers == null) || (selectedUsers.size() <= 0)) {
            updateSelectedUserView();
            reporteeList.setVisibility(View.GONE);
            infoTextTop.setText(getString(StringIds.who_is_submitting_survey));
            pickBottomLayout.setVisibility(View.VISIBLE);
            rulesButton.setVisibility(View.VISIBLE);
            errorShown = false;
        }else {
            updateSelectedUserView();
            reporteeList.setVisibility(View.VISIBLE);
            pickBottomLayout.setVisibility(View.GONE);
            rulesButton.setVisibility(View.GONE);
            infoTextTop.setText(getString(StringIds.submitting_for));
        }
    }

    /**
     * Limits the picker to one user and tags the request with 302, the value handlePickerResult
     * checks; the current selection goes along under extra_user_list.
     */
    private void openUserPicker() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", UserListActivity.ListMode.PICK.name());
        bundle.putString("extra_label", getString(StringIds.pick_user));
        bundle.putInt("extra_max_users", 1);
        bundle.putInt("CONTENT_TYPE", 21);
        bundle.putParcelableArrayList("extra_user_list", selectedUsers);
        UserListActivity.launchForResult(this, bundle, 302, userPickerLauncher);
    }

    private void handlePickerResult(ActivityResult result) {
        // The request code is read back from the returned intent, not from the launcher, so the
        // picker has to echo it. With no data it is 0 and the result is ignored.
        int requestCode = (result.getData() != null)
                ? result.getData().getIntExtra("activity_result_request_code", 0) : 0;
        // Reset before the result-code check, so it is cleared on cancel as well as on success.
        NewPreferenceHelper.userPickerOpen = false;
        if (result.getResultCode() != Activity.RESULT_OK) return;
        try {
            if (requestCode == 302 && result.getData() != null) {
                ArrayList<UserData> users =
                        result.getData().getParcelableArrayListExtra("extra_user_list");
                // An empty or missing list clears both the local selection and the view model's
                // selected user.
                if (users != null && users.size() > 0) {
                    // Only the first returned user becomes the view model's selected user.
                    selectedUsers = users;
                    viewModel.getDetails().setSelectedUser(users.get(0));
                } else {
                    selectedUsers = new ArrayList<>();
                    viewModel.getDetails().setSelectedUser(null);
                }
                refreshSelectionUi();
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    private void observeErrors() {
        // A 401 goes to handleUnauthorized and leaves errorShown untouched. Any other error sets
        // errorShown, which blocks launchWelcome until the selection is emptied.
        viewModel.getErrorLiveData().observe(this, throwable -> {
            try {
                if (throwable instanceof HttpException &&
                        ((HttpException) throwable).code() == 401) {
                    handleUnauthorized();
                    return;
                }
                errorShown = true;
                errorMessage.setVisibility(View.VISIBLE);
                String[] errors;
                // For a wrapped error, the messages come from its HttpException cause when it has
                // one; if that extraction throws, they are taken from the wrapper itself.
                if (throwable instanceof WrappedException) {
                    Throwable cause = throwable.getCause();
                    try {
                        if (cause instanceof HttpException) {
                            HttpException httpException = (HttpException) cause;
                            errors = LocaleHelper.extractErrorMessages(this, httpException);
                        } else {
                            errors = LocaleHelper.extractErrorMessages(this, throwable);
                        }
                    } catch (Exception ex) {
                        errors = LocaleHelper.extractErrorMessages(this, throwable);
                    }
                } else {
                    errors = LocaleHelper.extractErrorMessages(this, throwable);
                }
                // The first two entries are combined. When both are present they are joined by a
                // line break, so "Invalid" and "Retry" become two lines. When only one is present
                // it is used alone. When neither is, or the array is null, the error view stays
                // visible with empty text.
                String error = "";
                if(errors != null){
                    String item1 = errors[0];
                    String item2 = errors[1];

                    if (!TextUtils.isEmpty(item1)) {
                        if (!TextUtils.isEmpty(item2)) {
                            error = !TextUtils.isEmpty(item1) ? item1 + "\n" + item2 : item2;
                        }
                        else {
                            error = item1;
                        }
                    }
                    else{
                        if (!TextUtils.isEmpty(item2)) {
                            error = item2;
                        }
                    }
                }
                errorMessage.setText(error);

            } catch (Exception e) {
                logException(e);
            }
        });
    }
    private void observeLoading() {
        viewModel.getLoadingState().observe(this, loadingState -> {
            // Only LOADING and LOADING_COMPLETED change the UI, each driving both the overlay and
            // the next button's own progress indicator; null and any other state are ignored.
            if (loadingState != null) {
                switch (loadingState) {
                    case LOADING:
                        setupLoaderHelper();
                        processButton.setProgressVisibility(true);
                        break;
                    case LOADING_COMPLETED:
                        hideLoader();
                        processButton.setProgressVisibility(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the card from the first selected user's first and last name and image URL; an empty
     * or null list hides the card.
     */
    private void updateSelectedUserView() {
        if (selectedUsers != null && selectedUsers.size() > 0) {
            UserData selectedUser = selectedUsers.get(0);
            userProfileImage.setUserImage(Utilities.getName(selectedUser.getFirstName(), selectedUser.getLastName()), selectedUser.getImageUrl());
            infoTextBottom.setText(Utilities.getUserName(selectedUser.getFirstName(), selectedUser.getLastName()));
            userLayout.setVisibility(View.VISIBLE);
        } else {
            userLayout.setVisibility(View.GONE);
        }
    }

    private void init() {
        try {
            loaderLayout = findViewById(IdRes.rlLoader);
            userProfileImage = findViewById(IdRes.ivUserProfile);
            errorMessage = findViewById(IdRes.tvErrorMessage);
            bodyText = findViewById(IdRes.tvText);
            // The body text is fixed at a quarter of the device width, so a device 1080 pixels
            // wide gives 270. The cast expects a LinearLayout parent, and any exception here skips
            // the rest of init through the outer catch.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bodyText.getLayoutParams();
            params.width = (int) (Utilities.GetDeviceWidth(this) * 0.25);
            bodyText.setLayoutParams(params);
            removeUserIcon = findViewById(IdRes.ivRemoveUser);
            userLayout = findViewById(IdRes.rlUserLayout);
            processButton = findViewById(IdRes.btnProcessStart);
            processButton.setText(getString(StringIds.next));

            // If the spinner lookup or tint throws, a detached ProgressBar is created so
            // setupLoaderHelper and hideLoader still find a non-null spinner, and then only
            // loaderLayout's visibility shows on screen. A spinner that is simply absent stays
            // null, and both methods then leave the overlay alone.
            try {
                loaderSpinner = findViewById(IdRes.progress_loader);
                if (loaderSpinner != null) {
                    loaderSpinner.setVisibility(View.GONE);
                    loaderSpinner.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(),
                            PorterDuff.Mode.SRC_IN);
                }
            } catch (Exception e) {
                loaderSpinner = new ProgressBar(this);
                loaderSpinner.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(),
                        PorterDuff.Mode.SRC_IN);
                loaderSpinner.setVisibility(View.GONE);
            }
            rulesButton = findViewById(IdRes.tvRules);
            startButton = findViewById(IdRes.btnStartInteraction);
            toolbar = findViewById(IdRes.app_bar);
            //survey reportee
            infoTextTop = findViewById(IdRes.tvInfoTextTop);
            reporteeList = findViewById(IdRes.rvContent);
            pickBottom = findViewById(IdRes.llPickBottom);
            pickBottomLayout = findViewById(IdRes.llPickBottomLayout);
            answerIcon = findViewById(IdRes.ivAnswerIcon);
            infoTextBottom = findViewById(IdRes.tvInfoTextBottom);
            surveyTitle = findViewById(IdRes.tvSurveyTitle);

            pickBottomLayout.setOnClickListener(new DebouncedClickListener(this::onClick));

            answerIcon.setImageResource(DrawableRes.ic_pick_user_interaction);


            pickBottomLayout.setOnClickListener(new DebouncedClickListener(this::onClick));

            removeUserIcon.setOnClickListener(new DebouncedClickListener(this::onClick));

            // Skips the selection check and goes straight to launchWelcome; rulesAccepted lets a
            // later details update finish the launch if errorShown blocks this attempt.
            rulesButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rulesAccepted = true;
                    launchWelcome();
                }
            }));

            processButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving on requires exactly one selected user.
                    if(selectedUsers != null && selectedUsers.size() == 1) {
                        launchWelcome();
                    }else {
                        Toast.makeText(SurveyPickReporteesActivity.this, StringIds.please_select_user, Toast.LENGTH_SHORT).show();
                    }
                }
            }));
            surveyTitle.setText(viewModel.getDetails().getTitle());
            //surveyReportee
            refreshSelectionUi();
            // Each observer is bound to this activity's lifecycle, so callbacks arrive only while
            // it is at least started and stop when it is destroyed.
            observeInteractionDetails();
            observeLoading();
            observeErrors();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Brings the overlay in front of its sibling views before showing it; does nothing when no
     * spinner exists.
     */
    @Override
    public void setupLoaderHelper() {
        try {
            if (loaderSpinner != null) {
                loaderLayout.bringToFront();
                loaderLayout.setVisibility(View.VISIBLE);
                loaderSpinner.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_survey_reportee;
    }

    @Override
    public Class<InteractionDetailsViewModel> getViewModelClass() {
        return InteractionDetailsViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the launching intent's extras, which are null when none were
        // passed.
        return new InteractionDetailsViewModelFactory(
                getApplication(),
                this,
                getIntentExtras());
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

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

    public final Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    /**
     * Forwards the interaction id, the title and the whole details object, then finishes so that
     * pressing back on the welcome screen skips this picker. While errorShown is set, the call is
     * silently ignored.
     */
    public final void launchWelcome() {
        if (!errorShown) {
            Intent intent = new Intent(this, ActivityInteractionWelcome.class);
            intent.putExtra("SELECTED_INTERACTION_ID", viewModel.getDetails().getInteractionId());
            intent.putExtra("LABEL", viewModel.getDetails().getTitle());
            intent.putExtra("SURVEY_DATA_RESULT", viewModel.getDetails());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    /*
     * Get Toolbar ,Header,background colors
     * and set it to toolview,TextView etc.
     */
    public void applyThemeColors() {
        // The second setColorFilter on answerIcon replaces the primary-color filter, so the icon
        // ends up in the toolbar background color, like the body text.
        try {
            //for survey reportee layout
            ThemeUtils.applyBackgroundTint(pickBottomLayout, ThemeUtils.getPrimaryColor(this));
            ThemeUtils.applyButtonStyle(startButton, ThemeUtils.getPrimaryColor(this), ThemeUtils.getSecondaryColor(this));
            ThemeUtils.applyButtonTint(rulesButton, ThemeUtils.getPrimaryColor(this));
            answerIcon.setColorFilter(ThemeUtils.getPrimaryColor(this));
            processButton.applyColors(ThemeUtils.getPrimaryColor(this), ThemeUtils.getSecondaryColor(this));

            answerIcon.setColorFilter(getToolbarBackgroundColor());
            bodyText.setTextColor(getToolbarBackgroundColor());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public final void observeInteractionDetails() throws NullPointerException {
        // A non-null details update uses up a pending rules acceptance; the flag is cleared before
        // launchWelcome, so later updates do not launch again.
        viewModel.getDetailsLiveData().observe(this, new Observer<InteractionDetailsModel>() {
            @Override
            public void onChanged(InteractionDetailsModel interactionDetailsModel) {
                if (interactionDetailsModel != null) {
                    if(rulesAccepted){
                        rulesAccepted = false;
                        launchWelcome();
                    }
                }
            }
        });

    }

    /**
     * Removes by position and clears the view model's selected user whichever entry went; an
     * out-of-range index throws and is caught and logged.
     */
    @Override
    public void onUserRemoved(int index, UserData userData) {
        try {
            selectedUsers.remove(index);
            viewModel.getDetails().setSelectedUser(null);
            refreshSelectionUi();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. The picker row opens the picker, and the remove icon
        // drops the first user and hides the error text; when that empties the list,
        // refreshSelectionUi also resets errorShown.
        if(v == pickBottomLayout) {
            openUserPicker();
        }else if(v == removeUserIcon) {
            if (selectedUsers != null && selectedUsers.size() > 0) {
                onUserRemoved(0, selectedUsers.get(0));
                errorMessage.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        applyThemeColors();
        // The toolbar is styled only when the view model supplies a non-empty title.
        if (!TextUtils.isEmpty(viewModel.getToolbarTitle())) {
            ThemeUtils.applyToolbarStyle(this, toolbar, viewModel.getToolbarTitle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes directly without setting a result or passing on any selection.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(boolean loading) {

    }
}
