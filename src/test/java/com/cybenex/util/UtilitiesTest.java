package com.cybenex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The version rule that decides whether an update clears the stored chats. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilitiesTest {

    @Test
    public void versionsCompareByNumberPartByPart() {
        assertEquals(-1, Utilities.compare("2.0.9", "2.1.0"));
        assertEquals(1, Utilities.compare("2.10.0", "2.9.0"));
        assertEquals(0, Utilities.compare("2.2", "2.2.0"));
    }
}
