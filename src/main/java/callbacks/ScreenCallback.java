package callbacks;

/**
 * A screen that hears what a part of it did (an action code, e.g. 6: the user's preferences
 * changed) and when that part's state turns on or off.
 */
public interface ScreenCallback {

    void onScreenAction(int action);

    void onStateChanged(boolean state);
}
