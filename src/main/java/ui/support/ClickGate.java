/*
 * A lazily created shared gate that runs a callback only when at least 500 ms have passed since
 * the last accepted run. With runs at 1000 ms, 1300 ms and 1600 ms, the middle one is skipped.
 */
package ui.support;

import android.os.SystemClock;

public class ClickGate {

    public interface Callback {
        void run();
    }

    public static ClickGate instance;

    public static ClickGate getInstance() {
        if(instance == null) instance = new ClickGate();
        return instance;
    }

    public long lastTime = 0;
    public int intervalMs = 500;

    public void tryRun(Callback c) {

        if(SystemClock.elapsedRealtime() - lastTime < intervalMs)
            return;

        lastTime = SystemClock.elapsedRealtime();

        if(c != null) c.run();
    }

}
