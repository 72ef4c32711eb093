package media;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * The sound of a celebration wish: a tone of its own for a birthday (1), an anniversary (2) and a
 * new hire (4), after which the listener hears onComplete. Muting stops it and keeps later play
 * and resume calls silent until unmuted.
 */
public class WishSoundPlayer {

    /** The screen that plays the sound: it hears when a sound has played to its end. */
    public interface Listener {
        void onComplete();
    }

    private static final int DURATION_MS = 2000;

    public final Listener listener;
    private ToneGenerator tone;
    private boolean muted;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            listener.onComplete();
        }
    };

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
        tone.startTone(toneOf(celebrationType), DURATION_MS);
        handler.postDelayed(completion, DURATION_MS);
    }

    public void resume(int celebrationType) {
        play(celebrationType);
    }

    public void pause() {
        handler.removeCallbacks(completion);
        if (tone != null) {
            tone.stopTone();
            tone.release();
            tone = null;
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
