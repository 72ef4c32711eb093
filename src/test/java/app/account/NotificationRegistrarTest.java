package app.account;

import static backend.StubSession.until;

import android.content.Context;

import com.cybenex.app.StartScreens;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

/** G1-2: this device's push token registered for Ann and unregistered again; each outcome is noted for a retry. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRegistrarTest {

    private StubBackend backend;
    private Context app;

    @Before
    public void signIn() throws Exception {
        backend = StartScreens.signIn("ann@demo.test", "ann-pass", 1, "Ann");
        app = RuntimeEnvironment.getApplication();
        // The registrar works with this process-wide token, so it is set before registerToken
        // runs.
        NewPreferenceHelper.fcmToken = "push-token-1";
    }

    @After
    public void stop() {
        backend.stop();
    }

    private boolean flag(String key) {
        return NewPreferenceHelper.getBoolean(app, key);
    }

    @Test
    public void theTokenIsRegisteredThenUnregistered() {
        // Setting the flag to true first means the wait below passes only once the registration
        // clears it.
        NewPreferenceHelper.putBoolean(app, "app_notification_registration_failed", true);
        NotificationRegistrar.registerToken(app);
        until("the registration", () -> !flag("app_notification_registration_failed"));

        NewPreferenceHelper.putBoolean(app, "app_notification_unregistration_failed", true);
        NotificationRegistrar.sendUnregistration(app, NotificationRegistrar.buildUnregisterModel(), null);
        until("the unregistration", () -> !flag("app_notification_unregistration_failed"));

        // The token is already unregistered here, so the test waits for this repeated call to be
        // refused and for the failure flag to be set again.
        NotificationRegistrar.sendUnregistration(app, NotificationRegistrar.buildUnregisterModel(), null);
        until("the refused second unregistration is noted", () -> flag("app_notification_unregistration_failed"));
    }
}
