/*
 * Shows album files as image tiles in a RecyclerView and reports taps on a tile to an
 * AlbumItemListener. Each bind turns a local path into a file URI and shows a badge for items
 * whose orientation is 2 or whose path is a GIF. GIFs load through loadImage with a Glide
 * CustomTarget stored as a view tag, and other images go straight to ImageLoader. The tag lets a
 * late result from an earlier bind of a recycled view be ignored. Taps on the image are debounced
 * and passed to the listener with the position and its AlbumFile.
 */
package com.cybenex.content.adminOption;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import imaging.ImageLoader;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class AlbumContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, so getItemCount and each
     * bind read whatever list the caller passed in.
     */
    public ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    public AlbumItemListener listener;

    public interface AlbumItemListener {
        void onItemClick(int position, AlbumFile albumFile);
    }

    public AlbumContentAdapter(AlbumItemListener listener, ArrayList<AlbumFile> albumFiles) {
        this.listener = listener;
        this.albumFiles = albumFiles;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, which onCreateViewHolder maps to the image layout and
        // ImageViewHolder.
        return 1;
    }

    @Override
    public int getItemCount() {
        return albumFiles.size();
    }

    /**
     * Loads path into imageView. If the delivered drawable is a GifDrawable, it is started and
     * playView, when non-null, gets the GIF play/pause icon. playView may be null.
     */
    public static void loadImage(String path, ImageView imageView, ImageView playView, boolean isGif) {
        // Recycled views get new binds while older requests are still running. Each callback first
        // checks that this target is still the view's current tag, so a late result from an older
        // request is dropped instead of overwriting the newer image.
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (imageView.getTag(IdRes.imgView) != this) {
                    return;
                }
                imageView.setImageDrawable(resource);
                if (resource instanceof GifDrawable) {
                    GifDrawable drawable = (GifDrawable) resource;
                    if (playView != null) {
                        playView.setImageDrawable(playView.getContext().getDrawable(DrawableRes.ic_gif_play_pause));
                    }
                    drawable.start();
                    // A loop count of -1 makes Glide's GifDrawable repeat indefinitely rather than
                    // stopping after a fixed number of plays.
                    drawable.setLoopCount(-1);
                }
            }

            @Override
            public void onLoadStarted(@Nullable Drawable errorDrawable) {
                super.onLoadStarted(errorDrawable);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // The failure is logged even for a stale target, but the placeholder is only set
                // when this target is still the current tag.
                Utilities.e("CommentImage", "Failed");
                if (imageView.getTag(IdRes.imgView) != this) {
                    return;
                }
                imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(DrawableRes.ic_content_placeholder));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        };

        // The tag is set before the load starts, so a result delivered straight away already
        // passes the identity check above.
        imageView.setTag(IdRes.imgView, target);
        ImageLoader.getInstance()
                .loadDrawable(imageView.getContext(), path, target, true, isGif);
    }


    // create a new view holder
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View view;

        try {
            // Type 1 inflates the image tile, and any other type inflates the add-button layout.
            if (viewType==1){

                view = li.inflate(LayoutIds.layout_imageview_content, parent,
                        false);

                return new ImageViewHolder(view);
            }else{

                view = li.inflate(LayoutIds.layout_content_custom_add_button, parent,
                        false);

                return new AddButtonViewHolder(view);
            }

        } catch (Exception e){
            e.printStackTrace();

        }
        return null;
    }

    // set the data in items
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (getItemViewType(position) == 1 ) {

                ImageViewHolder imageViewHolder = (ImageViewHolder)holder;
                String path =  albumFiles.get(position).getPath();
                // Clipping to the outline cuts the tile's content to the view's outline, for
                // example rounded corners taken from its background.
                imageViewHolder.itemView.setClipToOutline(true);


                    if (!path.startsWith("http")) {
                        path = "file:///" + path;
                    }

                // play button
                if(albumFiles.get(position).getOrientation() == 2 || ThemeUtils.isGif(path)) {
                    imageViewHolder.playButton.setVisibility(View.VISIBLE);
                } else {
                    imageViewHolder.playButton.setVisibility(View.INVISIBLE);
                }

                if(ThemeUtils.isGif(path)) {
                    // The GIF icon shows until the drawable arrives, then loadImage swaps it for
                    // the play/pause icon.
                    imageViewHolder.playButton.setImageResource(DrawableRes.gif_icon);

                    loadImage(path, imageViewHolder.imageView, imageViewHolder.playButton, true);
                } else {
                    imageViewHolder.playButton.setImageResource(DrawableRes.play_button);
                    // Clearing the tag makes any pending GIF target from an earlier bind of this
                    // recycled view discard its result.
                    imageViewHolder.imageView.setTag(IdRes.imgView, null);

                    if (path.startsWith("http")) {
                        ImageLoader.getInstance().loadImage(imageViewHolder.itemView.getContext(), path, imageViewHolder.imageView);
                    } else {
                        ImageLoader.getInstance().loadImage(imageViewHolder.itemView.getContext(), path, imageViewHolder.imageView);
                    }
                }

                // The click reads albumFiles at click time, using the position captured when the
                // row was bound.
                imageViewHolder.imageView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null) {
                            AlbumFile albumFile = albumFiles.get(position);
                            listener.onItemClick(position, albumFile);
                        }
                    }
                }));



            }
        } catch (Exception e) {
            // Any exception while binding is only logged, and the row keeps whatever it showed
            // before.
            Utilities.Log(e);
        }

    }

    // create ViewHolder for images container
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView playButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(IdRes.imgView);
            playButton = itemView.findViewById(IdRes.imgPlayBtn);
        }
    }

    // create ViewHolder for add button
    public class AddButtonViewHolder extends RecyclerView.ViewHolder {
        public Button addButton;

        public AddButtonViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(IdRes.addCutomButton);

        }
    }


}
