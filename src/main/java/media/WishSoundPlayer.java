package media;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The sound of a celebration wish: a tone of its own for a birthday (1), an anniversary (2) and a
 * new hire (4). Muting stops it and keeps later play and resume calls silent until unmuted.
 */
public class WishSoundPlayer {

    /** The screen that plays the sound. */
    public interface Listener {
    }

    public final Listener listener;
    private ToneGenerator tone;
    private boolean muted;

    public WishSoundPlayer(Listener listener) {
        this.listener = listener;
    }

    public void play(int celebrationType) {
        pause();
        if (muted) {
            return;
        }
        if (tone == null) {
            tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        }
        tone.startTone(toneOf(celebrationType), 2000);
    }

    public void resume(int celebrationType) {
        play(celebrationType);
    }

    public void pause() {
        if (tone != null) {
            tone.stopTone();
        }
    }

    public void mute() {
        muted = true;
        pause();
    }

    public void unmute() {
        muted = false;
    }

    public boolean isMuted() {
        return muted;
    }

    static int toneOf(int celebrationType) {
        switch (celebrationType) {
            case 1:
                return ToneGenerator.TONE_PROP_ACK;
            case 4:
                return ToneGenerator.TONE_PROP_BEEP2;
            default:
                return ToneGenerator.TONE_PROP_PROMPT;
        }
    }
}
