/*
 * Shows document files in the shared gallery pager. Image files are shown full-size from their
 * source. Any other file type gets a fixed-size type icon with its label underneath.
 */
package app.caption;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import imaging.ImageLoader;

public class DocGalleryAdapter extends GalleryPagerAdapter<DocFile> {
    /**
     * Holds the same Activity that the base class keeps in its activity field.
     */
    public Activity activity2;
    public DocGalleryAdapter(Activity context,ArrayList<DocFile> docList) {
        super(context, docList);
        this.activity2 = context;
    }

    @Override
    public void bindView(ImageView imageView, TextView titleView, DocFile docFile, int position) {
        // getTitle is compared without regard to case against png, jpg, gif and jpeg. Only these
        // four go to the image loader, using getAuthor as the source.
        if (docFile.getTitle().equalsIgnoreCase("png") || docFile.getTitle().equalsIgnoreCase("jpg")
                || docFile.getTitle().equalsIgnoreCase("gif") || docFile.getTitle().equalsIgnoreCase("jpeg")) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            ImageLoader.getConfig().getLoader().displayImage(imageView, docFile.getAuthor());
            titleView.setVisibility(View.GONE);
        } else {
            // 300 by 300 is in pixels, because LayoutParams takes raw sizes. The icon is centred
            // in the page rather than filling it.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(300, 300);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView.setLayoutParams(lp);
            imageView.setImageDrawable(Utilities.getFileExtensionDrawable(docFile.getTitle(), activity2));
            // The title view is made visible here and hidden in the image branch. Both branches
            // set it, so each page shows the state that matches its own file.
            titleView.setText(docFile.getMimeType());
            titleView.setVisibility(View.VISIBLE);
        }
    }
}
