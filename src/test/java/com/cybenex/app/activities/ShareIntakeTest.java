/*
 * Feeds share intents to the launcher screen under Robolectric and checks where each one goes. An
 * image or plain text moves on to the access-key screen, and the image's Uri rides along in the
 * extras. A PDF is refused: a toast shows, the launcher finishes, and nothing else is started.
 */
package com.cybenex.app.activities;

import static backend.StubSession.found;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.cybenex.R;
import com.cybenex.base.ShareIntentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** G2-2: another app shares a file into this one through the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntakeTest {

    private static SplashScreen share(String path, String type) {
        // It builds a send intent with the MIME type and a file Uri made from the path; for
        // example, the photo path becomes the Uri compared in the first test.
        Intent send = new Intent(Intent.ACTION_SEND).setType(type)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        return Robolectric.buildActivity(SplashScreen.class, send).setup().get();
    }

    @Test
    public void aSharedPhotoTravelsOnToTheNextScreen() {
        SplashScreen splash = share("/sdcard/Pictures/team.jpg", "image/jpeg");
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith(".EnterKeyScreenActivity"));
        // The shared data travels under this key as a parcelable, and its first Uri must match the
        // one that went in.
        ShareIntentData shared = next.getParcelableExtra("extra_param_result_key");
        assertEquals("file:///sdcard/Pictures/team.jpg", shared.getUris().get(0).toString());
    }

    @Test
    public void aSharedTextOpensTheApp() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hello team");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, send).setup().get();
        // Unlike the file shares, the next started intent is fetched through found rather than
        // read once.
        Intent next = found("the next screen", () -> shadowOf(splash).getNextStartedActivity());
        assertTrue(next.getComponent().getClassName().endsWith(".EnterKeyScreenActivity"));
    }

    @Test
    public void aSharedDocumentIsRefused() {
        SplashScreen splash = share("/sdcard/Download/report.pdf", "application/pdf");
        // The refusal reuses the cant_post_video string for a document.
        assertEquals(splash.getString(R.string.cant_post_video), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // A null next intent shows that the refused share is not handed on to another screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
