/*
 * Covers the two buttons of the notification permission screen. Allow must request
 * POST_NOTIFICATIONS with request code 9. A granted result for that code must start
 * AppContentActivity on the notification configuration screen, flagged as coming from the flow,
 * and finish this screen. Skip must finish the screen and leave saved state, so that the next
 * opening titles itself with the do-not-miss-out string. tap() advances the clock before every
 * click so the button's throttle lets it through.
 */
package com.cybenex.permission.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.dashboard.activities.AppContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** G5-8: Allow asks for the notification permission and, once granted, opens the notification settings; Skip changes the wording next time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationPermissionActivityNewTest {

    private static NotificationPermissionActivityNew open() {
        return Robolectric.buildActivity(NotificationPermissionActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationPermissionActivityNew.class)).setup().get();
    }

    /** A person taps a while after the screen opened (the buttons drop taps within 500 ms of the last). */
    private static void tap(android.view.View button) {
        // Advancing on every tap also keeps two taps within one test more than the throttle window
        // apart.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        button.performClick();
    }

    @Test
    public void allowAsksThenOpensTheNotificationSettings() {
        NotificationPermissionActivityNew screen = open();
        tap(screen.findViewById(R.id.btnAllow));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(9, shadowOf(screen).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The result is delivered by hand because Robolectric records the request but does not
        // answer it; the grant is set on the application first so any permission check inside the
        // callback agrees with the result.
        screen.onRequestPermissionsResult(9, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppContentActivity.class.getName(), next.getComponent().getClassName());
        // The screen type travels as a Serializable extra under this key, so it is compared as the
        // enum value.
        assertEquals(AppContentActivity.ScreenType.NOTIFICATION_CONFIGURATION, next.getSerializableExtra("type_to_open_screen"));
        assertTrue(next.getBooleanExtra("extra_is_from_flow", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void skipClosesAndTheNextVisitSaysDoNotMissOut() {
        NotificationPermissionActivityNew screen = open();
        // A first visit shows the plain skip label.
        assertEquals(screen.getString(R.string.skip), ((TextView) screen.findViewById(R.id.tvSkip)).getText().toString());
        tap(screen.findViewById(R.id.tvSkip));
        assertTrue(screen.isFinishing());
        // A second, separate activity instance is opened, so its changed title can only come from
        // state saved by the skip, not from the first instance.
        TextView title = open().findViewById(R.id.tvTitle);
        assertEquals(screen.getString(R.string.do_not_miss_out), title.getText().toString());
    }
}
