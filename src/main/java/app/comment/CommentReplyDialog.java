/*
 * Lets the user write a comment to another user, shown with that user's name and picture taken
 * from the arguments set by newInstance. Submit trims the text and wraps it in a CommentRequest
 * for the listener. It does nothing when the text is blank or no listener is set. The dialog never
 * closes itself on submit: the listener's side drives showProgress, hideProgress and dismiss. A
 * listener exception is only logged.
 */
package app.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

/**
 * Writes a wish (a comment) to the user of a milestone: Submit hands the text to the listener,
 * which posts it and closes the dialog when the comment is in; Cancel only closes.
 */
public class CommentReplyDialog extends DialogFragment {

    public interface CommentSubmitListener {
        void submit(CommentRequest commentRequest) throws Exception;
    }

    /**
     * Not kept in the arguments, so after the dialog is recreated it is null until set again, and
     * Submit does nothing until then.
     */
    private CommentSubmitListener listener;
    private ProgressBar progressBar;
    private Button submitButton;

    public static CommentReplyDialog newInstance(UserData user) {
        CommentReplyDialog dialog = new CommentReplyDialog();
        Bundle args = new Bundle();
        args.putParcelable("extra_user", user);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(CommentSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * Has no effect before onCreateView has run, because progressBar is still null. Disabling
     * Submit blocks a second post while one is in progress.
     */
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            submitButton.setEnabled(false);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            submitButton.setEnabled(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comment_reply, container, false);
        // requireArguments throws if the dialog was created without arguments, so it should be
        // created through newInstance; a missing user only leaves the name and picture unset.
        UserData user = requireArguments().getParcelable("extra_user");
        UserProfileImageView userImage = view.findViewById(R.id.ivUserProfile);
        TextView userName = view.findViewById(R.id.tvUsername);
        EditText comment = view.findViewById(R.id.etComment);
        progressBar = view.findViewById(R.id.progress_bar);
        submitButton = view.findViewById(R.id.btnSubmit);
        if (user != null) {
            userName.setText(user.getName());
            userImage.setUserImage(user.getName(), user.getProfileImage());
        }
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        submitButton.setOnClickListener(v -> {
            // Whitespace-only text counts as empty, because "   " trims to "".
            if (TextUtils.isEmpty(comment.getText().toString().trim()) || listener == null) {
                return;
            }
            CommentRequest request = new CommentRequest();
            request.setComment(comment.getText().toString().trim());
            // On an exception the dialog stays open and the progress state is left as the listener
            // set it.
            try {
                listener.submit(request);
            } catch (Exception e) {
                Utilities.Log(e);
            }
        });
        return view;
    }
}
