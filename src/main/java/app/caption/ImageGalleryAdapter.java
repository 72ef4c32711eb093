package app.caption;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.util.ArrayList;

import imaging.ImageLoader;

/**
 * Binds AlbumFile pages through the loader configured on ImageLoader.
 */
public class ImageGalleryAdapter extends GalleryPagerAdapter<AlbumFile> {
    public ImageGalleryAdapter(Activity activity, ArrayList<AlbumFile> imgList) {
        super(activity, imgList);
    }

    @Override
    public void bindView(ImageView imageView, TextView titleView, AlbumFile albumFile, int position) {
        // Orientation 3 uses displayImage, orientation 2 (the case that shows a play button in the
        // base adapter) uses displayImageWithContext, and every other value uses displayImageUrl.
        if (albumFile.getOrientation() == 3) {
            // Each branch prefers getFolderName when it is non-empty and otherwise loads getPath.
            // An item with an empty folder name, for example, is loaded from its path.
            if (!TextUtils.isEmpty(albumFile.getFolderName())) {
                ImageLoader.getConfig().getLoader().displayImage(imageView, albumFile.getFolderName());
            } else {
                ImageLoader.getConfig().getLoader().displayImage(imageView, (albumFile.getPath()));
            }
        } else if (albumFile.getOrientation() == 2) {
            if (!TextUtils.isEmpty(albumFile.getFolderName())) {
                ImageLoader.getConfig().getLoader().displayImageWithContext(imageView, albumFile.getFolderName());
            } else {
                ImageLoader.getConfig().getLoader().displayImageWithContext(imageView, (albumFile.getPath()));
            }
        } else {
            if (!TextUtils.isEmpty(albumFile.getFolderName())) {
                ImageLoader.getConfig().getLoader().displayImageUrl(imageView, albumFile.getFolderName());
            } else {
                ImageLoader.getConfig().getLoader().displayImageUrl(imageView, (albumFile.getPath()));
            }
        }
    }
}
