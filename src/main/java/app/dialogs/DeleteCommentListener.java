package app.dialogs;

/** Answer of a ConfirmDialog: confirmed, or cancelled. */
public interface DeleteCommentListener {

    void onConfirm();

    default void onCancel() {
    }
}
