/*
 * Runs the survey web screen under Robolectric with a plain Application. It fills the session's
 * token and device id, opens the screen with a survey link, and reads back the URL its web page
 * loaded. It then posts a close message through the page's JavaScript bridge and waits for the
 * screen to finish.
 */
package survey;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** G5-38: a survey's web link opens signed in with the device's details, and the page's "close" message leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyWebScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLinkOpensSignedInAndThePageClosesIt() throws Exception {
        // Token and device id are assigned after reload, so the values asserted below are the ones
        // this test set.
        NewPreferenceHelper.reload(app);
        NewPreferenceHelper.token = "bob-token";
        NewPreferenceHelper.deviceId = "device-7";
        // The origin extra "feed" is expected back as the loaded page's "origin" query parameter.
        Intent open = new Intent(app, SurveyWebViewActivity.class).putExtra("SELECTED_INTERACTION_WEBLINK", "https://forms.test/f-302")
                .putExtra("EXTRA_ACTIVITY_ORIGIN", "feed").putExtra("EXTRA_ORIGIN_TERM_ID", "");
        // setup() drives the activity through its start-up lifecycle, so the fragment is attached
        // and its web view has been told what to load.
        SurveyWebViewActivity screen = Robolectric.buildActivity(SurveyWebViewActivity.class, open).setup().get();
        // The survey page is assumed to be the first fragment; the cast fails if another fragment
        // comes first.
        SurveyWebFragment page = (SurveyWebFragment) screen.getSupportFragmentManager().getFragments().get(0);

        // The shadow keeps the last URL given to the web view; parsing it lets each query
        // parameter be checked on its own, whatever their order.
        Uri loaded = Uri.parse(shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("forms.test", loaded.getHost());
        assertEquals("bob-token", loaded.getQueryParameter("t"));
        assertEquals("device-7", loaded.getQueryParameter("deviceId"));
        assertEquals("feed", loaded.getQueryParameter("origin"));

        // The test calls the bridge directly, as the page's script would, with the JSON action
        // "close".
        page.new SurveyJsBridge().postMessage("{\"action\":\"close\"}");
        // The screen may close after this call returns, so the test waits on isFinishing before
        // asserting it.
        until("the screen closing", screen::isFinishing);
        assertTrue(screen.isFinishing());
    }
}
