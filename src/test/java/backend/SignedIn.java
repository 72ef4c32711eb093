package backend;

import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.upload.ApiService;

/** Test rule: starts the stand-in, points the app at it and sets a seed user's access token; stops the stand-in after the test. */
public final class SignedIn extends ExternalResource {

    public StubBackend backend;
    private final String email;
    private final String password;
    private final int userId;

    /** Signed in through the stand-in's login page. */
    public SignedIn(String email, String password) {
        this(email, password, 0);
    }

    /** Signed in with a token the stand-in issues for this seed user. */
    public SignedIn(int userId) {
        this(null, null, userId);
    }

    private SignedIn(String email, String password, int userId) {
        this.email = email;
        this.password = password;
        this.userId = userId;
    }

    @Override
    protected void before() throws Throwable {
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
        NewPreferenceHelper.accessToken = email != null ? StubSession.signIn(backend, email, password) : ChatLogin.token(backend, userId);
    }

    @Override
    protected void after() {
        backend.stop();
    }
}
