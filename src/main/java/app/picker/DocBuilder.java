/*
 * Opens the document picker. It puts the result and cancel callbacks into DocActivity's static
 * fields, then starts the activity with the common gallery extras plus caption, camera, GIF,
 * compression and group options.
 */
package app.picker;

import android.content.Context;

import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.app.album.DocActivity;

import java.util.ArrayList;

/** Opens DocActivity: the device's documents (and GIFs when showGifs), several to check. */
public class DocBuilder extends AlbumBuilderBase<DocBuilder, ArrayList<DocFile>, String, ArrayList<DocFile>> {

    public DocBuilder(Context context) {
        super(context);
    }

    public void start() {
        // These static fields must be set before startActivity, because callbacks cannot travel
        // inside an Intent. A later start for this activity replaces them.
        DocActivity.docResultCallback = this.audioResultCallback;
        DocActivity.cancelCallback = this.cancelCallback;
        context.startActivity(galleryIntent(DocActivity.class)
                .putExtra("KEY_INPUT_ALLOW_CAMERA", allowCamera)
                .putExtra("KEY_INPUT_ALLOW_CAPTION", allowCaption)
                .putExtra("KEY_INPUT_CAPTION_TEXT", captionText)
                .putExtra("KEY_INPUT_CAPTION_MENTION_USER", captionMentionUser)
                .putExtra("KEY_INPUT_ALLOW_GIF", showGifs)
                .putExtra("KEY_INPUT_ALLOW_COMPRESSION", allowCompression)
                .putExtra("extra_group_info", groupInfo));
    }
}
