package app.listeners;

import android.view.View;

/** Callbacks of the chat media lists (media, links) to the screen that shows them. */
public interface ChatMediaListener {

    /**
     * A media item was tapped: its index among all media, the view to animate from, its type
     * ("image", "video", ...), and its group and index within the group.
     */
    void onMediaClick(int mediaPosition, View sharedElement, String type, int position, int itemPosition);

    void onPageScrolled(int position);

    /** The list asks to be loaded again from its first page. */
    void onResetMedia();
}
