/*
 * Checks ContentDateKeys against server-format timestamps in UTC: event states with times built
 * relative to the current clock, and the formatting helpers with a fixed instant seen from a
 * device zone two hours ahead.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Event and live-stream states and the day keys that the feed groups content by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentDateKeysTest {

    private static String utc(long offsetMillis) {
        SimpleDateFormat format = new SimpleDateFormat(ContentDateKeys.SERVER_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Times are written in the server format in UTC, offset from now, so the state checks hold
        // whenever the test runs.
        return format.format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    @Test
    public void eventStateFollowsItsStartAndEnd() {
        String hourAgo = utc(-3_600_000L);
        String inAnHour = utc(3_600_000L);

        assertTrue(ContentDateKeys.isOngoing(hourAgo, inAnHour));
        assertTrue(ContentDateKeys.isUpcoming(inAnHour));
        assertTrue(ContentDateKeys.isPast(hourAgo));
        // A start an hour away is not ongoing, even with its end two hours away.
        assertFalse(ContentDateKeys.isOngoing(inAnHour, utc(7_200_000L)));
        // An event that ended an hour ago is not ongoing.
        assertFalse(ContentDateKeys.isOngoing(utc(-7_200_000L), hourAgo));
    }

    @Test
    public void serverTimesShowInTheDeviceZone() {
        TimeZone original = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            // 23:30 UTC plus two hours crosses midnight to 01:30 the next day, so both the day
            // field and the date part move forward one day.
            assertEquals("01", ContentDateKeys.formatDate("2024-04-30T23:30:00.000Z", "dd"));
            assertEquals("2024-05-01", ContentDateKeys.getDatePart("2024-04-30T23:30:00.000Z"));
            // Unparseable input gives an empty string instead of throwing.
            assertEquals("", ContentDateKeys.formatDate("not a date", "dd"));
        } finally {
            // The default zone is restored in finally, so later tests keep the JVM's zone even
            // when an assert fails.
            TimeZone.setDefault(original);
        }
    }
}
