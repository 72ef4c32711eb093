/*
 * Asks for the reason behind a flag, titled from the FlagType passed to newInstance. Flag passes
 * the trimmed reason to the listener and then always dismisses, even when the listener is missing
 * or throws. Cancel only dismisses.
 */
package app.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cybenex.R;
import com.cybenex.util.Utilities;

import flags.FlagType;

/**
 * Asks why a comment, user or content item is flagged; Flag hands the reason (may be empty) to
 * the listener and closes, Cancel only closes.
 */
public class FlagDialog extends DialogFragment {

    public interface Listener {
        void onFlagSubmitted(String reason) throws Exception;
    }

    private Listener listener;

    /**
     * The type is stored by its enum name and read back with valueOf, so it survives recreation of
     * the dialog.
     */
    public static FlagDialog newInstance(FlagType type) {
        FlagDialog dialog = new FlagDialog();
        Bundle args = new Bundle();
        args.putString("extra_flag_type", type.name());
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_flag, container, false);
        TextView title = view.findViewById(R.id.tvTitle);
        EditText reason = view.findViewById(R.id.etReason);
        // valueOf throws if the argument is missing or names no FlagType constant.
        FlagType type = FlagType.valueOf(requireArguments().getString("extra_flag_type"));
        // Only COMMENT gets its own title; every other type shares the generic one.
        title.setText(type == FlagType.COMMENT ? getString(R.string.flag_comment) : getString(R.string.flag));
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnOk).setOnClickListener(v -> {
            try {
                // Empty text is sent as "" and other text is trimmed, so a whitespace-only reason
                // also arrives as "". A listener exception is logged and the dismiss below still
                // runs.
                if (listener != null) listener.onFlagSubmitted(TextUtils.isEmpty(reason.getText()) ? "" : reason.getText().toString().trim());
            } catch (Exception e) {
                Utilities.Log(e);
            }
            dismiss();
        });
        return view;
    }
}
