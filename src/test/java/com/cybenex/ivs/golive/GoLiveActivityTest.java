/*
 * Drives the go-live screen from launch to a started broadcast, then checks over HTTP that the
 * event content with id 201 is stored with isLiveStream true. setUp points the app at a fresh
 * StubBackend, resets ApiService and signs in, placing the token in NewPreferenceHelper so the
 * app's requests carry it; tearDown stops the backend. The test grants camera and microphone and
 * makes the active network report internet. It then clicks start and polls the backend, because
 * the update arrives asynchronously.
 */
package com.cybenex.ivs.golive;

import static backend.StubSession.signIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import app.upload.ApiService;
import backend.StubBackend;

/** G4-63: the go-live screen as the event's page opens it for its host, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class GoLiveActivityTest {

    private StubBackend backend;
    private String token;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
        token = signIn(backend, "ann@demo.test", "ann-pass");
        // The token is also kept in a field because content() sends it itself when reading the
        // event back.
        NewPreferenceHelper.accessToken = token;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Going live starts the broadcast and tells the backend the event is now live. */
    @Test
    public void goingLiveMarksTheEventLive() throws Exception {
        // Granted up front so the broadcast can start without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity event = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument, 201, is the content id that content() later reads back to see the
        // live flag.
        GoLiveActivity.Companion.launch(event, "Winter party", "rtmps://127.0.0.1:443/app/", "sk-1", 201);
        GoLiveActivity live = Robolectric.buildActivity(GoLiveActivity.class, shadowOf(event).getNextStartedActivity()).setup().get();
        // The shadow manager's current active network is given NET_CAPABILITY_INTERNET, so
        // connectivity queries the screen makes find an internet connection.
        ConnectivityManager network = live.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        // Lets the work posted during setup run before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        live.findViewById(R.id.broadcast_start_view).performClick();
        // Polls up to 400 times at 50 ms each, about 20 seconds, idling the main looper every
        // round so callbacks posted by background work can run; each round fetches the event
        // afresh.
        for (int i = 0; i < 400 && !content(201).contains("\"isLiveStream\":true"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked again after the loop so running out of rounds fails the test instead of passing
        // silently.
        assertTrue(content(201).contains("\"isLiveStream\":true"));
    }

    /**
     * Fetches content/{id} with the same bearer token and returns the raw JSON body as UTF-8; an
     * error status makes getInputStream throw, which fails the test.
     */
    private String content(int id) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "content/" + id).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }
}
