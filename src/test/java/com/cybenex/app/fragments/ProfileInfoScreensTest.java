/*
 * Opens three drawer pages — terms, about and referral — through AppContentActivity.launch with a
 * screen type, signed in against a local backend with a fixed tenant subdomain. open() has a bare
 * activity make the launch call and builds the content screen from the intent it started, so
 * routing by type runs as in the app. Page bodies arrive as Base64 load data and are decoded
 * before text is matched. The about and referral tests also click through and check the browser
 * intent, the clipboard and the share intent.
 */
package com.cybenex.app.fragments;

import static com.cybenex.app.StartScreens.settle;
import static com.cybenex.app.StartScreens.shows;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cybenex.R;
import com.cybenex.app.StartScreens;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.AppContentActivity.ScreenType;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;

/** The drawer's hub pages, each opened as the profile drawer opens it, signed in as Ann of the demo hub. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInfoScreensTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StartScreens.signIn("ann@demo.test", "ann-pass", 1, "Ann");
        // It is set after sign-in and before any page opens, since the pages are built from it.
        NewPreferenceHelper.tenantSubdomain = "demohub";
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static AppContentActivity open(ScreenType type) {
        Activity drawer = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty Bundle is passed, so the screen type is the only input each page gets.
        AppContentActivity.launch(drawer, type, new Bundle());
        return Robolectric.buildActivity(AppContentActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
    }

    private static String loaded(Activity screen, int webViewId) {
        WebView page = screen.findViewById(webViewId);
        // The page body comes later, so the test waits until the web view has been given data.
        until("the page", () -> shadowOf(page).getLastLoadData() != null);
        // The raw load data is returned, and callers decode it from Base64.
        return shadowOf(page).getLastLoadData().data;
    }

    /** G2-12: the terms read from the settings, without the gate's buttons. */
    @Test
    public void termsShowWithoutButtons() {
        AppContentActivity screen = open(ScreenType.TERMS_OF_SERVICE);
        assertTrue(decoded(loaded(screen, R.id.wvTermsOfServices)).contains("Terms of service of the demo hub"));
        // This is the same layout the gate uses, but opened from the drawer its button row stays
        // hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.llButtonContainer).getVisibility());
    }

    /** G2-13: the hub's description, website and support address; the website opens in the browser. */
    @Test
    public void aboutShowsTheHubAndOpensItsWebsite() {
        AppContentActivity screen = open(ScreenType.ABOUT_SCREEN);
        assertTrue(decoded(loaded(screen, R.id.webview)).contains("The demo hub of the stand-in backend"));
        assertTrue(shows(screen, "support@localhost"));
        // settle() lets pending work finish before the click, so the started intent is the website
        // one.
        settle();
        screen.findViewById(R.id.tvWebsite).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        // Only the action and data are checked, because Robolectric records the started intent
        // without resolving a browser.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/", browser.getDataString());
    }

    /** G2-14: the referral code shows; tapping it copies the invitation, the button shares it. */
    @Test
    public void referralCodeIsCopiedAndShared() {
        AppContentActivity screen = open(ScreenType.REFER_APP);
        // The code comes from the backend, so the tap waits until it is on screen.
        until("the code", () -> shows(screen, "DEMO-REF"));
        settle();
        screen.findViewById(R.id.tvReferralCode).performClick();
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        // The first clip item holds the whole invitation, which must contain the code.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("DEMO-REF"));

        settle();
        screen.findViewById(R.id.btnReferShareCode).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share goes through a chooser, so the send intent itself is the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost/join"));
    }

    private static String decoded(String base64) {
        // DEFAULT tolerates line breaks and padding in the input, and the bytes are read as UTF-8.
        return new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT), java.nio.charset.StandardCharsets.UTF_8);
    }
}
