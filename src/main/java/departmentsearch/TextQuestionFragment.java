/*
 * Builds a free-text question screen around a validating edit text. The question's type and
 * subtype pick an attribute type and a hint. Both are stored in a profile attribute handed to the
 * edit text, and the attribute type is later used to validate input and to fetch the error
 * message. Next validates, stores the trimmed text and any comment as a submission, then advances;
 * a failed check shows either the field's error message or the mandatory alert. Skip stops
 * question audio and notifies the action listener.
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
import app.helpers.StringIds;
import app.helpers.IdRes;
import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;
import com.cybenex.settings.views.HESurveyEditText;
import com.cybenex.users.newmodels.UserProfileAttribute;
import app.dialogs.DeleteCommentListener;
import app.questions.QuestionType;
import ui.support.DebouncedClickListener;

public class TextQuestionFragment extends BaseQuestionFragment implements DeleteCommentListener {
    
    
    /**
     * Found inside the inflated text layout; it is null until setupTextQuestion runs.
     */
    public HESurveyEditText editText;
    
    
    /**
     * Rebuilt by bindProfileAttribute. validateText and the error path both read its attribute
     * type, so it must be bound before either runs.
     */
    public UserProfileAttribute profileAttribute;
    
    
    @Override
    public void onLoadFinished() {

    }
    
    public void onDetachListeners() {
        
    }
    
    
    /**
     * Looks up a string through the fragment's resources, so the fragment must be attached.
     */
    public final String getStringResource(int id) {
        return getResources().getString(id);
    }
    
    
    public final boolean validateText() {
        // The validation rules are chosen by the attribute type string set in
        // bindProfileAttribute.
        return editText.isValid(editText.getEditText(), profileAttribute.getAttributeType());
    }
    
    
    public final void bindProfileAttribute() {
        profileAttribute = new UserProfileAttribute();
        profileAttribute.setViewId(editText.getId());
        profileAttribute.setEditable(true);
    
        String hint = "";
    
        // Only single-line questions look at the subtype; every other question type is treated as
        // multi-line text. Example: a single-line question with subtype EMAIL gets type "email"
        // and the email hint, while PHONE gets "phone" with the generic answer hint.
        if (viewModel.getQuestion().getType() == QuestionType.SINGLE_LINE_TEXT) {
            if (viewModel.getQuestion().getSubType() == QuestionType.EMAIL) {
                profileAttribute.setAttributeType("email");
                hint = getStringResource(StringIds.enter_email);
            } else if (viewModel.getQuestion().getSubType() == QuestionType.PHONE) {
                profileAttribute.setAttributeType("phone");
                hint = getStringResource(StringIds.enter_ans);
            } else if (viewModel.getQuestion().getSubType() == QuestionType.LETTERS_ONLY) {
                profileAttribute.setAttributeType("survey_text_letter_only");
                hint = getStringResource(StringIds.enter_ans);
            } else {
                profileAttribute.setAttributeType("survey_single_line_text");
                hint = getStringResource(StringIds.enter_ans);
            }
        } else {
            profileAttribute.setAttributeType("survey_multiple_line_text");
            hint = getStringResource(StringIds.enter_ans);
        }
        
        profileAttribute.setHint(hint);

        // The mandatory flag travels with the attribute into the edit text through setData.
        profileAttribute.setMandatory(viewModel.getQuestion().isMandatory());
    
    
        editText.setData(profileAttribute);
        editText.getEditText().setHint(hint);
    }
    
    
    private void setupTextQuestion() {
        try {
        
            LayoutInflater inflater = (LayoutInflater) getActivity().
                    getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        
            View textView = inflater.inflate(LayoutIds.fragment_question_text, null);
        
            editText = textView.findViewById(IdRes.surveyEdittext);
        
            // Added at index 0, ahead of the container's existing children.
            questionContainer.addView(textView, 0);
        
            // Must come after findViewById, because the attribute takes the edit text's view id.
            bindProfileAttribute();
        
        
        
            skipButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        questionView.stopAudio();
                        actionListener.onQuestionSkipped();
                    }
                }
            }));
        
        
            nextButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                
                    boolean isValid = validateText();
                
                
                    if (isValid) {
                    
                        AnswerSubmissionModel submissionModel = new AnswerSubmissionModel();
                        submissionModel.setQuestionId(viewModel.getQuestion().getQuestionId());
                    
                        // Passing validation with blank text, after trimming, advances storing
                        // only the comment, if one was typed, and nothing otherwise, as on the
                        // slider screen.
                        if (!TextUtils.isEmpty(editText.getEditText().getText().toString().trim())) {
                            // The text is trimmed before it is checked and stored, so "  abc  " is
                            // stored as "abc" and input of spaces alone counts as empty.
                            submissionModel.setAnswerText(editText.getEditText().getText().toString().trim());
                            // The selected option is cleared because the answer is free text.
                            submissionModel.setSelectedOption(null);
                        
                            if (viewModel.getQuestion().isCommentEnabled()) {
                                if (!TextUtils.isEmpty(getCommentText())) {
                                    submissionModel.setComment(getCommentText());
                                }
                            }
                        
                            viewModel.getQuestion().setSubmission(submissionModel);
                        } else if (!TextUtils.isEmpty(getCommentText())) {
                            submissionModel.setComment(getCommentText());
                            viewModel.getQuestion().setSubmission(submissionModel);
                        }
                    
                        questionView.stopAudio();
                    
                        advanceQuestion();
                    
                    } else { // validation error
                    
                        // The edit text's message for this attribute type decides the feedback. An
                        // empty message falls back to the generic mandatory alert; otherwise the
                        // message itself is shown in a snackbar.
                        if (TextUtils.isEmpty(editText.getErrorMessage(profileAttribute.getAttributeType()))) {
                            showMandatoryAlert();
                        } else {
                            showSnackbar(editText.getErrorMessage(profileAttribute.getAttributeType()));
                        }
                    }
                }
            }));
        
        
            // Runs last, once the text view is in the container, and hands off to the base theme
            // update.
            updateTheme();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void updateTheme() {
        super.updateTheme();
    }
    
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        try {
            setupTextQuestion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    
    }
    
    
    public static TextQuestionFragment newInstance(Bundle bundle) {
        TextQuestionFragment fragment = new TextQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
