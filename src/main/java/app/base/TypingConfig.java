package app.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Typing state of the chat composer, shared by every chat window: a "type-start" is sent once per
 * typing burst and "type-end" after typingInterval ms without a key; other users' indicators clear
 * after typingClearDelay ms without a new event.
 */
public final class TypingConfig {

    private TypingConfig() {
    }

    public static boolean isTyping;
    public static long typingStartTime;
    public static long typingInterval = 3000L;
    public static long typingClearDelay = 5000L;
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
