/*
 * Gives Robolectric screen tests a signed-in session and a running screen. signIn starts a stub
 * backend, points the app at it, resets ApiService, and stores the returned token and a user id
 * through NewPreferenceHelper. open then launches AppContentActivity with that session. shows
 * answers whether any visible text in the window contains a string, so tests can poll it while
 * loads finish. signIn must run before open, and the backend it returns stays running until the
 * caller stops it.
 */
package com.cybenex.dashboard.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import app.upload.ApiService;
import backend.StubBackend;
import backend.StubSession;

/** Test helper: signs a seed user in, opens a screen as its caller does, and waits for what it shows. */
final class Screens {

    /**
     * Only static helpers; never instantiated.
     */
    private Screens() {
    }

    static StubBackend signIn(String email, String password, int userId) throws Exception {
        StubBackend backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
        // The token is kept in the static accessToken, which TabHost.send also reads for its
        // Bearer header.
        NewPreferenceHelper.accessToken = StubSession.signIn(backend, email, password);
        // Only the user id is set; every other field of the saved user keeps its default.
        UserData user = new UserData();
        user.setUserId(userId);
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), user);
        return backend;
    }

    /**
     * The screen type travels under "type_to_open_screen" beside the caller's extras, and setup()
     * drives the activity through create, start and resume so its views exist when this returns.
     */
    static AppContentActivity open(AppContentActivity.ScreenType type, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class);
        intent.putExtra("type_to_open_screen", type);
        intent.putExtras(extras);
        return Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
    }

    static boolean shows(Activity activity, String text) {
        // Starting at the decor view searches the whole window, not just the content layout.
        return shows(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        // A view that is not VISIBLE prunes its whole subtree, so text inside a GONE or INVISIBLE
        // parent never counts even if the child itself is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Substring match: "Bob" is found in a TextView reading "Bob Stone".
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Depth-first over children, returning at the first match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
