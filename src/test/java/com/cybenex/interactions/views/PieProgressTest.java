/*
 * Checks that the PieProgress ring in the survey layout reports completion only when progress
 * reaches 100, not at 99.9. The layout is inflated in a themed AppCompatActivity, so the custom
 * view is built from the same layout the app uses. The main looper is idled for a second after
 * each change, so posted work settles before isCompleted is read.
 */
package com.cybenex.interactions.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The survey screen's progress ring (G4-62): the arc until the upload is whole, then the tick. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PieProgressTest {

    @Test
    public void ringTurnsIntoTickOnlyAtFullProgress() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before inflating because the layout is inflated with this activity as
        // its context.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        View screen = LayoutInflater.from(activity).inflate(R.layout.activity_survey, null);
        PieProgress ring = screen.findViewById(R.id.pieProgress);

        // Just under full, so a value rounded up to 100 would wrongly flip the ring to its tick
        // here.
        ring.setProgress(99.9f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ring.isCompleted());

        ring.setProgress(100f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ring.isCompleted());
    }
}
