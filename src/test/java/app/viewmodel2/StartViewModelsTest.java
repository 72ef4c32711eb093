/*
 * Calls the start flow's view models one after another against a StubBackend started for each
 * test, reading each result or error LiveData through await. Setup points the app at the backend,
 * resets ApiService, hands the application to NewPreferenceHelper and clears the stored token. The
 * first three tests therefore run signed out, and the later ones call signIn and store its token
 * before building a view model. Several failures arrive on getError with a retrofit HttpException
 * as the cause, read for its status code.
 */
package app.viewmodel2;

import static backend.StubSession.await;
import static backend.StubSession.signIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;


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
        // The application is stored on NewPreferenceHelper before any view model is created.
        NewPreferenceHelper.appContext = app;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the token keeps a value left by an earlier test from signing these requests.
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
        // execute only starts the lookup; the answer arrives later on getResult, which await waits
        // for.
        known.execute("DEMOHUB");
        assertEquals("demohub", await(known.getResult()).getTenantSubdomain());

        DomainViewModel unknown = new DomainViewModel(app);
        unknown.execute("NOSUCHKEY");
        // An unknown key fails with HTTP 404, found as the cause of the value on getError.
        assertEquals(404, ((HttpException) await(unknown.getError()).getCause()).code());
    }

    /** G2-3: a legacy key is traded for the hub's domain. */
    @Test
    public void legacyKeyMigratesToTheDomain() {
        AccessTokenViewModel model = new AccessTokenViewModel(app);
        LegacyAppKeyRequestModel request = new LegacyAppKeyRequestModel();
        request.setAppKey("DEMOHUB");
        model.requestLegacyAppKey(request);
        // The domain sent back must carry the same key that was sent.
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
        // A request with no email set is refused; the error is checked only for being a
        // WrappedException.
        refused.requestKey(new RequestKeyModel());
        assertTrue(await(refused.getError()) instanceof WrappedException);
    }

    /** G2-11/G2-13/G2-14/G2-8: the signed-in screens' requests. */
    @Test
    public void signedInRequestsCarryTheSession() throws Exception {
        NewPreferenceHelper.accessToken = signIn(backend, "ann@demo.test", "ann-pass");

        TermsOfServiceViewModel terms = new TermsOfServiceViewModel(app, activity, null);
        // The current terms' id is reused as the version to load, and for this user that version
        // is expected to be accepted.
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
        // A wrong old password gives HTTP 400 even though the new and confirmation values match.
        assertEquals(400, ((HttpException) await(wrongOld.getError()).getCause()).code());

        UserPermissionsViewModel permissions = new UserPermissionsViewModel(app);
        permissions.loadPermissions();
        // Permissions are checked only for presence.
        assertNotNull(await(permissions.getPermissions()));
    }

    /** An unaccepted version of the terms is refused as no longer available (409). */
    @Test
    public void outdatedTermsCannotBeAccepted() throws Exception {
        // A second account signs in here; version 999 is asked for only after the current terms
        // have loaded.
        NewPreferenceHelper.accessToken = signIn(backend, "bob@demo.test", "bob-pass");
        TermsOfServiceViewModel terms = new TermsOfServiceViewModel(app, activity, null);
        await(terms.getTerms());
        terms.loadTermsVersion(999);
        // Only that an error arrives is checked; its status code is not asserted.
        assertNotNull(await(terms.getError()));
    }

}
