/*
 * Builds a yes/no question screen with a switch and a segmented button group, both bound to the
 * same two fields. A change on either control marks the question answered and records whether yes
 * is chosen. Next turns that choice into the id of the matching answer option and stores it with
 * any comment; a mandatory question left unchanged shows the alert instead. Skip stops question
 * audio and notifies the action listener.
 */
package departmentsearch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import app.helpers.LayoutIds;
import app.helpers.IdRes;
import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;
import com.cybenex.util.Utilities;
import info.hoang8f.android.segmented.SegmentedGroup;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class YesNoQuestionFragment extends BaseQuestionFragment {
    
    
    public View rootView;
    
    public SwitchCompat switchView;
    
    public SegmentedGroup segmentedGroup;
    
    /**
     * Written by the listeners of both controls, so whichever control fired last decides the
     * value.
     */
    public boolean yesSelected;
    /**
     * Stays false until either control changes, and until then Next records no answer; nothing
     * here sets it back to false.
     */
    public boolean answerChanged;
    
    
    
    /**
     * Scans the question's answers once. An answer whose trimmed, lower-cased text is "yes" gives
     * the yes id, and each other answer overwrites the no id, so when there are several non-yes
     * answers the last one wins. An id stays 0 if no such answer exists. Example: answers Yes (11)
     * and No (12) with yesSelected true return [11].
     */
    public final List<Integer> collectAnswerIds() {
        int posAnswerId = 0, negAnswerId = 0;
        List<Integer> ansIds = new ArrayList<>();
    
        for (int i = 0; i < viewModel.getQuestion().getAnswers().size(); i++) {
            if (viewModel.getQuestion().getAnswers().get(i).getText().trim().toLowerCase().equals("yes")) {
                posAnswerId = viewModel.getQuestion().getAnswers().get(i).getId();
            } else {
                negAnswerId = viewModel.getQuestion().getAnswers().get(i).getId();
            }
        }
    
        if (yesSelected) {
            ansIds.add(posAnswerId);
        } else {
            ansIds.add(negAnswerId);
        }
    
        // Always returns a one-element list.
        return ansIds;
    }
    
    
    
    private void setupYesNo() {
        LayoutInflater inflater = (LayoutInflater) getActivity().
                getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    
        rootView =  inflater.inflate(LayoutIds.fragment_yesno, null);
    
        switchView = rootView.findViewById(IdRes.switchYesNo);
        segmentedGroup = rootView.findViewById(IdRes.segmented2);
        
        // When the primary colour is judged too close to the white button background, the
        // segmented group is tinted with the secondary colour instead.
        if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getPrimaryColor(getActivity()))) {
            
            segmentedGroup.setTintColor(ThemeUtils.getSecondaryColor(getActivity()));
        } else {
            
            segmentedGroup.setTintColor(ThemeUtils.getPrimaryColor(getActivity()));
        }
        
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                answerChanged = true;
                
                // Any checked id other than the yes button counts as no, including -1 when the
                // group is cleared.
                if (checkedId == IdRes.btnYes) {
                    yesSelected = true;
                } else {
                    yesSelected = false;
                }
            }
        });
        
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                answerChanged = true;
                yesSelected = isChecked;
            }
        });
    
        // Added at index 0 of the question container.
        questionContainer.addView(rootView, 0);
    
    
    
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

                AnswerSubmissionModel submissionModel = new AnswerSubmissionModel();
                submissionModel.setQuestionId(viewModel.getQuestion().getQuestionId());
                // Yes/no answers travel as answer ids, not as a selected option or answer text.
                submissionModel.setSelectedOption(null);

                if (viewModel.getQuestion().isCommentEnabled()) {
                    if (!TextUtils.isEmpty(getCommentText())) {
                        submissionModel.setComment(getCommentText());
                    }
                }


                boolean nextAllowed = true;

                if(viewModel.getQuestion().isMandatory()) {


                    // answerChanged decides whether an answer exists, not the current state of the
                    // controls, so switching back to the starting state still counts as answered.
                    if (answerChanged) {
                        submissionModel.setAnswerIds(collectAnswerIds());
                    } else {
                        // a mandatory question needs an answer, a comment alone is not enough
                        nextAllowed = false;
                        // The comment-only submission built here is dropped, since a submission is
                        // stored only once Next is allowed.
                        if (TextUtils.isEmpty(submissionModel.getComment())) {
                            submissionModel = null;
                        }
                    }

                } else {
                    if (answerChanged) {
                        submissionModel.setAnswerIds(collectAnswerIds());
                    } else {
                        if (TextUtils.isEmpty(submissionModel.getComment())) {
                            submissionModel = null;
                        }
                    }
                }

                if (nextAllowed) {

                    // A submission is stored once the user has answered or, as on the slider
                    // screen, typed a comment without an answer.
                    if (submissionModel != null) {
                        viewModel.getQuestion().setSubmission(submissionModel);
                    }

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
            setupYesNo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static YesNoQuestionFragment newInstance(Bundle bundle) {
        YesNoQuestionFragment fragment = new YesNoQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
