package app.helpers;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.R;
import com.cybenex.app.StartScreens;
import com.cybenex.base.ShareIntentData;
import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

/** G1-53, G1-54, G1-5, G2-17: links opened from the app, and what other apps share into it, signed in as Ann of the demo hub. */
@RunWith(RobolectricTestRunner.class)
public class OpenLinksTest {

    private StubBackend backend;
    private AppCompatActivity from;

    @Before
    public void signIn() throws Exception {
        backend = StartScreens.signIn("ann@demo.test", "ann-pass", 1, "Ann");
        NewPreferenceHelper.tenantSubdomain = "demohub";
        from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** G1-53: a plain link opens in the app's web view, another hub's link in the browser. */
    @Test
    public void plainLinksOpenInTheWebViewAndForeignOnesInTheBrowser() {
        AppHelper.openDeepLink(from, "https://example.org/a page", "Page", false);
        Intent web = shadowOf(from).getNextStartedActivity();
        assertTrue(web.getComponent().getClassName().endsWith(".WebViewActivity"));
        assertEquals("https://example.org/a%20page", web.getStringExtra("URL"));

        AppHelper.openDeepLink(from, "https://other.example/otherhub/form/f-301", "", false);
        Intent browser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
    }

    /** G1-53: an attached file in a folder whose name has a space opens in the web view, its whole path escaped. */
    @Test
    public void anAttachmentInAFolderWithASpaceOpens() {
        AppHelper.openDeepLink(from, "https://example.org/terms files/terms 2026.pdf", "Terms", true);
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals("https://example.org/terms%20files/terms%202026.pdf", web.getStringExtra("URL"));
    }

    /** G1-54, G5-17: what another app shared reaches the dashboard: media go to the post screen, a link opens as a link. */
    @Test
    public void sharedMediaGoToThePostScreenAndSharedLinksOpen() {
        ShareIntentData media = new ShareIntentData();
        media.setAction(Intent.ACTION_SEND);
        media.setType("image/jpeg");
        media.setUris(new ArrayList<>(List.of(Uri.parse("file:///sdcard/Pictures/team.jpg"))));
        AppHelper.handleShareIntent(from, new Intent().putExtra("extra_param_result_key", media));
        Intent post = shadowOf(from).getNextStartedActivity();
        assertTrue(post.getComponent().getClassName().endsWith(".PostFeedActivityNew"));
        assertEquals(media.getUris(), ((ShareIntentData) post.getParcelableExtra("extra_param_result_key")).getUris());

        ShareIntentData link = new ShareIntentData();
        link.setAction(Intent.ACTION_VIEW);
        link.setData(Uri.parse("https://demohub.sample.example/demohub/form/f-301"));
        AppHelper.handleShareIntent(from, new Intent().putExtra("extra_param_result_key", link));
        Intent survey = shadowOf(from).getNextStartedActivity();
        assertEquals(AppContentActivity.ScreenType.SURVEY_DETAILS, survey.getSerializableExtra("type_to_open_screen"));
    }

    /** G1-5: a survey's link loads the survey by its uuid and opens its welcome screen. */
    @Test
    public void aSurveyLinkOpensTheSurvey() {
        AppHelper.openDeepLink(from, "https://demohub.sample.example/demohub/form/f-301", "", false);
        Intent content = shadowOf(from).getNextStartedActivity();
        assertEquals(AppContentActivity.ScreenType.SURVEY_DETAILS, content.getSerializableExtra("type_to_open_screen"));
        AppContentActivity screen = Robolectric.buildActivity(AppContentActivity.class, content).setup().get();
        Intent[] welcome = new Intent[1];
        until("the survey opens", () -> (welcome[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertTrue(welcome[0].getComponent().getClassName().endsWith(".ActivityInteractionWelcome"));
        assertEquals("Canteen survey", welcome[0].getStringExtra("LABEL"));
    }

    /** G1-5: a link to a form that is gone ends its loading screen instead of leaving it loading. */
    @Test
    public void aGoneSurveysLinkEndsItsLoadingScreen() {
        AppHelper.openDeepLink(from, "https://demohub.sample.example/demohub/form/f-399", "", false);
        AppContentActivity screen = Robolectric.buildActivity(AppContentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        until("the loading screen closes", screen::isFinishing);
    }

    /** G2-17: a survey with a web link opens it with the user's token, and the page's close closes it. */
    @Test
    public void aWebSurveyLoadsWithTheTokenAndClosesOnRequest() throws Exception {
        InteractionDetailsModel survey = new InteractionDetailsModel();
        survey.setWebLink(backend.baseUrl() + "survey-page");
        AppHelper.openSurvey(from, survey);
        SurveyWebViewActivity screen = Robolectric.buildActivity(SurveyWebViewActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView page = screen.findViewById(R.id.wvLogin);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.baseUrl() + "survey-page?") && url.contains("t=" + NewPreferenceHelper.accessToken));

        Object bridge = shadowOf(page).getJavascriptInterface("postMessage");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, "{\"action\":\"close\"}");
        until("the survey closes", screen::isFinishing);
    }
}
