package app.volume;

/**
 * A screen that follows the device's media volume (see VolumeChangeReceiver).
 */
public interface VolumeChangeListener {
    /** The new media (music stream) volume; 0 means muted. */
    void onVolumeChanged(int volume);

    /** Whether the screen shows its player full screen. */
    boolean isFullScreen();
}
