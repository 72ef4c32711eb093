/*
 * Builds one question page of a survey flow and reports moves between questions to the activity
 * that hosts it. onCreateView calls initViews, which looks up the views, fills the question view
 * from QuestionViewModel, hides or relabels buttons, and may append a comment view. It also wires
 * the skip, next and keyboard listeners. The skip handler and the info-question next handler call
 * questionView.onQuestionLeft before telling the host through QuestionActionListener, which
 * onAttach takes from the hosting context. advanceQuestion picks submit or next from
 * viewModel.isLast. Subclasses add their own answer views and replace the button listeners after
 * initViews has run.
 */
package departmentsearch;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.cybenex.interactions.NewInteraction.customview.InteractionCommentView;
import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;
import com.cybenex.interactions.NewInteraction.view.InteractionQuestionView;
import com.cybenex.util.Utilities;

import app.base.BaseFragment2;
import app.dialogs.ConfirmDialog;
import app.dialogs.DeleteCommentListener;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import keyboard.KeyboardListener;
import keyboard.KeyboardUtils;
import app.questions.QuestionType;
import ui.support.DebouncedClickListener;
import theme.ThemeUtils;

/**
 * Works by itself only for informational questions: the next handler it installs records an answer
 * just for QuestionType.INFO, and other question types rely on a subclass.
 */
public class BaseQuestionFragment extends BaseFragment2<QuestionViewModel> implements DeleteCommentListener {
    public LinearLayout questionContainer;
    public LinearLayout bottomNavigation;
    public InteractionQuestionView questionView;
    public InteractionCommentView commentView;
    public QuestionActionListener actionListener;
    public NavigationListener navigationListener;
    public AppCompatButton skipButton,nextButton;
    public ConstraintLayout constraintLayout;
    public NestedScrollView scrollView;

    public static LinearLayout getBottomNavigation(BaseQuestionFragment fragment) {
        return fragment.bottomNavigation;
    }

    /**
     * Forwards to applyVisibility, so isVisible true makes the view GONE and false makes it
     * VISIBLE; the keyboard listener passes the keyboard state here.
     */
    public static void toggleBottomNavigation(BaseQuestionFragment fragment, View view, boolean isVisible) {
        fragment.applyVisibility(view, isVisible);
    }

    /**
     * This accessor and the two below all return the same viewModel field; the next-button handler
     * casts each result back to QuestionViewModel.
     */
    public static AndroidViewModel getViewModel(BaseQuestionFragment fragment) {
        return fragment.viewModel;
    }

    public static AndroidViewModel getViewModelForNext(BaseQuestionFragment fragment) {
        return fragment.viewModel;
    }

    public static AndroidViewModel getViewModelForSubmit(BaseQuestionFragment fragment) {
        return fragment.viewModel;
    }

    /**
     * The arguments set here are later handed to SurveyViewModelFactory by getViewModelFactory.
     */
    public static BaseQuestionFragment newInstance(Bundle args) {
        BaseQuestionFragment fragment = new BaseQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the hosting context and picked up by cast in onAttach; onSubmitQuestion is
     * used in place of onNextQuestion when the view model reports the last question.
     */
    public interface QuestionActionListener {
        void onQuestionSkipped();
        void onNextQuestion();
        void onSubmitQuestion();
    }

    /**
     * Receives the page positions passed to onPageSelected.
     */
    public interface NavigationListener {
        void onPositionChanged(int position);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_question_info;
    }

    @Override
    public void updateTheme() {
        updateButtonColors();
    }


    /**
     * The layout is inflated without a parent and appended as the last child of questionContainer,
     * so initViews must already have found that container; the cast requires the layout's root
     * view to be an InteractionCommentView.
     */
    public void addCommentView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View commentLayout = inflater.inflate(LayoutIds.fragment_comment_view, null);
        commentView = (InteractionCommentView) commentLayout;
        questionContainer.addView(commentLayout);
    }

    /**
     * Does nothing without a host listener. Example: on the last question isLast is true and
     * onSubmitQuestion fires; on any earlier one onNextQuestion fires.
     */
    public void advanceQuestion() {
        if (actionListener != null) {
            if (viewModel.isLast()) {
                actionListener.onSubmitQuestion();
            } else {
                actionListener.onNextQuestion();
            }
        }
    }

    /**
     * Returns an empty string when comments are disabled and no comment view was added.
     */
    public String getCommentText() {
        return commentView != null ? commentView.getComment() : "";
    }

    @Override
    public Class<QuestionViewModel> getViewModelClass() {
        return QuestionViewModel.class;
    }

