/*
 * Callbacks for vertical scroll direction, invoked from EndlessScrollListener.onScrolled by the
 * sign of dy.
 */
package app.base;

public interface ScrollDirectionListener {
    void onScrolledUp();

    void onScrolledDown();
}
