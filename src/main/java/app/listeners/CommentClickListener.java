package app.listeners;

import android.view.View;

/**
 * Callback through which comment rows and the media previews in them (GIF, link preview) report
 * taps to their screen. A preview reports its source ("parent_comment", "child_comment", ...),
 * the card and comment positions it was bound with and the tapped view. Comment rows also report
 * their actions ("onLikeChildComment", "onMenuChildComment", ...) by position, actions on a
 * tapped view, and taps on a comment's text to switch its translation; screens that show no
 * comment rows need not take those.
 */
public interface CommentClickListener {

    void onGiphyAction(String source, int cardPosition, int commentPosition, View view);

    default void onCommentAction(int position, String action) {
    }

    default void onExtraAction(int position, String action, View view) {
    }

    /** The text of the comment (isReply false) or of its shown reply (true) at position was tapped. */
    default void onLoadMoreState(int position, boolean isReply) {
    }
}
