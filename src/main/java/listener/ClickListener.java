package listener;

/**
 * Told when the screen's connection changes: true when the phone is back in use (screen on or
 * unlocked), false when its screen goes off. SleepModeReceiver reports it.
 */
public interface ClickListener {
    void onConnectionChanged(boolean isConnected);
}
