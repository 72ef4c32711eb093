package media;

/** Whether the wish screen's sound is on, kept beside the player across its replays. */
public class WishSoundState {

    private boolean muted;

    public void mute() {
        muted = true;
    }

    public void unmute() {
        muted = false;
    }

    public boolean isMuted() {
        return muted;
    }
}
