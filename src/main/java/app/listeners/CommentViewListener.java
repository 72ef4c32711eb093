package app.listeners;

import android.view.View;

/**
 * Callback through which the media of comments and posts report a tap to their screen: the media
 * index, the tapped view, the source ("isComments", "isReply", "isDetail", ...) and the positions
 * of the comment and reply the media belongs to.
 */
public interface CommentViewListener {

    void onMediaClick(int index, View view, String source, int parentPosition, int childPosition);
}
