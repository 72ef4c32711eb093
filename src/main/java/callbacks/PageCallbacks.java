package callbacks;

/**
 * Told when a screen's page becomes the selected one and when its first load has finished.
 */
public interface PageCallbacks {

    void onPageSelected(int pos);

    void onLoadFinished();
}
