/*
 * Shows the photos and videos of a comment, reply or post as 96dp square, centre-cropped
 * thumbnails, built in code without a layout file. Each thumbnail loads through ImageLoader, using
 * a video's own thumbnail when it has one and the media URL otherwise. The source string and the
 * parent and child positions are fixed when the adapter is made. They are passed back unchanged
 * with every tap, together with the tapped index and view.
 */
package app.recognition;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.socialfeed.models.MediaData;

import java.util.List;

import app.listeners.CommentViewListener;
import imaging.ImageLoader;

/**
 * The photos and videos attached to a comment, reply or post, as a row of thumbnails. A tap
 * reports the media index, the tapped view, the source and the comment/reply positions the
 * adapter was made for.
 */
public class CommentMediaAdapter extends RecyclerView.Adapter<CommentMediaAdapter.MediaHolder> {

    private final List<MediaData> mediaList;
    private final Context context;
    private final CommentViewListener listener;
    private final String source;
    private final int parentPosition;
    private final int childPosition;

    public CommentMediaAdapter(List<MediaData> mediaList, Context context, CommentViewListener listener, String source,
                               int parentPosition, int childPosition) {
        this.mediaList = mediaList;
        this.context = context;
        this.listener = listener;
        this.source = source;
        this.parentPosition = parentPosition;
        this.childPosition = childPosition;
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Converts 96dp to pixels for this screen: at a density of 2.0, that is 192 px per side.
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, context.getResources().getDisplayMetrics()));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // These margins are raw pixels, not dp, so the gap between thumbnails does not scale with
        // screen density.
        params.setMargins(4, 4, 4, 4);
        image.setLayoutParams(params);
        return new MediaHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        MediaData media = mediaList.get(position);
        // A video shows its thumbnail only if that thumbnail is non-empty. A video without one,
        // and every photo, loads getUrl instead.
        String url = media.isVideo() && !TextUtils.isEmpty(media.getThumbnail()) ? media.getThumbnail() : media.getUrl();
        ImageLoader.loadImage(context, url, holder.image);
        holder.image.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the tap happens, not at bind time, so it stays correct
                // after items move. It is -1 (NO_POSITION) if the holder has been removed.
                listener.onMediaClick(holder.getAdapterPosition(), v, source, parentPosition, childPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mediaList == null ? 0 : mediaList.size();
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        MediaHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    /** The media the adapter shows, as a list of its own. */
    public java.util.ArrayList<MediaData> getMediaList() {
        // Returns a new list, so a caller changing it does not change what the adapter shows.
        return mediaList == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(mediaList);
    }
}
