/*
 * Reads a question model and first/last position flags out of a Bundle under fixed keys and
 * exposes them, along with pass-through getters for the question's id, number and mandatory flag.
 */
package departmentsearch;

import android.app.Application;
import android.os.Bundle;

import app.base.InteractionViewModel;

import com.cybenex.interactions.NewInteraction.models.QuestionModel;

// Holds the question and its position flags passed in the fragment arguments
public class QuestionViewModel extends InteractionViewModel {

    public QuestionModel question;
    public boolean first;
    public boolean last;

    public QuestionViewModel(Application application,Bundle bundle) {
        super(application);
        // A null bundle leaves question null and both flags false, and the getters that
        // dereference question then need it set some other way.
        if (bundle == null) return;
        this.question = bundle.getParcelable("QUESTION_DETAILS");
        this.first = bundle.getBoolean("IS_FIRST", false);
        this.last = bundle.getBoolean("IS_LAST", false);
    }

    public QuestionModel getQuestion() {
        return question;
    }

    public int getQuestionId() {
        return this.question.getQuestionId();
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public int getQuestionNumber() {
        return question.getQuestionNumber();
    }

    /** A mandatory question cannot be skipped. */
    public boolean isSkipHidden() {
        // Skip visibility is derived directly from the question's mandatory flag.
        return question.isMandatory();
    }
}
