/*
 * Shows a yes/no AlertDialog built from the values given at construction and reports the user's
 * choice to a DeleteCommentListener. Each call to show builds and shows a new dialog.
 */
package app.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A yes/no dialog (for example "delete this comment?"). The positive button, labelled with the
 * title unless a text is given, calls listener.onConfirm(); the negative one onCancel().
 */
public class ConfirmDialog {

    private final Context context;
    private final String title;
    private final String message;
    private final DeleteCommentListener listener;
    /**
     * When true, back or a tap outside closes the dialog without calling onConfirm or onCancel.
     */
    private final boolean cancelable;
    private final String positiveText;
    private final String negativeText;

    public ConfirmDialog(Context context, String title, String message, DeleteCommentListener listener) {
        // The short form is cancelable, repeats the title on the positive button and uses the
        // platform's cancel text for the negative one.
        this(context, title, message, listener, true, title, context.getString(android.R.string.cancel));
    }

    public ConfirmDialog(Context context, String title, String message, DeleteCommentListener listener,
                         boolean cancelable, String positiveText, String negativeText) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.listener = listener;
        this.cancelable = cancelable;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public AlertDialog show() {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    // A null listener is allowed, and both buttons then only close the dialog.
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(negativeText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
