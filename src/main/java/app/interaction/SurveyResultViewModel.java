/*
 * Holds a submitted survey's result and details from the launch Bundle. Once countAnswers has run,
 * it also holds how many of the result's questions were answered correctly and incorrectly.
 */
package app.interaction;

import android.app.Application;
import android.os.Bundle;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;

import app.base.InteractionViewModel;

public class SurveyResultViewModel extends InteractionViewModel {

    public SurveyResultModel result;
    public InteractionDetailsModel details;
    public int correctCount;
    public int incorrectCount;

    public SurveyResultViewModel(Application application, Bundle args) {
        super(application);
        if (args != null) {
            result = args.getParcelable("submission_result");
            details = args.getParcelable("SURVEY_DATA_RESULT");
        }
    }

    /**
     * Adds one to correctCount or incorrectCount per question and does nothing when the result,
     * its data or the question list is missing or empty. For example, 5 questions with 3 correct
     * give 3 and 2 from zero counters.
     */
    public void countAnswers() {
        if (getResult() != null && getResult().getResultData() != null && getResult().getResultData().getQuestions() != null
                && !getResult().getResultData().getQuestions().isEmpty()) {
            for (int i = 0; i < getResult().getResultData().getQuestions().size(); i++) {
                if (getResult().getResultData().getQuestions().get(i).isCorrect()) {
                    correctCount++;
                } else {
                    incorrectCount++;
                }
            }
        }
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public SurveyResultModel getResult() {
        return result;
    }

    public InteractionDetailsModel getDetails() {
        return details;
    }

    public int getIncorrectCount() {
        return incorrectCount;
    }
}
