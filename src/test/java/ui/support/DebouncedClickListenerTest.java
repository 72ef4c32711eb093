/*
 * Checks the click-throttling helpers against Robolectric's controlled clock: a per-listener
 * debounce whose window restarts on every dropped click, a shared gate reached through one
 * instance, and the font loader's two typefaces.
 */
package ui.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
// A plain Application: these parts need no app start.
@Config(application = Application.class)
public class DebouncedClickListenerTest {

    /**
     * JUnit makes a new test instance for each test method, so this counter starts at zero in each
     * test.
     */
    private int runs;

    @Test
    public void dropsClicksWithinTheWindowAndEachDropMovesIt() {
        View view = new View(RuntimeEnvironment.getApplication());
        DebouncedClickListener listener = new DebouncedClickListener(v -> runs++);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, runs);
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        listener.onClick(view);
        // The dropped click at 400 ms restarted the window, so 500 ms after the first is too soon.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        listener.onClick(view);
        assertEquals(1, runs);
        // Clock trace: run at 1000 ms; drops at 1000, 1400 and 1600 ms, each restarting the
        // window; this click at 2100 ms is 500 ms after the last drop and runs.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        listener.onClick(view);
        assertEquals(2, runs);
    }

    @Test
    public void clickGateSharesOneWindow() {
        // Clearing the instance makes getInstance build a fresh gate, so no window left by another
        // test carries over.
        ClickGate.instance = null;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ClickGate.getInstance().tryRun(() -> runs++);
        ClickGate.getInstance().tryRun(() -> runs++);
        assertEquals(1, runs);
        // The next call runs at 1500 ms and takes the window; the call after it comes at the same
        // instant and is dropped, so the count stays 1.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        // A null callback still takes the window.
        ClickGate.getInstance().tryRun(null);
        ClickGate.getInstance().tryRun(() -> runs++);
        assertEquals(1, runs);
    }

    @Test
    public void fontLoaderReadsBothFontsFromAssets() {
        // The assertions only check that a typeface object comes back for the application context.
        FontLoader fonts = FontLoader.getInstance();
        assertNotNull(fonts.getRegularTypeface(RuntimeEnvironment.getApplication()));
        assertNotNull(fonts.getSemiboldTypeface(RuntimeEnvironment.getApplication()));
    }
}