    /**
     * questionView, skipButton and nextButton are used below without null checks, so each lookup
     * must find its view in the inflated layout.
     */
    public final void initViews() {

        questionView = rootView.findViewById(IdRes.interactionQuestionView);
        questionContainer = rootView.findViewById(IdRes.llQuestionContent);
        nextButton = rootView.findViewById(IdRes.btnNext);
        skipButton = rootView.findViewById(IdRes.btnSkip);
        scrollView = rootView.findViewById(IdRes.mScroll);
        constraintLayout = rootView.findViewById(IdRes.constraintLayout);
        bottomNavigation = rootView.findViewById(IdRes.llBottomNavigation);
        questionView.setQuestion(viewModel.getQuestion(), viewModel.getQuestionNumber());

        questionView.invalidate();

        // This only hides the skip button; nothing in this class shows it again.
        if (viewModel.isSkipHidden()) {
            skipButton.setVisibility(View.GONE);
        }

        // On the last question the next button reads as submit, matching the onSubmitQuestion call
        // that advanceQuestion makes there.
        if (viewModel.isLast()) {
            nextButton.setText(getString(StringIds.submit));
        }

        // set button color
        updateButtonColors();


        if (viewModel.getQuestion().getQuestionType() == QuestionType.INFO) {
            questionView.showInfoMode();
        }

        // Appended after the content already in questionContainer; getCommentText reads from this
        // view later.
        if (viewModel.getQuestion().isCommentEnabled()) {
            addCommentView();
        }

        // setOnClickListener
        skipButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a host listener the tap is ignored and onQuestionLeft is not called
                // either.
                if (actionListener != null) {
                    questionView.onQuestionLeft();
                    actionListener.onQuestionSkipped();

                }
            }
        }));
        // If registering the keyboard listener throws, the error is logged and the rest of the
        // setup still runs.
        try {
            // Hide the bottom navigation while the keyboard is shown
            KeyboardUtils.setKeyboardVisibilityListener(getActivity(), new KeyboardListener() {
                @Override
                public void onKeyboardVisibilityChanged(boolean isVisible) {
                    // The flag is the keyboard's visibility, which applyVisibility turns into
                    // hiding the bottom navigation.
                    toggleBottomNavigation(BaseQuestionFragment.this, getBottomNavigation(BaseQuestionFragment.this),isVisible);
                }
            });
        }catch (Exception e){
            Utilities.Log(e);
        }
        nextButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only informational questions are handled here; for any other type the tap does
                // nothing unless a subclass installs its own listener.
                if (((QuestionViewModel) getViewModel(BaseQuestionFragment.this)).getQuestion().getQuestionType() == QuestionType.INFO) {


                    // An info question records an answer carrying only the question id and null
                    // text, so the host still gets a submission for it.
                    AnswerSubmissionModel answer = new AnswerSubmissionModel();
                    answer.setQuestionId(((QuestionViewModel) getViewModelForNext(BaseQuestionFragment.this)).getQuestion().getId());
                    answer.setAnswerText(null);
                    ((QuestionViewModel) getViewModelForSubmit(BaseQuestionFragment.this)).getQuestion().setAnswerSubmission(answer);
                    questionView.onQuestionLeft();
                    advanceQuestion();
                }
            }
        }));

        onViewsInitialized();
        rootView.invalidate();
    }


    public final void onViewsInitialized() {
    }

    /**
     * The null checks let this run before initViews has found the buttons, as it can through
     * updateTheme. When the primary color is too close to white for a button background, the skip
     * button gets the theme with the secondary color; otherwise it gets only the primary color.
     */
    public void updateButtonColors() {

        if (skipButton != null) {
            if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getPrimaryColor(getContext()))) {
                ThemeUtils.applyButtonTheme(skipButton, ThemeUtils.getPrimaryColor(getContext()), ThemeUtils.getSecondaryColor(getContext()));
            } else {
                ThemeUtils.applyButtonColor(skipButton, ThemeUtils.getPrimaryColor(getContext()));
            }
        }

        if (nextButton != null) {
            ThemeUtils.applyButtonTheme(nextButton, ThemeUtils.getPrimaryColor(getContext()), ThemeUtils.getSecondaryColor(getContext()));
        }
    }

    /**
     * Anchored on bottomNavigation, so this needs initViews to have run.
     */
    public void showMandatoryAlert() {
        Snackbar.make(bottomNavigation, getString(StringIds.survey_mandatory_alert_msg), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * This fragment is passed to the dialog as its listener.
     */
    public void showAlertDialog(String message) {
        new ConfirmDialog(getActivity(), getActivity().getString(StringIds.alert), message, this, false, getString(StringIds.got_it), getString(StringIds.cancel)).show();
    }

    public void showSnackbar(String message) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            Snackbar.make(bottomNavigation, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The fragment's arguments, set by newInstance, configure the view model.
        return new SurveyViewModelFactory(getActivity().getApplication(), getArguments());
    }

    public boolean isActionBarEnabled() {
        return true;
    }

    @Override
    public void onSetupListeners() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the interface, the cast throws, the stack trace is
            // printed and actionListener stays unset, so the skip and next taps then do nothing.
            actionListener = (QuestionActionListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Handled the same way; setNavigationListener can supply a listener when the host does
            // not implement this one.
            navigationListener = (NavigationListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Copies the view model into the public questionViewModel field before initViews runs.
        questionViewModel = viewModel;

        // If initViews fails, the error goes to handleException and rootView is still returned,
        // possibly half set up.
        try {
            initViews();
        } catch (Exception e) {
            handleException(e);
        }

        return rootView;
    }

    @Override
    public void onLoadData() throws Exception {



    }

    @Override
    public void onUpdateData() throws Exception {

    }

    @Override
    public void onLoadFinished() {

    }

    public void onClearViews() {

    }

    @Override
    public void onPageSelected(int position) {
        // Position changes are dropped when no navigation listener is set.
        if (navigationListener != null) {
            navigationListener.onPositionChanged(position);
        }
    }

    /**
     * isVisible means keyboard visibility, not view visibility. Example: the keyboard opens,
     * isVisible is true, and the view becomes GONE; when it closes, the view returns to VISIBLE.
     */
    public final void applyVisibility(View view, boolean isVisible) {
        try {
            if (isVisible) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            handleException(e);
        }
    }

    /** The question's view model, as the pick and signature pages name it. */
    public QuestionViewModel questionViewModel;

    /** The alert of showAlertDialog only informs: confirming it just closes it. */
    @Override
    public void onConfirm() {
    }
}
