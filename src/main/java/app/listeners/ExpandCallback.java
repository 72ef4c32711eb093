package app.listeners;

/** Read-more callback: the collapsed text asks to be shown in full. */
public interface ExpandCallback {

    void onExpand(int position, boolean collapsed);
}
