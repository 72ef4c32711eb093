/*
 * Drives the video trimmer screen through Robolectric with a fake clip. The retriever and
 * extractor shadows are primed for the clip's path before the activity starts, so the screen sees
 * an 8 s duration and one video track. One test saves, then checks the returned result intent and
 * the file. The other cancels and checks that the screen closes with RESULT_CANCELED.
 */
package com.cybenex.hemediapicker.album;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** G4-47: the video trimmer screen as a caller starts it (EXTRA_VIDEO_PATH, activity_result_request_code). */
@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {

    /** An 8 s video is cut to at most 5 s, saved in the cache folder, and its path returned with result code 34. */
    @Test
    public void theTrimmedVideoIsSavedAndReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "clip.mp4");
        // Only a few bytes are written, so the file exists at the path; the media shadows, not its
        // content, supply the duration and the track.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0, 0, 0, 1});
        }
        // The retriever's metadata is registered under a Uri data source built from the path, and
        // the extractor's track under the plain path string.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(video.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[] {0, 0, 0, 1, 101, 2, 3});

        Intent intent = new Intent(app, TrimmerActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", video.getPath())
                .putExtra("activity_result_request_code", 7);
        TrimmerActivity screen = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        View root = screen.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        // With an 8000 ms clip the label shows the capped 5 s length exactly once; any other
        // number of matches fails here.
        root.findViewsWithText(found, "(5.0 s)", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.clear();
        root.findViewsWithText(found, "Save", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();

        // The test polls for finishing rather than asserting right after the click, as the cancel
        // test does.
        until("the screen closing", screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(34, shadow.getResultCode());
        assertEquals(7, shadow.getResultIntent().getIntExtra("activity_result_request_code", 0));
        File trimmed = new File(shadow.getResultIntent().getStringExtra("EXTRA_VIDEO_PATH"));
        // The trimmed copy must land directly in the cache folder and must have content.
        assertEquals(app.getCacheDir(), trimmed.getParentFile());
        assertTrue(trimmed.length() > 0);
    }

    /** Cancel gives up: the screen closes without a result. */
    @Test
    public void cancelClosesWithoutAResult() {
        Application app = RuntimeEnvironment.getApplication();
        // This test writes no clip file and passes no request code, yet cancel must still close
        // the screen.
        Intent intent = new Intent(app, TrimmerActivity.class).putExtra("EXTRA_VIDEO_PATH", new File(app.getCacheDir(), "clip.mp4").getPath());
        TrimmerActivity screen = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        ArrayList<View> found = new ArrayList<>();
        screen.findViewById(android.R.id.content).findViewsWithText(found, screen.getString(android.R.string.cancel), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Finishing is checked at once, without polling, so cancel must close the screen within
        // the click itself.
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
