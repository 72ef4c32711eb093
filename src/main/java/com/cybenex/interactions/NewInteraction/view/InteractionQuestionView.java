/*
 * Builds its own vertical stack of four text views, each hidden until it gets text. setQuestion
 * stores the page number, hands the question to a QuestionActionHandler and calls bindAll on it.
 * It then routes clicks on the media and file rows back to that handler. The QuestionScreen
 * callbacks fill the title, description, media and file rows; showOptions and showAnswer draw
 * nothing here. showInfoMode works on the title text already shown, so it only strips a number
 * after the title has been set.
 */
package com.cybenex.interactions.NewInteraction.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.interactions.NewInteraction.models.QuestionModel;

import app.helpers.StringIds;
import questions.QuestionActionHandler;
import questionview.QuestionScreen;

/**
 * The head of a question page: its number and title, a mark for a mandatory question, the
 * description, and links to the question's image, video or file.
 */
public class InteractionQuestionView extends LinearLayout implements QuestionScreen {
    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView mediaView;
    private final TextView fileView;
    /**
     * Stored in setQuestion before bindAll runs, so showTitle can prefix it.
     */
    private int questionNumber;
    private boolean infoMode;

    public InteractionQuestionView(Context context) {
        this(context, null);
    }

    public InteractionQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The order of these add calls fixes the order on screen: title, description, media, then
        // file.
        titleView = add(context, 18);
        descriptionView = add(context, 14);
        mediaView = add(context, 14);
        fileView = add(context, 14);
    }

    private TextView add(Context context, int sizeSp) {
        TextView text = new TextView(context);
        text.setTextSize(sizeSp);
        // The padding values are pixels, not dp.
        text.setPadding(0, 8, 0, 8);
        text.setVisibility(GONE);
        addView(text);
        return text;
    }

    public void setQuestion(QuestionModel question, int number) {
        this.questionNumber = number;
        QuestionActionHandler handler = new QuestionActionHandler(this, question, number);
        handler.bindAll();
        // The lambdas capture the handler of this call, so calling setQuestion again replaces both
        // listeners with ones bound to the new handler.
        mediaView.setOnClickListener(v -> handler.showMedia(v));
        fileView.setOnClickListener(v -> handler.openFile());
    }

    /** A statement page: the title without a number. */
    public void showInfoMode() {
        infoMode = true;
        String title = titleView.getText().toString();
        // The method strips only a prefix that matches the stored number. Take number 3 with title
        // "3. Rate us *": dot is 1 and "3" matches, so the title becomes "Rate us *". The title
        // "Q1. Rate us" is left as it is.
        int dot = title.indexOf(". ");
        if (dot > 0 && title.substring(0, dot).equals(String.valueOf(questionNumber))) {
            titleView.setText(title.substring(dot + 2));
        }
    }

    public void onQuestionLeft() {
        stopAudio();
    }

    public void stopAudio() {
    }

    public void hideInput() {
        clearFocus();
    }

    @Override
    public void showTitle(QuestionModel question) {
        // Falls back to the question text when the title is empty, and to "" when both are null.
        String title = !TextUtils.isEmpty(question.getTitle()) ? question.getTitle() : question.getQuestion();
        if (title == null) title = "";
        // With a number of 2 and a mandatory "Rate us", this gives "2. Rate us *". A number of 0
        // or less, or info mode, adds no prefix.
        if (!infoMode && questionNumber > 0) title = questionNumber + ". " + title;
        if (question.isMandatory()) title = title + " *";
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    @Override
    public void showDescription(QuestionModel question) {
        // The text is shown only when a title exists and differs from the question text. Without a
        // title, showTitle already shows the question text as the title.
        show(descriptionView, question.getQuestion() != null && !TextUtils.isEmpty(question.getTitle()) && !question.getQuestion().equals(question.getTitle()) ? question.getQuestion() : null);
    }

    @Override
    public void showImage(QuestionModel question) {
        // A video wins over an image. The label is the video's title, then the image's name, and
        // otherwise a string resource. With neither one, the text is null and the row hides.
        show(mediaView, question.hasVideo() ? question.getVideo().getTitle() != null ? question.getVideo().getTitle() : getContext().getString(StringIds.video_title)
                : question.hasImage() ? question.getImage().getName() != null ? question.getImage().getName() : getContext().getString(StringIds.images_title) : null);
    }

    @Override
    public void showOptions(QuestionModel question) {
    }

    @Override
    public void showAnswer(QuestionModel question) {
    }

    @Override
    public void showFooter(QuestionModel question) {
        // The row shows the file's name, falling back to its url. It hides when there is no file
        // or the file has no url.
        show(fileView, question.getFile() != null && question.getFile().getUrl() != null
                ? question.getFile().getName() != null ? question.getFile().getName() : question.getFile().getUrl() : null);
    }

    private void show(TextView view, String text) {
        view.setText(text);
        // Null and empty text both hide the row, and GONE also removes its space.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public Activity getCurrentActivity() {
        Context context = getContext();
        // The loop unwraps context wrappers until it reaches an Activity. If the chain ends at a
        // non-Activity, the cast throws a ClassCastException; a null base context returns null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
