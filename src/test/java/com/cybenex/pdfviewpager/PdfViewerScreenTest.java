/*
 * Opens the PDF viewer on an attachment served by the StubBackend and checks the whole path. The
 * file must be downloaded into the app cache, the PDF view must appear and the progress bar must
 * be gone. The toolbar close button must have an icon and a laid-out height, and it must finish
 * the activity. setUp points the app at a fresh backend and reloads preferences; tearDown stops
 * it. open() launches the viewer through its own start helper and replays the recorded intent.
 */
package com.cybenex.pdfviewpager;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.cybenex.R;
import com.cybenex.pdfviewpager.activities.PDFViewPagerActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.upload.ApiService;
import backend.StubBackend;

/** G5-9: the viewer downloads the attachment from its host into the cache, then shows it; its close button closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfViewerScreenTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.reload(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theAttachmentIsDownloadedAndShown() throws Exception {
        PDFViewPagerActivity viewer = open(backend.baseUrl() + "files/holidays.pdf");
        // The PDF view turning visible is the signal that loading ended, so the progress bar is
        // only checked after it.
        until("the PDF", () -> viewer.pdfView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar).getVisibility());
        // The cached file is found by the name fragment "holidays", so exactly one such file must
        // exist; a second cached copy would break the count of 1.
        File[] cached = app.getCacheDir().listFiles((dir, name) -> name.contains("holidays"));
        assertEquals(1, cached.length);
        // The bytes are read with the platform default charset and must contain the text that was
        // also passed as the title.
        assertTrue(new String(Files.readAllBytes(cached[0].toPath())).contains("Holiday calendar"));
        // the toolbar's close button shows and closes the viewer
        ImageView close = viewer.findViewById(R.id.app_bar).findViewById(R.id.ivClose);
        // A zero height would mean the icon is present in the toolbar but not laid out.
        assertTrue(close.getDrawable() != null && close.getHeight() > 0);
        // Pending main-thread work finishes before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        close.performClick();
        assertTrue(viewer.isFinishing());
    }

    private PDFViewPagerActivity open(String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // startWithoutTitle still receives a title string; the two booleans are passed through as
        // the viewer takes them.
        PDFViewPagerActivity.startWithoutTitle(caller, url, "Holiday calendar", true, false);
        return Robolectric.buildActivity(PDFViewPagerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }
}
