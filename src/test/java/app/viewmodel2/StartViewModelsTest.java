package app.viewmodel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.cybenex.app.model.ChangePasswordRequestModel;
import com.cybenex.app.model.LegacyAppKeyRequestModel;
import com.cybenex.app.model.RequestKeyModel;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.errors.WrappedException;
import app.upload.ApiService;
import backend.StubBackend;
import retrofit2.HttpException;

/** The start's requests, each through its view model against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartViewModelsTest {

    private StubBackend backend;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        app = RuntimeEnvironment.getApplication();
        NewPreferenceHelper.appContext = app;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewPreferenceHelper.accessToken = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** G2-4: the key's domain is looked up; an unknown key is an error the key screen shows. */
    @Test
    public void accessKeyFindsItsHubOrFails() {
        DomainViewModel known = new DomainViewModel(app);
        known.execute("DEMOHUB");
        assertEquals("demohub", await(known.getResult()).getTenantSubdomain());

        DomainViewModel unknown = new DomainViewModel(app);
        unknown.execute("NOSUCHKEY");
        assertEquals(404, ((HttpException) await(unknown.getError()).getCause()).code());
    }

    /** G2-3: a legacy key is traded for the hub's domain. */
    @Test
    public void legacyKeyMigratesToTheDomain() {
        AccessTokenViewModel model = new AccessTokenViewModel(app);
        LegacyAppKeyRequestModel request = new LegacyAppKeyRequestModel();
        request.setAppKey("DEMOHUB");
        model.requestLegacyAppKey(request);
        assertEquals("DEMOHUB", await(model.getDomain()).getKey());
    }

    /** G2-6: a key request needs a valid email. */
    @Test
    public void keyRequestIsSentOnlyWithAnEmail() {
        RequestKeyViewModel sent = new RequestKeyViewModel(app);
        RequestKeyModel request = new RequestKeyModel();
        request.setEmail("ann@demo.test");
        sent.requestKey(request);
        assertTrue(await(sent.getResult()).isSuccess());

        RequestKeyViewModel refused = new RequestKeyViewModel(app);
        refused.requestKey(new RequestKeyModel());
        assertTrue(await(refused.getError()) instanceof WrappedException);
    }

    /** G2-11/G2-13/G2-14/G2-8: the signed-in screens' requests. */
    @Test
    public void signedInRequestsCarryTheSession() throws Exception {
        NewPreferenceHelper.accessToken = signIn("ann@demo.test", "ann-pass");

        TermsOfServiceViewModel terms = new TermsOfServiceViewModel(app, activity, null);
        int version = await(terms.getTerms()).getId();
        terms.loadTermsVersion(version);
        assertTrue(await(terms.getSecondaryTerms()).isAccepted());

        ReferralViewModel referral = new ReferralViewModel(app, activity, null);
        referral.loadReferral();
        assertEquals("DEMO-REF", await(referral.getReferral()).getReferralCode());

        ChangePasswordViewModel wrongOld = new ChangePasswordViewModel(app, activity, null);
        ChangePasswordRequestModel change = new ChangePasswordRequestModel();
        change.setOldPassword("not-it");
        change.setNewPassword("new-pass");
        change.setConfirmPassword("new-pass");
        wrongOld.execute(change);
        assertEquals(400, ((HttpException) await(wrongOld.getError()).getCause()).code());

        UserPermissionsViewModel permissions = new UserPermissionsViewModel(app);
        permissions.loadPermissions();
        assertNotNull(await(permissions.getPermissions()));
    }

    /** An unaccepted version of the terms is refused as no longer available (409). */
    @Test
    public void outdatedTermsCannotBeAccepted() throws Exception {
        NewPreferenceHelper.accessToken = signIn("bob@demo.test", "bob-pass");
        TermsOfServiceViewModel terms = new TermsOfServiceViewModel(app, activity, null);
        await(terms.getTerms());
        terms.loadTermsVersion(999);
        assertNotNull(await(terms.getError()));
    }

    private static <T> T await(LiveData<T> data) {
        for (int i = 0; i < 100 && data.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer in 5 s", data.getValue());
        return data.getValue();
    }

    private String signIn(String email, String password) throws Exception {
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
}
