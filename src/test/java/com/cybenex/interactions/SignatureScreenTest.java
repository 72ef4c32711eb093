/*
 * Draws a stroke on the signature pad with synthetic touch events and taps the sign button. It
 * then checks that the screen finishes with RESULT_OK, echoes request code 305 and returns, under
 * sign_url, the path of a non-empty file.
 */
package com.cybenex.interactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.interactions.NewInteraction.activities.SignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** G4-58: a signature drawn on the pad is saved as an image, and its path goes back to the signature question. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class SignatureScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aDrawnSignatureIsSavedAndReturned() {
        Intent open = new Intent(app, SignatureActivity.class).putExtra("activity_result_request_code", 305);
        SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class, open).setup().get();
        View pad = screen.findViewById(R.id.signature_pad);
        // No window lays the pad out in this test, so it is sized to 400 by 200 by hand before
        // touches land on it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        // Ten moves, 20 ms apart, step 30 px right while y alternates between 140 and 100; for
        // example i = 1 gives (50, 140) and i = 10 gives (320, 100).
        for (int i = 1; i <= 10; i++) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 30, 100 + (i % 2) * 40, 0));
        // The stroke ends where the last move did, 240 ms after it began.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 320, 100, 0));

        // Finishing and the result are checked right after the tap, so saving must complete within
        // the click.
        screen.findViewById(R.id.btnClickToSign).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(305, result.getIntExtra("activity_result_request_code", 0));
        assertTrue(new File(result.getStringExtra("sign_url")).length() > 0);
    }
}
