/*
 * Opens the GIF picker. The result and cancel callbacks go into GifActivity's static fields, then
 * the activity starts with only the common gallery extras.
 */
package app.picker;

import android.content.Context;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.app.album.GifActivity;

import java.util.ArrayList;

/** Opens GifActivity: the device's GIFs, several to check (choice mode 1). */
public class GifBuilder extends AlbumBuilderBase<GifBuilder, ArrayList<AlbumFile>, String, ArrayList<AlbumFile>> {

    public GifBuilder(Context context) {
        super(context);
    }

    public void start() {
        GifActivity.gifResultCallback = this.audioResultCallback;
        GifActivity.cancelCallback = this.cancelCallback;
        context.startActivity(galleryIntent(GifActivity.class));
    }
}
