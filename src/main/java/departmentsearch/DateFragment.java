/*
 * Adds a pick button to the page built by BaseQuestionFragment and wires the page's skip and next
 * buttons. pick chains the platform date and time dialogs according to the question's type and
 * leaves the formatted result in answerText. Next turns answerText into the question's submission
 * along with any comment. A mandatory question with no answer text shows the alert and stays on
 * the page.
 */
package departmentsearch;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.helpers.StringIds;
import app.questions.QuestionType;
import ui.support.DebouncedClickListener;

/**
 * Date question page (date, time, date and time, date range): the chosen moment, or for a range
 * both ends joined by a comma, in QuestionType's pattern is the answer text.
 */
public class DateFragment extends BaseQuestionFragment {
    public Button pickButton;
    /**
     * Null until a pick finishes. Next treats null and empty the same way.
     */
    public String answerText;

    public static DateFragment newInstance(Bundle bundle) {
        DateFragment fragment = new DateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pickButton = new Button(requireContext());
        pickButton.setText(StringIds.select_date);
        // Each press starts from the current time and a fresh range. The earlier answer is
        // replaced only once the new pick finishes.
        pickButton.setOnClickListener(v -> pick(Calendar.getInstance(), null));
        // Index 0 puts the button above whatever the base page already holds in questionContainer.
        questionContainer.addView(pickButton, 0);
        skipButton.setOnClickListener(new DebouncedClickListener(v -> {
            if (actionListener != null) {
                questionView.stopAudio();
                actionListener.onQuestionSkipped();
            }
        }));
        nextButton.setOnClickListener(new DebouncedClickListener(v -> {
            // A comment alone is enough to save a submission, even when answerText is still null.
            if (!TextUtils.isEmpty(answerText) || !TextUtils.isEmpty(getCommentText())) {
                AnswerSubmissionModel answer = new AnswerSubmissionModel();
                answer.setQuestionId(viewModel.getQuestion().getQuestionId());
                answer.setAnswerText(answerText);
                if (!TextUtils.isEmpty(getCommentText())) answer.setComment(getCommentText());
                viewModel.getQuestion().setSubmission(answer);
            }
            // A comment does not satisfy a mandatory question; only answer text lets the page
            // advance.
            if (TextUtils.isEmpty(answerText) && viewModel.getQuestion().isMandatory()) {
                showMandatoryAlert();
            } else {
                questionView.stopAudio();
                advanceQuestion();
            }
        }));
    }

    /** Asks for the date and, where the type needs it, the time; a range asks twice. */
    public void pick(Calendar chosen, String rangeStart) {
        int type = viewModel.getQuestion().getType();
        Runnable done = () -> {
            // Locale.US keeps the formatted text the same whatever the device locale is.
            String text = new SimpleDateFormat(QuestionType.dateTimePattern, Locale.US).format(chosen.getTime());
            // For the first end of a range, the text is formatted and then a second pick starts
            // with it as rangeStart. The final answer is first + "," + second.
            if (type == QuestionType.DATE_RANGE && rangeStart == null) {
                pick(Calendar.getInstance(), text);
                return;
            }
            answerText = rangeStart != null ? rangeStart + "," + text : text;
            pickButton.setText(answerText);
        };
        Runnable askTime = () -> new TimePickerDialog(requireContext(), (picker, hour, minute) -> {
            chosen.set(Calendar.HOUR_OF_DAY, hour);
            chosen.set(Calendar.MINUTE, minute);
            // Seconds are zeroed so none are left over from the current time the Calendar started
            // with.
            chosen.set(Calendar.SECOND, 0);
            done.run();
        }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), true).show();
        // TIME skips the date dialog and keeps today's date in chosen.
        if (type == QuestionType.TIME) {
            askTime.run();
            return;
        }
        new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            // The time is reset to midnight so a date-only answer carries no time left over from
            // Calendar.getInstance.
            chosen.set(year, month, day, 0, 0, 0);
            // Only DATE_TIME asks for a time after the date. DATE, each end of DATE_RANGE and any
            // other type finish on the date alone.
            if (type == QuestionType.DATE_TIME) askTime.run();
            else done.run();
        }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH)).show();
    }
}
