package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

/**
 * The app's image loader, backed by Glide: loads URLs or file paths into image views or into
 * targets that receive the bitmap.
 */
public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Loads url into imageView. Static so that it can be called on the class as well as on
     * getInstance().
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** Loads url into imageView, showing placeholder while loading and when the load fails. */
    public void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public void loadImage(ImageView imageView, String url) {
        loadImage(imageView.getContext(), url, imageView);
    }

    public void loadImage(ImageView imageView, String url, int placeholder) {
        loadImage(imageView.getContext(), url, imageView, placeholder);
    }

    /** Loads url as a bitmap and hands it to target. */
    public void load(Context context, String url, Target<Bitmap> target) {
        Glide.with(context).asBitmap().load(url).into(target);
    }

    /** As load(context, url, target); target gets placeholder while loading and on failure. */
    public void load(Context context, String url, Target<Bitmap> target, int placeholder) {
        Glide.with(context).asBitmap().load(url).placeholder(placeholder).error(placeholder).into(target);
    }

    /**
     * Loads path as a drawable into target: a GIF stays animated when isGif, otherwise a still
     * image is delivered; center-cropped when crop.
     */
    public void loadDrawable(Context context, String path, Target<Drawable> target, boolean crop, boolean isGif) {
        RequestBuilder<Drawable> request = Glide.with(context).load(path);
        if (!isGif) {
            request = request.dontAnimate();
        }
        if (crop) {
            request = request.centerCrop();
        }
        request.into(target);
    }

    /** Cancels a pending load of imageView and frees its image, before the view is reused. */
    public void clear(ImageView imageView) {
        Glide.with(imageView).clear(imageView);
    }

    private static imageloader.ImageLoaderConfig config;

    /** Keeps the Application's config; the media picker draws through its loader. */
    public static void init(imageloader.ImageLoaderConfig imageLoaderConfig) {
        config = imageLoaderConfig;
    }

    public static imageloader.ImageLoaderConfig getConfig() {
        return config;
    }
}
