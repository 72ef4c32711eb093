package app.playback;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a piece of UI work on the main thread.
 */
public class CoroutineUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void launchOnMain(Runnable block) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block.run();
        } else {
            MAIN.post(block);
        }
    }
}
