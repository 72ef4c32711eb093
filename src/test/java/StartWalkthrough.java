import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.StubBackend;

/**
 * The start command (see README): runs the app under Robolectric from its launcher against the
 * stand-in backend and prints what each screen shows as it goes from screen to screen: the launch
 * screen, the access-key screen (key of the stand-in hub typed and sent), the sign-in screen (the
 * stand-in's sign-in page signs in its first user) and the screen that opens after sign-in.
 * Not a unit test (the name keeps it out of `mvn test`); run it with
 * `mvn -B test -Dtest=StartWalkthrough -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWalkthrough {

    @Test
    public void walkFromTheLauncher() throws Exception {
        walk();
    }

    /** Walks from the launcher as a user does and returns the screen that opens after sign-in. */
    static Activity walk() throws Exception {
        StubBackend backend = StubBackend.start().pointApp();
        try {
            return walk(backend, "ann@demo.test", "ann-pass");
        } finally {
            backend.stop();
        }
    }

    /** The walk on a running stand-in, signing in as the given seed user. */
    static Activity walk(StubBackend backend, String email, String password) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = open(Class.forName("com.cybenex.app.activities.SplashScreen"), launch);

        screen = open(next(screen));
        EditText key = screen.findViewById(R.id.etKey);
        if (key != null) {
            key.setText("DEMOHUB");
            System.out.println("  > types the access key DEMOHUB and taps " + text(screen.findViewById(R.id.tvSubmit)));
            screen.findViewById(R.id.tvSubmit).performClick();
            screen = open(next(screen));
        }

        WebView page = find(screen.getWindow().getDecorView(), WebView.class);
        if (page != null && shadowOf(page).getJavascriptInterface("postMessage") != null) {
            System.out.println("  > signs in on the sign-in page as " + email);
            String tokens = signIn(backend.baseUrl(), email, password);
            Object bridge = shadowOf(page).getJavascriptInterface("postMessage");
            Method post = bridge.getClass().getMethod("postMessage", String.class);
            post.setAccessible(true);
            post.invoke(bridge, tokens);
            screen = open(next(screen));
        }
        return screen;
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        return open(Class.forName(intent.getComponent().getClassName()), intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Class<?> type, Intent intent) {
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        idle(300);
        System.out.println("== " + type.getSimpleName() + (activity.getTitle() == null ? "" : " (title: " + activity.getTitle() + ")"));
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (String t : texts) {
            System.out.println("   " + t);
        }
        return activity;
    }

    /** The screen that the given one starts, waiting up to 10 s (the launch screen waits 2 s on its own). */
    private static Intent next(Activity from) {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            idle(100);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " opened no next screen");
    }

    /** Lets the main looper's clock run for the given time (as a device's would) while the backend answers. */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String t = tv.getText().length() > 0 ? tv.getText().toString()
                    : tv.getHint() != null ? "[" + tv.getHint() + "]" : "";
            if (!t.trim().isEmpty()) {
                out.add(t.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts the stand-in's sign-in form and returns the token JSON its answer page hands to the app. */
    private static String signIn(String baseUrl, String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "auth/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(page);
        }
        Matcher m = Pattern.compile("postMessage\\.postMessage\\('(.*?)'\\)").matcher(page.toString("UTF-8"));
        if (!m.find()) {
            throw new AssertionError("the sign-in page handed no tokens");
        }
        return m.group(1);
    }
}
