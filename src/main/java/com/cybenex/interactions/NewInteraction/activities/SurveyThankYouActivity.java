/*
 * Shows the screen a participant sees after finishing a survey: a thank-you message, any points or
 * reward earned, and links to results, summary, submissions and the leaderboard, plus the
 * gift-card redemption flow. onCreate applies the locale, then initViews finds views, registers a
 * local broadcast receiver and loads the header image, then bindViewState reads the view model's
 * result and details to set visibility and click handlers, then applyThemeColors styles them, and
 * finally the back callback is installed. The fields shouldOpenReward and rewardClaimed are set by
 * bindViewState and changed by the broadcast receiver or handleTangoResult when a redemption
 * succeeds. onClick and the back callback read those flags to choose between opening the reward
 * screen, prompting, or closing.
 */
package com.cybenex.interactions.NewInteraction.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.AspectRatioImageViewWithFixedWidth;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.interactions.activities.SurveyResultActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.util.Utilities;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.interaction.SurveyResultViewModel;
import app.interaction.SurveyResultViewModelFactory;

import java.util.ArrayList;

import imaging.BitmapUtils;
import imaging.ImageLoader;

import locale.LocaleHelper;

import theme.ThemeUtils;

import jp.wasabeef.blurry.Blurry;

import ui.support.DebouncedClickListener;

/**
 * The generic BaseActivity supplies the viewModel field; its class and factory come from
 * getViewModelClass and getViewModelFactory below, and every data read in this screen goes through
 * viewModel.getResult() and viewModel.getDetails().
 */
public class SurveyThankYouActivity extends BaseActivity<SurveyResultViewModel> {

    /**
     * View references are assigned in initViews; bindViewState, applyThemeColors and the click
     * handlers dereference them, so initViews must run first or these calls throw
     * NullPointerException.
     */
    public CollapsingToolbarLayout collapsingToolbar;
    public RelativeLayout mediaLayout;
    public Toolbar toolbar;
    public ProgressBar loader;
    public RelativeLayout loaderLayout;
    public ProgressBar progressLoader;
    public ListAspectRatioImageViewWithFixedWidth image;
    public TextView titleText;
    public RelativeLayout userDetailsLayout;
    public UserProfileImageView userImage;
    public TextView userName;
    public ImageView navCloseImage;
    public TextView messageText;
    public TextView rewardMessageText;
    public LinearLayout pointLayout;
    public TextView pointsText;
    public AspectRatioImageViewWithFixedWidth rewardImage;
    public LinearLayout resultLayout;
    public ImageView resultImage;
    public TextView resultText;
    public LinearLayout summaryLayout;
    public ImageView summaryImage;
    public TextView summaryText;
    public LinearLayout submissionLayout;
    public ImageView submissionImage;
    public TextView submissionText;
    public LinearLayout leaderboardLayout;
    public ImageView leaderboardImage;
    public TextView leaderboardText;

    public Button nextButton;
    public Button giftCardButton;

    /**
     * Obtained and registered in initViews and unregistered in onDestroy, so the receiver lives
     * for exactly the activity's lifetime.
     */
    public LocalBroadcastManager localBroadcastManager;

    /**
     * True only when bindViewState finds a gift-card claim that is not yet redeemed; while true
     * the next button opens the reward screen instead of leaving.
     */
    public boolean shouldOpenReward = false;
    /**
     * Set when a redemption succeeds or the claim was already redeemed; the back callback skips
     * its prompt when it is true.
     */
    public boolean rewardClaimed;


