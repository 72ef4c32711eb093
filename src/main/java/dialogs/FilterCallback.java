package dialogs;

/**
 * Callback of the document screens: reload the list, or load its next page. The sort and filter
 * results themselves arrive through callbacks.ApprovalListCallbacks.
 */
public interface FilterCallback {
    void refreshDocuments();

    void onLoadMore();
}
