package com.cybenex.settings.activities;

import static com.cybenex.content.activities.PostPickersTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.UserData;
import com.cybenex.preferences.NewPreferenceHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.ChatLogin;
import backend.StubBackend;

/** G5-11 edit profile form: Bob's attributes load into the form, an edit is saved with PUT user/edit and the screen returns 103. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class EditProfileInitialActivityTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        app.upload.ApiService.reset();
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        NewPreferenceHelper.accessToken = ChatLogin.token(backend, 2);
        UserData bob = new UserData();
        bob.setUserId(2);
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), bob);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static EditText field(View view, String text) {
        if (view instanceof EditText && text.contentEquals(((EditText) view).getText())) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void editedNicknameIsSavedAndTheFormReturns103() throws Exception {
        ComponentActivity caller = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        ActivityResultLauncher<Intent> launcher = caller.getActivityResultRegistry()
                .register("edit", new ActivityResultContracts.StartActivityForResult(), result -> { });
        EditProfileInitialActivity.launch(caller, false, launcher);
        EditProfileInitialActivity screen = Robolectric.buildActivity(EditProfileInitialActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView form = screen.findViewById(R.id.rvEditProfile);
        EditText nickname = poll(() -> {
            form.measure(0, 0);
            form.layout(0, 0, 480, 1600);
            return field(form, "Bobby");
        });
        nickname.setText("Bobster");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btnStart).performClick();
        poll(screen::isFinishing);
        assertEquals(103, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("IS_PROFILE_EDITED", false));

        java.net.HttpURLConnection stored = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl() + "user/edit").openConnection();
        stored.setRequestProperty("Authorization", "Bearer " + NewPreferenceHelper.accessToken);
        JsonObject sent = JsonParser.parseString(new String(stored.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("attributes").get(0).getAsJsonObject();
        assertEquals("nickname", sent.get("key").getAsString());
    }
}
