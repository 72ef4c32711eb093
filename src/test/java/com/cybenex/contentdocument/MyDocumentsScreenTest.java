/*
 * Opens the documents screen for the signed-in user's own id and checks that two tabs list their
 * documents, then opens one document's options sheet and uses its Open and Download entries. Each
 * test builds a fresh screen through myDocuments, and found is given suppliers that return null
 * until the expected state appears. Clicks and fragment commits post work to the main looper, so
 * it is idled before the sheet is looked up by its fragment tag.
 */
package com.cybenex.contentdocument;

import static backend.StubSession.found;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.pdfviewpager.activities.PDFViewPagerActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import dialogs.DocumentOptionsSheetFragment;
import backend.SignedIn;

/** G3-13, G1-48: Ann opens her own documents: the Personal tab lists hers, the General tab the hub's; G3-14: a document's options. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyDocumentsScreenTest {

    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");
    /**
     * JUnit builds a new test instance per test, so this field is read afresh for each.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Rules wrap the @Before methods, so the session exists before this stores user 1, the
        // same id myDocuments passes to the screen.
        NewPreferenceHelper.saveUserData(app, new Gson().fromJson("{\"id\":1,\"firstName\":\"Ann\"}", UserData.class));
    }

    @Test
    public void personalAndGeneralTabs() {
        Activity screen = myDocuments();
        // Both lookups search the whole decor view, so each name passes wherever its tab page is
        // laid out.
        found("Contract", () -> shown(screen, "Contract"));
        assertNotNull(found("Holiday calendar", () -> shown(screen, "Holiday calendar")));
    }

    /** G3-14: a document's Open option shows its attachment in the PDF viewer. */
    @Test
    public void theOpenOptionShowsTheAttachmentInThePdfViewer() {
        AppCompatActivity screen = myDocuments();
        // The text's direct parent is the row; its child at index 1 opens the options sheet, so a
        // layout change that moves that child breaks this.
        ViewGroup row = (ViewGroup) found("Holiday calendar", () -> shown(screen, "Holiday calendar")).getParent();
        row.getChildAt(1).performClick();
        // Runs the click's fragment transaction so findFragmentByTag below can see the sheet.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DocumentOptionsSheetFragment.class.getName());
        ((ViewGroup) sheet.getView()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity removes the intent it returns, so it is read only once.
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PDFViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("extra_url").endsWith("holidays.pdf"));
    }

    /** G3-14: the Download option hands the attachment's file to the download manager and shows the progress. */
    @Test
    public void theDownloadOptionQueuesTheAttachment() {
        AppCompatActivity screen = myDocuments();
        ViewGroup row = (ViewGroup) found("Holiday calendar", () -> shown(screen, "Holiday calendar")).getParent();
        row.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DocumentOptionsSheetFragment.class.getName());
        ((ViewGroup) sheet.getView()).getChildAt(0).performClick();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // The supplier turns a count of exactly one into true and anything else into null, so the
        // wait holds until a single request is queued.
        found("the download", () -> downloads.getRequestCount() == 1 ? true : null);
        // The expected address is the backend's base URL joined with files/holidays.pdf, e.g. base
        // plus that path with no extra slash.
        assertEquals(session.backend.baseUrl() + "files/holidays.pdf", shadowOf(downloads.getRequest(0)).getUri().toString());
        // The latest dialog is the progress the Download option shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The plain caller only records the started intent; the real screen is built from that intent.
     */
    private AppCompatActivity myDocuments() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("extra_user_id", 1);
        args.putString("extra_label", "Documents");
        AppContentActivity.launch(caller, AppContentActivity.ScreenType.CONTENT_DOCUMENT, args);
        return Robolectric.buildActivity(AppContentActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /**
     * Lays out the decor at the same fixed size as the documents tests so the lists create their
     * rows before searching.
     */
    private static View shown(Activity screen, String words) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return find(root, words);
    }

    private static View find(View view, String words) {
        // Unlike the other search, this one ignores visibility, so a text view on a page not shown
        // still matches; contentEquals compares styled text without converting it.
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }
}
