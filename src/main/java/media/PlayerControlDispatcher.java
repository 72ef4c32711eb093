package media;

import com.google.android.exoplayer2.DefaultControlDispatcher;

/** The wish video's play, pause and seek controls, on behalf of the screen that shows it. */
public class PlayerControlDispatcher extends DefaultControlDispatcher {

    /** The screen whose player view uses this dispatcher. */
    public interface Listener {
    }

    public final Listener listener;

    public PlayerControlDispatcher(Listener listener) {
        this.listener = listener;
    }
}
