/*
 * Tests media metadata helpers against Robolectric's MediaMetadataRetriever shadow, which only
 * returns values registered for a data source. The second test covers reflection helpers that
 * check for a class by name and load it.
 */
package mediautils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
// A plain Application: these parts need no app start.
@Config(application = Application.class)
public class MediaMetadataUtilsTest {

    @Test
    public void readsDurationAndFallsBackToTheDefault() {
        Uri clip = Uri.parse("file:///sdcard/clip.mp4");
        // The value is registered under the URI's string form; a source built any other way would
        // find no metadata.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.toString()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "61500");
        // The registered string "61500" is read back as the int 61500.
        assertEquals(61500, MediaMetadataUtils.getDuration(clip));

        // A key the media does not report gives the caller's default.
        assertEquals(-1, MediaMetadataUtils.extractIntMetadata(clip, MediaMetadataRetriever.METADATA_KEY_BITRATE, -1));
        // Nothing is registered for other.mp4, so the duration read falls to 0.
        assertEquals(0, MediaMetadataUtils.getDuration(Uri.parse("file:///sdcard/other.mp4")));
    }

    @Test
    public void performingActionHookIsSkippedWhenItsClassIsAbsent() {
        // The hook's class is not part of this app, so the call returns quietly.
        ReflectionHelper.invokeSetPerformingAction(RuntimeEnvironment.getApplication());
        // The helper's own class is loaded, so it is found by name; an unknown name gives false,
        // and loadClass gives null instead of throwing.
        assertTrue(ReflectionHelper.isClassPresent("mediautils.ReflectionHelper"));
        assertFalse(ReflectionHelper.isClassPresent("mediautils.Missing"));
        assertNull(ReflectionHelper.loadClass("mediautils.Missing"));
    }
}
