package backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: signs a seed user in through the stand-in's login page, and waits for LiveData answers and conditions. */
public final class StubSession {

    private StubSession() {
    }

    /** The access token the login page hands to the app for this user. */
    public static String signIn(StubBackend backend, String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "auth/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(page);
        }
        Matcher m = Pattern.compile("\"accessToken\":\"([^\"]+)\"").matcher(page.toString("UTF-8"));
        assertTrue(m.find());
        return m.group(1);
    }

    /** The LiveData's value once set, waiting as until does. */
    public static <T> T await(LiveData<T> data) {
        return found("the LiveData's value", data::getValue);
    }

    /** Lets the main looper's clock run, 20 ms a round, until the condition holds; fails with what after 50 s. */
    public static void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 2500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("not seen in 50 s: " + what, condition.getAsBoolean());
    }

    /** The value once it is there (not null), waiting as until does. */
    @SuppressWarnings("unchecked")
    public static <T> T found(String what, Supplier<T> value) {
        Object[] seen = new Object[1];
        until(what, () -> (seen[0] = value.get()) != null);
        return (T) seen[0];
    }
}
