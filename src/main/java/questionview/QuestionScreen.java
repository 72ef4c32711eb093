package questionview;

import android.app.Activity;

import com.cybenex.interactions.NewInteraction.models.QuestionModel;

/** A view that shows a question part by part, as QuestionActionHandler binds it. */
public interface QuestionScreen {
    void showTitle(QuestionModel question);

    void showDescription(QuestionModel question);

    void showImage(QuestionModel question);

    void showOptions(QuestionModel question);

    void showAnswer(QuestionModel question);

    void showFooter(QuestionModel question);

    Activity getCurrentActivity();
}
