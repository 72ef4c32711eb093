package dialogs;

/**
 * Callback of the document filter and sort sheet. Nothing in the app calls it yet; the document
 * screens receive their sort and filter results through callbacks.ApprovalListCallbacks.
 */
public interface FilterCallback {
}