    /**
     * Listens for the "reward_redeemed_action" broadcast registered in initViews and applies the
     * same success changes as handleTangoResult, so the screen updates whichever path reports the
     * redemption.
     */
    public BroadcastReceiver tangoReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra and a false value both fall through, so only an explicit true flag
            // changes state.
            if (intent.hasExtra("tangoSuccess") && intent.getBooleanExtra("tangoSuccess", false)) {
                // With shouldOpenReward cleared, the next press goes back instead of reopening the
                // reward screen, and rewardClaimed lets back finish without a prompt.
                SurveyThankYouActivity.this.shouldOpenReward = false;
                rewardClaimed = true;
                nextButton.setText(getString(StringIds.done));
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(StringIds.msg_survey_tango_claim_success);
            }
        }
    };




    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_survey_thank_you;
    }

    /**
     * Does nothing; the screen binds its data only once, from onCreate.
     */
    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public Class<SurveyResultViewModel> getViewModelClass() {
        return SurveyResultViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Passes the launching intent's extras (possibly null, see getIntentExtras) to the factory
        // that builds the view model.
        return new SurveyResultViewModelFactory(getApplication(), getIntentExtras());
    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }


    /**
     * Empty overrides of BaseActivity hooks; the shown code requests no permissions and keeps no
     * loading or retry state.
     */
    @Override
    public void onPermissionGranted(int code) {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Shared handler for the next button, close icon and gift-card button, each wired through a
     * DebouncedClickListener in bindViewState.
     */
    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // Example: an unredeemed gift card sets shouldOpenReward, so the first press opens the
            // reward screen; after a success report clears the flag, the next press goes back.
            if (shouldOpenReward && viewModel.getResult().getOutcome() != null && viewModel.getResult().getOutcome().getRewardClaim() != null && !viewModel.getResult().getOutcome().getRewardClaim().isRedeemed()) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_url",viewModel.getResult().getOutcome().getRewardClaim().getRewardUrl());
                bundle.putInt("extra_id",viewModel.getResult().getOutcome().getRewardClaim().getRewardId());
                // Request code 103 is the value handleTangoResult checks in the returned data's
                // "activity_result_request_code" extra.
                AppContentActivity.launchForResult(SurveyThankYouActivity.this, AppContentActivity.ScreenType.TANGO_REWARD,bundle,103);
            } else {
                // Going through the dispatcher rather than calling finish lets the callback from
                // setOnBackPressed decide whether to prompt first.
                getOnBackPressedDispatcher().onBackPressed();
            }
        }  else if (v ==navCloseImage) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (v == giftCardButton) {
            // Requires a claim with a non-empty reward URL; with none, the tap does nothing.
            // Unlike the next button, this path uses launch rather than launchForResult with 103.
            if (viewModel.getResult().getOutcome() != null && viewModel.getResult().getOutcome().getRewardClaim() != null && !TextUtils.isEmpty(viewModel.getResult().getOutcome().getRewardClaim().getRewardUrl())) {
                if (!viewModel.getResult().getOutcome().getRewardClaim().isRedeemed()){
                    Bundle bundle =new Bundle();
                    bundle.putString("extra_url",viewModel.getResult().getOutcome().getRewardClaim().getRewardUrl());
                    bundle.putInt("extra_id",viewModel.getResult().getOutcome().getRewardClaim().getRewardId());
                    AppContentActivity.launch(SurveyThankYouActivity.this, AppContentActivity.ScreenType.TANGO_REWARD,bundle);
                }else {
                    // An already-redeemed claim only shows a toast and keeps the user here.
                    Toast.makeText(SurveyThankYouActivity.this, getResources().getString(StringIds.error_redeemed_tango_reward), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the locale is applied before any text is set, views exist before
        // bindViewState and applyThemeColors touch them, and the back callback is added last.
        LocaleHelper.applyLocale(this,NewPreferenceHelper.getLanguage(this));
        initViews();
        bindViewState();
        applyThemeColors();
        setOnBackPressed();

    }

    @Override
    public void onDestroy() {
        // Matches the registration made in initViews so the receiver does not outlive the
        // activity.
        localBroadcastManager.unregisterReceiver(tangoReceiver);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's home arrow is routed through the dispatcher so it gets the same redemption
        // prompt as the system back gesture; the super result is still returned.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Installs an always-enabled back callback tied to this activity's lifecycle, which either
     * finishes directly or asks the user to redeem an outstanding reward first.
     */
    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // With no outcome, no claim, or an empty reward URL, there is nothing to redeem
                // and back finishes immediately.
                if (viewModel.getResult().getOutcome()!=null && viewModel.getResult().getOutcome().getRewardClaim()!=null && !TextUtils.isEmpty(viewModel.getResult().getOutcome().getRewardClaim().getRewardUrl())) {
                    // Prompts only when the reward is neither claimed in this session nor already
                    // redeemed; otherwise back just finishes.
                    if (!rewardClaimed && !viewModel.getResult().getOutcome().getRewardClaim().isRedeemed()) {
                        String message, buttonText;
                        // With a user attached to the details, the message names that user's first
                        // name and the cancel text is an empty string; without one, a generic
                        // message and a "do it later" label are used.
                        if (viewModel.getDetails().getUser() != null) {
                            buttonText = "";
                            message = getString(StringIds.redeem_msg_report_flow, viewModel.getDetails().getUser().getFirstName());
                        } else {
                            buttonText = getString(StringIds.do_it_later);
                            message = getString(StringIds.alert_message_reward_claim_on_survey_thank_you);
                        }
                        LocaleHelper.showConfirmationDialog(SurveyThankYouActivity.this, new LocaleHelper.ConfirmationListener() {
                            @Override
                            public void onConfirm() {
                                Bundle bundle =new Bundle();
                                bundle.putString("extra_url",viewModel.getResult().getOutcome().getRewardClaim().getRewardUrl());
                                bundle.putInt("extra_id",viewModel.getResult().getOutcome().getRewardClaim().getRewardId());
                                AppContentActivity.launchForResult(SurveyThankYouActivity.this, AppContentActivity.ScreenType.TANGO_REWARD,bundle,103);
                            }
                            @Override
                            public void onCancel() {
                                // Cancelling tells the user they can claim later and closes the
                                // screen without redeeming.
                                Toast.makeText(SurveyThankYouActivity.this, getString(StringIds.msg_survey_reward_claim_later), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }, "", message, getString(StringIds.redeem), buttonText, ThemeUtils.getPrimaryColor(SurveyThankYouActivity.this));
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

    }



    private void initViews() {
        // Register for tango events
        localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        // Registered before the views are looked up; the receiver's onReceive writes to nextButton
        // and messageText, which are assigned below.
        localBroadcastManager.registerReceiver(tangoReceiver, new IntentFilter("reward_redeemed_action"));
        // Initialize the views
        collapsingToolbar = findViewById(IdRes.toolbar_layout);
        mediaLayout = findViewById(IdRes.rlMediaSurvey);
        toolbar = findViewById(IdRes.app_bar);
        loader = findViewById(IdRes.pbLoader);
        loaderLayout = findViewById(IdRes.rlLoader);
        progressLoader = findViewById(IdRes.progress_loader);

        image = findViewById(IdRes.ivImage);
        titleText = findViewById(IdRes.tvTitle);
        userDetailsLayout = findViewById(IdRes.rlUserDetails);
        userImage = findViewById(IdRes.ivImageUser);
        userName = findViewById(IdRes.tvName);
        navCloseImage = findViewById(IdRes.ivNavClose);
        messageText = findViewById(IdRes.tvMessage);
        rewardMessageText = findViewById(IdRes.tvRewardMessage);
        pointLayout = findViewById(IdRes.llPointLayout);
        pointsText = findViewById(IdRes.tvPoints);
        rewardImage = findViewById(IdRes.ivRewardImage);
        resultLayout = findViewById(IdRes.llResult);
        resultImage = findViewById(IdRes.ivResults);
        resultText = findViewById(IdRes.tvResult);
        summaryLayout = findViewById(IdRes.llSummary);
        summaryImage = findViewById(IdRes.ivSummary);
        summaryText = findViewById(IdRes.tvSummary);
        submissionLayout = findViewById(IdRes.llSubmission);
        submissionImage = findViewById(IdRes.ivSubmission);
        submissionText = findViewById(IdRes.tvSubmission);
        leaderboardText = findViewById(IdRes.tvLeaderboard);
        leaderboardImage = findViewById(IdRes.ivLeaderboard);
        leaderboardLayout = findViewById(IdRes.llLeaderboard);
        nextButton = findViewById(IdRes.btnNext);
        giftCardButton = findViewById(IdRes.btGiftCard);


        // setupToolbar declares Exception and calls getSupportActionBar() without checks; any
        // failure is logged and the rest of creation continues.
        try {
            setupToolbar();
        } catch (Exception e) {
            Utilities.Log(e);
        }
        // The header image is shown and loaded only when the details carry an image with a
        // non-empty URL; in both other cases it is hidden and the toolbar gets a solid background
        // colour instead.
        if (viewModel.getDetails().getImage() != null) {
            if (!TextUtils.isEmpty(viewModel.getDetails().getImage().getUrl())) {
                image.setVisibility(View.VISIBLE);
                CustomTarget<Bitmap> thumbnailTarget = new CustomTarget<>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            // The processed bitmap is shown at once, then Blurry asynchronously
                            // renders a blurred version (radius 10, sampling 8) from a freshly
                            // processed bitmap into the same view, replacing the sharp one when
                            // done.
                            image.setImageBitmap(BitmapUtils.process(resource));
                            Blurry.with(SurveyThankYouActivity.this).async().radius(10).sampling(8)
                                    .from(BitmapUtils.process(resource))
                                    .into(image);
                            loader.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Not used
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // The loader shown in onLoadStarted is hidden on failure as well as on
                        // success, so it never stays spinning.
                        loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        loader.setVisibility(View.VISIBLE);
                    }
                };
                ImageLoader.getInstance().load(this, viewModel.getDetails().getImage().getUrl(), thumbnailTarget);

            } else {
                image.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getToolbarBackgroundColor());
            }
        } else {
            image.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getToolbarBackgroundColor());
        }
        titleText.setText(viewModel.getDetails().getTitle());
        // The user block is shown only when the details include a user; the initials source and
        // display name both come from first and last name.
        if (viewModel.getDetails().getUser() != null) {
            userDetailsLayout.setVisibility(View.VISIBLE);
            UserData user = viewModel.getDetails().getUser();
            userImage.setUserImage(Utilities.getName(user.getFirstName(), user.getLastName()), user.getProfileImageUrl());
            userName.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
        } else {
            userDetailsLayout.setVisibility(View.GONE);
        }

        // Tapping the header opens the full-screen viewer with a one-item list at index 0, using
        // this view for the shared transition. The URL is rechecked at tap time, so a tap on a
        // hidden or empty image does nothing.
        image.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel.getDetails() != null && viewModel.getDetails().getImage() != null && !TextUtils.isEmpty(viewModel.getDetails().getImage().getUrl())) {
                    ArrayList<MediaData> mediaList = new ArrayList<>();
                    MediaData data = new MediaData();
                    data.setId(viewModel.getDetails().getId());
                    data.setUrl(viewModel.getDetails().getImage().getUrl());
                    mediaList.add(data);
                    DragToDismissActivity.startWithSharedView(SurveyThankYouActivity.this, mediaList, viewModel.getDetails().getId(), 0, image);
                }
            }
        }));
    }

    private void applyThemeColors() {
        try {
            // The close icon is tinted with the same colour used for the toolbar background and
            // scrims.
            navCloseImage.setColorFilter(getToolbarBackgroundColor());
            ThemeUtils.applyButtonStyle(nextButton, ThemeUtils.getPrimaryColor(this), ThemeUtils.getSecondaryColor(this));
            ThemeUtils.applyTextStyle(pointsText, ThemeUtils.getPrimaryColor(this));
            ThemeUtils.applyButtonStyle(giftCardButton, ThemeUtils.getPrimaryColor(this), ThemeUtils.getSecondaryColor(this)); // Apply style
            ThemeUtils.applyBackgroundColor(resultLayout, ThemeUtils.getPrimaryColor(this));
            ThemeUtils.applyBackgroundColor(summaryLayout, ThemeUtils.getPrimaryColor(this));
            ThemeUtils.applyBackgroundColor(submissionLayout, ThemeUtils.getPrimaryColor(this));
            ThemeUtils.applyBackgroundColor(leaderboardLayout, ThemeUtils.getPrimaryColor(this));
            // Icons and section labels take the primary colour only when
            // Utilities.isDefaultGrayColor returns false; otherwise they keep their layout
            // colours.
            if (!Utilities.isDefaultGrayColor(HENetworkApp.getInstance())) {
                summaryImage.setColorFilter(ThemeUtils.getPrimaryColor(this));
                submissionImage.setColorFilter(ThemeUtils.getPrimaryColor(this));
                resultImage.setColorFilter(ThemeUtils.getPrimaryColor(this));
                leaderboardImage.setColorFilter(ThemeUtils.getPrimaryColor(this));
                resultText.setTextColor(ThemeUtils.getPrimaryColor(this));
                submissionText.setTextColor(ThemeUtils.getPrimaryColor(this));
                summaryText.setTextColor(ThemeUtils.getPrimaryColor(this));
                leaderboardText.setTextColor(ThemeUtils.getPrimaryColor(this));
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * getSupportActionBar() is dereferenced without a null check, so a missing action bar throws
     * here and initViews logs it. The scrim colours make the collapsed toolbar and status bar
     * match the toolbar background used elsewhere.
     */
    private void setupToolbar() throws Exception {
        // Set the custom Toolbar as the ActionBar
        setSupportActionBar(toolbar);
        // Set the title of the Toolbar
        getSupportActionBar().setTitle("");
        // Enable the back arrow in the Toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set the back arrow drawable
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.ic_back_arrow_shadow));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        collapsingToolbar.setContentScrimColor(getToolbarBackgroundColor());
        collapsingToolbar.setStatusBarScrimColor(getToolbarBackgroundColor());

    }


    /**
     * Registered in a field initializer, which runs before onCreate; registerForActivityResult
     * must be called before the activity is started.
     */
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new StartActivityForResult(), result -> {
        handleTangoResult(result);
    });

    private void handleTangoResult(ActivityResult result) {
        try {
            // Acts only when the returned data carries "activity_result_request_code" equal to
            // 103, since a missing extra defaults to 0. Example: data with code 103, RESULT_OK and
            // the success flag true marks the reward claimed and relabels the next button; any
            // other combination leaves the screen unchanged.
            if (result.getData() != null && result.getData().getIntExtra("activity_result_request_code", 0) == 103) {
                if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().hasExtra("tangoSuccess")) {
                    if (result.getData().getBooleanExtra("tangoSuccess", false)) {
                        shouldOpenReward = false;
                        rewardClaimed = true;
                        nextButton.setText(getString(StringIds.done));
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText(StringIds.msg_survey_tango_claim_success);
                    }
                }
            }
        } catch (Exception e) {
            // Errors while reading the result are logged so a malformed reply cannot crash the
            // screen.
            logException(e);
        }
    }

    /**
     * Called from bindViewState only for a non-gift-card claim. If the outcome, claim or reward
     * image is null it returns without changing rewardImage's visibility.
     */
    public final void bindRewardImage() throws Exception{
        if (viewModel.getResult().getOutcome() !=null && viewModel.getResult().getOutcome().getRewardClaim() !=null && viewModel.getResult().getOutcome().getRewardClaim().getRewardImage() != null) {
            RewardClaim rewardClaim = viewModel.getResult().getOutcome().getRewardClaim();
            if(!TextUtils.isEmpty(rewardClaim.getRewardImage().getUrl())){
                rewardImage.setVisibility(View.VISIBLE);
                // The aspect ratio is applied only when present and positive, such as 1.5; null or
                // 0 keeps the view's current ratio.
                if (rewardClaim.getRewardImage().getAspectRatio() != null && rewardClaim.getRewardImage().getAspectRatio() > 0) {
                    rewardImage.setAspectRatio(rewardClaim.getRewardImage().getAspectRatio());
                }
                CustomTarget<Bitmap> rewardImageTarget = new CustomTarget<>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            rewardImage.setImageBitmap(BitmapUtils.process(resource));
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Not used
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A failed load hides the reward image rather than leaving an empty box.
                        rewardImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }
                };
                ImageLoader.getInstance().load(this, rewardClaim.getRewardImage().getUrl(), rewardImageTarget);
            }else {
                rewardImage.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Everything, including the click listeners for the next button, close icon, gift-card button
     * and sections, is skipped when getResult() is null, leaving the layout's defaults untouched.
     */
    public final void bindViewState() {
        if (viewModel.getResult() != null) {
            // Set thank you message
            if (!TextUtils.isEmpty(viewModel.getResult().getMessage())) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(viewModel.getResult().getMessage());
            } else {
                messageText.setVisibility(View.GONE);
            }
            // A hidden visibility setting always hides the results entry; otherwise it appears
            // only when sections exist with at least one item, so an empty list hides it too.
            if (viewModel.getDetails().getVisibilitySettings().isHidden()) {
                resultLayout.setVisibility(View.GONE);
            } else {
                if (viewModel.getResult().getSections() != null && viewModel.getResult().getSections().getItems() != null && viewModel.getResult().getSections().getItems().size() > 0) {
                    resultLayout.setVisibility(View.VISIBLE);
                } else {
                    resultLayout.setVisibility(View.GONE);
                }
            }
            // Populate the reward to the related layout
            if (viewModel.getResult().getOutcome() != null) {
                // Check if the participant received points
                if (viewModel.getResult().getOutcome().getPoints() > 0) {
                    rewardMessageText.setText(getString(StringIds.you_received));
                    rewardMessageText.setVisibility(View.GONE);
                    // Show the earned points
                    pointsText.setText(viewModel.getResult().getOutcome().getPoints() + "\nPTS");
                    pointLayout.setVisibility(View.VISIBLE);
                    rewardImage.setVisibility(View.GONE);
                } else {
                    // Check if the participant received another type of reward
                    if (viewModel.getResult().getOutcome().getRewardClaim() != null && viewModel.getResult().getOutcome().getRewardClaim().isGiftCard()) {
                        rewardMessageText.setText(getString(StringIds.you_received_reward));
                        rewardMessageText.setVisibility(View.GONE);
                        giftCardButton.setVisibility(View.GONE);
                        if (!viewModel.getResult().getOutcome().getRewardClaim().isRedeemed()) {
                            nextButton.setText(getString(StringIds.open_gift_card));
                            shouldOpenReward = true;
                        } else {
                            shouldOpenReward = false;
                            rewardClaimed = true;
                        }
                        pointLayout.setVisibility(View.GONE);
                        rewardImage.setVisibility(View.GONE);
                    } else {
                        // Any other claim builds the "you received" text, adding the reward name
                        // when it is non-empty, and shows its image through bindRewardImage, whose
                        // exceptions are logged.
                        if (viewModel.getResult().getOutcome().getRewardClaim() != null) {
                            if (!TextUtils.isEmpty(viewModel.getResult().getOutcome().getRewardClaim().getRewardName())) {
                                rewardMessageText.setText(getString(StringIds.you_received) + " " + viewModel.getResult().getOutcome().getRewardClaim().getRewardName());
                            } else {
                                rewardMessageText.setText(getString(StringIds.you_received));
                            }
                            rewardMessageText.setVisibility(View.GONE);
                            pointLayout.setVisibility(View.GONE);
                            try {
                                bindRewardImage();
                            } catch (Exception e) {
                                Utilities.Log(e);
                            }
                        } else {
                            rewardMessageText.setVisibility(View.GONE);
                            pointLayout.setVisibility(View.GONE);
                            rewardImage.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                rewardMessageText.setVisibility(View.GONE);
                pointLayout.setVisibility(View.GONE);
                rewardImage.setVisibility(View.GONE);
            }
            // Check if the participant is eligible to view summary, submission, leaderboard
            if (viewModel.getResult() != null && viewModel.getResult().getSections() != null) {
                // Handle summary
                if (viewModel.getResult().getSections().isSummaryVisible()) {
                    summaryLayout.setVisibility(View.VISIBLE);
                } else {
                    summaryLayout.setVisibility(View.GONE);
                }
                // Handle submission
                if (viewModel.getResult().getSections().isSubmissionVisible()) {
                    submissionText.setText(HENetworkApp.getInstance().getResources().getString(StringIds.title_submissions));
                    submissionLayout.setVisibility(View.VISIBLE);
                } else {
                    if (viewModel.getDetails().getVisibilitySettings().isHidden()) {
                        submissionLayout.setVisibility(View.GONE);
                        leaderboardLayout.setVisibility(View.GONE);
                        summaryLayout.setVisibility(View.GONE);
                    } else {
                        // When submissions are not marked visible and the details are not hidden,
                        // the entry is still shown under the "your submissions" label.
                        submissionText.setText(HENetworkApp.getInstance().getResources().getString(StringIds.your_submissions));
                        submissionLayout.setVisibility(View.VISIBLE);
                    }

                }
                // Handle leaderboard
                if (viewModel.getResult().getSections().isLeaderboardVisible()) {
                    leaderboardLayout.setVisibility(View.VISIBLE);
                } else {
                    leaderboardLayout.setVisibility(View.GONE);
                }
            } else {
                // With no sections at all, only the submissions entry stays visible.
                leaderboardLayout.setVisibility(View.GONE);
                summaryLayout.setVisibility(View.GONE);
                submissionLayout.setVisibility(View.VISIBLE);
            }

            leaderboardLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The leaderboard screen gets the survey id, the title as a label only when it
                    // is non-empty, and a fixed type of 0.
                    bundle.putInt("extra_leader_board_survey_id", viewModel.getResult().getSurveyId());
                    if (viewModel.getDetails() != null && !TextUtils.isEmpty(viewModel.getDetails().getTitle())) {
                        bundle.putString("extra_label", viewModel.getDetails().getTitle());
                    }
                    bundle.putInt("extra_leader_board_type", 0);
                    AppContentActivity.launch(SurveyThankYouActivity.this, AppContentActivity.ScreenType.LEADER_BOARD_DETAILS,bundle);
                }
            }));
            summaryLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Summary and submission screens both receive the whole details object as a
                    // parcelable under the same "survey_details" key.
                    bundle.putParcelable("survey_details", viewModel.getDetails());
                    AppContentActivity.launch(SurveyThankYouActivity.this, AppContentActivity.ScreenType.SURVEY_SUMMARY,bundle);
                }
            }));
            submissionLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("survey_details", viewModel.getDetails());
                    AppContentActivity.launch(SurveyThankYouActivity.this, AppContentActivity.ScreenType.SURVEY_SUBMISSION,bundle);
                }
            }));
            // These three views share onClick above, which tells them apart by identity.
            navCloseImage.setOnClickListener(new DebouncedClickListener(this::onClick));
            nextButton.setOnClickListener(new DebouncedClickListener(this::onClick));
            giftCardButton.setOnClickListener(new DebouncedClickListener(this::onClick));

            // Open the survey result page
            resultLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the result screen with both the result and the details from the view
                    // model.
                    SurveyResultActivity.start(SurveyThankYouActivity.this,viewModel.getResult(),viewModel.getDetails());
                }
            }));
        }

    }

    private Bundle getIntentExtras() {
        // Returns null when the launching intent has no extras; the value is handed to the view
        // model factory unchanged.
        return getIntent().getExtras();
    }
}
