package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.helpers.IdRes;
import app.helpers.StringIds;
import callbacks.AlertCallback;

/** The confirm dialog (G1-49) and the schedule-post sheet (G1-50), as their callers open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterDialogsTest {

    private final List<String> calls = new ArrayList<>();

    private AppCompatActivity activity() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewPreferenceHelper.context = activity;
        return activity;
    }

    /** Runs what is posted, a second on: the debounced buttons take a click again. */
    private static void idle() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void confirmDialogReportsTheButtonAndCloses() {
        CommonAlertDialog dialog = new CommonAlertDialog(activity(), new AlertCallback() {
            public void onPositiveClick() { calls.add("yes"); }
            public void onNegativeClick() { calls.add("no"); }
        }, new CommonAlertModel("", "Delete this comment?", "Delete", "Cancel"));
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(IdRes.tvTitle).getVisibility());
        dialog.findViewById(IdRes.btnOk).performClick();
        assertEquals(List.of("yes"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scheduleConfirmsOnlyAFutureTimeAndReturnsItInUtc() {
        AppCompatActivity activity = activity();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String later = utc.format(new Date(System.currentTimeMillis() + 2 * 86_400_000L)).substring(0, 17) + "00";

        SchedulePostDialog sheet = SchedulePostDialog.newInstance(new Bundle(), "");
        sheet.setListener((date, time, dateTime) -> calls.add(dateTime));
        sheet.show(activity.getSupportFragmentManager(), SchedulePostDialog.class.getName());
        idle();
        sheet.confirmButton.performClick();
        // no time picked yet: asks for one
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(StringIds.select_time).toLowerCase()));
        assertTrue(calls.isEmpty());

        SchedulePostDialog again = SchedulePostDialog.newInstance(new Bundle(), later);
        again.setListener((date, time, dateTime) -> calls.add(dateTime));
        again.show(activity.getSupportFragmentManager(), "again");
        idle();
        again.confirmButton.performClick();
        assertEquals(List.of(later), calls);
        idle();
        assertFalse(again.isAdded());
    }
}
