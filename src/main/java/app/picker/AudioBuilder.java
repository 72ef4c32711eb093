/*
 * Opens the audio picker. It hands the result and cancel callbacks to AudioActivity's static
 * holders, then starts the activity with the common gallery extras plus whether recording is
 * allowed.
 */
package app.picker;

import android.content.Context;

import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.app.album.AudioActivity;

import java.util.ArrayList;

/** Opens AudioActivity: the device's audio files, with the recorder when allowed. */
public class AudioBuilder extends AlbumBuilderBase<AudioBuilder, ArrayList<AudioFile>, String, ArrayList<AudioFile>> {

    public AudioBuilder(Context context) {
        super(context);
    }

    public void start() {
        AudioActivity.selectionHolder = this.audioResultCallback;
        AudioActivity.canceledHolder = this.cancelCallback;
        context.startActivity(galleryIntent(AudioActivity.class).putExtra("KEY_INPUT_ALLOW_RECORDER", allowRecorder));
    }
}
