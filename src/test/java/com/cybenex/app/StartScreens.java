/*
 * Shared helpers for the start screens' activity tests. signIn starts the backend, points the app
 * at it, and stores both an access token and a minimal user record in preferences, so a screen
 * opened afterwards runs as that user. tokens reads the full token object off the sign-in page
 * instead. settle advances the main looper's clock, and shows walks a view tree for visible text.
 */
package com.cybenex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenex.base.model.UserData;
import com.cybenex.preferences.NewPreferenceHelper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.upload.ApiService;
import backend.StubBackend;
import backend.StubSession;

/** Test helper for the start's screens: a signed-in session on the stand-in, waiting, and what a screen shows. */
public final class StartScreens {

    /**
     * Only static helpers; never instantiated.
     */
    private StartScreens() {
    }

    /** Starts the stand-in and signs the seed user in as the app stores it. */
    public static StubBackend signIn(String email, String password, int userId, String name) throws Exception {
        StubBackend backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
        // The token is stored in secure preferences under app_user_access_token.
        // StubSession.signIn fails the test if the sign-in page holds no token.
        NewPreferenceHelper.putSecureString(RuntimeEnvironment.getApplication(), "app_user_access_token",
                StubSession.signIn(backend, email, password));
        // Only the id, user name and first name are filled; the one name is used for both name
        // fields.
        UserData user = new UserData();
        user.setUserId(userId);
        user.setUserName(name);
        user.setFirstName(name);
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), user);
        return backend;
    }

    /** The tokens the stand-in's sign-in page hands to the app for this user (access and refresh token). */
    public static JsonObject tokens(StubBackend backend, String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "auth/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The page hands its tokens to the app as a single-quoted JSON string inside a
            // postMessage.postMessage call. The lazy group stops at the first "')", so the match
            // ends at that call's closing.
            Matcher m = Pattern.compile("postMessage\\.postMessage\\('(.*?)'\\)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // find must succeed for group to return; a page without the call makes group throw,
            // and the test fails there.
            m.find();
            return JsonParser.parseString(m.group(1)).getAsJsonObject();
        }
    }

    /** Lets the clock pass the first 500 ms in which clicks are dropped. */
    public static void settle() {
        // One second of idle time covers the 500 ms window with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static boolean shows(Activity activity, String text) {
        // Starting from the decor view makes the search cover the whole window.
        return shows(activity.getWindow().getDecorView(), text);
    }

    public static boolean shows(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so its children are never looked at.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // This is a substring match: a TextView reading "Hi Ann" shows "Ann". Buttons count, since
        // they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The search is depth-first in child order and returns at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
