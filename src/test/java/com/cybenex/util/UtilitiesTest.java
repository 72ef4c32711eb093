/*
 * Exercises three static helpers of Utilities under a plain application: dotted version
 * comparison, showing the day's wish screen while recording the wish as shown, and opening a local
 * file through a content URI. An after-hook clears FileProvider's static cache, so each test's
 * provider builds its paths again from that test's own directories.
 */
package com.cybenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;

import com.cybenex.content.new_models.Content;
import com.cybenex.preferences.NewPreferenceHelper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The version rule that decides whether an update clears the stored chats, the wish rule and opening a local file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilitiesTest {

    /** FileProvider keeps each authority's folders for the whole run; the next test has other folders. */
    @After
    public void forgetTheProvidersFolders() {
        // The map is private and static, so it is reached by field name through reflection and
        // emptied in place.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // "2.0.9" against "2.1.0" is decided at the second part, 0 < 1, before the third part is
        // read. "2.10.0" beats "2.9.0" because 10 > 9 as numbers, although "10" sorts before "9"
        // as text. The last line requires a missing third part to compare equal to 0.
        assertEquals(-1, Utilities.compare("2.0.9", "2.1.0"));
        assertEquals(1, Utilities.compare("2.10.0", "2.9.0"));
        assertEquals(0, Utilities.compare("2.2", "2.2.0"));
    }

    @Test
    public void aShownWishIsRecordedSoTheDashboardSkipsItNextTime() {
        Application app = RuntimeEnvironment.getApplication();
        Content wish = new Content();
        // This id should later show up as 7.0 in the stored set of shown wishes.
        wish.setId(7);
        ArrayList<Content> wishes = new ArrayList<>();
        wishes.add(wish);

        Utilities.showTodayWish(app, wishes, false);

        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.cybenex.content.wish.ActivityBirthdayWish", started.getComponent().getClassName());
        assertEquals(1, started.getParcelableArrayListExtra("extra_wishes").size());
        // The id is looked up as the double 7.0; a boxed Integer 7 would not equal a stored
        // Double.
        assertTrue(NewPreferenceHelper.getDoubleSet(app, "key_milestone_list").contains(7.0));
    }

    @Test
    public void aLocalAttachmentOpensThroughTheAppsProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cache directory is used because the app's provider has to map this folder for the
        // URI below to resolve.
        File file = new File(app.getCacheDir(), "notes.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("hi");
        }

        Utilities.OpenAttachedDocument(app, 0, "notes.txt", file.getAbsolutePath(), "text/plain",
                true, true, true, true, null);

        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        // A content scheme means the path was turned into a provider URI rather than handed out as
        // a file URI.
        assertEquals("content", started.getData().getScheme());
        try (Cursor row = app.getContentResolver().query(started.getData(), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // "hi" is two bytes, so a SIZE of 2 shows that the URI resolves back through the
            // provider to this very file.
            assertEquals(2, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
