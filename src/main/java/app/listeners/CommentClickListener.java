package app.listeners;

/**
 * Callback through which the rich comment editor reports clicks in comments to their screen.
 */
public interface CommentClickListener {

    /** A GIF shown by a GiphyMediaView was tapped: the source, position and index it was bound with. */
    default void onGiphyMediaClicked(String source, int position, int index, android.view.View view) {
    }
}
