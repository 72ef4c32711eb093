package keyboard;

/** Told when the soft keyboard opens or closes. */
public interface KeyboardListener {
    void onKeyboardVisibilityChanged(boolean isVisible);
}
