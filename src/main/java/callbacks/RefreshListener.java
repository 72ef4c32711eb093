/*
 * Lets a list ask its host to retry, handle emptiness or open filters.
 */
package callbacks;

public interface RefreshListener {
    void onRetry();
    void onEmpty();
    void onFilterClicked();
}
