/*
 * Binds a list of MediaData to full-width ImageViews created in code, loads each picture through
 * ImageLoader, and gives each view a transition name. Taps go to one optional OnItemClickListener
 * along with the item and its current position.
 */
package com.cybenex.dragtodismiss;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.helpers.StringIds;
import imaging.ImageLoader;

/**
 * The rows of the vertical media list: one full-width picture per item (a video shows its
 * thumbnail), named for the shared-element move into the pager. A tap on a row goes to the item
 * click listener.
 */
public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaHolder> {

    public interface OnItemClickListener {
        void onItemClick(MediaData image, int position);

        void onItemSelected(int position);
    }

    private final Activity activity;
    private final ArrayList<MediaData> mediaList;
    private OnItemClickListener onItemClickListener;

    public MediaListAdapter(Activity activity, ArrayList<MediaData> mediaList, boolean isPosted) {
        this.activity = activity;
        // A null list becomes an empty one, so counting and binding never see null; a given list
        // is kept by reference, and later changes to it show only once the caller notifies the
        // adapter.
        this.mediaList = mediaList == null ? new ArrayList<>() : mediaList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MediaHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        MediaData item = mediaList.get(position);
        // A video with a thumbnail shows the thumbnail; a video without one falls back to url, as
        // does every other item.
        String url = item.isVideo() && !TextUtils.isEmpty(item.getThumbnail()) ? item.getThumbnail() : item.getUrl();
        ImageLoader.loadImage(activity, url, holder.imageView);
        // The resource text with the position appended, so position 3 gives that text followed by
        // 3, and each row's name is unique within the list.
        holder.imageView.setTransitionName(activity.getString(StringIds.transition) + position);
        holder.imageView.setOnClickListener(v -> {
            // Read at click time rather than captured at bind, since rows can move after binding;
            // NO_POSITION, such as during a removal, drops the click.
            int adapterPosition = holder.getBindingAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(mediaList.get(adapterPosition), adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        MediaHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
