package imagecallbacks;

import android.widget.ImageView;

import com.cybenex.hemediapicker.album.AlbumFile;

/**
 * How the media picker shows images: by URL with or without a placeholder, through the view's own
 * context, or from an album file.
 */
public interface ImageLoaderCallback {

    void displayImage(ImageView image, String url);

    void displayAlbumFile(ImageView image, AlbumFile albumFile);

    void displayImageWithContext(ImageView image, String url);

    void displayImageDirect(ImageView image, String url);

    void displayImageUrl(ImageView image, String url);
}
