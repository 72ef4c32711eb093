package com.cybenex.socialfeed.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cybenex.socialfeed.models.GiphyMedia;

import app.listeners.CommentClickListener;
import imaging.ImageLoader;

/**
 * Shows the GIF of a post or comment from its URL. A tap goes to the listener with the source,
 * position and index it was bound with, unless the screen set its own click listener.
 */
public class GiphyMediaView extends AppCompatImageView {

    public GiphyMediaView(Context context) {
        super(context);
    }

    public GiphyMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(GiphyMedia media, String source, int position, int index, CommentClickListener listener, boolean isComment) {
        if (media == null) {
            return;
        }
        ImageLoader.loadImage(getContext(), media.getUrl(), this);
        itemAvailable = true;
        boundSource = source;
        boundPosition = position;
        boundIndex = index;
        boundListener = listener;
        if (listener != null && !hasOnClickListeners()) {
            setOnClickListener(v -> {
                if (boundListener != null) {
                    boundListener.onGiphyAction(boundSource, boundPosition, boundIndex, v);
                }
            });
        }
    }

    private boolean itemAvailable;
    private String boundSource;
    private int boundPosition;
    private int boundIndex;
    private CommentClickListener boundListener;

    /** Whether the view holds a GIF: bind gives it one, setItemAvailble(false) takes it away. */
    public boolean isItemAvailable() {
        return itemAvailable;
    }

    public void setItemAvailble(boolean available) {
        itemAvailable = available;
        if (!available) {
            setImageDrawable(null);
        }
    }
}
