package com.cybenex.socialfeed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybenex.socialfeed.models.MediaData;

import java.util.List;

import app.listeners.CommentViewListener;
import imaging.ImageLoader;

/**
 * The media grid of a post being written: one tile per picture or video (a video shows its
 * thumbnail). A tap on a tile goes to the listener with the tile's position, view, path and size.
 */
public class AsymmetricView extends LinearLayout {

    public AsymmetricView(Context context) {
        super(context);
    }

    public AsymmetricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaList(List<MediaData> mediaList, CommentViewListener listener) {
        removeAllViews();
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mediaList.size(); i++) {
            MediaData media = mediaList.get(i);
            String path = !TextUtils.isEmpty(media.getPath()) ? media.getPath() : media.getUrl();
            String shown = media.isVideo() && !TextUtils.isEmpty(media.getThumbnail()) ? media.getThumbnail() : path;
            ImageView tile = new ImageView(getContext());
            tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(tile, new LayoutParams(0, getResources().getDisplayMetrics().widthPixels / Math.min(mediaList.size(), 3), 1f));
            ImageLoader.loadImage(getContext(), shown, tile);
            final int position = i;
            tile.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMediaClick(position, v, path, v.getWidth(), v.getHeight());
                }
            });
        }
    }
}
