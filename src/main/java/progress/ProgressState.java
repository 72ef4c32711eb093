package progress;

/**
 * Where the loading of a stream stands: its duration, whether it can be sought (a recording whose
 * duration is known), and whether it is live (no known end).
 */
public class ProgressState {
    private final int duration;
    private final boolean seekable;
    private final boolean live;

    public ProgressState(int duration, boolean seekable, boolean live) {
        this.duration = duration;
        this.seekable = seekable;
        this.live = live;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isSeekable() {
        return seekable;
    }

    public boolean isLive() {
        return live;
    }
}
