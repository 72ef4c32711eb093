/*
 * Exercises the post scheduling dialog by calling its date and time callbacks directly and
 * pressing confirm, then checking the UTC string handed to the listener. Each test opens the
 * dialog in a fresh activity. The listener stores only its third argument in scheduled, which
 * stays null when nothing is handed on. The cases are a future time in the default zone, a time
 * picked with the device zone set to Asia/Kolkata, and a time in the past.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import listeners.ScheduleCallback;

/** Scheduling a post (G1-50): the date and time sheet the post composer opens from its timer button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchedulePostDialogTest {

    /**
     * JUnit makes a new instance per test, so this starts null in each one and stays null if the
     * dialog refuses the time.
     */
    private String scheduled;

    private SchedulePostDialog open() {
        AppCompatActivity composer = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Created with an empty Bundle and an empty string.
        SchedulePostDialog dialog = SchedulePostDialog.newInstance(new Bundle(), "");
        dialog.setListener((ScheduleCallback) (date, time, utc) -> scheduled = utc);
        dialog.show(composer.getSupportFragmentManager(), SchedulePostDialog.class.getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return dialog;
    }

    /** Picks the day (the date picker's answer, which opens the time picker) and then the time. */
    private static void pick(SchedulePostDialog dialog, Calendar day, int hour, int minute) {
        // Passing a null picker to onDateSet stands for the date picker's answer; the time
        // listener is then called the same way, with 0 as its last argument.
        dialog.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.timeSetListener.onTimeSet(null, hour, minute, 0);
        dialog.confirmButton.performClick();
        // Runs whatever the confirm click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTimeTomorrowIsHandedToTheComposer() {
        SchedulePostDialog dialog = open();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        pick(dialog, tomorrow, 10, 30);
        // %tF formats the calendar as yyyy-MM-dd, so the expected string is tomorrow's date
        // followed by 10:30:00.
        assertEquals(String.format("%tF 10:30:00", tomorrow), scheduled);
    }

    /** East of UTC, the time picked on the device's clock is shown as picked and handed on in UTC. */
    @Test
    public void aTimePickedEastOfUtcIsHandedOnInUtc() {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30, so 10:30 local is 05:00 UTC on the same day; the old default is
        // restored in finally so other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            SchedulePostDialog dialog = open();
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            pick(dialog, tomorrow, 10, 30);
            assertEquals("10:30 AM", dialog.timeText.getText().toString());
            assertEquals(String.format("%tF 05:00:00", tomorrow), scheduled);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aTimeInThePastIsRefused() {
        SchedulePostDialog dialog = open();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday at 10:30 is before now, so confirm must not call the listener.
        pick(dialog, yesterday, 10, 30);
        assertNull(scheduled);
    }
}
