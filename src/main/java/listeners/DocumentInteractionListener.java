package listeners;

import android.view.View;

import com.cybenex.hechat.new_models.MediaAttachment;

/** Callbacks of a chat room's document list to the screen that shows it. */
public interface DocumentInteractionListener {

    /** A document was tapped: its URL, file extension, attachment and row view. */
    void onDocumentClicked(String documentUrl, String fileExtension, MediaAttachment mediaAttachment, View view);

    /** The storage permission asked for before opening a document was granted. */
    void onDocumentPermissionGranted(int requestCode);
}
