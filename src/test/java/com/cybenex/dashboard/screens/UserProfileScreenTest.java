package com.cybenex.dashboard.screens;

import static com.cybenex.dashboard.screens.Screens.open;
import static com.cybenex.dashboard.screens.Screens.shows;
import static backend.StubSession.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.AppContentActivity.ScreenType;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.upload.ApiService;
import backend.StubBackend;

/** A user's profile (G3-58) opened in AppContentActivity as the feeds open it, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileScreenTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static AppContentActivity openBob() {
        Bundle b = new Bundle();
        b.putInt("extra_user_id", 2);
        AppContentActivity screen = open(ScreenType.USER_DETAILS, b);
        until("Bob's profile", () -> shows(screen, "Bob Stone") && shows(screen, "bob@demo.test"));
        return screen;
    }

    /** G3-58: the profile shows the user's name and attributes from the backend. */
    @Test
    public void showsTheUsersNameAndAttributes() {
        openBob();
    }

    /** G3-58 options: the chart option opens the org chart page of the profile's user. */
    @Test
    public void chartOptionOpensTheUsersOrgChart() {
        AppContentActivity screen = openBob();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.llChart).performClick();
        until("Bob's chart page", () -> {
            android.webkit.WebView web = screen.findViewById(R.id.webview);
            String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            return url != null && url.contains("orgchart") && url.contains("userid=2");
        });
    }

    /** G3-49 / G2-53: the posts option lists the profile's user's posts. */
    @Test
    public void postsOptionListsTheUsersPosts() {
        // the hub and the user's permissions, kept as the dashboard keeps them after sign-in
        NewPreferenceHelper.saveHub(RuntimeEnvironment.getApplication(), ApiService.getInstance().getAppHub(null).blockingFirst().getData());
        NewPreferenceHelper.putString(RuntimeEnvironment.getApplication(), "app_dynamic_options",
                new Gson().toJson(ApiService.getInstance().getAppPermissions().blockingFirst().getData()));
        Bundle b = new Bundle();
        b.putInt("extra_user_id", 2);
        AppContentActivity screen = open(ScreenType.USER_DETAILS, b);
        // with the hub kept, Bob's profile offers Message too, which leaves his attributes below this small screen
        until("Bob's profile", () -> shows(screen, "Bob Stone"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View posts = screen.findViewById(R.id.llPosts);
        until("the posts option", posts::isShown);
        posts.performClick();
        until("Bob's post", () -> screen.findViewById(R.id.rvList) != null && FeedTabsTest.listShows(screen, R.id.rvList, "Team lunch"));
    }

    /** G3-61: tapping the barcode attribute shows its value encoded in the barcode dialog, whose close button closes it. */
    @Test
    public void barcodeAttributeOpensTheBarcodeDialog() {
        AppContentActivity screen = openBob();
        RecyclerView list = screen.findViewById(R.id.rvUserDetails);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        until("the badge row", () -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        until("the barcode dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), "Badge");
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView close = dialog.findViewById(R.id.btn_close);
        assertTrue(close.getDrawable() != null && close.getDrawable().getIntrinsicHeight() > 0);
        close.performClick();
        assertFalse(dialog.isShowing());
    }
}
