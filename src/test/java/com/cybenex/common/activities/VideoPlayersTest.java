/*
 * Launches the app's full-screen video player and the media picker's preview player through their
 * own launch helpers, then inspects their ExoPlayer fields directly. The full-screen test pauses
 * and resumes the activity controller and expects a new player. That player must be attached to
 * the view, not yet playing, and at the saved position. The preview test asks for muted playback
 * and expects it to play at zero volume.
 */
package com.cybenex.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** G2-18 and G4-46: a video URL plays full screen; the picker's preview plays muted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayersTest {

    private static final String URL = "http://127.0.0.1:9/clip.mp4";

    /** G2-18: playback starts at once; after a pause the player comes back at its position, waiting for play. */
    @Test
    public void theVideoPlaysAndComesBackPausedAfterAPause() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerActivity.launch(from, URL);
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        VideoPlayerActivity screen = controller.get();
        // The first instance is kept for comparison after the pause.
        SimpleExoPlayer first = screen.player;
        assertTrue(first.getPlayWhenReady());
        assertSame(first, screen.playerView.getPlayer());

        // After pause and resume, the player must be a new instance, set on the same view, waiting
        // for play, and placed at the saved playbackPosition.
        controller.pause().resume();
        assertNotSame(first, screen.player);
        assertSame(screen.player, screen.playerView.getPlayer());
        assertFalse(screen.player.getPlayWhenReady());
        // The saved position and the new player's current position must be equal, which shows it
        // was seeked back to where it stood.
        assertEquals(screen.playbackPosition, screen.player.getCurrentPosition());
    }

    /** G4-46: the media picker's preview plays the picked video muted when asked. */
    @Test
    public void thePickerPreviewPlaysMuted() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument asks the preview to play muted.
        com.cybenex.hemediapicker.Utils.VideoPlayerActivity.start(from, URL, true);
        com.cybenex.hemediapicker.Utils.VideoPlayerActivity screen = Robolectric.buildActivity(
                com.cybenex.hemediapicker.Utils.VideoPlayerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue(screen.player.getPlayWhenReady());
        // A delta of zero demands a volume of exactly zero.
        assertEquals(0f, screen.player.getVolume(), 0f);
    }
}
