/*
 * Shows a single-choice dropdown question and submits the chosen answer. onViewCreated runs after
 * the base class's initViews and builds the spinner from the question's answers, with a
 * placeholder at position 0. It then replaces the base skip and next listeners. The selection
 * listener keeps selectedAnswer in step with the spinner. submitAnswer turns that choice and any
 * comment into an AnswerSubmissionModel, applies the mandatory rule, stores the result on the
 * question and advances.
 */
package departmentsearch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cybenex.interactions.NewInteraction.models.AnswerModel;
import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;
import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.questions.QuestionType;
import submissions.AnswerAdapter;
import ui.support.DebouncedClickListener;

public class DropdownQuestionFragment extends BaseQuestionFragment {
    /**
     * A copy of the question's answers with the placeholder inserted at index 0, so spinner
     * positions equal list indexes.
     */
    public ArrayList<AnswerModel> answers;
    public Spinner answerSpinner;
    /**
     * Null while the placeholder is selected, which is the initial state.
     */
    public AnswerModel selectedAnswer;
    public AnswerAdapter answerAdapter;

    public static Spinner getAnswerSpinner(DropdownQuestionFragment fragment) {
        return fragment.answerSpinner;
    }

    public static void triggerSubmit(DropdownQuestionFragment fragment) {
        fragment.submitAnswer();
    }

    public static DropdownQuestionFragment newInstance(Bundle args) {
        DropdownQuestionFragment fragment = new DropdownQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup errors are only printed; if setup fails before the listeners are replaced, the
        // base skip and next listeners stay in place.
        try {
            setupViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the "select answer" placeholder
            if (position > 0) {
                // Example: with answers A and B the list is placeholder, A, B, so position 2 gives
                // B.
                selectedAnswer = answers.get(position);

            } else {
                selectedAnswer = null;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dropdownLayout;
        dropdownLayout = inflater.inflate(LayoutIds.fragment_question_dropdown, null);
        constraintLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorRes.divider_color));
        answerSpinner = dropdownLayout.findViewById(IdRes.spAnswers);
        // Copying means the placeholder insert below leaves the question's own answer list
        // unchanged.
        answers = viewModel.getQuestion().getAnswers() == null ? null : new ArrayList<>(viewModel.getQuestion().getAnswers());
        AnswerModel selectAnswer = new AnswerModel();
        selectAnswer.setAnswer(getString(StringIds.select_answer));
        selectAnswer.setDescription(null);
        // With no answers the spinner holds only the placeholder, so selectedAnswer can never be
        // set.
        if (answers == null) {
            answers = new ArrayList<>();
        }
        answers.add(0,selectAnswer);
        answerAdapter = new AnswerAdapter(getActivity(),LayoutIds.fragment_item_dropdown, answers);
        answerSpinner.setAdapter(answerAdapter);
        // The selection listener is attached at once; the initial selection is the placeholder,
        // which leaves selectedAnswer null.
        getAnswerSpinner(DropdownQuestionFragment.this).setOnItemSelectedListener(itemSelectedListener);
        // Inserted at index 0 so the dropdown sits above the comment view that initViews appended.
        questionContainer.addView(dropdownLayout, 0);

        // Replaces the listener set in initViews with one that behaves the same way.
        skipButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (actionListener != null) {
                    questionView.onQuestionLeft();
                    actionListener.onQuestionSkipped();
                }
            }
        }));

        // Replaces the base handler, which only acted on info questions.
        nextButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerSubmit(DropdownQuestionFragment.this);

            }
        }));
    }

    private void submitAnswer() {
        AnswerSubmissionModel answer = new AnswerSubmissionModel();
        answer.setQuestionId(viewModel.getQuestion().getId());
        answer.setAnswerText(null);
        if (viewModel.getQuestion().isCommentEnabled()) {
            String comment = getCommentText();

            if (!TextUtils.isEmpty(comment)) {
                answer.setComment(comment);
            }
        }
        // Only a DROPDOWN question stores a submission; for any other type nothing is stored but
        // the page still advances.
        if (QuestionType.DROPDOWN == viewModel.getQuestion().getQuestionType()) {
            // The chosen answer is sent as a one-element id list.
            if (selectedAnswer != null) {
                List<Integer> list = new ArrayList<>();
                list.add(selectedAnswer.getAnswerId());
                answer.setAnswerIds(list);
            } else if (TextUtils.isEmpty(answer.getComment())) {

                // With nothing picked and no comment text there is nothing to submit, so the
                // answer is dropped.
                answer = null;
            }
            // Example: a mandatory question with nothing picked and an empty comment shows the
            // alert and stays on the page; a non-mandatory one stores a null submission and moves
            // on.
            if (viewModel.getQuestion().isMandatory()) {
                if (answer == null) {
                    showMandatoryAlert();
                    return;

                } else {

                    viewModel.getQuestion().setAnswerSubmission(answer);

                }
            } else {
                viewModel.getQuestion().setAnswerSubmission(answer);
            }
        }

        questionView.onQuestionLeft();
        advanceQuestion();
    }
}
