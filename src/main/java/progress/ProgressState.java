package progress;

/**
 * Where the loading of a stream stands: its duration in seconds, whether that duration is known,
 * and whether the stream is still loading (a live stream always is).
 */
public class ProgressState {
    private final int duration;
    private final boolean durationKnown;
    private final boolean loading;

    public ProgressState(int duration, boolean durationKnown, boolean loading) {
        this.duration = duration;
        this.durationKnown = durationKnown;
        this.loading = loading;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isDurationKnown() {
        return durationKnown;
    }

    public boolean isLoading() {
        return loading;
    }
}
