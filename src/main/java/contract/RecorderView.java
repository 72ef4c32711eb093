package contract;

import com.cybenex.hemediapicker.album.AudioFile;

/** What the recorder screen hears from its view: a recording was made and kept. */
public interface RecorderView {

    void onAudioSelected(AudioFile audioFile);
}
