/*
 * Drags the image on two full-screen viewers and checks that a drag of a tenth of the root's
 * height leaves the viewer open, while a drag of half the height closes it. drag() sends down,
 * move and up events at the same x, with the move and up shifted by the given distance, then
 * drains the main looper so whatever the gesture set off runs before the check. The profile viewer
 * is also closed with its close button on a second instance.
 */
package com.cybenex.content.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.users.activities.UserProfileImageViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** G2-19 and G5-10: the full-screen image viewers slide back after a short drag and close after a long one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class FullImageScreensTest {

    private static void drag(View image, float by) {
        // The three events are 0, 10 and 20 ms apart from one start time, with no meta state.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100 + by, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100 + by, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dragShortThenLong(Activity screen, int imageId) {
        View image = screen.findViewById(imageId);
        View root = screen.findViewById(R.id.root);
        // For example, with a root 800 px tall, the short drag moves 80 px and the long one 400
        // px.
        drag(image, root.getHeight() / 10f);
        // The short drag must not finish the viewer, and the same view is then dragged again.
        assertFalse(screen.isFinishing());
        drag(image, root.getHeight() / 2f);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contentImageClosesOnALongDrag() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SingleFullImageActivity.launch(caller, "http://127.0.0.1:1/badge.png");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // The viewer is built from the intent its own launch helper started.
        dragShortThenLong(Robolectric.buildActivity(SingleFullImageActivity.class, intent).setup().get(), R.id.ivImage);
    }

    @Test
    public void profileImageClosesOnALongDragOrTheCloseButton() {
        // The activity is built without setup and serves only as the Intent's context.
        Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), UserProfileImageViewActivity.class)
                .putExtra("extra_image_url", "http://127.0.0.1:1/ann.png");
        dragShortThenLong(Robolectric.buildActivity(UserProfileImageViewActivity.class, intent).setup().get(), R.id.imageView);
        // A second instance is built from the same intent, because the first is already finishing.
        Activity again = Robolectric.buildActivity(UserProfileImageViewActivity.class, intent).setup().get();
        again.findViewById(R.id.closeBtn).performClick();
        assertTrue(again.isFinishing());
    }
}
