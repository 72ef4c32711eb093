/*
 * Adds a whole-step RatingBar to the page built by BaseQuestionFragment and wires its skip and
 * next buttons. Next stores the rating, the comment or both as the question's submission. An
 * unrated mandatory question shows the alert instead of advancing.
 */
package departmentsearch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;

import ui.support.DebouncedClickListener;

/** Rating question page (star, number or emoji rating): the chosen rating is the answer text. */
public class RatingFragment extends BaseQuestionFragment {
    public RatingBar ratingBar;

    public static RatingFragment newInstance(Bundle bundle) {
        RatingFragment fragment = new RatingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ratingBar = new RatingBar(requireContext());
        // The star count is the question's max value, or 5 when that value is zero or negative.
        ratingBar.setNumStars(viewModel.getQuestion().getMaxValue() > 0 ? viewModel.getQuestion().getMaxValue() : 5);
        ratingBar.setStepSize(1);
        questionContainer.addView(ratingBar, 0);
        skipButton.setOnClickListener(new DebouncedClickListener(v -> {
            if (actionListener != null) {
                questionView.stopAudio();
                actionListener.onQuestionSkipped();
            }
        }));
        nextButton.setOnClickListener(new DebouncedClickListener(v -> {
            // Step size 1 keeps the rating whole, so the cast loses nothing. 0 means not rated.
            int rating = (int) ratingBar.getRating();
            // A comment without a rating still saves a submission, with no answer text.
            if (rating > 0 || !TextUtils.isEmpty(getCommentText())) {
                AnswerSubmissionModel answer = new AnswerSubmissionModel();
                answer.setQuestionId(viewModel.getQuestion().getQuestionId());
                if (rating > 0) answer.setAnswerText(String.valueOf(rating));
                if (!TextUtils.isEmpty(getCommentText())) answer.setComment(getCommentText());
                viewModel.getQuestion().setSubmission(answer);
            }
            // For a mandatory question, a comment alone is not enough to advance.
            if (rating == 0 && viewModel.getQuestion().isMandatory()) {
                showMandatoryAlert();
            } else {
                questionView.stopAudio();
                advanceQuestion();
            }
        }));
    }
}
