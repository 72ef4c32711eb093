/*
 * Builds a slider question screen. It inflates a slider view into the shared question container,
 * colours it from the theme, and takes its end labels and range from the question. It then wires
 * the skip and next buttons inherited from the base fragment. Next turns the slider value and any
 * comment into an answer submission stored on the question, then either advances or shows the
 * mandatory alert.
 */
package departmentsearch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.helpers.LayoutIds;
import com.cybenex.interactions.NewInteraction.customview.SliderView;
import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

public class SliderQuestionFragment extends BaseQuestionFragment {
    
    
    /**
     * Created in setupSlider, so it is null until onViewCreated has run.
     */
    public SliderView slider;
    
    
    
    private void setupSlider() {
        slider = (SliderView) ((LayoutInflater) getActivity().
                getSystemService( Context.LAYOUT_INFLATER_SERVICE ))
                .inflate(LayoutIds.fragment_slider_view,null);
        // Index 0 places the slider ahead of the container's existing children.
        questionContainer.addView(slider, 0);
        
        // Bar and bubble take the primary and secondary colours in opposite roles, and each text
        // colour is the other one, so the labels contrast with their background.
        slider.setBarColor(ThemeUtils.getPrimaryColor(getContext()));
        slider.setBarTextColor(ThemeUtils.getSecondaryColor(getContext()));

        slider.setBubbleColor(ThemeUtils.getSecondaryColor(getContext()));
        slider.setBubbleTextColor(ThemeUtils.getPrimaryColor(getContext()));
        
        slider.setMaxText(viewModel.getQuestion().getMaxText());
        slider.setMinText(viewModel.getQuestion().getMinText());

        slider.setRange(viewModel.getQuestion().getMinValue(), viewModel.getQuestion().getMaxValue());

        // Only a minimum of exactly 1 moves the inner slider's position to 0; any other minimum
        // leaves the position as the view set it.
        if (viewModel.getQuestion().getMinValue() == 1) {
            slider.getFluidSlider().setPosition(0);
        }

        slider.setSlide(false);

        skipButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {

                    // Question audio is stopped before the listener hears of the skip.
                    questionView.stopAudio();

                    actionListener.onQuestionSkipped();

                }

            }
        }));

        nextButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnswerSubmissionModel submissionModel = new AnswerSubmissionModel();
                submissionModel.setQuestionId(viewModel.getQuestion().getQuestionId());
                // A slider has no option to select; its value goes into the answer text instead.
                submissionModel.setSelectedOption(null);

                if (viewModel.getQuestion().isCommentEnabled()) {
                    // The comment is taken only when the question enables comments and the text is
                    // non-empty.
                    if (!TextUtils.isEmpty(getCommentText())) {
                        submissionModel.setComment(getCommentText());
                    }
                }


                boolean nextAllowed = true;

                if(viewModel.getQuestion().isMandatory()) {


                    if (slider.isValueSelected()) {
                        submissionModel.setAnswerText(slider.getSelectedVal());
                    } else {
                        // a mandatory slider needs a selected value, a comment alone is not enough
                        nextAllowed = false;
                        if (TextUtils.isEmpty(submissionModel.getComment())) {
                            // A mandatory slider with no value but with a comment keeps the
                            // comment-only submission, which is still stored below even though the
                            // alert then blocks advancing.
                            submissionModel = null;
                        }
                    }

                } else {
                    if (slider.isValueSelected()) {
                        submissionModel.setAnswerText(slider.getSelectedVal());
                    } else {
                        // When the question is optional and unanswered, a comment keeps the
                        // comment-only submission; without one, nothing is stored and the screen
                        // still advances.
                        if (TextUtils.isEmpty(submissionModel.getComment())) {
                            submissionModel = null;
                        }
                    }
                }

                // A null submission skips this call, so whatever the question already held is left
                // in place.
                if (submissionModel != null) {
                    viewModel.getQuestion().setSubmission(submissionModel);
                }

                if (nextAllowed) {

                    questionView.stopAudio();

                    advanceQuestion();
                } else {
                    showMandatoryAlert();
                }


            }
        }));


    }
    
    
    
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Setup failures are printed and swallowed, leaving the fragment on screen with
            // whatever setup had completed.
            setupSlider();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    
    /**
     * The bundle is attached as the fragment's arguments before the fragment is shown, so it is
     * kept when the system recreates the fragment.
     */
    public static SliderQuestionFragment newInstance(Bundle bundle) {
        SliderQuestionFragment fragment = new SliderQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
