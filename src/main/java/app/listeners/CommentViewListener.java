package app.listeners;

/**
 * Callback through which the comment list and editor views report comment actions to their screen.
 */
public interface CommentViewListener {

    /** The text of the editor changed. */
    default void onTextChanged() {
    }

    /** A media tile of an AsymmetricView was tapped: its position, view, path and shown size. */
    default void onMediaItemClicked(int position, android.view.View view, String path, int width, int height) {
    }

    /** More media were asked for from the tile at this position. */
    default void onMediaPickRequested(int position) {
    }
}
