/*
 * Runs one survey screen. It pages through the survey's questions, shows a step counter and an
 * elapsed-time clock, and sends the answers when the user submits. A submit pass is a chain of
 * calls. onSubmitQuestion stops the clock and sums the sizes of pending files.
 * validateAnswersForUpload then refuses an unanswered survey, starts the upload of one pending
 * photo or signature, or calls submitSurvey. An upload fetches a signed URL, sends the file
 * through FileUploader and signals uploadDoneLiveData, whose observer stores the URL on the answer
 * and runs the scan again. The submitting flag, mediaType, uploadResult and the byte counters
 * carry state between these asynchronous steps, and the view model's result opens the thank-you
 * screen.
 */
package com.cybenex.interactions.NewInteraction;

import static media.UploadType.SURVEY;
import static media.UploadType.SURVEY_SIGNATURE_IMAGE;
import static media.UploadType.SURVEY_SUBMISSION_AUDIO;
import static media.UploadType.SURVEY_SUBMISSION_FILE;
import static media.UploadType.SURVEY_SUBMISSION_IMAGE;
import static media.UploadType.SURVEY_SUBMISSION_VIDEO;
import static app.questions.QuestionType.ATTACHMENT;
import static app.questions.QuestionType.AUDIO;
import static app.questions.QuestionType.CHECKBOX;
import static app.questions.QuestionType.FILE;
import static app.questions.QuestionType.IMAGE;
import static app.questions.QuestionType.INFO;
import static app.questions.QuestionType.LINK;
import static app.questions.QuestionType.MULTIPLE_CHOICE;
import static app.questions.QuestionType.PHOTO;
import static app.questions.QuestionType.RADIO;
import static app.questions.QuestionType.RATING;
import static app.questions.QuestionType.SINGLE_CHOICE;
import static app.questions.QuestionType.SLIDER;
import static app.questions.QuestionType.VIDEO;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.cybenex.R;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.new_models.UploadedMediaResult;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyThankYouActivity;
import com.cybenex.interactions.NewInteraction.customview.NoSwipeViewPager;
import com.cybenex.interactions.NewInteraction.customview.NumberProgressBar;
import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;
import com.cybenex.interactions.NewInteraction.models.QuestionModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionModel;
import com.cybenex.interactions.views.PieProgress;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import departmentsearch.BaseQuestionFragment;
import departmentsearch.UploadQuestionFragment;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import helpers.ActivityHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import ui.support.DebouncedClickListener;
import media.UploadType;
import app.questions.QuestionPagerAdapter;
import app.questions.QuestionType;
import disposables.DisposableRegistry;
import theme.ThemeUtils;
import app.upload.ApiService;
import app.upload.FileUploader;
import app.upload.LoadingState;
import app.upload.LoadingState2;
import vf.SignedUrlRequest;
import pi.SignedUrl;
import locale.LocaleHelper;
import viewmodels.SurveyViewModel;
import viewmodels.SurveyViewModelFactory2;

  /**
   * Hosts every question page. The fragments call back through the three listener interfaces to
   * move the pager, submit, and report finished uploads. The viewModel field, the loader methods
   * and the toolbar colours used throughout come from BaseActivity.
   */
  public class SurveyActivity extends BaseActivity<SurveyViewModel> implements BaseQuestionFragment.QuestionActionListener, BaseQuestionFragment.NavigationListener, MediaUploadItemView.OnMediaItemListener {

      /**
       * Built in initViews from the survey's question list. Its page count bounds onNextQuestion.
       */
      public QuestionPagerAdapter questionAdapter;

      /**
       * Created with the activity and handed out by getHelper.
       */
      public ActivityHelper helper = new ActivityHelper(this);
      public LinearLayout topLayout;
      public RelativeLayout interactionDetails;
      public NoSwipeViewPager viewPager;

      public TextView timerText;
      public TextView interactionTitle;

      public NumberProgressBar stepProgress;
      public TextView questionNumber;
      /**
       * Number of questions that are not INFO pages, set by calculateTotalQuestions. It is the
       * denominator of the page/total text and the step bar's maximum.
       */
      public int totalQuestions;
      /**
       * Created while the activity is constructed on the main thread, so the timer ticks posted to
       * it run there and may update views.
       */
      public Handler handler = new Handler();
      public LinearLayout userDetailsLayout;
      public UserProfileImageView userImage;
      public TextView userName;
      public PieProgress progressRing;
      public TextView progressTitle;
      public TextView progressDescription;
      public LinearLayout menusLayout;
      public LinearLayout leaderboardLayout;
      public LinearLayout takeAgainLayout;
      public LinearLayout summaryLayout;

      public ImageView takeAgainIcon;
      public TextView takeAgainText;
      public ImageView leaderboardIcon;
      public TextView leaderboardText;
      public ImageView resultsIcon;
      public TextView summaryText;
      /**
       * Set when a submit pass starts. It is cleared by errors, an unanswered survey, the upload
       * error state and an arriving result. onSubmitQuestion ignores taps while it is true.
       */
      public boolean submitting = false;
      /**
       * Milliseconds between clock ticks, so the text refreshes about ten times a second while
       * showing whole seconds.
       */
      public final int refreshInterval = 100;
      /**
       * Wall-clock start set by startTimer. Each tick stores the time elapsed since then in
       * millis, the value submitSurvey later sends as time taken.
       */
      public long startTime;
      public long millis;
      public long seconds;
      public long minutes;
      public long hours;
      /**
       * Outcome of the latest upload, written by the FileUploader callbacks just before
       * uploadDoneLiveData fires. A null value means the upload failed.
       */
      public UploadedMediaResult uploadResult;
      public String secText;
      public String minText;
      public String hourText;
      public String milliSecText;
      /**
       * The media item being uploaded. handleUploadResult reads its upload type, and
       * onUploadCompleted matches its question id.
       */
      public UploadMediaType mediaType;
      public ImageView back_btn;
      /**
       * Set once a result arrives. The on-screen back button then closes the screen directly
       * instead of going through the exit confirmation.
       */
      public boolean isSubmitted;
      /**
       * The container is tinted with the toolbar foreground colour. uploadDetails holds the upload
       * ring and is made visible on the first progress update if it is gone.
       */
      public LinearLayout progress_container;
      public RelativeLayout uploadDetails;
      /**
       * Byte counters for the upload ring. totalSize is the sum of pending file sizes from
       * calculateTotalBytes, uploadedSize grows with each progress callback, and percentage is
       * their ratio times 100.
       */
      public long totalSize;
      public int percentage;
      public long uploadedSize;
      /**
       * Carries the upload percentage to the observer set in observeProgress. Only values up to 99
       * are posted here.
       */
      public MutableLiveData<Integer> uploadProgressLiveData = new MutableLiveData<>();
      /**
       * Replaced by resetUploadLiveData on each submit pass. The upload callbacks set TRUE on it
       * for both success and failure.
       */
      public MutableLiveData<Boolean> uploadDoneLiveData = new MutableLiveData<>();
      /**
       * Static, so the number in the upload log keeps counting across activity instances for the
       * life of the process.
       */
      public static int counter = 1;

      /**
       * One clock tick. It recomputes elapsed time from startTime instead of adding the interval,
       * so late ticks don't make the clock drift, then posts itself again. startTimer and
       * stopTimer add and remove it.
       */
      public Runnable mTickExecutor = new Runnable() {
          @Override
          public void run() {
              try {
                  SurveyActivity.this.millis = System.currentTimeMillis() - SurveyActivity.this.startTime;
                  SurveyActivity.this.updateTimerText(SurveyActivity.this.millis);
                  SurveyActivity.this.handler.postDelayed(this, refreshInterval);
              } catch (Exception e) {
                  logException(e);
              }
          }
      };

      /**
       * Registers a back handler tied to this activity's lifecycle. While it is enabled, system
       * back no longer finishes the screen but opens a yes/no dialog. Only the positive answer
       * closes the survey; no leaves everything as it was, including the running clock.
       */
      private void setOnBackPressed() {
          getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
              @Override
              public void handleOnBackPressed() {
                  LocaleHelper.showDialog(SurveyActivity.this, new LocaleHelper.DialogCallback() {
                      @Override
                      public void onPositive() {
                          finishSurvey();
                      }

                      @Override
                      public void onNegative() {

                      }
                  }, getResources().getString(R.string.confirm_exit), getString(R.string.confirm_exit_msg),
                          getResources().getString(R.string.yes), getResources().getString(R.string.no));

              }
          });

      }


      @Override
      public int getLayoutResId() {
          return R.layout.activity_survey;
      }


      /**
       * Looks up the views and sets up the header, clock, user row and question pager. It reads
       * viewModel.getSurvey() throughout, so it has to run after super.onCreate has provided the
       * view model and before the observers registered in onCreate deliver anything to these
       * views.
       */
      private void initViews() {
          topLayout = findViewById(R.id.llTop);
          interactionDetails = findViewById(R.id.rlInteractionDetails);
          viewPager = findViewById(R.id.viewPager);
          userDetailsLayout = findViewById(R.id.rlUserDetails);
          userImage = findViewById(R.id.ivImageUser);
          userName = findViewById(R.id.tvName);


          progressRing = findViewById(R.id.pieProgress);
          menusLayout = findViewById(R.id.llMenus);
          progressTitle = findViewById(R.id.tvProgressTitle);
          progressDescription = findViewById(R.id.tvProgressDescription);
          leaderboardLayout = findViewById(R.id.llLeaderboard);
          takeAgainLayout = findViewById(R.id.llTakeAgain);
          summaryLayout = findViewById(R.id.llSummary);
          takeAgainIcon = findViewById(R.id.ivTakeAgain);
          takeAgainText = findViewById(R.id.tvTakeAgain);
          leaderboardIcon = findViewById(R.id.ivLeaderboard);
          leaderboardText = findViewById(R.id.tvLeaderboard);
          resultsIcon = findViewById(R.id.ivResults);
          summaryText = findViewById(R.id.tvSummary);

          viewPager = findViewById(R.id.viewPager);
          timerText = findViewById(R.id.mTxtTimer);
          back_btn = findViewById(R.id.ivBack);
          // The back button may be absent from the layout, so its listener is attached only when
          // the view is found.
          if (back_btn != null) {
              back_btn.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // Before submission the tap goes through the back dispatcher, so it gets the
                      // same confirmation dialog as system back.
                      if (isSubmitted) {
                          finishSurvey();
                      } else {
                          getOnBackPressedDispatcher().onBackPressed();
                      }
                  }
              }));
          }

          progress_container = findViewById(R.id.llProgressContainer);
          uploadDetails = findViewById(R.id.rlUploadDetails);
          interactionTitle = findViewById(R.id.tvInteractionTitle);
          stepProgress = findViewById(R.id.stepProgressView);
          questionNumber = findViewById(R.id.tvQuestionNumberDetails);

          // The step bar draws no percentage text. Both bars are 15dp high, so the filled part
          // shows in white, or in the toolbar foreground colour set below, over a transparent
          // track.
          stepProgress.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
          stepProgress.setReachedBarColor(ContextCompat.getColor(this, R.color.white));
          stepProgress.setReachedBarHeight(Utilities.dpToPx(15.0F, getResources()));
          stepProgress.setUnreachedBarHeight(Utilities.dpToPx(15.0F, getResources()));
          stepProgress.setUnreachedBarColor(ContextCompat.getColor(this, android.R.color.transparent));
          getSupportActionBar().hide();
          // A colour of 0 counts as unset and leaves the layout's own background in place.
          if (getToolbarBackgroundColor() != 0) {
              topLayout.setBackgroundColor(getToolbarBackgroundColor());
              interactionDetails.setBackgroundColor(getToolbarBackgroundColor());
          }
          // With a foreground colour, the title, clock, counter, back arrow, filled bar and
          // progress container all take it. The arrow drawable is mutated before tinting so the
          // tint stays on this copy and not on other users of the same resource.
          if (getToolbarForegroundColor() != 0) {
              interactionTitle.setTextColor(getToolbarForegroundColor());
              timerText.setTextColor(getToolbarForegroundColor());
              interactionTitle.setText(viewModel.getSurvey().getTitle());
              questionNumber.setTextColor(getToolbarForegroundColor());
              Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_nav_back);
              drawable.mutate();
              DrawableCompat.setTint(drawable.mutate(), getToolbarForegroundColor());
              back_btn.setImageDrawable(drawable);
              stepProgress.setReachedBarColor(getToolbarForegroundColor());
              ThemeUtils.applyTint(progress_container, getToolbarForegroundColor());
          }
          // Only survey type 11 shows the clock. startTimer below still runs for every type, so
          // time taken is measured and sent either way.
          if (viewModel.getSurvey().getType() == 11) {
              timerText.setVisibility(View.VISIBLE);
          } else {
              timerText.setVisibility(View.GONE);
          }
          startTimer();
          bindUserDetails();
          // The adapter pages over the same list the counters use, so a pager position is also an
          // index into getQuestions().
          questionAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), viewModel.getSurvey().getQuestions());
          viewPager.setAdapter(questionAdapter);
          if (viewModel.getSurvey().getQuestions().size() > 0) {
              calculateTotalQuestions();
              // Keeping as many offscreen pages as there are questions keeps every question
              // fragment alive. That lets onPositionChanged reach every upload page through the
              // fragment manager.
              viewPager.setOffscreenPageLimit(viewModel.getSurvey().getQuestions().size());
              stepProgress.setVisibility(View.VISIBLE);
              // An INFO first page starts the counter at 0, any other first page at 1. Example:
              // questions INFO, RATING, SLIDER give totalQuestions 2 and an initial 0/2.
              int questionType = viewModel.getSurvey().getQuestions().get(0).getType();
              if (questionType != INFO) {
                  updateQuestionProgress(viewPager.getCurrentItem() + 1);
              } else {
                  updateQuestionProgress(0);
              }
              stepProgress.setMax(totalQuestions);
          } else {
              stepProgress.setVisibility(View.GONE);
          }
          viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
              @Override
              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
              }

              @Override
              public void onPageSelected(int position) {
                  // Every page change goes to the upload pages first. INFO pages then leave the
                  // counter on its last value, and other pages show their own page index rather
                  // than the pager position.
                  onPositionChanged(position);
                  int questionType = viewModel.getSurvey().getQuestions().get(position).getType();
                  if (questionType != INFO) {
                      updateQuestionProgress(viewModel.getSurvey().getQuestions().get(position).getPageIndex());
                  }
              }

              @Override
              public void onPageScrollStateChanged(int state) {
              }
          });
      }

      /**
       * Any error from the view model, whether from loading or from submitting, ends the pass, is
       * shown through handleError and closes the screen.
       */
      private void observeErrors() throws Exception {
          viewModel.getErrors().observe(this, new Observer<Throwable>() {
              @Override
              public void onChanged(Throwable throwable) {
                  submitting = false;
                  handleError(throwable);
                  finish();
              }
          });
      }

      /**
       * Maps the view model's LoadingState2 stream onto the shared loader. An exception from the
       * loader is logged instead of escaping the observer.
       */
      private void observeState() throws NullPointerException {
          viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
              @Override
              public void onChanged(LoadingState2 state) {
                  try {
                      handleLoadingState(state);
                  } catch (Exception e) {
                      logException(e);
                  }
              }
          });
      }


      /**
       * Only LOADING and LOADING_COMPLETED act; every other state leaves the loader as it is.
       */
      private void handleLoadingState(LoadingState2 state) throws Exception {
          switch (state) {
              case LOADING:
                  setupLoaderHelper();
                  break;
              case LOADING_COMPLETED:
                  hideLoader();
                  break;
              default:
                  break;
          }
      }


      /**
       * Views and the survey-driven header are set up first, then the theme, then the observers,
       * so the first loading, result or error value finds the views already bound.
       */
      @Override
      public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

          initViews();

          applyTheme();
          observeState();
          observeLoadingStatus();
          observeResults();

          setOnBackPressed();
          try {
              // observeErrors declares Exception. If registering fails, the flag is reset and the
              // screen carries on without an error observer.
              observeErrors();

          } catch (Exception e) {
              submitting = false;
              e.printStackTrace();
          }
      }

      /**
       * Removing the pending tick stops the handler from calling into the views of a destroyed
       * activity.
       */
      @Override
      public void onDestroy() {
          super.onDestroy();
          stopTimer();
      }

      /**
       * The toolbar home item closes the survey without the exit confirmation that back shows.
       */
      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
          if (item.getItemId() == android.R.id.home) {
              finish();
          }
          return super.onOptionsItemSelected(item);
      }

      @Override
      public void setLoadingState(boolean isShowLoading) {

      }

      /**
       * A non-null result means the submission was accepted. The thank-you screen receives the
       * result and the survey as extras, and this activity finishes, so back from there does not
       * return to the survey.
       */
      public final void observeResults() {
          viewModel.getResults().observe(this, new Observer<SurveyResultModel>() {
              @Override
              public void onChanged(SurveyResultModel surveyResultModel) {
                  if (surveyResultModel != null) {
                      try {
                          isSubmitted = true;
                          submitting = false;
                          Intent intent = new Intent(SurveyActivity.this, SurveyThankYouActivity.class);
                          intent.putExtra("submission_result", surveyResultModel);
                          intent.putExtra("SURVEY_DATA_RESULT", viewModel.getSurvey());
                          startActivity(intent);
                          finish();
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  }
              }
          });
      }


      /**
       * Runs for every upload-done signal. On success the ring is forced to 100, the returned URL
       * is stored on the question being uploaded, and the answer scan runs again. On failure the
       * ring also reaches 100 and the error state ends the pass.
       */
      public void handleUploadResult(UploadedMediaResult result) {
          try {
              if (result != null && result.isSuccess()) {
                  progressRing.setProgress(100);
                  onUploadCompleted(mediaType.getUploadType(), result.getMediaList());
                  Utilities.logDebug("survey_media", "onPostExecute called checkAndUploadMedia" + System.currentTimeMillis());
                  validateAnswersForUpload();
              } else {
                  progressRing.setProgress(100);
                  showErrorState();
              }
          } catch (Exception e) {
              Utilities.Log(e);
          }
      }

      /**
       * The vararg value is not read. The ring shows the percentage field, which onProgress set
       * just before posting the same value. The upload panel is revealed on the first update if it
       * is gone.
       */
      public void updateUploadProgress(Integer... progress) {
          if (uploadDetails.getVisibility() == View.GONE) {
              uploadDetails.setVisibility(View.VISIBLE);
              progressRing.setVisibility(View.VISIBLE);
          }
          progressRing.setProgress(percentage);
      }


      /**
       * Counts the questions that are not INFO pages; a null or empty list gives 0. Example: INFO,
       * CHECKBOX, INFO, RATING gives 2.
       */
      public final void calculateTotalQuestions() {
          ArrayList<QuestionModel> questionModels = viewModel.getSurvey().getQuestions();
          int totalQuestion = 0;
          if (questionModels != null && viewModel.getSurvey().getQuestions().size() > 0) {
              for (int i = 0; i < viewModel.getSurvey().getQuestions().size(); i++) {
                  if (viewModel.getSurvey().getQuestions().get(i).getType() != INFO) {
                      totalQuestion++;
                  }
              }
              totalQuestions = totalQuestion;
          } else {
              totalQuestions = totalQuestion;
          }
      }

      /**
       * Writes the counter as page/total, for example 3/7, and moves the bar, whose maximum
       * initViews set to totalQuestions.
       */
      public final void updateQuestionProgress(int currentPage) {
          questionNumber.setText(currentPage + "/" + totalQuestions);
          stepProgress.setProgress(currentPage);
      }


      /**
       * Colours the result menu items with the theme background and the toolbar foreground colour.
       * The ring is styled inside its own try, so a failure there still lets the icons and labels
       * be tinted.
       */
      public void applyTheme() {
          try {
              takeAgainLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(this));
              leaderboardLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(this));
              summaryLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(this));
              try {
                  progressRing.setTickColor(ThemeUtils.getBackgroundColor(this));
                  progressRing.setStrokeColor(ThemeUtils.getBackgroundColor(this));

              } catch (Exception e) {
                  Utilities.Log(e);
              }
              takeAgainIcon.setColorFilter(getToolbarForegroundColor());
              takeAgainText.setTextColor(getToolbarForegroundColor());
              leaderboardIcon.setColorFilter(getToolbarForegroundColor());
              leaderboardText.setTextColor(getToolbarForegroundColor());
              resultsIcon.setColorFilter(getToolbarForegroundColor());
              summaryText.setTextColor(getToolbarForegroundColor());
          } catch (Exception e) {
              Utilities.Log(e);
          }
      }


      /**
       * Shows the survey's user, if any, in the header. Tapping the row opens that user's details
       * screen with the id under extra_user_id. A missing user, or any failure while binding,
       * hides the row.
       */
      public final void bindUserDetails() {
          if (viewModel.getSurvey() != null && viewModel.getSurvey().getUser() != null) {
              try {
                  userDetailsLayout.setVisibility(View.VISIBLE);
                  final UserData user = viewModel.getSurvey().getUser();
                  userName.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
                  userName.setTextColor(getToolbarForegroundColor());
                  userImage.setUserImage(Utilities.getName(user.getFirstName(), user.getLastName()), user.getProfileImage());
                  userDetailsLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          Bundle bundle = new Bundle();
                          bundle.putInt("extra_user_id", user.getId());
                          AppContentActivity.launch(SurveyActivity.this, AppContentActivity.ScreenType.USER_DETAILS, bundle);
                      }
                  }));
              } catch (Exception e) {
                  Utilities.Log(e);
                  userDetailsLayout.setVisibility(View.GONE);
              }
          } else {
              userDetailsLayout.setVisibility(View.GONE);
          }
      }

      /**
       * A skip moves one page back. On the first page the target is -1, which ViewPager clamps to
       * 0, so nothing changes.
       */
      @Override
      public void onQuestionSkipped() {
          viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
      }

      /** The pager moved: the upload pages hear of it (a playing clip stops). */
      @Override
      public void onPositionChanged(int position) {
          // Only UploadQuestionFragment pages take part; every other fragment in the manager is
          // passed over.
          for (androidx.fragment.app.Fragment page : getSupportFragmentManager().getFragments()) {
              if (page instanceof UploadQuestionFragment) ((UploadQuestionFragment) page).onPositionChanged(position);
          }
      }

      /**
       * Advances one page with animation unless the pager is already on the last page. With 5
       * pages, a call on page 4 does nothing.
       */
      @Override
      public void onNextQuestion() {
          if (viewPager.getCurrentItem() != (questionAdapter.getCount() - 1)) {
              viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
          }
      }

      @Override
      public boolean shouldShowToast() {
          return true;
      }

      /**
       * Error display for failed uploads and signed-URL errors. It ends the pass, so submit can be
       * tapped again, and turns the ring and its title to the error colour.
       */
      public void showErrorState() {
          submitting = false;
          progressTitle.setText(getResources().getString(R.string.something_went_wrong));
          progressTitle.setTextColor(ContextCompat.getColor(this, R.color.color_anonymous_bg));
          progressRing.setStrokeColor(ContextCompat.getColor(this, R.color.color_anonymous_bg));
          progressRing.setTickColor(ContextCompat.getColor(this, R.color.color_anonymous_bg));
      }

      /**
       * Null or empty messages are dropped. The pager serves as the anchor view.
       */
      public void showSnackbar(String message) {
          if (!TextUtils.isEmpty(message)) {
              Snackbar.make(viewPager, message, Snackbar.LENGTH_SHORT).show();
          }
      }

      @Override
      public void onRetry() {

      }

      @Override
      public void refreshData() {

      }

      @Override
      public void reconnectData() {

      }

      @Override
      public void onPermissionGranted(int requestCode) {

      }

      /**
       * Starts a submit pass, ignored while one is running. The clock stops first so millis keeps
       * the final time. A fresh upload-done LiveData is observed, the byte counters restart from
       * zero and are refilled from pending files, then the answer scan decides the next step. Any
       * exception here allows another submit.
       */
      @Override
      public void onSubmitQuestion() {
          try {
              if (!submitting) {
                  submitting = true;
                  stopTimer();
                  observeProgress();
                  observeMediaUpload();
                  totalSize = 0;
                  uploadedSize = 0;
                  calculateTotalBytes();
                  validateAnswersForUpload();
              }
          } catch (Exception e) {
              submitting = false;

              e.printStackTrace();
          }
      }

      @Override
      public Class<SurveyViewModel> getViewModelClass() {
          return SurveyViewModel.class;
      }

      /**
       * Restarts the clock from now. Removing any pending tick first stops repeated calls from
       * running two tick chains at once.
       */
      public final void startTimer() {
          try {
              startTime = System.currentTimeMillis();
              handler.removeCallbacks(mTickExecutor);
              handler.postDelayed(mTickExecutor, 0);
          } catch (Exception e) {
              Utilities.Log(e);
          }
      }

      public final void finishSurvey() {
          finish();
      }

      /**
       * A second loading stream from the view model, whose start state is LOADING_STARTED. It
       * drives the same loader as observeState.
       */
      public final void observeLoadingStatus() throws NullPointerException {
          viewModel.getLoadState().observe(this, new Observer<LoadingState>() {
              @Override
              public void onChanged(LoadingState state) {
                  try {
                      handleSubmissionLoading(state);
                  } catch (Exception e) {
                      logException(e);
                  }
              }
          });
      }


      public final void handleSubmissionLoading(LoadingState state) throws Exception {
          switch (state) {
              case LOADING_STARTED:
                  setupLoaderHelper();
                  break;
              case LOADING_COMPLETED:
                  hideLoader();
                  break;
              default:
                  break;
          }
      }

      /**
       * The factory receives the application, this activity and the launch intent's extras for
       * building the view model.
       */
      @Override
      public ViewModelProvider.Factory getViewModelFactory() {
          return new SurveyViewModelFactory2(getApplication(), this, getIntent().getExtras());
      }

      /**
       * Attaches a progress observer each time a pass starts. The same LiveData instance is kept
       * across passes.
       */
      public final void observeProgress() {
          getProgressLiveDataInstance().observe(this, new Observer<Integer>() {
              @Override
              public void onChanged(Integer progress) {
                  updateUploadProgress(progress);
              }
          });
      }

      /**
       * Each pass observes a brand-new LiveData. LiveData replays its latest value to a new
       * observer, so reusing the old instance would at once deliver the previous pass's TRUE.
       * Every delivered value, success or failure, is handled through uploadResult.
       */
      public final void observeMediaUpload() {
          resetUploadLiveData().observe(this, new Observer<Boolean>() {
              @Override
              public void onChanged(Boolean uploaded) {
                  Utilities.logDebug("survey_media", "observeMediaUpload" + System.currentTimeMillis());
                  handleUploadResult(uploadResult);
              }
          });
      }


      /**
       * Removing a callback that is not pending has no effect, so submit and destroy can both call
       * this.
       */
      public final void stopTimer() {
          try {
              if (handler != null) {
                  handler.removeCallbacks(mTickExecutor);
              }
          } catch (Exception e) {
              Utilities.Log(e);
          }
      }

      /**
       * Builds the request from every question with a non-null answer, in question order, and adds
       * the user id when the survey has a user. An exception on one answer drops only that answer;
       * an exception elsewhere is logged and nothing is sent.
       */
      public final void submitSurvey() {
          try {
              SurveySubmissionModel request = new SurveySubmissionModel();
              if (viewModel.getSurvey().getUser() != null) {
                  request.setUserId(viewModel.getSurvey().getUser().getId());
              }
              ArrayList<AnswerSubmissionModel> answers = new ArrayList<>();
              for (int j = 0; j < viewModel.getSurvey().getQuestions().size(); j++) {
                  if (viewModel.getSurvey().getQuestions().get(j) != null && viewModel.getSurvey().getQuestions().get(j).getAnswer() != null) {
                      try {
                          AnswerSubmissionModel answer = viewModel.getSurvey().getQuestions().get(j).getAnswer();
                          int type = viewModel.getSurvey().getQuestions().get(j).getType();
                          // PHOTO and SIGNATURE answers are stripped down before sending, so the
                          // local media path and any other fields don't go to the server. The
                          // media URL set by onUploadCompleted is left as it is. The answer
                          // object in the survey is changed in place.
                          if (type == PHOTO || type == QuestionType.SIGNATURE) {
                              answer.setTextAnswer(null);
                              answer.setOptionIds(null);
                              answer.setRating(null);
                              answer.setSelectedItems(null);
                              answer.setMediaPath(null);
                          }
                          answers.add(answer);
                      } catch (Exception e) {
                          Utilities.Log(e);
                      }
                  }
              }
              request.setAnswers(answers);
              // The stored language is used when set; otherwise the request falls back to en.
              if (!TextUtils.isEmpty(NewPreferenceHelper.getLanguage(this))) {
                  request.setLanguage(NewPreferenceHelper.getLanguage(this));
              } else {
                  request.setLanguage("en");
              }
              // Time taken is sent in whole seconds, truncated, so millis of 95,400 gives 95. A
              // millis of 0, when no tick has run yet, leaves the field unset.
              if (millis != 0) {
                  long duration = millis / 1000;
                  request.setTimeTaken(duration);
              }
              // The outcome comes back through the view model's results or errors stream, observed
              // in onCreate.
              viewModel.submitAnswers(viewModel.getInteractionId(), request);

          } catch (Exception e) {
              Utilities.Log(e);
          }
      }

      @Override
      public void onLayoutInflated() {
          super.onLayoutInflated();
      }


      /**
       * Maps question id to local media path for each pending file found by calculateTotalBytes. A
       * second entry for the same id replaces the first.
       */
      public HashMap<Integer, String> answerMap = new HashMap<>();

      /**
       * Adds the sizes of photo and signature files still to upload, meaning answers with a
       * non-null mediaCount of 0, to totalSize, so the caller resets it first. A file whose size
       * can't be read is logged and left out of the total. Example: files of 1,200,000 and 800,000
       * bytes give 2,000,000.
       */
      public final long calculateTotalBytes() throws Exception {
          if (viewModel.getSurvey().getQuestions() != null && viewModel.getSurvey().getQuestions().size() > 0) {
              for (int j = 0; j < viewModel.getSurvey().getQuestions().size(); j++) {
                  if (validateMediaRequired(viewModel.getSurvey().getQuestions().get(j))) {
                      {
                          if (viewModel.getSurvey().getQuestions().get(j) != null && viewModel.getSurvey().getQuestions().get(j).getAnswer() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaCount() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaCount() == 0) {
                              try {
                                  totalSize = (totalSize + LocaleHelper.getFileSize(viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaPath()));
                                  answerMap.put(viewModel.getSurvey().getQuestions().get(j).getId(), viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaPath());

                              } catch (Exception e) {
                                  Utilities.Log(e);
                              }
                          }
                      }
                  }
              }
              return totalSize;
          }
          return totalSize;
      }


      /**
       * Swaps in a new instance. Observers attached in earlier passes stay on the old object, and
       * no stale value reaches the new observer.
       */
      public MutableLiveData<Boolean> resetUploadLiveData() {
          uploadDoneLiveData = null;
          uploadDoneLiveData = new MutableLiveData<>();
          return uploadDoneLiveData;
      }

      public MutableLiveData<Integer> getProgressLiveDataInstance() {
          return uploadProgressLiveData;
      }


      /**
       * Turns elapsed milliseconds into HH:MM:SS. Example: 3,725,000 gives 3725 seconds, 62
       * minutes (2 after the modulo), 1 hour and 5 seconds, so 01:02:05. Values under 10 get a
       * leading zero and 0 becomes 00. Hours are not wrapped, so 12 hours shows as 12:00:00.
       */
      public final void updateTimerText(float millis) throws Exception {
          float totalSeconds = millis / 1000.0F;
          float totalMinutes = totalSeconds / 60.0F;
          minutes = (long) totalMinutes;
          hours = (long) (totalMinutes / 60.0F);
          // The cast applies before the modulo, so this is the whole seconds within the current
          // minute.
          seconds = (long) totalSeconds % 60;
          secText = String.valueOf(seconds);
          if (seconds == 0) {
              secText = "00";
          }
          if (seconds < 10 && seconds > 0) {
              secText = "0" + secText;
          }

          minutes = minutes % 60;
          minText = String.valueOf(minutes);
          if (minutes == 0) {
              minText = "00";
          }
          if (minutes < 10 && minutes > 0) {
              minText = "0" + minText;
          }

          hourText = String.valueOf(hours);
          if (hours == 0) {
              hourText = "00";
          }
          if (hours < 10 && hours > 0) {
              hourText = "0" + hourText;
          }

          milliSecText = String.valueOf((long) millis);
          if (milliSecText.length() == 2) {
              milliSecText = "0" + milliSecText;
          }
          // Pad to three digits so the substring below stays in range
          if (milliSecText.length() <= 1) {
              milliSecText = "000";
          }
          milliSecText = milliSecText.substring(milliSecText.length() - 3, milliSecText.length() - 2);
          timerText.setText(hourText + ":" + minText + ":" + secText);
      }

      public ActivityHelper getHelper() {
          return helper;
      }


      /**
       * Asks the API for a signed upload URL for the first path of the media, named by its last
       * path segment, so /sdcard/x/pic.jpg is sent as pic.jpg. The upload type goes in as the type
       * and the module as the category. The call runs on the io scheduler, delivers on the main
       * thread and registers its subscription in DisposableRegistry.
       */
      public void fetchMediaUploadInfo(UploadMediaType mediaType, String fieldName) throws Exception {
          String[] fileNames = new String[(mediaType.getPaths().size())];
          List<String> pathParts = Arrays.asList(mediaType.getPaths().get(0).split("/"));
          if (pathParts.size() > 0) {
              fileNames[0] = pathParts.get(pathParts.size() - 1);
          }
          SignedUrlRequest request = new SignedUrlRequest();
          request.setType(fieldName);
          request.setCategory(mediaType.getModule().getValue());
          request.setFileNames(Arrays.asList(fileNames));
          ApiService.getInstance().getSignedUrlList(request).doOnSubscribe(new Consumer<Disposable>() {
              @Override
              public void accept(Disposable disposable) throws Exception {
              }
          }).doOnComplete(new Action() {
              @Override
              public void run() throws Exception {
              }
          }).onErrorReturn(new Function<Throwable, BaseModel<List<SignedUrl>>>() {
              @Override
              public BaseModel<List<SignedUrl>> apply(Throwable throwable) throws Exception {
                  WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                  return null;
              }
          }).subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new io.reactivex.Observer<BaseModel<List<SignedUrl>>>() {
                      @Override
                      public void onSubscribe(Disposable d) {
                          DisposableRegistry.add(d);
                      }

                      @Override
                      public void onNext(BaseModel<List<SignedUrl>> uploadInfoBaseModel) {
                          // Only the first signed URL is used, matching the single path
                          // validateAnswersForUpload puts into each request.
                          if (uploadInfoBaseModel != null && uploadInfoBaseModel.getData() != null) {
                              try {
                                  ArrayList<String> path = new ArrayList<>();
                                  ArrayList<Integer> ids = new ArrayList<>();
                                  path.add(uploadInfoBaseModel.getData().get(0).getSignedUrl());
                                  ids.add(uploadInfoBaseModel.getData().get(0).getMediaId());
                                  mediaType.setPaths(path);
                                  mediaType.setIds(ids);
                                  // The name carries the signed URL through to onSuccess in
                                  // uploadMedia, which reports it as the uploaded media's URL.
                                  mediaType.setName(uploadInfoBaseModel.getData().get(0).getSignedUrl());
                                  mediaType.setName(uploadInfoBaseModel.getData().get(0).getSignedUrl());
                                  mediaType.setMimeType(uploadInfoBaseModel.getData().get(0).getSize());
                                  mediaType.setTotalSize(uploadInfoBaseModel.getData().get(0).getMediaId());
                                  uploadMedia(mediaType);
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                          }
                      }

                      @Override
                      public void onError(Throwable e) {
                          // A failure ends the pass through the error state and also shows a
                          // generic snackbar.
                          e.printStackTrace();
                          showErrorState();
                          showSnackbar(getString(R.string.something_went_wrong));
                      }

                      @Override
                      public void onComplete() {
                      }
                  });
      }


      /**
       * Uploads one media item with FileUploader. The outcome becomes uploadResult plus a TRUE on
       * uploadDoneLiveData, which observeMediaUpload passes to handleUploadResult.
       */
      public final void uploadMedia(UploadMediaType mediaType) throws Exception {
          Utilities.logDebug("survey_media", "upload media start " + counter++);
          // The field is kept so that onUploadCompleted can match the uploaded file to its
          // question by question id.
          this.mediaType = mediaType;
          FileUploader uploader = new FileUploader();
          uploader.uploadMultipleFiles(SURVEY, mediaType.getModule().getValue(), mediaType.getUploadType().getValue(), "files", mediaType.getPaths(), mediaType.getFieldNames(), mediaType.getSizes(), new FileUploader.UploadCallback() {
              @Override
              public void onProgress(int uploaded, int percent, int fileIndex) {
                  // uploadedSize adds up over the whole pass, not per file, so the ring shows
                  // progress over all pending bytes.
                  uploadedSize = uploadedSize + uploaded;
                  Utilities.logDebug("percentage", "Percentage previous :" + percentage + " uploaded size:" + uploadedSize + " total size:" + totalSize);
                  // Example: with totalSize 2,000,000 and chunks adding up to 500,000, percentage
                  // is 25. Values over 99 are held back, so the ring reaches 100 only in
                  // handleUploadResult. With totalSize 0 the double quotient is infinite or NaN,
                  // which casts to Integer.MAX_VALUE or 0.
                  percentage = (int) ((double) uploadedSize / totalSize * 100);
                  if (percentage <= 99) {
                      uploadProgressLiveData.setValue(percentage);
                  }
                  Utilities.logDebug("percentage", "Percentage :" + percentage + " uploaded size:" + uploadedSize + " total size:" + totalSize);
              }

              @Override
              public void onSuccess(String result) {
                  new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
                  ArrayList<UploadedMedia> media = new ArrayList<>();
                  // The uploaded item is built from mediaType: its id, and the signed URL kept as
                  // its name.
                  UploadedMedia uploadedMedia = new UploadedMedia();
                  uploadedMedia.setId(mediaType.getId());
                  uploadedMedia.setUrl(mediaType.getName());
                  media.add(uploadedMedia);
                  uploadResult = new UploadedMediaResult();
                  uploadResult.setMediaList(media);
                  uploadDoneLiveData.setValue(Boolean.TRUE);
                  Utilities.logDebug("survey_media", "media upload success ");
              }

              @Override
              public void onError(Throwable error) {
                  // The same TRUE is posted on both paths, so a null uploadResult is how
                  // handleUploadResult tells a failure from a success.
                  uploadResult = null;
                  Utilities.logDebug("survey_media", "media upload error ");
                  uploadDoneLiveData.setValue(Boolean.TRUE);
              }
          });
      }


      /**
       * Picks the upload category. A SIGNATURE question always uses the signature category. Other
       * questions follow their media type, and an unmatched media type falls back to submission
       * image.
       */
      public final UploadType getMediaUploadType(QuestionModel question) {
          if (question.getType() == QuestionType.SIGNATURE) {
              return SURVEY_SIGNATURE_IMAGE;
          } else if (question.getMediaType() == IMAGE) {
              return SURVEY_SUBMISSION_IMAGE;
          } else if (question.getMediaType() == VIDEO) {
              return SURVEY_SUBMISSION_VIDEO;
          } else if (question.getMediaType() == AUDIO) {
              return SURVEY_SUBMISSION_AUDIO;
          } else if (question.getMediaType() == FILE) {
              return SURVEY_SUBMISSION_FILE;
          }
          return SURVEY_SUBMISSION_IMAGE;
      }

      /**
       * Photo and signature questions are the only ones whose file this screen uploads before
       * submitting.
       */
      public final boolean validateMediaRequired(QuestionModel question) {
          return question.getType() == PHOTO ||
                  question.getType() == QuestionType.SIGNATURE;
      }


      /**
       * Decides the next step of a submit pass. It scans the questions in order, notes whether any
       * is answered and whether all are INFO, and stops at the first photo or signature whose
       * answer has mediaCount 0 and a local path, starting its upload instead of submitting.
       * Otherwise it submits, unless a non-INFO question exists and none is answered. A null or
       * empty list does nothing.
       */
      public final void validateAnswersForUpload() {
          if (viewModel.getSurvey().getQuestions() != null && viewModel.getSurvey().getQuestions().size() > 0) {
              boolean hasAnswer = false;
              boolean isValidToSubmit = true;
              // Stays true while every question seen is an info page
              boolean isInfoFound = true;
              Utilities.logDebug("survey_media", "checkAndUploadMedia before for" + System.currentTimeMillis());
              for (int j = 0; j < viewModel.getSurvey().getQuestions().size(); j++) {
                  if (viewModel.getSurvey().getQuestions().get(j) != null) {
                      // Counts as answered: a photo with a local path or a non-zero mediaCount; a
                      // signature with a local path or any non-null mediaCount; checkbox, multiple
                      // and single choice with a non-empty option, selected or choice id list;
                      // radio, rating and slider with values; link and attachment with values or
                      // text; and any question with answer text. Each !hasAnswer term skips the
                      // rest once one answer is found.
                      if (viewModel.getSurvey().getQuestions().get(j).getType() == PHOTO && viewModel.getSurvey().getQuestions().get(j).getAnswer() != null && (!TextUtils.isEmpty(viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaPath()) || (viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaCount() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaCount() != 0)) && !hasAnswer || viewModel.getSurvey().getQuestions().get(j).getType() == QuestionType.SIGNATURE && viewModel.getSurvey().getQuestions().get(j).getAnswer() != null && (!TextUtils.isEmpty(viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaPath()) || viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaCount() != null) && !hasAnswer || viewModel.getSurvey().getQuestions().get(j).getType() == CHECKBOX && viewModel.getSurvey().getQuestions().get(j).getAnswer() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getOptionIds() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getOptionIds().size() > 0 && !hasAnswer || viewModel.getSurvey().getQuestions().get(j).getType() == MULTIPLE_CHOICE && viewModel.getSurvey().getQuestions().get(j).getAnswer() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getSelectedIds() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getSelectedIds().size() > 0 && !hasAnswer || viewModel.getSurvey().getQuestions().get(j).getType() == SINGLE_CHOICE && viewModel.getSurvey().getQuestions().get(j).getAnswer() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getChoiceIds() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getChoiceIds().size() > 0 && !hasAnswer || (viewModel.getSurvey().getQuestions().get(j).getType() == RADIO || viewModel.getSurvey().getQuestions().get(j).getType() == RATING || viewModel.getSurvey().getQuestions().get(j).getType() == SLIDER) && viewModel.getSurvey().getQuestions().get(j).getAnswer() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getValues() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getValues().size() > 0 && !hasAnswer || (viewModel.getSurvey().getQuestions().get(j).getType() == LINK || viewModel.getSurvey().getQuestions().get(j).getType() == ATTACHMENT) && viewModel.getSurvey().getQuestions().get(j).getAnswer() != null && (viewModel.getSurvey().getQuestions().get(j).getAnswer().getValues() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getValues().size() > 0 || !TextUtils.isEmpty(viewModel.getSurvey().getQuestions().get(j).getAnswer().getTextAnswer())) && !hasAnswer || (viewModel.getSurvey().getQuestions().get(j).getAnswer() != null && !TextUtils.isEmpty(viewModel.getSurvey().getQuestions().get(j).getAnswer().getAnswerText()) && !hasAnswer)) {
                          hasAnswer = true;
                      }
                      // Cleared by the first non-INFO question, so a survey made only of INFO
                      // pages can be submitted with nothing answered.
                      if (viewModel.getSurvey().getQuestions().get(j).getType() != INFO && isInfoFound) {
                          isInfoFound = false;
                      }
                  }
                  if (validateMediaRequired(viewModel.getSurvey().getQuestions().get(j))) {
                      {
                          // Only answers with a mediaCount of exactly 0 are handled here; a null
                          // or other count is passed over.
                          if (viewModel.getSurvey().getQuestions().get(j) != null && viewModel.getSurvey().getQuestions().get(j).getAnswer() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaCount() != null && viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaCount() == 0) {
                              try {
                                  if (!TextUtils.isEmpty(viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaPath())) {
                                      // Clearing isValidToSubmit keeps this scan from submitting,
                                      // because the upload callback runs the scan again. The break
                                      // leaves the remaining questions to that later scan. An
                                      // answer with a local path also counts as answered above, so
                                      // this case never shows the unanswered error.
                                      isValidToSubmit = false;
                                      UploadMediaType mediaType = new UploadMediaType(SURVEY, getMediaUploadType(viewModel.getSurvey().getQuestions().get(j)), getString(R.string.survey_list));
                                      ArrayList<String> mediaUris = new ArrayList<>();
                                      mediaType.setQuestionId(viewModel.getSurvey().getQuestions().get(j).getId());
                                      mediaUris.add(viewModel.getSurvey().getQuestions().get(j).getAnswer().getMediaPath());
                                      mediaType.setFilePaths(mediaUris);
                                      fetchMediaUploadInfo(mediaType, mediaType.getUploadType().getValue());
                                      Utilities.logDebug("survey_media", "checkAndUploadMedia started uploading: " + viewModel.getSurvey().getQuestions().get(j).getId());
                                      break;
                                  } else {
                                      // A pending answer without a local path gets its media URL
                                      // cleared, so the request carries no URL for it.
                                      viewModel.getSurvey().getQuestions().get(j).getAnswer().setMediaUrl(null);
                                  }
                              } catch (Exception e) {
                                  Utilities.Log(e);
                              }
                          }
                      }
                  }
              }
              Utilities.logDebug("survey_media", "checkAndUploadMedia after for" + System.currentTimeMillis());
              // Example: questions INFO and CHECKBOX with nothing ticked leave isInfoFound and
              // hasAnswer both false, so the snackbar shows and submitting is cleared for another
              // try.
              if (!isInfoFound && !hasAnswer) {
                  showSnackbar(getString(R.string.err_survey_submission));
                  submitting = false;
                  Utilities.logDebug("survey_media", "checkAndUploadMedia show Error" + System.currentTimeMillis());
              } else if (isValidToSubmit) {
                  submitSurvey();
                  Utilities.logDebug("survey_media", "checkAndUploadMedia start submission details" + System.currentTimeMillis());
              }
          }
      }

      /**
       * Stores the uploaded URL on the first photo or signature question whose id equals the
       * question id of the current mediaType, then returns. With several media items the last
       * one's URL is kept. The type argument is not read.
       */
      @Override
      public void onUploadCompleted(UploadType type, List<UploadedMedia> media) {
          for (int i = 0; i < viewModel.getSurvey().getQuestions().size(); i++) {
              if (validateMediaRequired(viewModel.getSurvey().getQuestions().get(i)) && viewModel.getSurvey().getQuestions().get(i).getId() == mediaType.getQuestionId()) {
                  try {
                      AnswerSubmissionModel answer = viewModel.getSurvey().getQuestions().get(i).getAnswer();
                      for (UploadedMedia m : media) {
                          answer.setMediaUrl(m.getUrl());
                      }
                      return;
                  } catch (Exception e) {
                      Utilities.Log(e);
                  }
              }
          }
      }

  }
