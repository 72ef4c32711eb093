/*
 * Opens through start, which puts the result and the form into the intent as Parcelable extras.
 * The view model factory receives that whole extras bundle. onCreate counts the answers on first
 * creation only, titles the screen with the form's title and builds the layout in code: a counts
 * line, then one row per graded question, all inside a scroll view.
 */
package com.cybenex.interactions.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.QuestionModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;

import com.cybenex.R;
import app.interaction.SurveyResultViewModel;
import app.interaction.SurveyResultViewModelFactory;

/** A quiz's result: how many answers were right and wrong, then each question marked. */
public class SurveyResultActivity extends AppCompatActivity {

    /**
     * The two extra keys are the only link between the caller and the view model, which reads them
     * from the extras bundle.
     */
    public static void start(Activity activity, SurveyResultModel result, InteractionDetailsModel details) {
        Intent intent = new Intent(activity, SurveyResultActivity.class);
        intent.putExtra("submission_result", result);
        intent.putExtra("SURVEY_DATA_RESULT", details);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurveyResultViewModel viewModel = new ViewModelProvider(this,
                new SurveyResultViewModelFactory(getApplication(), getIntent().getExtras())).get(SurveyResultViewModel.class);
        // ViewModelProvider keeps the view model across configuration changes. Counting only when
        // there is no saved state lets a rotated screen reuse the counts it already has.
        if (savedInstanceState == null) viewModel.countAnswers();
        if (viewModel.getDetails() != null) setTitle(viewModel.getDetails().getTitle());
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(32, 32, 32, 32);
        TextView counts = new TextView(this);
        counts.setTextSize(20);
        // The string resource takes two format arguments, the correct count first and the
        // incorrect count second.
        counts.setText(getString(R.string.survey_result_counts, viewModel.getCorrectCount(), viewModel.getIncorrectCount()));
        list.addView(counts);
        // If the result, its result data or the question list is null, the screen shows just the
        // counts line.
        if (viewModel.getResult() != null && viewModel.getResult().getResultData() != null
                && viewModel.getResult().getResultData().getQuestions() != null) {
            for (QuestionModel question : viewModel.getResult().getResultData().getQuestions()) {
                TextView row = new TextView(this);
                row.setPadding(0, 16, 0, 0);
                // Each row picks the correct or incorrect string by the question's graded flag and
                // formats the question's title into it.
                row.setText(getString(question.isCorrect() ? R.string.survey_answer_correct : R.string.survey_answer_incorrect, question.getTitle()));
                list.addView(row);
            }
        }
        // The layout is wrapped in a scroll view so that a long quiz can scroll past the screen
        // height.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
