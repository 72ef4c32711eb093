/*
 * Shows a signature question. The user opens a signing activity, gets back a signature URL, sees
 * the loaded image and can clear it to sign again. signUrl is the only answer state: an empty
 * value means no signature, and it controls both the image tap and the close icon. Next builds an
 * AnswerSubmissionModel from the URL and an optional comment, applies the mandatory rule, stores
 * the answer and advances.
 */
package departmentsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybenex.interactions.NewInteraction.activities.SignatureActivity;
import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import ui.support.DebouncedClickListener;
import theme.ThemeUtils;
import imaging.ImageLoader;

public class SignatureQuestionFragment extends BaseQuestionFragment {

    public ImageView signatureImage;
    public ImageView closeIcon;
    public TextView signatureLabel;
    public Button signButton;
    /**
     * Empty or null means no signature. It is set from the result extra and reset to an empty
     * string by the close icon.
     */
    public String signUrl;

    /**
     * Registered in the constructor, because registerForActivityResult has to run while the
     * fragment is initializing.
     */
    public ActivityResultLauncher<Intent> signLauncher;

    public SignatureQuestionFragment() {
        signLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onSignatureResult);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try
        {
            setupViews();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setupViews(){
        try
        {
            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(LayoutIds.fragment_question_signature, null);

            signatureLabel = view.findViewById(IdRes.tvSignatureLabel);
            signatureImage = view.findViewById(IdRes.ivSignature);
            signButton = view.findViewById(IdRes.btnClickToSign);
            closeIcon  = view.findViewById(IdRes.ivClose);

            questionContainer.addView(view,0);
            // Applied once the views are found, since it tints signatureImage and colors
            // signatureLabel.
            this.updateSignColors();

            signatureImage.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Tapping the image opens the signer only while no signature is shown. Once
                    // one is loaded, the close icon must clear it first.
                    if(TextUtils.isEmpty(signUrl)) {
                        launchSignatureActivity();
                    }
                }
            }));

            closeIcon.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Clearing sets signUrl to an empty string, hides the close icon and shows the
                    // label again, reversing what onSignatureResult does on success.
                    if(!TextUtils.isEmpty(signUrl))
                    {
                        signatureImage.setImageDrawable(null);
                        signUrl = "";
                        closeIcon.setVisibility(View.GONE);
                        signatureLabel.setVisibility(View.VISIBLE);
                    }
                }
            }));

            signButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The sign button launches regardless of an existing signature, and a new
                    // result replaces signUrl.
                    launchSignatureActivity();
                }
            }));

            skipButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        questionView.hideInput();
                        actionListener.onQuestionSkipped();
                    }
                }
            }));

            nextButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnswerSubmissionModel answer = new AnswerSubmissionModel();
                    answer.setReferenceId(questionViewModel.getQuestion().getReferenceId());

                    if(questionViewModel.getQuestion().isCommentAllowed()){
                        if (!TextUtils.isEmpty(getCommentText())) answer.setComment(getCommentText());
                    }

                    if (!TextUtils.isEmpty(signUrl)) {
                        answer.setSignatureUrl(signUrl);
                    }
                    else {
                        // With no signature and no comment, the answer is null.
                        if(TextUtils.isEmpty(answer.getComment())) answer = null;
                    }

                    if(questionViewModel.getQuestion().isMandatory()){
                        if(answer == null){
                            showMandatoryAlert();
                            return;
                        }else{
                            questionViewModel.getQuestion().setAnswer(answer);
                        }
                    }else{
                        // Unlike the pick questions, an optional question with a null answer keeps
                        // whatever answer was stored before.
                        if (answer != null) questionViewModel.getQuestion().setAnswer(answer);
                    }
                    // There is no count check here. Any non-null answer, or a null answer on an
                    // optional question, hides the input and advances.
                    questionView.hideInput();
                    advanceQuestion();
                }
            }));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void onSignatureResult(ActivityResult result) {
        // A result without data returns before the launching flag is reset.
        if (result.getData() == null) return;
        int requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
        // Reset before the result code check, so a cancelled signer that returns data still clears
        // the flag.
        NewPreferenceHelper.isLaunchingActivity = false;
        if (result.getResultCode() != Activity.RESULT_OK) return;
        try {
            // Only code 305, the one launchSignatureActivity sets, is handled. An empty sign_url
            // still overwrites signUrl but leaves the image, icon and label as they were.
            if (requestCode == 305 && result.getData() != null) {
                signUrl = result.getData().getStringExtra("sign_url");
                if(!TextUtils.isEmpty(signUrl)) {
                    ImageLoader.getInstance().loadImage(requireContext(), signUrl, signatureImage);
                    closeIcon.setVisibility(View.VISIBLE);
                    signatureLabel.setVisibility(View.GONE);
                    // Keeps the close icon drawn above the loaded image.
                    closeIcon.bringToFront();
                }
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    public static SignatureQuestionFragment newInstance(Bundle args) {
        SignatureQuestionFragment fragment = new SignatureQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final void launchSignatureActivity(){
        Intent intent = new Intent(requireActivity(), SignatureActivity.class);
        // 305 is the code that onSignatureResult expects to find in the result data.
        intent.putExtra("activity_result_request_code", 305);
        signLauncher.launch(intent);
    }

    public void updateSignColors() {

        // The theme color is applied first, then replaced by the contrast color on both views when
        // the theme color is too close to white.
        ThemeUtils.applyTint(signatureImage, ThemeUtils.getThemeColor(requireActivity()));

        signatureLabel.setTextColor(ThemeUtils.getThemeColor(requireActivity()));

        if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getThemeColor(requireActivity()))) {
            signatureLabel.setTextColor(ThemeUtils.getContrastColor(requireActivity()));
            ThemeUtils.applyTint(signatureImage, ThemeUtils.getContrastColor(requireActivity()));
        }
    }
}
