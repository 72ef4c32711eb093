/*
 * Exercises the document picker activity. On setup it starts a system open-document request for a
 * result, and the test answers that request through the shadow with a chosen Uri. The picker then
 * sets a result intent that carries request code 101 and a list of DocFile entries. The first test
 * expects the readable file's path in that list. The second expects the list to be empty when the
 * content can't be read.
 */
package com.cybenex.hemediapicker.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.cybenex.base.HENetworkApp;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** G4-52: the attachment picker as the recognition screen opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class AttachmentSelectionTest {

    /** The system picker opens for several documents; the one chosen comes back with code 101 and its path. */
    @Test
    public void theChosenDocumentComesBack() throws Exception {
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
        File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(report)) {
            // A small file with a PDF header gives the picker real bytes to read through a file
            // Uri.
            out.write("%PDF-1.4".getBytes());
        }
        // A plain activity serves only as the context for the launch intent, which carries no
        // extras.
        Activity recognition = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentSelectionHandlerListActivity picker = Robolectric.buildActivity(AttachmentSelectionHandlerListActivity.class,
                new Intent(recognition, AttachmentSelectionHandlerListActivity.class)).setup().get();

        ShadowActivity shadow = shadowOf(picker);
        // Setup alone must have started the system picker for a result; the intent captured here
        // is the one answered below.
        Intent system = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, system.getAction());
        shadow.receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(101, result.getIntExtra("activity_result_request_code", 0));
        ArrayList<DocFile> docs = result.getParcelableArrayListExtra("attachment_doc_list");
        // The picked file's path is read back through getAuthor on the first entry.
        assertEquals(report.getPath(), docs.get(0).getAuthor());
    }

    /** A picked document whose content can't be read is left out, not returned as the path of an empty copy. */
    @Test
    public void anUnreadableDocumentIsLeftOut() {
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
        Uri notes = Uri.parse("content://docs.test/notes.txt");
        RoboCursor row = new RoboCursor();
        // The cursor reports a name and a 5-byte size, so the document's metadata looks normal and
        // only reading its content fails.
        row.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
        row.setResults(new Object[][]{{"notes.txt", 5L}});
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.setCursor(notes, row);
        // Every read throws, so the content can't be read even though the stream opens.
        resolver.registerInputStream(notes, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException();
            }
        });
        // Built with no intent at all, the picker must still start its request on setup.
        AttachmentSelectionHandlerListActivity picker = Robolectric.buildActivity(AttachmentSelectionHandlerListActivity.class).setup().get();

        ShadowActivity shadow = shadowOf(picker);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(notes));

        ArrayList<DocFile> docs = shadow.getResultIntent().getParcelableArrayListExtra("attachment_doc_list");
        // The result list is present but empty, because the failed copy yields no entry.
        assertTrue(docs.isEmpty());
    }
}
